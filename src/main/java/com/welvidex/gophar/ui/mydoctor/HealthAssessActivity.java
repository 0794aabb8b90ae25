/*
 * Shows a paged, pull-to-refresh list of health assessment summaries and opens the detail screen
 * for a tapped row. Every request goes through loadData, which checks the end-of-data flag and the
 * single `task` busy flag before creating the AsyncTask. Type 0 is a footer next-page load and
 * type 1 is the initial load or a header refresh. The adapter is created only after the first
 * successful response and is then fed by addData or replaceData. Each path, success or failure,
 * closes the matching refresh spinner.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.HealthAssessAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康评估列表
 */
public class HealthAssessActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private ListView list;
    private TitleView titleView;
    // 控制顶部和底部刷新的View
    private PullToRefreshView pullToRefreshView;
    private LinearLayout noDataLL;
    private ListAdapter adapter;
    private LoadView loadView;
    /**
     * The single in-flight request; null means idle, and the task resets it when it finishes.
     */
    private AsyncTask task;

    /**
     * Rows requested per page; a shorter response marks the last page.
     */
    private final int PAGE_ROW=15;
    /**
     * Set when the last response held fewer than PAGE_ROW rows; only footer loads are blocked by
     * it.
     */
    private boolean hasNoMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_assess_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        noDataLL = (LinearLayout) findViewById(R.id.noDataLL);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        loadView = (LoadView) findViewById(R.id.loadView);
        titleView.setTitleWithBack("健康评估", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.listView);

        list.setOnItemClickListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // First load uses type 1, so a success closes the header spinner even though no pull
        // gesture opened it.
        loadData(1);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the row id from ListAdapter.getItemId, which is the record's own id; the
        // detail screen reads it as a long under "origin_id".
        startActivity(new Intent(HealthAssessActivity.this, HealthAssessDetailActivity.class).putExtra("origin_id", id));
    }

    /**
     * method:请求数据
     *
     * @param type 0: footer refresh, 1: initial load or header refresh
     */
    private void loadData(int type) {
        // No request at the end of the data, but the footer spinner is still closed.
        if (type == 0 && hasNoMore) {
                toastShortInfo("没有数据了");
                pullToRefreshView.onFooterRefreshComplete();
        } else {
            // While another load runs, the new gesture is dropped and only its own spinner is
            // closed.
            if (task == null) {
                task = getAssessAbsTask(type);
            } else if (type == 0) {
                pullToRefreshView.onFooterRefreshComplete();
            } else {
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }
    }

    /**
     * Creates and immediately executes a load of one page; the caller stores the result in `task`.
     */
    private AsyncTask getAssessAbsTask(final int type) {
        return new AsyncTask<Void, Void, List<HealthAssessAbstract>>() {
            Exception e;
            int page = 0;

            @Override
            protected void onPreExecute() {
                // Only a footer load with an existing adapter computes a page, e.g. 45 rows / 15 =
                // 3, which requests page 4. Otherwise page 0 requests page 1.
                if (type == 0 && adapter != null) {
                    page = adapter.getCount() / PAGE_ROW;
                }
                loadView.startLoad();
                // Logs the zero-based page before the request.
                Log.e("","page="+page);
            }

            @Override
            protected List<HealthAssessAbstract> doInBackground(Void... params) {
                List<HealthAssessAbstract> healthAssessAbs = null;
                try {
                    // The requested page number is page + 1.
                    healthAssessAbs = getAppClient().getHealthAssessAbs(page + 1, PAGE_ROW);
                } catch (Exception e) {
                    // The failure is kept for onPostExecute, which runs on the UI thread and can
                    // update the views.
                    this.e = e;
                }
                return healthAssessAbs;
            }

            @Override
            protected void onPostExecute(List<HealthAssessAbstract> healthAssessAbstracts) {
                super.onPostExecute(healthAssessAbstracts);
                // Cleared before any UI work so the retry button can start a new load.
                task = null;
                if (e == null) {
                    loadView.completeLoad();
                    if(healthAssessAbstracts.size()==0){
                        noDataLL.setVisibility(View.VISIBLE);
                    }else{
                        noDataLL.setVisibility(View.GONE);
                    }
                    // Example: 15 rows keeps footer loads enabled, while 0 to 14 rows disables
                    // them until a later load returns a full page.
                    if(healthAssessAbstracts.size()<PAGE_ROW){
                        hasNoMore=true;
                    }else{
                        hasNoMore=false;
                    }
                    // The first successful response builds the adapter around the returned list,
                    // whatever the type.
                    if (adapter == null) {
                        adapter = new ListAdapter(healthAssessAbstracts);
                        list.setAdapter(adapter);
                        if (type == 0) {
                            pullToRefreshView.onFooterRefreshComplete();
                        } else {
                            pullToRefreshView.onHeaderRefreshComplete();
                        }
                    } else {
                        if (type == 0) {
                            // Footer pages are appended after the rows already shown.
                            adapter.addData(healthAssessAbstracts);
                            pullToRefreshView.onFooterRefreshComplete();
                        } else {
                            // Header refreshes replace the contents with the first page.
                            adapter.replaceData(healthAssessAbstracts);
                            pullToRefreshView.onHeaderRefreshComplete();
                        }
                    }
                } else {
                    // The retry button always reloads the first page through loadData, even after
                    // a failed footer load, so the busy and end-of-data checks still apply.
                    loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                        @Override
                        public void onBtnClick() {
                            loadData(1);
                        }
                    });
                    loadView.setError(e.getMessage());
                    // Closes whichever spinner started this request so it never stays visible
                    // after a failure.
                    if (type == 0) {
                        pullToRefreshView.onFooterRefreshComplete();
                    } else {
                        pullToRefreshView.onHeaderRefreshComplete();
                    }
                }

            }

        }.execute();
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(0);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(1);
    }

    private class ListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial list with the caller's list, so addData and
         * replaceData modify the list from the first response.
         */
        private List<HealthAssessAbstract> list = new ArrayList<HealthAssessAbstract>();

        public ListAdapter(List<HealthAssessAbstract> data) {
            list = data;
        }

        public void addData(List<HealthAssessAbstract> assessAbstracts) {
            list.addAll(assessAbstracts);
            notifyDataSetChanged();
        }

        /**
         * Clears then refills in place, so the adapter keeps the same list object.
         */
        public void replaceData(List<HealthAssessAbstract> assessAbstracts) {
            list.clear();
            list.addAll(assessAbstracts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.health_assess_item_layout, null);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
                holder.txtGrade = (TextView) convertView.findViewById(R.id.grade);
                holder.txtContent = (TextView) convertView.findViewById(R.id.content);
                holder.txtDocName = (TextView) convertView.findViewById(R.id.doc_name);
                holder.txtTime = (TextView) convertView.findViewById(R.id.time);
                holder.imgTag = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            HealthAssessAbstract assessAbstract = list.get(position);
            holder.txtTitle.setText(assessAbstract.getTitle());
            holder.txtTime.setText(assessAbstract.getTime());
            holder.txtDocName.setText(assessAbstract.getDoctorName());
            holder.txtContent.setText(assessAbstract.getContent());
            // A grade of 0 hides the badge; INVISIBLE rather than GONE keeps the row layout from
            // shifting.
            if(assessAbstract.getGrade()!=0){
                holder.txtGrade.setVisibility(View.VISIBLE);
                holder.txtGrade.setText(assessAbstract.getGrade() + "分");
            }else{
                holder.txtGrade.setVisibility(View.INVISIBLE);
            }

            // Colour codes 0 to 3 pick black, green, yellow or red; other values leave whatever
            // background the recycled view already had.
            switch (assessAbstract.getColor()) {
                case 0: {
                    holder.txtGrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_black));
                    break;
                }
                case 1: {
                    holder.txtGrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_green));
                    break;
                }
                case 2: {
                    holder.txtGrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_yellow));
                    break;
                }
                case 3: {
                    holder.txtGrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_red));
                    break;
                }
            }
            // Type 0 shows the assessment icon, and any other type shows the advice icon.
            if (assessAbstract.getType() == 0) {
                holder.imgTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_assess));
            } else {
                holder.imgTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_assess_advice));
            }

            return convertView;
        }


        class Holder {
            TextView txtTitle;
            TextView txtGrade;
            TextView txtContent;
            TextView txtDocName;
            TextView txtTime;
            ImageView imgTag;
        }
    }
}
