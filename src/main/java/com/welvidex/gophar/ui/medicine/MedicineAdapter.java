/*
 * Drives a two-level drug category list in which top-level categories are the groups and each
 * expanded group shows its subcategories as one grid row. Every list lives in mData, keyed by
 * parent id: key 0 holds the groups and each group's id keys its subcategories. A LoadThread with
 * its own looper fetches a list from GopharClient for an id. It then posts back to the main thread
 * to cache the list and refresh the view. startThread must run first, because the worker loads key
 * 0 on start and only a running worker accepts the loads that group expansion requests.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.DrugCategory;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

public class MedicineAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener,AdapterView.OnItemClickListener{

    private static final String TAG = "MedicineListAdapter";

    /**
     * Intent extra keys read by MedicineInfoActivity: the subcategory id, the group's name and the
     * subcategory's name.
     */
    public static final String DISEASE_ID = "disease_id";
    public static final String DISEASE_NAME_1 = "disease1";
    public static final String DISEASE_NAME_2 = "disease2";


    private LayoutInflater mInflate;
    /**
     * Category lists keyed by parent id; 0 maps to the groups, a group id to its subcategories,
     * and a missing key means not loaded yet. Entries are written only by Runnables posted through
     * mMainHandler.
     */
    private HashMap<Long, List<DrugCategory>> mData;
    private ExpandableListView mListView;
    /**
     * Grid from the most recently built child view; each getChildView call replaces it.
     */
    private NoScrollGridView mGridView;
    private Context mContext;
    private LoadThread loadThread;
    /**
     * Bound to the looper of the thread that builds the adapter; the worker posts cache writes,
     * refreshes and error toasts through it.
     */
    private Handler mMainHandler;

    private GopharClient appClient;

    public GopharClient getAppClient() {
        return appClient;
    }

    public MedicineAdapter(Context context, ExpandableListView listView, GopharClient appClient) {
        this.mContext = context;
        this.mListView = listView;
        this.appClient = appClient;

        mListView = listView;
        // Expanding a group is what triggers loading its subcategories.
        mListView.setOnGroupExpandListener(this);

        mInflate = LayoutInflater.from(mContext);
        mData = new HashMap<Long, List<DrugCategory>>();

        mMainHandler = new Handler();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //加载子层数据
        if (getChildrenCount(groupPosition) <= 0 && loadThread != null){
            loadThread.load(getGroupId(groupPosition));
        }
    }


    @Override
    public synchronized int getGroupCount() {
        // Groups come from the list under key 0; until it loads, the view shows no groups.
        List<DrugCategory> categories = mData.get(0L);
        return categories != null ? categories.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's category id is also the mData key of its subcategory list.
        return getGroup(groupPosition).getId();
    }

    @Override
    public synchronized DrugCategory getGroup(int groupPosition) {
        List<DrugCategory> categories = mData.get(0L);
        return categories.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Holder holder;
        // Rows are recycled: a new row stores its child views in a Holder tag so that a reused row
        // skips findViewById.
        if (convertView == null){
            holder = new Holder();
            convertView = mInflate.inflate(R.layout.main_medicine_fragment_listitem, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.txt_medicine_title);
            holder.mLeftNum = (TextView) convertView.findViewById(R.id.img_medicine_icon);
            holder.imageRight = (ImageView) convertView.findViewById(R.id.more);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        DrugCategory category = getGroup(groupPosition);

        holder.mTitle.setText(category.getName());
        // The left label is the 1-based position padded to two digits: position 0 shows "01" and
        // position 11 shows "12".
        holder.mLeftNum.setText(String.format("%02d",groupPosition + 1));

        if (isExpanded){
            holder.imageRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_isexpanded));
        }else{
            holder.imageRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unexpanded));
        }

        return convertView;
    }


    @Override
    public synchronized int getChildrenCount(int groupPosition) {
        final List<DrugCategory> list0 = mData.get(0L);
        long key = list0.get(groupPosition).getId();
        final List<DrugCategory> list1 = mData.get(key);
        // A loaded group has one child row, because the whole subcategory list is shown in one
        // grid. It has 0 rows before loading or when its list is empty.
        return list1 != null && !list1.isEmpty() ? 1 : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition,childPosition).getId();
    }

    @Override
    public synchronized DrugCategory getChild(int groupPosition, int childPosition) {

        final List<DrugCategory> list0 = mData.get(0L);
        long key = list0.get(groupPosition).getId();
        final List<DrugCategory> list1 = mData.get(key);

        // childPosition indexes the subcategory list directly; the grid adapter passes cell
        // positions here even though each group has only one child row.
        return list1.get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A fresh view and grid adapter are built on every call, ignoring convertView. The grid is
        // tagged with its group position so onItemClick can tell which group a tapped cell belongs
        // to.
        View view = mInflate.inflate(R.layout.medicine_list_child_item, null);

        mGridView = (NoScrollGridView) view.findViewById(R.id.gridView);

        MedicineGridViewAdapter adapter = new MedicineGridViewAdapter(groupPosition);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setTag(groupPosition);
        return view;
    }

    private synchronized List<DrugCategory> getDrugCategoryList(long id){
        return mData.get(id);
    }

    private synchronized void putDrugCategoryList(long id, List<DrugCategory> categories){
        mData.put(id, categories);
    }

    /**
     * 开启工作线程
     */
    public void startThread(){
        // Only one worker exists at a time; a second call while one runs does nothing.
        if (loadThread == null){
            loadThread = new LoadThread();
            loadThread.startThread();
        }
    }

    /**
     * 取消工作线程
     */
    public void cancelThread(){
        // Clearing the field lets startThread build a new worker later, since a Java thread cannot
        // be started twice, and stops onGroupExpand from queuing loads.
        if (loadThread != null){
            loadThread.stopThread();
            loadThread = null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(mContext,MedicineInfoActivity.class);
        // The grid's tag, set in getChildView, gives the group position; position is the cell
        // index within that group's subcategory list.
        int p = (int) parent.getTag();
        long diaseaseID = getChildId(p,position);
        DrugCategory dcParent = getGroup(p);
        DrugCategory dcChild = getChild(p,position);
        String diasease1 = dcParent.getName();
        String diasease2 = dcChild.getName();
        intent.putExtra(DISEASE_ID,diaseaseID);
        intent.putExtra(DISEASE_NAME_1,diasease1);
        intent.putExtra(DISEASE_NAME_2,diasease2);
        mContext.startActivity(intent);
    }


    /**
     * Shows one group's subcategories as grid cells; mPosition is the group position, used to find
     * the group's id and then its list in mData.
     */
    class MedicineGridViewAdapter extends BaseAdapter{

        private int mPosition;

        public MedicineGridViewAdapter(int position){
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            final List<DrugCategory> list0 = getDrugCategoryList(0L);
            long key = list0.get(mPosition).getId();
            List<DrugCategory> categories = getDrugCategoryList(key);

            //格子布局数据的数目补成偶数
            if (categories.size() % 2 == 1){
                // The blank entry goes into the cached list itself, so it stays for later calls: a
                // list of 5 becomes 6.
                categories.add(new DrugCategory());
            }

            return categories != null ? categories.size() : 0;
        }

        @Override
        public long getItemId(int id) {
            return getChild(mPosition,id).getId();
        }

        @Override
        public synchronized DrugCategory getItem(int position) {
            final List<DrugCategory> list0 = mData.get(0L);
            long key = list0.get(mPosition).getId();
            final List<DrugCategory> list1 = mData.get(key);

            return list1.get(position);
        }

        @Override
        public boolean isEnabled(int position) {

            // A cell whose category name is null is not clickable, so it never reaches
            // onItemClick.
            if (getChild(mPosition,position).getName() == null){
                return false;
            }

            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = mInflate.inflate(R.layout.medicine_grid_view_layou,null);
            TextView textView = (TextView) view.findViewById(R.id.txt_disease);
            DrugCategory category = getChild(mPosition,position);
            textView.setText(category.getName());
            return view;
        }
    }



    /**
     * 线程加载数据
     */
    class LoadThread extends Thread implements Handler.Callback{

        /**
         * Created inside run on this thread and null until then; load drops requests made before
         * it exists.
         */
        private Handler threadHandler;

        /**
         * Read and written with threadHandler under this thread's lock, so a stop and the startup
         * cannot miss each other.
         */
        private boolean stoped = false;

        /**
         * 开启线程
         */
        public void startThread(){
            super.start();
        }

        /**
         * 停止线程
         */
        public void stopThread(){
            // Stops later list refreshes and ends the looper. Data fetched afterwards is still cached.
            synchronized (this) {
                stoped = true;
                // If run has not yet made the handler, run sees stoped and quits its own looper
                // instead.
                if (threadHandler != null) {
                    threadHandler.getLooper().quit();
                }
            }
            interrupt();
        }

        /**
         * 根据ID 加载内容
         * @param id  节点Id
         */
        public void load(Long id){

            // Before run creates the handler, a request is only logged; the root load is issued
            // from run itself so it is not lost this way.
            if (threadHandler != null) {
                Log.e(TAG, "load true:" + id);
                threadHandler.obtainMessage(0, id).sendToTarget();
            }else{
                Log.e(TAG, "load false:" + id);
            }
        }


        @Override
        public void run() {

            Looper.prepare();

            // Because the handler is created and the flag checked under the same lock stopThread
            // uses, a stop that comes first ends the looper at once, and a later stop finds the
            // handler to quit.
            synchronized (this) {
                threadHandler = new Handler(this);
                if (stoped) {
                    Looper.myLooper().quit();
                }
            }

            //加载父节点数据
            load(0L);

            Looper.loop();

        }


        /**
         * 处理消息
         */
        @Override
        public boolean handleMessage(Message msg) {

            // msg.obj is the boxed id sent by load.
            final long id = (Long) msg.obj;
            Log.e(TAG, "handleMessage :" + id);

            // An id that is already cached is not fetched again.
            List<DrugCategory> list = getDrugCategoryList(id);
            if (list == null) {
                try {
                    //加载节点数据
                    list = getAppClient().getDrugCategory(id);
                }catch (final Exception e){
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                    return true;
                }

                // Stored on the main thread together with the refresh, so the list never sees
                // the data change without a notification.
                final List<DrugCategory> loaded = list;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        putDrugCategoryList(id, loaded);
                        if (!stoped) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            return true;
        }
    }


    /**
     * Child views of a group row, kept as the row's tag.
     */
    private class Holder{
        public TextView mLeftNum;
        public TextView mTitle;
        public ImageView imageRight;
    }
}
