/*
 * Adds, edits or deletes one medical history entry. When the "userDisease" extra is absent, the
 * screen is in add mode: it hides the delete row and saves through addUserDisease using the "type"
 * extra. When the extra is present, the screen fills the name and time from that object and shows
 * the delete row; saving then writes the edited fields back into the object and calls
 * updateUserDisease. The disease name is chosen in EditDiseaseActivity, opened with type 4, and
 * comes back through onActivityResult, while the time comes from a date picker. Each server call
 * runs in an AsyncTask held in a field that blocks a second copy while it runs. Each call ends
 * with RESULT_OK and finish on success, or a toast on failure.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDatePickerDialog;
import com.welvidex.gophar.ui.common.TitleView;

public class EditMedicalHistoryActivity extends BaseActivity implements View.OnClickListener
{

    private TitleView titleView;
    private LinearLayout diseaseLL;
    private LinearLayout timeLL;
    private LinearLayout selectTimeLL;
    private TextView txtDisease;
    private TextView txtTime;
    /**
     * Entry type from the "type" extra, defaulting to 0. It is passed to addUserDisease and
     * decides whether the date row is shown.
     */
    private int type;
    /**
     * Null in add mode. In edit mode it is the object changed on save, and it supplies both the id
     * used for delete and the starting date of the picker.
     */
    private UserDisease userDisease;
    private AsyncTask deleteUserDiseaseTask;
    private AsyncTask updateUserDiseaseTask;
    private AsyncTask addUserDiseaseTask;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_edit_medical_history_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("既往病史", new TitleView.OnLeftClickListener()
        {
            @Override
            public void onClick()
            {
                finish();
            }
        });
        type = getIntent().getIntExtra("type", 0);
        userDisease = (UserDisease) getIntent().getSerializableExtra("userDisease");


        diseaseLL = (LinearLayout) findViewById(R.id.diseaseLayout);
        timeLL = (LinearLayout) findViewById(R.id.timeLayout);
        selectTimeLL = (LinearLayout) findViewById(R.id.selectTimeLL);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDisease = (TextView) findViewById(R.id.txtDisease);
        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        LinearLayout delLL = (LinearLayout) findViewById(R.id.deleteLL);

        if (userDisease == null)
        {
            delLL.setVisibility(View.GONE);
        } else
        {
            delLL.setVisibility(View.VISIBLE);
            txtDisease.setText(userDisease.getDiseaseName());
            txtTime.setText(userDisease.getTime());
        }

        // The date row is offered only when type is 0. For other types, txtTime keeps its initial
        // text or the text set from userDisease.
        if (type == 0)
        {
            selectTimeLL.setVisibility(View.VISIBLE);
        } else
        {
            selectTimeLL.setVisibility(View.GONE);
        }

        diseaseLL.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        timeLL.setOnClickListener(this);
    }

    /**
     * Opens the picker at the stored date. If getData throws, for example because userDisease is
     * null in add mode or the time does not parse, the picker falls back to the fixed default in
     * the catch.
     */
    private void showDatePicker()
    {
        CustomDatePickerDialog customDatePickerDialog = null;

        try
        {
            // getData(1) returns a calendar month, while the picker takes a zero-based month
            // index, so 1 is subtracted.
            customDatePickerDialog = new CustomDatePickerDialog(this, onDateSetListener, getData(0), getData(1) - 1, getData(2));
        } catch (Exception e1)
        {
            customDatePickerDialog = new CustomDatePickerDialog(this, onDateSetListener, 2000, 0, 1);
        }

        customDatePickerDialog.show();
    }

    /**
     * Takes the date part before the first space, splits it on "-", and returns field 0 for the
     * year, 1 for the month and 2 for the day. For example, month and day fields "07" and "09"
     * give 7 for flag 1 and 9 for flag 2. It throws when userDisease or its time is null, when a
     * field is not a number, or when there are fewer than flag+1 fields.
     */
    private int getData(int flag) throws Exception
    {
        String[] array = userDisease.getTime().split(" ")[0].split("-");
        return Integer.parseInt(array[flag]);
    }

    /**
     * Writes the picked date into txtTime as year-month-day, padding month and day to two digits:
     * monthOfYear 2 and day 5 become "03" and "05". This is the format getData parses back.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            int month = monthOfYear + 1;
            String y = year + "";
            String m = month + "";
            String d = dayOfMonth + "";
            if (month < 10)
            {
                m = "0" + month;
            }
            if (dayOfMonth < 10)
            {
                d = "0" + dayOfMonth;
            }
            txtTime.setText(y + "-" + m + "-" + d);
        }
    };

    /**
     * Deletes the entry by id. On success the screen closes with RESULT_OK, so the caller can
     * reload; on failure it stays open with the error toast. No progress is shown while the delete
     * runs.
     */
    private AsyncTask deleteUserDisease(final long id)
    {
        return new AsyncTask<Void, Void, Void>()
        {
            Exception e;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    getAppClient().deleteUserDisease(id);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                deleteUserDiseaseTask = null;
                if (e == null)
                {
                    setResult(RESULT_OK);
                    finish();
                } else
                {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Asks for confirmation before deleting. Only the positive button starts the delete, and only
     * when none is already held. Back can cancel the dialog, but touching outside it cannot.
     */
    public void dlgDeleteHistory(final long id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除该条数据?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (deleteUserDiseaseTask == null)
                {
                    deleteUserDiseaseTask = deleteUserDisease(id);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // If a delete task is still held, the negative button cancels it with interruption
                // and frees the field.
                if (deleteUserDiseaseTask != null)
                {
                    deleteUserDiseaseTask.cancel(true);
                    deleteUserDiseaseTask = null;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    /**
     * Sends the object it is given as it stands; onClick sets the new name and time on it before
     * starting this task.
     */
    private AsyncTask updateUserDisease(final UserDisease userDisease)
    {
        return new AsyncTask<Void, Void, Void>()
        {
            Exception e;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    getAppClient().updateUserDisease(userDisease);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                updateUserDiseaseTask = null;
                if (e == null)
                {
                    setResult(RESULT_OK);
                    finish();
                } else
                {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Creates a new entry from the type, name and time, handling the outcome the same way as
     * update and delete.
     */
    private AsyncTask addUserDisease(final int type, final String name, final String time)
    {
        return new AsyncTask<Void, Void, Void>()
        {
            Exception e;

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    getAppClient().addUserDisease(type, name, time);
                } catch (Exception e)
                {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                addUserDiseaseTask = null;
                if (e == null)
                {
                    setResult(RESULT_OK);
                    finish();
                } else
                {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v)
    {
        // The ids are distinct, so at most one of these independent checks matches any given
        // click.
        if (v.getId() == R.id.timeLayout)
        {
            showDatePicker();
        }

        if (v.getId() == R.id.diseaseLayout)
        {
            Intent i = new Intent(this, EditDiseaseActivity.class);
            // The current name is passed along so EditDiseaseActivity can leave it out of its
            // list.
            i.putExtra("userDiseaseName", txtDisease.getText().toString().trim());
            i.putExtra("type", 4);

            // This request code must match the one checked in onActivityResult.
            startActivityForResult(i, 911);
        }

        if (v.getId() == R.id.btnDelete)
        {
            dlgDeleteHistory(userDisease.getId());
        }
        if (v.getId() == R.id.btnSave)
        {
            // A blank or whitespace-only name is rejected with a toast. Otherwise the save path
            // depends on whether userDisease is null.
            if (TextUtils.isEmpty(txtDisease.getText().toString().trim()))
            {
                toastShortInfo("请填写正确的疾病名称");
            } else
            {
                if (userDisease == null)
                {
                    if (addUserDiseaseTask == null)
                    {
                        addUserDiseaseTask = addUserDisease(type, txtDisease.getText().toString().trim(), txtTime.getText().toString().trim());
                    }
                } else
                {
                    if (updateUserDiseaseTask == null)
                    {
                        // The fields change only when no update is pending, so a second tap does
                        // not alter the object while it is being sent.
                        userDisease.setDiseaseName(txtDisease.getText().toString().trim());
                        userDisease.setTime(txtTime.getText().toString().trim());
                        updateUserDiseaseTask = updateUserDisease(userDisease);
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // EditDiseaseActivity returns the picked or typed name under "option". A back press gives
        // a different result code, which leaves the current name unchanged.
        if (requestCode == 911 && resultCode == RESULT_OK)
        {
            String txt = data.getStringExtra("option");
            txtDisease.setText(txt);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the pending tasks keeps their onPostExecute from calling setResult or finish
        // on a destroyed screen.
        if (deleteUserDiseaseTask != null)
        {
            deleteUserDiseaseTask.cancel(true);
            deleteUserDiseaseTask = null;
        }
        if (addUserDiseaseTask != null)
        {
            addUserDiseaseTask.cancel(true);
            addUserDiseaseTask = null;
        }

        if (updateUserDiseaseTask != null)
        {
            updateUserDiseaseTask.cancel(true);
            updateUserDiseaseTask = null;
        }
        super.onDestroy();
    }
}
