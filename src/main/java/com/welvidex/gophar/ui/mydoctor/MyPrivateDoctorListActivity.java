/*
 * Shows the user's private doctor orders in a list, fetched from the app client on an AsyncTask,
 * and opens either an order's detail page or the doctor signing list. onCreate, onNewIntent and
 * the LoadView retry button all go through loadData, which starts a fetch only when the task field
 * is null. onPostExecute clears that field, and onDestroy cancels any fetch still running. Results
 * replace the rows of MyPrivateDoctorListAdapter. An empty result shows the empty view, and an
 * exception shows its message on the LoadView.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.PrivateDoctorOrderAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 我的私人医生列表
 */
public class MyPrivateDoctorListActivity extends BaseActivity implements LoadView.OnBtnClickListener, AdapterView.OnItemClickListener {
    private LoadView loadView;
    private TitleView titleView;
    private ListView listView;
    private View emptyView;
    private MyPrivateDoctorListAdapter adapter;
    /**
     * Holds the running fetch. Null means none is in flight, and loadData checks that before
     * starting another.
     */
    private AsyncTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydoctor_my_private_doctor_list_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.no_src_layout);
        loadView = (LoadView) findViewById(R.id.loadView);
        titleView.setTitleWithBack("私人医生", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                MyPrivateDoctorListActivity.this.finish();
            }
        });
        listView.setOnItemClickListener(this);
        adapter = new MyPrivateDoctorListAdapter(this, getAppClient());
        listView.setAdapter(adapter);
        loadView.addOnBtnClickListener(this);
        // The first fetch runs only after the LoadView listener is registered, so a failure here
        // can already be retried from its button.
        loadData();

    }

    /**
     * Does the same as onSignDocClick: it opens DoctorListActivity with extra "type" set to 1.
     */
    public void onSignRightNowClick(View view) {
        startActivity(new Intent(this, DoctorListActivity.class).putExtra("type", 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent delivered to this activity reloads the list, unless a fetch is already
        // running.
        loadData();
    }

    private void loadData() {
        // A second call while a fetch is running is ignored, so repeated retry taps never start
        // parallel requests.
        if (task == null) {
            task = getPrivateDoctorOrderAbstractAsyncTask();
        }
    }

    @Override
    public void onBtnClick() {
        loadData();
    }

    //到签约页
    public void onSignDocClick(View view) {
        startActivity(new Intent(this, DoctorListActivity.class).putExtra("type", 1));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order is read from the parent's adapter at the clicked position. Its account and id
        // are then passed on as the "account" and "signId" extras.
        String account = ((PrivateDoctorOrderAbstract) parent.getAdapter().getItem(position)).getAccount();
        long signId = ((PrivateDoctorOrderAbstract) parent.getAdapter().getItem(position)).getId();
        //跳转到我的私人医生详情页
        startActivity(new Intent(this, MyDoctorDetailActivity.class).putExtra("account", account).putExtra("signId", signId));
    }

    private AsyncTask getPrivateDoctorOrderAbstractAsyncTask() {
        return new AsyncTask<Void, Void, List<PrivateDoctorOrderAbstract>>() {
            // Set on the background thread and read in onPostExecute on the main thread, where it
            // chooses between the error and success paths.
            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.setVisibility(View.VISIBLE);
                loadView.startLoad();
            }

            @Override
            protected List<PrivateDoctorOrderAbstract> doInBackground(Void... params) {
                List<PrivateDoctorOrderAbstract> privateDoctorOrderAbstract = null;
                try {
                    privateDoctorOrderAbstract = getAppClient().getPrivateDoctorOrderAbstract();
                } catch (Exception e) {
                    this.e = e;
                }
                return privateDoctorOrderAbstract;
            }

            @Override
            protected void onPostExecute(List<PrivateDoctorOrderAbstract> privateDoctorOrderAbstracts) {
                super.onPostExecute(privateDoctorOrderAbstracts);
                // Cleared before the result is handled, so the next loadData call can start a new
                // fetch whether this one succeeded or failed.
                task = null;
                if (e == null) {
                    loadView.setVisibility(View.GONE);
                    // Both branches pass the list to the adapter, so an empty result also clears
                    // rows left from an earlier load.
                    if (privateDoctorOrderAbstracts.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.replaceData(privateDoctorOrderAbstracts);
                    } else {
                        adapter.replaceData(privateDoctorOrderAbstracts);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the previous rows stay in place and the LoadView stays visible
                    // with the message. Its button leads back to onBtnClick and then loadData.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // Per AsyncTask's contract, a cancelled task runs onCancelled instead of
            // onPostExecute, so the views are not touched after the activity is destroyed.
            task.cancel(true);
            task = null;
        }
    }
}
