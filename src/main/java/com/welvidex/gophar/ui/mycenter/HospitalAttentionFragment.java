/*
 * Lists the hospitals the user follows, loaded in the background from the app client. Each row
 * shows a name, rank, address, follower count, picture and service icons. Loading starts in
 * onResume or from the load view's retry button. Both paths check the shared task field, which is
 * non-null only while a load runs, so at most one load starts at a time. A successful result
 * replaces datas and refreshes the adapter, and tapping a row opens that hospital's page in
 * CordovaActivity.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.Hospital;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

public class HospitalAttentionFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach; the host must be a BaseActivity, or the cast throws.
     */
    private BaseActivity baseActivity;

    private ListView listView;
    private LoadView loadView;
    private ImageLoader imgLoader;

    private LinearLayout noFocusLL;

    /**
     * Starts empty, so the adapter reports 0 rows before the first load. Each successful load
     * replaces the list rather than adding to it.
     */
    private List<Hospital> datas=new ArrayList<Hospital>();
    /**
     * Non-null only while a load runs; onPostExecute clears it.
     */
    private AsyncTask task;
    private ListAdapter adapter;
    private RequestQueue requestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        baseActivity= (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=baseActivity.getLayoutInflater().inflate(R.layout.mycenter_hospital_attention_fragment_layout,null);

        listView=(ListView)v.findViewById(R.id.listView);
        loadView=(LoadView) v.findViewById(R.id.loadView);

        noFocusLL= (LinearLayout) v.findViewById(R.id.noFocusLL);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                // Retry starts a load only if none is already running.
                if(task==null)
                    task=getAttentionStoreAsyncTask();
            }
        });

        // The request queue is created once and stopped in onDestroy.
        if(requestQueue==null)
            requestQueue= Volley.newRequestQueue(baseActivity);
        // Row pictures are fetched through the request queue and cached by BitmapCacheUtil.
        imgLoader=new ImageLoader(requestQueue,
                new BitmapCacheUtil());
        adapter=new ListAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, for example after returning from a hospital page, unless a load
        // is still running.
        if(task==null)
            task= getAttentionStoreAsyncTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the page address from the client's URL for hospitalInfo.jsp, e.g. id 42 gives
        // "...hospitalInfo.jsp?id=42&key=0". The position indexes datas, the same list the adapter
        // shows.
        String tempUrl = baseActivity.getAppClient().getContextAbsoluteUrl("hospitalInfo.jsp") + "?id=" +
                this.datas.get(position).getId() + "&key=0";


        startActivity(new Intent(baseActivity, CordovaActivity.class).putExtra("web_url", tempUrl));

    }
    private AsyncTask getAttentionStoreAsyncTask(){
        return new AsyncTask<Void, Void, List<Hospital>>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background call and puts the load view into its
                // loading state.
                loadView.startLoad();
            }

            @Override
            protected List<Hospital> doInBackground(Void... params) {
                List<Hospital> datas=null;
                try {
                    datas=baseActivity.getAppClient().getAttentionHospital();
                } catch (Exception e) {
                    // The exception is kept for the error branch, and the returned list stays
                    // null.
                    this.e=e;
                }
                return datas;
            }

            @Override
            protected void onPostExecute(List<Hospital> hospitals) {

                // Cleared before the result is handled, so retry and onResume can start a new load
                // even after an error.
                task=null;
                if(e==null){
                    loadView.completeLoad();

                    // An empty list shows the empty-state panel in place of rows.
                    if(hospitals.size()==0){
                        noFocusLL.setVisibility(View.VISIBLE);
                    }else{
                        noFocusLL.setVisibility(View.GONE);
                    }
                    datas=hospitals;
                    adapter.notifyDataSetChanged();
                }else{
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Stops pending image requests once the fragment is destroyed.
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue=null;
        }
        super.onDestroy();
    }

    class ListAdapter extends BaseAdapter{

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
            // Uses the hospital id as the row id, the same id placed in the page URL on click.
            return datas.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation, but their child views are looked up again on each
            // call.
            if(convertView==null)
                convertView=baseActivity.getLayoutInflater().inflate(R.layout.mycenter_hospital_attention_fragment_item,null);

            TextView txtTitle=(TextView)convertView.findViewById(R.id.name);
            TextView txtRank=(TextView)convertView.findViewById(R.id.rank);
            TextView txtAddress=(TextView)convertView.findViewById(R.id.address);
            TextView txtFavCount=(TextView)convertView.findViewById(R.id.favCount);

            ImageView imgConsult=(ImageView)convertView.findViewById(R.id.imgConsult);
            ImageView imgAppoint=(ImageView)convertView.findViewById(R.id.imgAppoint);
            ImageView imgReport=(ImageView)convertView.findViewById(R.id.imgReport);
            ImageView imgNoService=(ImageView)convertView.findViewById(R.id.imgNoService);

            NetworkImageView imgPic=(NetworkImageView) convertView.findViewById(R.id.imgPic);

            Hospital data=datas.get(position);
            txtTitle.setText(data.getName());
            txtRank.setText(data.getHospitalRankStr());
            txtAddress.setText(data.getAddress());
            txtFavCount.setText("粉丝  "+data.getFavCount());

            imgPic.setImageUrl(data.getPicUrl(), imgLoader);
            imgPic.setDefaultImageResId(R.drawable.icon_hospital_default);

            // Each service icon follows its own flag. Both branches are needed because a recycled
            // row may still show the previous hospital's icons.
            if(data.isConsultEnable()){
                imgConsult.setVisibility(View.VISIBLE);
            }else{
                imgConsult.setVisibility(View.GONE);
            }

            if(data.isAppointEnable()){
                imgAppoint.setVisibility(View.VISIBLE);
            }else{
                imgAppoint.setVisibility(View.GONE);
            }

            if(data.isReportEnable()){
                imgReport.setVisibility(View.VISIBLE);
            }else{
                imgReport.setVisibility(View.GONE);
            }

            // The no-service icon appears only when all three flags are false.
            if(!data.isConsultEnable() && !data.isAppointEnable() && !data.isReportEnable()){
                imgNoService.setVisibility(View.VISIBLE);
            }else{
                imgNoService.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
