/*
 * Shows a paged, pull-to-refresh list of doctor recommendations and opens the tapped item's URL in
 * a CordovaActivity. onCreate starts an initial load, and the header and footer gestures start
 * reloads or next-page loads through the same AsyncTask factory. The `task` field doubles as a
 * busy flag: a new request starts only when it is null, and the task clears it on completion. The
 * shared `datas` list is replaced on the initial load or a header refresh and appended to on a
 * footer load. ListAdapter reads `datas` on every call, so it sees whichever list is current.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DoctorRecommend;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

public class DoctorRecommendActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TitleView titleView;
    private PullToRefreshView pullToRefreshView;
    private LoadView loadView;

    private LinearLayout noDataLL;

    private ListAdapter adapter;
    /**
     * The single in-flight request; null means idle, and every entry point checks it so two loads
     * never run at once.
     */
    private AsyncTask task;

    /**
     * Backing list for ListAdapter; the field itself is reassigned by initial and header loads,
     * which is why the adapter reads the field rather than keeping its own copy.
     */
    private List<DoctorRecommend> datas = new ArrayList<DoctorRecommend>();
    /**
     * Rows requested per page; also the threshold for detecting the last page.
     */
    private int PAGE_ROW = 15;

    /**
     * Set when the last response held fewer than PAGE_ROW rows; only footer refreshes consult it.
     */
    private boolean hasNoMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctor_recommend_activity);

        listView = (ListView) findViewById(R.id.list);
        titleView = (TitleView) findViewById(R.id.title_bar);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        loadView = (LoadView) findViewById(R.id.loadView);
        noDataLL= (LinearLayout) findViewById(R.id.noDataLL);
        titleView.setTitleWithBack("医生推荐",new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new ListAdapter());

        adapter=new ListAdapter();
        // This adapter instance is the one the task notifies and whose count drives next-page
        // numbering.
        listView.setAdapter(adapter);
        // 0: initial load, 1: header refresh, 2: footer refresh
        task = getDoctorRecAsyncTask(0);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the DoctorRecommend at that row, and its URL is handed to the web
        // container under the "web_url" extra.
        String url=((DoctorRecommend)parent.getAdapter().getItem(position)).getUrl();
        startActivity(new Intent(this, CordovaActivity.class).putExtra("web_url",url));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // At the end of the data, no request is made, but the footer spinner must still be closed
        // or it would stay visible.
        if (hasNoMore) {
            toastShortInfo("没有数据了!");
            pullToRefreshView.onFooterRefreshComplete();
        } else {
            // If a load is already running, the footer gesture is dropped and its spinner closed
            // at once.
            if (task == null) {
                task= getDoctorRecAsyncTask(2);
            } else {
                pullToRefreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header refresh is ignored while any load runs, including a footer load.
        if (task == null) {
            task= getDoctorRecAsyncTask(1);
        } else {
            pullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Creates and immediately executes a load; type 0 is the initial load, 1 a header refresh and
     * 2 a footer next-page load. The caller stores the returned task in `task`.
     */
    private AsyncTask getDoctorRecAsyncTask(final int type) {
        return new AsyncTask<Void, Void, List<DoctorRecommend>>() {
            // Stays 0 for types 0 and 1, so those always fetch the first page.
            int page = 0;
            Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.startLoad();
                if(type==2){
                    // Number of full pages already shown, e.g. 30 rows / 15 = 2, so the request
                    // below asks for page 3.
                    page=adapter.getCount()/PAGE_ROW;
                }
            }

            @Override
            protected List<DoctorRecommend> doInBackground(Void... params) {
                List<DoctorRecommend> doctorRecommend = null;
                try {
                    // The requested page number is page + 1, so page 0 requests page 1.
                    doctorRecommend = getAppClient().getDoctorRecommend(page + 1, PAGE_ROW);
                } catch (Exception e) {
                    // The failure is kept and handled in onPostExecute on the UI thread, since the
                    // views cannot be touched from the background thread.
                    this.e = e;
                }
                return doctorRecommend;
            }

            @Override
            protected void onPostExecute(List<DoctorRecommend> doctorRecommends) {
                super.onPostExecute(doctorRecommends);
                // Cleared first so both the retry button and later gestures can start a new task.
                task = null;
                if (e == null) {
                    loadView.completeLoad();
                    if(doctorRecommends.size()==0){
                        noDataLL.setVisibility(View.VISIBLE);
                    }else{
                        noDataLL.setVisibility(View.GONE);
                    }
                    if (type != 2) {
                        // Replaces the list reference; the adapter picks it up because it reads
                        // `datas` on each call.
                        datas = doctorRecommends;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Footer results are appended after the rows already shown.
                        datas.addAll(doctorRecommends);
                        adapter.notifyDataSetChanged();
                    }
                    // A short page marks the end, e.g. 15 rows leaves more possible while 7 rows
                    // stops further footer loads.
                    if(doctorRecommends.size()<PAGE_ROW){
                        hasNoMore=true;
                    }else{
                        hasNoMore=false;
                    }
                } else {
                    // On failure the list and hasNoMore are left unchanged; the retry button
                    // re-runs the same type if nothing is loading.
                    loadView.setError(e.getMessage());
                    loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                        @Override
                        public void onBtnClick() {
                            if (task == null) {
                                task = getDoctorRecAsyncTask(type);
                            }
                        }
                    });
                }
                // The initial load (type 0) has no pull gesture to finish, so only types 1 and 2
                // close a spinner.
                if(type==1){
                    pullToRefreshView.onHeaderRefreshComplete();
                }else if(type==2){
                    pullToRefreshView.onFooterRefreshComplete();
                }
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending onPostExecute, which would otherwise touch views of a
        // destroyed activity.
        if(task!=null){
            task.cancel(true);
            task=null;
        }
    }

    /**
     * Row adapter over the outer `datas` list, recycling row views through a Holder tag.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the record's own id as the row id.
            return datas.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder=null;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // Holder stored in their tag.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.doctor_recommend_item_layout,null);
                holder=new Holder();
                holder.txtTitle= (TextView) convertView.findViewById(R.id.title);
                holder.txtContent= (TextView) convertView.findViewById(R.id.content);
                holder.txtTime= (TextView) convertView.findViewById(R.id.time);
                holder.txtDoctorName= (TextView) convertView.findViewById(R.id.doctorName);
                convertView.setTag(holder);
            }else{
                holder= (Holder) convertView.getTag();
            }
            DoctorRecommend recommend=datas.get(position);
            holder.txtTitle.setText(recommend.getTitle());
            holder.txtContent.setText(recommend.getContent());
            holder.txtTime.setText(recommend.getTime());
            holder.txtDoctorName.setText(recommend.getDoctorName());

            // Title backgrounds rotate through three colours by row position.
            setTitleColor(position,holder.txtTitle);
            return convertView;
        }

        /**
         * Maps a position to one of three colours: 0 is blue, 1 is red and 2 is green. Larger
         * positions recurse once with position % 3, e.g. 7 gives 1, which is red.
         */
        private void setTitleColor(int position,TextView txt){
            int pos=position%3;
            switch (position){
                case 0:{
                    txt.setBackgroundColor(getResources().getColor(R.color.blue_12));
                    break;
                }
                case 1:{
                    txt.setBackgroundColor(getResources().getColor(R.color.red_09));
                    break;
                }
                case 2:{
                    txt.setBackgroundColor(getResources().getColor(R.color.green_11));
                    break;
                }
                default:{
                    // pos is always 0 to 2 here, so this recursion ends in one of the three cases
                    // above.
                    setTitleColor(pos,txt);
                    break;
                }
            }
        }

        class Holder{
            TextView txtTitle;
            TextView txtContent;
            TextView txtTime;
            TextView txtDoctorName;
        }

    }

}
