/*
 * Lists the user's consultation history in pages of ROWCOUNT records and lets the user select and
 * delete records. Every load goes through loadData, which runs at most one search task at a time.
 * A first load or a header refresh replaces the adapter's rows, a footer refresh appends the next
 * page, and a short page marks the end of the data. A long press puts the adapter in edit mode and
 * shows the bottom menu, whose buttons select all, clear the selection or start a confirmed
 * delete. A separate task fetches the total count for the title.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ConsultRecordAbstract2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDialog;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.Set;

/**
 * 咨询历史界面
 */
public class ConsultHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshView.OnHeaderRefreshListener, TitleView.OnLeftClickListener, PullToRefreshView.OnFooterRefreshListener {
    private final static String TAG = ConsultHistoryActivity.class.getSimpleName();
    /**
     * Set from elsewhere when the list is stale. The next onResume then reloads from the first
     * page and clears the flag.
     */
    public static boolean hasNewData = false;
    /**
     * Load kinds passed to loadData. A first load uses the LoadView for progress and errors, load
     * more appends a page, and refresh reloads page 0 under the pull header.
     */
    private final int FLAG_FIRST_LOAD = 0;
    private final int FLAG_LOAD_MORE = 1;
    private final int FLAG_REFRESH = 2;

    /**
     * Each task field is non-null only while its task runs, and onPostExecute sets it back to
     * null. loadData and dlgDelectRecord test these fields to decide whether to start a task.
     */
    private AsyncTask getConsultRecordCountTask;
    private AsyncTask searchConsultRecordTask;
    private AsyncTask delectConsultRecordTask;

    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private ConsultHistoryAdapter adapter;
    private LoadView loadView;
    private LinearLayout emptyDataLL;
    private Button btnEmpty;
    private LinearLayout menuLL;
    private TitleView titleView;
    private Button txtDelete;
    private Button choseAll;
    private Button cancleChose;
    /**
     * Page size for every search, and also the threshold for deciding that the last page has been
     * reached.
     */
    private int ROWCOUNT = 10;
    private ProgressDialog dlgSave;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup and the first requests run only when isInitialized() returns true.
        if (isInitialized()) {
            setContentView(R.layout.consult_history_activity);
            listView = (ListView) findViewById(R.id.listView);
            menuLL = (LinearLayout) findViewById(R.id.menuLL);
            choseAll = (Button) findViewById(R.id.choseAll);
            cancleChose = (Button) findViewById(R.id.cancleChose);
            txtDelete = (Button) findViewById(R.id.txtDelete);
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
            loadView = (LoadView) findViewById(R.id.loadView);
            emptyDataLL = (LinearLayout) findViewById(R.id.empty_data);
            btnEmpty = (Button) findViewById(R.id.btnEmpty);
            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBack("咨询历史", this);
            loadView.setVisibility(View.GONE);
            // The edit menu starts hidden and appears only after a long press puts the adapter in
            // edit mode.
            menuLL.setVisibility(View.GONE);

            // The LoadView's button retries a failed first load.
            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                public void onBtnClick() {
                    loadData(FLAG_FIRST_LOAD);
                }
            });

            mPullToRefreshView.setOnFooterRefreshListener(this);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            // The adapter registers itself as the list's item click listener, so this activity
            // handles only long clicks.
            adapter = new ConsultHistoryAdapter(this, listView, getAppClient());
            listView.setAdapter(adapter);
            choseAll.setOnClickListener(this);
            cancleChose.setOnClickListener(this);
            txtDelete.setOnClickListener(this);
            listView.setOnItemLongClickListener(this);
            // The page search and the count request start together and run independently. The
            // count task rewrites the title when it finishes.
            loadData(FLAG_FIRST_LOAD);
            getConsultRecordCountTask = getConsultRecordCountAsyncTask();
            btnEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty-state button opens ConsultDoctorActivity.
                    startActivity(new Intent(ConsultHistoryActivity.this, ConsultDoctorActivity.class));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasNewData) {
            loadData(FLAG_FIRST_LOAD);
            hasNewData = false;
        }
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // The home item acts like the back key: it leaves edit mode first, and closes the screen
        // only when the list is not being edited.
        if (item.getItemId() == android.R.id.home) {
            if (adapter.isEditable()) {
                adapter.setEditable(false);
                menuLL.setVisibility(View.GONE);
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    private AsyncTask<Void, Void, Integer> getConsultRecordCountAsyncTask() {
        return new AsyncTask<Void, Void, Integer>() {
            Exception e;

            @Override
            protected Integer doInBackground(Void... params) {
                // count stays null on failure, and e decides which branch onPostExecute takes. For
                // example, 12 records give the title 咨询历史(12条).
                Integer count=null;
                try {
                     count = getAppClient().getConsultRecordCount();
                } catch (Exception e) {
                    this.e = e;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                getConsultRecordCountTask = null;
                if (e == null) {
                    titleView.setTitleWithBack("咨询历史(" + count + "条)", ConsultHistoryActivity.this);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private AsyncTask searchConsultRecordAbstractAsyncTask(final int type){
        return new AsyncTask<Void, Void, List<ConsultRecordAbstract2>>() {
            Exception e = null;
            int page = 0;

            @Override
            protected void onPreExecute() {
                // page stays 0 for a first load and a refresh. Load more asks for the page after
                // the rows already shown: 25 rows with ROWCOUNT 10 give page 2. This runs in
                // onPreExecute, on the UI thread, before any rows change.
                if (type == FLAG_FIRST_LOAD) {
                    loadView.startLoad();
                }
                if (type == FLAG_LOAD_MORE) {
                    page = adapter.getCount() / ROWCOUNT;
                }
            }

            @Override
            protected List<ConsultRecordAbstract2> doInBackground(Void... params) {
                List<ConsultRecordAbstract2> data = null;
                try {
                    data = getAppClient().searchConsultRecordAbstract2(ROWCOUNT, page);
                } catch (Exception e) {
                    this.e = e;
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<ConsultRecordAbstract2> list) {
                // Clearing the field first lets the next loadData start a new search, even when
                // this one failed.
                searchConsultRecordTask = null;
                loadView.completeLoad();
                // A failed first load shows its error inside the LoadView. A failed load more or
                // refresh closes the matching pull indicator and shows a short crouton, and the
                // current rows are kept.
                if (e != null) {
                    if (type == FLAG_FIRST_LOAD) {
                        loadView.setError(e.getMessage());
                    } else {
                        if (type == FLAG_LOAD_MORE) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        } else {
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }
                        showCrouton(e.getMessage(), SHOW_SHORT);
                    }
                } else {
                    // Only first loads change the empty-state view. A refresh that returns no rows
                    // leaves it as it was.
                    if (type == FLAG_FIRST_LOAD) {
                        if (list.size() == 0) {
                            emptyDataLL.setVisibility(View.VISIBLE);
                        } else {
                            emptyDataLL.setVisibility(View.GONE);
                        }
                    }
                    // First load and refresh both drop the current rows and reset the end flag
                    // before appending. clearData does not notify, so appendList's notify redraws
                    // the list once.
                    if (type == FLAG_REFRESH) {
                        adapter.clearData();
                        noData = false;
                    }
                    if (type == FLAG_FIRST_LOAD) {
                        adapter.clearData();
                        noData = false;
                    }
                    adapter.appendList(list);
                    if (type == FLAG_LOAD_MORE) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else if (type == FLAG_REFRESH) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // A page shorter than ROWCOUNT marks the end, for example 7 rows with ROWCOUNT
                    // 10, and later load-more requests then only show a toast. A page of exactly
                    // ROWCOUNT rows leaves the flag false, so one more request may return zero
                    // rows.
                    if (list.size() < ROWCOUNT) {
                        noData = true;
                    }
                }
            }
        }.execute();
    }

    /**
     * Only one search runs at a time. A request made while one is pending is dropped and its
     * footer or header is closed. Load-more after the end only shows a toast and closes the footer.
     */
    private void loadData(int type){
        if(type == FLAG_LOAD_MORE && noData){
            toastLongInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
        } else if (searchConsultRecordTask == null) {
            searchConsultRecordTask=searchConsultRecordAbstractAsyncTask(type);
        } else if (type == FLAG_LOAD_MORE) {
            mPullToRefreshView.onFooterRefreshComplete();
        } else if (type == FLAG_REFRESH) {
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }
    /**
     * Set after a short page and cleared by the next first load or refresh.
     */
    private boolean noData = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter starts the detail screen with CODE_CONSULT_RECORD. RESULT_OK from that
        // screen triggers a refresh from page 0.
        if(requestCode == CODE_CONSULT_RECORD && resultCode==RESULT_OK){
            loadData(FLAG_REFRESH);
        }
    }

    /**
     * id is the comma-joined list of record ids built in checkDelete. A failure only shows a
     * toast, and nothing is reloaded here.
     */
    private AsyncTask delectConsultRecordAsyncTask(final String id) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().delectConsultRecord(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Dismissing dlgSave here is reached only when the task was not cancelled. The
                // dialog's cancel path cancels the task, and a cancelled AsyncTask skips
                // onPostExecute.
                dlgSave.dismiss();
                delectConsultRecordTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadView != null) {
            loadView.completeLoad();
        }
        // cancel(true) interrupts a running search. A cancelled task never reaches onPostExecute,
        // so it touches no view after destruction.
        cancelTask(searchConsultRecordTask);
        if (dlgSave != null) {
            dlgSave.dismiss();
        }
    }

    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each menu button acts only in edit mode. Delete asks for confirmation only when at least
        // one row is checked.
        switch (v.getId()) {
            case R.id.choseAll:
                if (adapter.isEditable()) {
                    adapter.choseAll();
                }
                break;
            case R.id.cancleChose:
                if (adapter.isEditable()) {
                    adapter.cancleChose();
                }
                break;
            case R.id.txtDelete:
                if (adapter.isEditable()) {
                    Set<Long> idList = adapter.getCheckedIds();
                    if (idList.size() > 0) {
                        checkDelete();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The press is consumed only when it switches the list into edit mode. In edit mode it is
        // left unhandled.
        boolean ret = false;
        if (!adapter.isEditable()) {
            adapter.setEditable(true);
            menuLL.setVisibility(View.VISIBLE);
            ret = true;
        }
        return ret;
    }

    private void checkDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("确认删除");
        builder.setMessage("是否删除所选择的咨询记录?\n(删除后不可恢复)");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checked ids are list positions, because the adapter's getItemId returns the
                // position, and they are mapped to record ids here.
                Set<Long> idList = adapter.getCheckedIds();
                if (idList.size() > 0) {
                    String consultRecordId = null;
                    String temp = null;

                    // Example: positions {0, 2} with record ids 15 and 42 build "null15,42," and
                    // yield "15,42". The order follows the HashSet's iteration.
                    for (Long id : idList) {
                        consultRecordId = adapter.getConsultRecordId((int) (long) id) + "";
                        temp= temp + consultRecordId + ",";
                    }
                    // temp starts with "null" and ends with ",", both are cut off
                    if (temp != null) {
                        consultRecordId = temp.substring(4, temp.length() - 1);
                    }
                    dlgDelectRecord(consultRecordId);
                    // Leaving edit mode clears the checked positions, so the selection does not
                    // carry over into the reloaded list.
                    adapter.setEditable(false);
                    loadData(FLAG_FIRST_LOAD);
                    menuLL.setVisibility(View.GONE);
                }
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dlgDelectRecord(final String id) {
        // A delete starts only when none is running. A second request made during one is ignored.
        if (delectConsultRecordTask == null) {
            View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            TextView tvMessage = (TextView) view.findViewById(R.id.message);
            tvMessage.setText("删除中,请稍后");
            dlgSave = new ProgressDialog(this);
            // Back cancels the delete through the cancel listener, while touches outside the
            // dialog are ignored. Cancelling clears both fields so that a new delete can start.
            dlgSave.setCancelable(true);
            dlgSave.setCanceledOnTouchOutside(false);
            dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (delectConsultRecordTask != null) {
                        delectConsultRecordTask.cancel(true);
                        delectConsultRecordTask = null;
                    }
                    dlgSave = null;
                }
            });
            dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgSave.show();
            // The custom view is set after show(), because the dialog builds its own content when
            // first shown and this call replaces it.
            dlgSave.getWindow().setContentView(view);
            delectConsultRecordTask = delectConsultRecordAsyncTask(id);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(FLAG_LOAD_MORE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(FLAG_REFRESH);
    }

    /**
     * Back leaves edit mode or closes the screen. Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. In edit mode it only leaves edit mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isEditable()) {
                adapter.setEditable(false);
                menuLL.setVisibility(View.GONE);
            } else {
                finish();
            }
            menuLL.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
