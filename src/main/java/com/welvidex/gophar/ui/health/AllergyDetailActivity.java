/*
 * Shows the allergy entries of one category, picked by the "type" extra, as a list with an add row
 * in the footer, and deletes an entry after the user confirms. Loads run through
 * getAllergyHistoryList and are held in getAllergyTask, which is non-null only while a load runs.
 * The first create, the retry button and a finished delete start a load only when none is pending,
 * while a returned edit cancels any pending load and starts a fresh one. Deletes are tracked the
 * same way in deleteAllergyTask. A successful delete or edit sets RESULT_OK so the calling screen
 * can refresh, and onDestroy cancels both tasks.
 */
package com.welvidex.gophar.ui.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.Allergy;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class AllergyDetailActivity extends BaseActivity{

    private LoadView loadView;
    private TitleView titleView;

    /**
     * Category code from the "type" extra; 0 when the extra is absent, which leaves the title null
     * in setThisTitle.
     */
    private int type;

    /**
     * Running load task, or null when idle; onPostExecute resets it, so the null checks keep loads
     * from overlapping.
     */
    private AsyncTask getAllergyTask;
    private AllergyHistoryAdapter adapter;

    /**
     * Running delete task, or null when idle; guarded the same way as getAllergyTask.
     */
    private AsyncTask deleteAllergyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_allergy_detail_activity);

        type = getIntent().getIntExtra("type",0);

        titleView = (TitleView) findViewById(R.id.title_bar);
        setThisTitle(titleView, type);

        loadView = (LoadView) findViewById(R.id.loadView);
        // Starts hidden; the load task drives it later through startLoad, completeLoad and
        // setError.
        loadView.setVisibility(View.GONE);


        // Retry button: starts a new load only when no load is pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (getAllergyTask == null) {
                    getAllergyTask = getAllergyHistoryList(type);
                }

            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new AllergyHistoryAdapter(this);

        // Footer row that opens EditDiseaseActivity with the same type; request code 1023 is
        // matched in onActivityResult.
        View footView = getLayoutInflater().inflate(R.layout.health_medical_history_foot_layout, null);
        LinearLayout addLL = (LinearLayout) footView.findViewById(R.id.addLL);
        addLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AllergyDetailActivity.this, EditDiseaseActivity.class)
                .putExtra("type", type), 1023);
            }
        });
        // Before API 19, ListView accepts footers only before setAdapter, so this order matters on
        // older devices.
        listView.addFooterView(footView);
        listView.setAdapter(adapter);

        if (getAllergyTask == null) {
            getAllergyTask = getAllergyHistoryList(type);
        }



    }

    /**
     * Maps type 1, 2 or 3 to its title; any other value falls through the switch and passes a null
     * title. The back arrow finishes the screen.
     */
    private void setThisTitle(TitleView titleView, int type) {
        String title = null;
        switch (type) {
            case 1:
                title = "食物过敏";
                break;
            case 2:
                title = "接触过敏";
                break;
            case 3:
                title = "药物过敏";
                break;
        }

        titleView.setTitleWithBack(title, new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * Builds and starts a task that fetches entries of the given type off the main thread. A
     * failure is caught and kept in e, so the main thread reports it through the load view instead
     * of crashing; the executing task is returned for the caller to store.
     */
    private AsyncTask getAllergyHistoryList(final int type) {
        return new AsyncTask<Void, Void, List<Allergy>>(){
            Exception e;
            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected List<Allergy> doInBackground(Void... params) {
                List<Allergy> list = null;
                try {
                    list = getAppClient().getAllergyHistoryList(type);
                }catch (Exception e) {
                    this.e = e;
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<Allergy> allergies) {
                // Cleared first, on success and failure alike, so the retry button and later
                // triggers can start a new load.
                getAllergyTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    adapter.appendList(allergies);
                }else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Deletes the entry with this id in the background. On success it sets RESULT_OK and reloads
     * the list unless a load is already pending; on failure it toasts the exception message.
     * execute() returns the task itself, so the returned value is the running task.
     */
    public AsyncTask deleteAllergy(final long id) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().deleteAllergyHistory(id);
                }catch (Exception e){
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared before the result is handled so another delete can be started from the
                // dialog.
                deleteAllergyTask = null;
                if (e == null) {
                    setResult(Activity.RESULT_OK);
                    if (getAllergyTask == null) {
                        getAllergyTask = getAllergyHistoryList(type);
                    }
                }else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();

        return task;
    }

    /**
     * Asks for confirmation before deleting. Confirm starts a delete only when none is pending;
     * cancel stops a pending delete. The back key dismisses the dialog, but a touch outside does
     * not.
     */
    public void dlgDeleteAllergy(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除该条数据?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteAllergyTask == null) {
                    deleteAllergyTask = deleteAllergy(id);
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteAllergyTask != null) {
                    deleteAllergyTask.cancel(true);
                    deleteAllergyTask = null;
                }
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1023 is the add row; on RESULT_OK any pending load is cancelled and a fresh one
        // started so the list shows the change, and RESULT_OK is passed on to this screen's
        // caller.
        switch (requestCode) {
            case 1023:
                if (resultCode == Activity.RESULT_OK) {
                    if (getAllergyTask != null) {
                        getAllergyTask.cancel(true);
                        getAllergyTask = null;
                    }
                    getAllergyTask = getAllergyHistoryList(type);
                    setResult(Activity.RESULT_OK);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from running, so neither task touches views or fields
        // of the destroyed screen.
        if (getAllergyTask != null) {
            getAllergyTask.cancel(true);
            getAllergyTask = null;
        }
        if (deleteAllergyTask != null) {
            deleteAllergyTask.cancel(true);
            deleteAllergyTask = null;
        }

        super.onDestroy();
    }
}
