/*
 * Shows the user's physical examination reports in a list loaded in the background from the app
 * client. onCreate wires up the title bar, list, empty-state layout and load view, then starts the
 * first load. The load view's button retries only when no load is running. On success the
 * adapter's list is replaced and the empty-state view is toggled by list size; on failure the
 * error message goes to the load view. Tapping a row opens the detail screen with that report's
 * id, and the title bar's right button opens a web page at the client's report-problem URL.
 */
package com.welvidex.gophar.ui.healthreport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Report;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告首页
 *
 */
public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Non-null only while a load is in flight; both load triggers check it, so at most one load
     * runs at a time.
     */
    private AsyncTask getReportTask;
    private TitleView titleView;
    private ReportAdapter adapter;
    private LinearLayout noDataLL;
    private LoadView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_doctor_report_activity);
        //初始化界面
        titleView = (TitleView) this.findViewById(R.id.title_bar);
        titleView.setTitleWithBackAndRightButton("体检报告", R.drawable.icon_report_02, new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick(View rightButton) {
                // CordovaActivity receives the page address through the "web_url" extra.
                startActivity(new Intent(ReportActivity.this, CordovaActivity.class).putExtra("web_url", getAppClient().getReportProblemUrl()));
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        noDataLL = (LinearLayout) findViewById(R.id.noDataLL);
        // Both views start hidden, and the load task decides which one becomes visible.
        noDataLL.setVisibility(View.GONE);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (getReportTask == null) {
                    getReportTask = getReportList();
                }
            }
        });
        //适配器
        adapter = new ReportAdapter(this);
        listView.setAdapter(adapter);
        //数据
        if (getReportTask == null) {
            getReportTask = getReportList();
        }
    }

    /**
     * 獲取體檢報告列表
     */
    private AsyncTask getReportList() {
        return new AsyncTask<Void, Void, List<Report>>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected List<Report> doInBackground(Void... params) {
                // Stays null when the request throws, so onPostExecute checks the stored exception
                // instead of the list.
                List<Report> list = null;
                try {
                    list = getAppClient().getReportList();
                } catch (Exception e) {
                    this.e = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Report> list) {
                // Cleared before the result is handled so that the retry button can start a new
                // load.
                getReportTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    // An empty list shows the no-data layout and leaves the adapter as it was.
                    if (list.size() > 0) {
                        noDataLL.setVisibility(View.GONE);
                        adapter.appendList(list);
                    } else {
                        noDataLL.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the adapter and passes that report's id to the detail screen under
        // "key_id".
        Report report = (Report) parent.getAdapter().getItem(position);
        startActivity(new Intent(this, HealthReportDetailActivity.class).putExtra("key_id", report.getId()));
    }

    @Override
    protected void onDestroy() {
        if (getReportTask != null) {
            // Cancelling keeps onPostExecute from running and touching the views of the destroyed
            // screen.
            getReportTask.cancel(true);
            getReportTask = null;
        }
        // Ends the load view's loading state, as a successful load does.
        loadView.completeLoad();
        super.onDestroy();
    }

    /**
     * 体检报告列表适配器
     */
    private class ReportAdapter extends BaseAdapter {

        //布局加载器
        private LayoutInflater inflater;
        //体检报告集合
        private List<Report> list;

        /**
         * Starts with an empty list that is filled only through appendList.
         */
        public ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            list = new ArrayList<>();
        }

        /**
         * Clears before adding, so each call replaces the shown reports instead of extending them.
         */
        public void appendList(List<Report> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the report id used for navigation comes from getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated once for each new row; recycled rows keep their views and are refilled
                // below.
                convertView = inflater.inflate(R.layout.my_doctor_report_list_item, null);
            }
            //初始化界面
            TextView txtHospital = (TextView) convertView.findViewById(R.id.txtHospital);
            TextView txtUser = (TextView) convertView.findViewById(R.id.txtUser);
            TextView txtNum = (TextView) convertView.findViewById(R.id.txtNum);
            TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            //设置數據
            txtHospital.setText(list.get(position).getHospital());
            // An age of -1 means no age is shown: user N, sex 男 and age 35 give "N,男,35岁", while
            // age -1 gives "N,男".
            String age = list.get(position).getAge()==-1?"":(","+list.get(position).getAge()+"岁");
            txtUser.setText(list.get(position).getUser() + "," + list.get(position).getSex() + age);
            txtNum.setText(list.get(position).getNum());
            txtTime.setText(list.get(position).getTestTime());
            return convertView;
        }
    }
}
