/*
 * Edits the family contact numbers, the high and low blood pressure alarm thresholds and an alarm
 * switch, all held in one KinshipInfo. On creation, a background task fetches that object while a
 * LoadView covers the screen. When the object arrives, init fills the thresholds, switch and list
 * and adds the save button to the title. Picker results, the switch and adapter deletions change
 * that object and set the changed flag, which decides whether leaving prompts to save; a result
 * from the add screen replaces the object. The two task fields hold the running load and save
 * tasks and are cleared when a task finishes, is cancelled or the screen is destroyed, so each
 * kind runs once at a time.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.KinshipInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.medicine.MedicineInfoAdapter;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;

public class FamilyNumManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, LoadView.OnBtnClickListener, TitleView.OnLeftClickListener, TitleView.OnRightClickListener,CompoundButton.OnCheckedChangeListener {
    private TitleView titleView;

    private NoScrollListView listView;
    private FamilyNumAdampter adampter;
    private LoadView loadView;
    /**
     * Non-null only while a load is running; getInfo checks it to refuse a second concurrent load.
     */
    private AsyncTask getInfoTask;
    /**
     * Non-null only while a save is running; saveInfo checks it to refuse a second concurrent
     * save.
     */
    private AsyncTask saveInfoTask;
    private ProgressDialog progressDialog;
    private KinshipInfo kinshipInfo;
    private View highLayout;
    private View lowLayout;
    private TextView txtHighPre;
    private TextView txtLowPre;
    private CheckBox checkBox;
    private View footerView;
    /**
     * Set by edits and cleared only by a successful save; the title back action reads it to choose
     * between prompting and finishing.
     */
    private boolean changed = false;
    /**
     * Holds the last picker result; -999 is the default read when the result carries no value, and
     * it is ignored.
     */
    private int number = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_family_num_manager_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("亲情号", this);

        loadView = (LoadView) findViewById(R.id.loadView);
        listView = (NoScrollListView) findViewById(R.id.listView);
        txtHighPre = (TextView) findViewById(R.id.txt_high);
        txtLowPre = (TextView) findViewById(R.id.txt_low);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        highLayout = findViewById(R.id.high_layout);
        lowLayout = findViewById(R.id.low_layout);

        // The footer sits after the last contact row, so its position equals the contact count;
        // onItemClick relies on this to detect taps on it.
        footerView = LayoutInflater.from(this).inflate(R.layout.health_family_num_item_footer, null);
        listView.addFooterView(footerView);
        listView.setAdapter(new MedicineInfoAdapter(this, new ArrayList()));

        listView.setOnItemClickListener(this);
        highLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        loadView.addOnBtnClickListener(this);

        adampter = new FamilyNumAdampter(this);
        listView.setAdapter(adampter);
        // Data arrives asynchronously. The title has no save button until init runs, so nothing
        // can be saved before a load succeeds.
        getInfo();
    }

    /**
     * Must run only after kinshipInfo is loaded. It copies the thresholds into text views whose
     * text onClick(View) later parses back as integers.
     */
    private void init() {
        titleView.setTitleWithBackAndRightButton("亲情号", R.drawable.icon_save, this, this);
        txtLowPre.setText(kinshipInfo.getBpLow() + "");
        txtHighPre.setText(kinshipInfo.getBpHigh() + "");
        // The listener is detached while the loaded state is applied, so loading does not set
        // the changed flag.
        checkBox.setOnCheckedChangeListener(null);
        if (kinshipInfo.isAlarmSwitch()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(this);

        // The adapter gets the same object, so its deletions are included in what the save task
        // sends.
        adampter.replaceData(kinshipInfo);
    }

    @Override
    public void onClick() {
        // Back action from the title: with unsaved edits it asks through dlgSave, otherwise it
        // finishes at once.
        if (getChanged()) {
            dlgSave();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick(View v) {
        saveInfo();
    }

    @Override
    public void onBtnClick() {
        // Retries the load from the LoadView error state.
        getInfo();
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private boolean getChanged() {
        return changed;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the switch straight into the model; the null check covers a toggle before the
        // load has finished.
        if (kinshipInfo != null) {
            kinshipInfo.setAlarmSwitch(isChecked);
        }
        setChanged(true);
    }


    @Override
    public void onClick(View v) {
        // The request code equals the picker type, which onActivityResult uses to tell high from
        // low. The value currently shown is passed as the picker's starting value.
        if (v.getId() == R.id.high_layout) {
            Intent intent = new Intent(this, NumberPickerActivity.class);
            intent.putExtra("number_picker", CODE_HEALTH_HBP);
            intent.putExtra("number_picker_value2", Integer.parseInt(txtHighPre.getText().toString()));
            startActivityForResult(intent, CODE_HEALTH_HBP);
        } else if (v.getId() == R.id.low_layout) {
            Intent intent = new Intent(this, NumberPickerActivity.class);
            intent.putExtra("number_picker", CODE_HEALTH_LBP);
            intent.putExtra("number_picker_value2", Integer.parseInt(txtLowPre.getText().toString()));
            startActivityForResult(intent, CODE_HEALTH_LBP);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the footer, the last position, reacts. With five contacts it sits at position 5, so
        // a sixth contact is refused with a toast. Otherwise the add screen receives the current
        // object under request code 1.
        if (listView.getCount() == position + 1) {
            if (position == 5) {
                toastShortInfo("最多只能添加5个亲情号码");
            } else {
                startActivityForResult(new Intent(this, AddFamilyNumActivtity.class).putExtra("kinshipInfo", kinshipInfo), 1);
            }
        }
    }

    private void getInfo() {
        if (getInfoTask == null)
            getInfoTask = getKinshipInfoAsyncTask();
    }

    private void saveInfo() {
        if (saveInfoTask == null) {
            // The dialog is shown before the task starts, so cancelling the dialog can stop the
            // save.
            showProgressDialog();
            saveInfoTask = savaKinshipInfoAsyncTask();
        }
    }

    private void showProgressDialog() {
        // 自定义Progress显示
        View v = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView txt = (TextView) v.findViewById(R.id.message);
        txt.setText("正在处理,请稍后");

        progressDialog = new ProgressDialog(this);
        // The back key cancels the dialog and onCancel stops the save; touches outside the dialog
        // do not cancel it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        // The custom layout replaces the dialog's content after show.
        progressDialog.getWindow().setContentView(v);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (saveInfoTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the changed flag stays set.
            // Clearing the field lets a later save start.
            saveInfoTask.cancel(true);
            saveInfoTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen returns a whole KinshipInfo, which replaces the current one and is handed
        // to the adapter.
        if (requestCode == 1 && resultCode == RESULT_OK && data.getSerializableExtra("kinshipInfo") != null) {
            kinshipInfo = (KinshipInfo) data.getSerializableExtra("kinshipInfo");
            adampter.replaceData(kinshipInfo);
        }

        if (requestCode == CODE_HEALTH_LBP && resultCode == RESULT_OK) {
            // If the extra is absent, the -999 default is returned and the result is dropped.
            number = data.getIntExtra("number_picker_value", -999);
            if (number != -999) {
                txtLowPre.setText(number + "");
                kinshipInfo.setBpLow(number);
                setChanged(true);
            }
        }
        if (requestCode == CODE_HEALTH_HBP && resultCode == RESULT_OK) {
            number = data.getIntExtra("number_picker_value", -999);
            if (number != -999) {
                txtHighPre.setText(number + "");
                kinshipInfo.setBpHigh(number);
                setChanged(true);
            }
        }
    }


    private AsyncTask getKinshipInfoAsyncTask() {
        return new AsyncTask<Void, Void, KinshipInfo>() {
            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.setVisibility(View.VISIBLE);
                loadView.startLoad();
            }

            @Override
            protected KinshipInfo doInBackground(Void... params) {
                KinshipInfo kinshipInfo = null;
                // Failures are caught on the worker thread and kept in e, so onPostExecute can
                // report them on the UI thread.
                try {
                    kinshipInfo = getAppClient().getKinshipInfo();
                } catch (Exception e) {
                    this.e = e;
                }


                return kinshipInfo;
            }

            @Override
            protected void onPostExecute(KinshipInfo kinshipInfo) {
                super.onPostExecute(kinshipInfo);
                // Clearing the field first lets the LoadView retry button start a new load after
                // an error.
                getInfoTask = null;
                if (e == null) {
                    loadView.setVisibility(View.GONE);
                    FamilyNumManagerActivity.this.kinshipInfo = kinshipInfo;
                    init();
                } else {
                    // The LoadView stays visible in its error state, and its button leads back to
                    // getInfo through onBtnClick.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    private AsyncTask savaKinshipInfoAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {
            private Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Sends the current object, including any deletions made through the adapter.
                    getAppClient().saveKinshipInfo(kinshipInfo);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                saveInfoTask = null;
                // The dialog is dismissed on both success and failure. Only success clears the
                // changed flag, so after a failed save, leaving still prompts.
                progressDialog.dismiss();

                if (e != null) {
                    toastShortInfo(e.getMessage());
                } else {
                    setChanged(false);
                    toastShortInfo("保存成功!");
                }

            }
        }.execute();
    }

    /**
     * Cancel discards the edits and finishes the screen; save calls saveInfo and leaves the screen
     * open.
     */
    public void dlgSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否保存修改");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveInfo();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled so their callbacks do not touch this activity's views after
        // it is destroyed. The progress dialog exists whenever a save task does, because saveInfo
        // creates the dialog first.
        if (saveInfoTask != null) {
            saveInfoTask.cancel(true);
            saveInfoTask = null;
            progressDialog.dismiss();
        }

        if (getInfoTask != null) {
            getInfoTask.cancel(true);
            getInfoTask = null;
        }

        super.onDestroy();
    }
}
