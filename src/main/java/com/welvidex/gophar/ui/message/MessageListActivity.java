package com.welvidex.gophar.ui.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidex.datainterface.message.AppMessege;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.gophar.ui.order.OrderDetail_0_Activity;

import java.util.List;

/**
 * Lists the messages of the group given by KEY_GROUP_ID. A tap opens the target of the message's
 * action, a long-press offers deletion, and opening the screen clears the group's unread count.
 */
public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TitleView.OnLeftClickListener
        ,PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemLongClickListener {

    /**
     * intent extra key for the title string
     */
    public static final String KEY_STRING_TITLE = "TITLE";

    /**
     * Intent extra key for the group id, read as a long. When the extra is absent the id is -1.
     */
    public static final String KEY_GROUP_ID = "GROUP_ID";

    private TitleView titleView;
    private ListView listView;
    private PullToRefreshView pullToRefreshView;
    private View emptyView;
    private MessageListAdapter adapter;
    private AsyncTask task;
    private long groupId;
    private String title;
    private ProgressBar loadView;

    private ProgressDialog progressDialog;

    private int msgCount;


    private AlertDialog delDialog;

    private AsyncTask delMsgTask;
    private AsyncTask clearMsgTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_message_list_activity);
        title = getIntent().getStringExtra(KEY_STRING_TITLE);
        groupId = getIntent().getLongExtra(KEY_GROUP_ID, -1);


        listView = (ListView) findViewById(R.id.msgList_listview);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

        emptyView = findViewById(R.id.empty_view);
        loadView = (ProgressBar) findViewById(R.id.loadView);

        // Only pull-down refresh is offered; the whole group is loaded in one request.
        pullToRefreshView.setFooterRefreshEnable(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack(title == null?"消息":title, this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new MessageListAdapter(this, getAppClient());
        listView.setAdapter(adapter);

        task = getGroupMessage(groupId);

        // The caller receives RESULT_OK only when clearing the unread count succeeds.
        clearMsgTask = clearGroupMsgCountAsyncTask();
    }

    @Override
    public void onClick() {
        finish();
    }

    private AsyncTask clearGroupMsgCountAsyncTask() {
        // A group id of 0 skips clearing and leaves clearMsgTask null; -1 still sends the request.
        return groupId == 0?null:new AsyncTask<Void, Void, Void>() {
            private Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getMessageClient().clearUnreadCount(groupId);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (e == null) {
                    setResult(RESULT_OK);
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        AppMessege message = (AppMessege) adapterView.getAdapter().getItem(position);
        String action = message.getAction();

        doMessageAction(action, message.getPic(), message.getTitle());
    }

    private void doMessageAction(String action, String imgUrl, String title) {

        if (action.startsWith("action://order_info/")) {
            String[] datas = action.split("/");
            String orderId = datas[datas.length - 1];

            gotoOrderDetailActivity(orderId);
        }else if (action.startsWith("http")) {
            gotoWebView(action, imgUrl, title);
        }else if (action.startsWith("action://health_report/")) {
            String[] datas = action.split("/");
            String reportId = datas[datas.length - 1];
            startActivity(new Intent(this, HealthReportDetailActivity.class).putExtra("key_id", Long.parseLong(reportId)));
        }
    }

    private void gotoOrderDetailActivity(String orderId) {
        try {
            // A non-numeric order id shows a generic error toast instead of opening the detail
            // screen.
            long id = Long.parseLong(orderId);
            startActivity(new Intent(this, OrderDetail_0_Activity.class).putExtra("order_id", id));
        }catch (Exception e) {
            toastShortInfo("系统错误");
        }
    }

    private void gotoWebView(String action, String imgUrl, String title) {
        startActivity(new Intent(this, WebActionActivity.class).putExtra("CONTENT_URL", action)
                .putExtra("IMG_URL", imgUrl).putExtra("TITLE_STRING", title));
    }

    private void showDelDialog(final long msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认删除该条消息？");
        builder.setPositiveButton("删除",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMsg(msgId);
                // delDialog is the dialog created just below in this method.
                delDialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        delDialog = builder.create();
        delDialog.show();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down while a load is running only closes the header; the running load delivers
        // the data.
        if (task == null) {
            task = getGroupMessage(groupId);
        }else {
            pullToRefreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view,
                                   final int position, final long id) {
        // The adapter's item id is used as the message id for deletion.
        final long msgId = adapterView.getAdapter().getItemId(position);

        showDelDialog(msgId);
        return true;
    }

    private AsyncTask getGroupMessage(final long groupId) {

        // The spinner stays visible until onPostExecute hides it, whatever the outcome.
        loadView.setVisibility(View.VISIBLE);
        return new AsyncTask<Void, Void, List<AppMessege>>() {

            private Exception e;
            @Override
            protected List<AppMessege> doInBackground(Void... params) {
                List<AppMessege> list = null;

                try {
                    list = getMessageClient().getGroupMessage(groupId);
                } catch (Exception e) {
                    this.e = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<AppMessege> list) {
                super.onPostExecute(list);
                // Cleared first so a later pull-down can start a new load.
                task = null;
                loadView.setVisibility(View.GONE);
                if (pullToRefreshView.isHeaderRefreshing())
                         pullToRefreshView.onHeaderRefreshComplete();
                if (e != null) {
                    showCrouton(e.getMessage(), SHOW_SHORT);
                }else {
                    if (list == null || list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    msgCount = list.size();
                    // The title shows the count, e.g. 3 messages with no title extra gives "消息
                    // (3条)".
                    titleView.setTitleWithBack((title == null?"消息" : title) + " " + "(" + msgCount + "条)", MessageListActivity.this);
                    adapter.replaceData(list);
                }
            }
        }.execute();
    }

    private AsyncTask delMsgAsyncTask(final long msgId) {
        // The progress dialog opens before the task starts and is dismissed in onPostExecute.
        // Cancelling it cancels the task, so onPostExecute does not run.
        showProgressDialog();
        return new AsyncTask<Void, Void, Void>() {
            private Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getMessageClient().deleteMessageById(msgId, groupId);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                delMsgTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                }else {
                    toastShortInfo("删除成功");
                    adapter.removeDataById(msgId);
                    // The count is decremented locally instead of reloading the group, and the
                    // title is rebuilt to match.
                    msgCount--;
                    titleView.setTitleWithBack((title == null?"消息" : title) + " " + "(" + msgCount + "条)", MessageListActivity.this);
                }
            }
        }.execute();
    }

    private void showProgressDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView progressTextView = (TextView) dialogView.findViewById(R.id.message);
        progressTextView.setText("删除中,请稍后");

        progressDialog = new ProgressDialog(this);
        // Back cancels the dialog and the delete task; a touch outside it does nothing.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               if (delMsgTask != null) {
                   delMsgTask.cancel(true);
                   delMsgTask = null;
               }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Set after show(), because the dialog builds its own layout when first shown, which would
        // replace a view set earlier.
        progressDialog.getWindow().setContentView(dialogView);
    }

    private void deleteMsg(long msgId) {

        // One delete at a time; further requests are ignored until the current one finishes or is
        // cancelled.
        if (delMsgTask == null) {
            delMsgTask = delMsgAsyncTask(msgId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (clearMsgTask != null) {
            clearMsgTask.cancel(true);
            clearMsgTask = null;
        }
    }
}
