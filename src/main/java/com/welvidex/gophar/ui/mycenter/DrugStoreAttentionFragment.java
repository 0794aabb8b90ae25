/*
 * Fetches the stores returned by the host activity's app client getAttentionStore on an AsyncTask
 * and keeps them in the stores field. The inner ListAdapter reads that field on every call, so a
 * load only has to reassign it and notify the adapter. The host must be a BaseActivity, cached in
 * onAttach and used both for the client and for inflating rows. A single task field keeps loads
 * from overlapping. Tapping a row opens DrugStoreInfoActivity with the tapped StoreInfo under
 * "destStoreInfo"; a RESULT_OK return with request code 2222 reloads.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreInfoActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于显示，我所有关注的药店。
 */
public class DrugStoreAttentionFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Cast in onAttach, so attaching to a host that is not a BaseActivity throws
     * ClassCastException; every later member relies on it being set.
     */
    private BaseActivity activity;
    private ListView listView;
    /**
     * Starts as an empty list so the adapter reports zero rows before the first load; a successful
     * load assigns the client's list object to this field.
     */
    private List< StoreInfo >   stores=new ArrayList<>();
    private ListAdapter adapter;
    /**
     * The load in flight, or null; every start site tests it first, so only one load runs at a
     * time.
     */
    private AsyncTask task;
    private LoadView loadView;
    private LinearLayout noFocusLL;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attention_drugstore_fragment_layout, container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        loadView = (LoadView)v.findViewById(R.id.loadView);
        noFocusLL = (LinearLayout)v.findViewById(R.id.noFocusLL);

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retry button reloads only when no load is running.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (task == null) {
                    task = getAttentionStoreAsyncTask();
                }
            }
        });
        // The adapter holds no data of its own; it reads stores directly.
        adapter=new ListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        if(task ==null){
            task = getAttentionStoreAsyncTask();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes stores directly, the same mapping ListAdapter.getItem uses.
        StoreInfo storeInfo= stores.get(position);
        this.startActivityForResult(new Intent(activity,DrugStoreInfoActivity.class).putExtra("destStoreInfo",storeInfo),2222);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The RESULT_OK read through the activity instance is the static Activity constant; a
        // reload starts only for this fragment's request code 2222 and only when no load is
        // running.
        if(requestCode==2222&&resultCode== activity.RESULT_OK&&task==null){
            task=getAttentionStoreAsyncTask();
        }
    }

    private AsyncTask getAttentionStoreAsyncTask(){
        return new AsyncTask< Void, Void, List< StoreInfo > >() {
            // Holds the exception from the background call for onPostExecute; null means success.
            Exception e;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.startLoad();
            }

            @Override
            protected List< StoreInfo > doInBackground(Void... params) {
                List<StoreInfo>data=null;
                try {
                    data= activity.getAppClient().getAttentionStore();
                }catch (Exception e){
                    this.e=e;
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<StoreInfo> data) {
                // Cleared on both outcomes, so the retry button and onActivityResult can start the
                // next load.
                task=null;
                if(e==null){
                    loadView.completeLoad();

                    // A successful call must return a non-null list; an empty one shows the
                    // no-focus layout.
                    if (data.size() == 0) {
                        noFocusLL.setVisibility(View.VISIBLE);
                    } else {
                        noFocusLL.setVisibility(View.GONE);
                    }

                    // Reassigning the field and then notifying is all the refresh needs, because
                    // getCount, getItem and getView all read stores on each call.
                    stores=data;
                    adapter.notifyDataSetChanged();
                }else {
                    // On failure the load view shows the exception message, and stores keeps the
                    // rows from the previous load.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * A non-static inner adapter, so it reads the enclosing fragment's current stores and activity
     * fields rather than a copy.
     */
    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object getItem(int position) {
            return  stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view; its child views are looked up
            // again on every call.
            if(convertView==null){
                convertView= activity.getLayoutInflater().inflate(R.layout.mycenter_attention_store_list_item_layout,null);
            }
            TextView txtName = (TextView) convertView.findViewById(R.id.name);
            TextView txtAddress = (TextView) convertView.findViewById(R.id.address);
            TextView txtContent = (TextView) convertView.findViewById(R.id.content);
            TextView txtFav = (TextView) convertView.findViewById(R.id.txtFav);
            ImageView imgDeliver=(ImageView)convertView.findViewById(R.id.img_deliver);
            ImageView imgAct=(ImageView)convertView.findViewById(R.id.img_activity);
            StoreInfo storeInfo=stores.get(position);
                if (!storeInfo.getOrgName().equals("")) {
                    txtName.setText(storeInfo.getStoreName());
                } else {
                    txtName.setText(storeInfo.getStoreName());
                }
                txtAddress.setText(storeInfo.getStoreAddr());
                // The fan count is shown after the fixed "粉丝" label and two spaces.
                txtFav.setText("粉丝  "+storeInfo.getFavCount());
                // The ad title and activity icon appear only when the store has a non-empty ad
                // URL. Otherwise the text is cleared and the icon hidden, so a recycled row never
                // keeps the previous store's ad.
                if (!TextUtils.isEmpty(storeInfo.getAdUrl())) {
                    txtContent.setText(storeInfo.getAdTitile());
                    imgAct.setVisibility(View.VISIBLE);
                }else{
                    txtContent.setText("");
                    imgAct.setVisibility(View.GONE);
                }
                // The delivery icon is shown for store types 1 and 2 and hidden for any other
                // value; hiding it resets recycled rows.
                if(storeInfo.getStoreType()==1||storeInfo.getStoreType()==2){
                    imgDeliver.setVisibility(View.VISIBLE);
                }else{
                    imgDeliver.setVisibility(View.GONE);
                }
                // Each row that is drawn sets focused to 1 on its StoreInfo object. The same
                // object is later passed to DrugStoreInfoActivity on click, so it carries that
                // flag.
                storeInfo.setStoreFocused(1);
            return convertView;
        }
    }
}
