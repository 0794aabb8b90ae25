/*
 * Lists the drugs in one subcategory, 15 per page, and opens MedicineDetailActivity for a tapped
 * drug. The subcategory id and the two title names come from the extras MedicineAdapter sets.
 * Every load runs through the single AsyncTask held in mLoadDrugsAsyncTask, so at most one is in
 * flight. Pulling the header reloads page 0 and pulling the footer fetches the next page. A page
 * shorter than 15 marks the end and blocks load-more until a refresh.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.DrugAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品信息列表界面
 *
 */
public class MedicineInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    private static final String TAG = "MedicineCategoryActivity";

    private LoadView loadView;
    private ListView listView;

    private Intent mIntent;

    private List<DrugAbstract> mDrugAbstractList;
    private MedicineInfoAdapter mAdapter;
    /**
     * Non-null while a page request runs; loadData starts no new task until onPostExecute clears
     * it.
     */
    private AsyncTask<Void, Void, List<DrugAbstract>> mLoadDrugsAsyncTask = null;
    private PullToRefreshView mPullToRefreshView;

    private long mId;

    /**
     * Load modes; each decides which page is requested and how the result and the indicators are
     * handled.
     */
    private final int FLAG_FIRST_LOAD = 0;
    private final int FLAG_LOAD_MORE = 1;
    private final int FLAG_REFRESH = 2;

    /**
     * Page size, and also the divisor that turns the item count into the next page number.
     */
    private int mItemCount = 15;

    private boolean noData = false;//判断是否还有下一页的标志

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isInitialized()) {
            setContentView(R.layout.medicine_info_activity);

            mIntent = getIntent();

            loadView = (LoadView) findViewById(R.id.loadView);
            loadView.setVisibility(View.GONE);

            listView = (ListView) findViewById(R.id.listView);
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.medicine_pull_to_refresh);

            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBack(mIntent.getStringExtra(MedicineAdapter.DISEASE_NAME_1) + " > " + mIntent.getStringExtra(MedicineAdapter.DISEASE_NAME_2), new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });

            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                @Override
                public void onBtnClick() {
                    // Retry after a first-load error; it starts a task only if none is running.
                    loadData(FLAG_FIRST_LOAD);
                }
            });

            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);

            // Subcategory id chosen in MedicineAdapter; 0 if the extra is missing.
            mId = mIntent.getLongExtra(MedicineAdapter.DISEASE_ID, 0);

            // This task performs the first load. onPreExecute, which execute runs at once, touches
            // mAdapter only for load-more, and onPostExecute runs on the main thread after
            // onCreate returns, so setting the adapter just below is in time. The loadData call
            // below then finds this task running and starts nothing.
            mLoadDrugsAsyncTask = loadDrugsAsyncTask(FLAG_FIRST_LOAD);

            mDrugAbstractList = new ArrayList<DrugAbstract>();
            mAdapter = new MedicineInfoAdapter(this, mDrugAbstractList);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);

            loadData(FLAG_FIRST_LOAD);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 开始加载
     * @param flag  LOAD FLAG_FIRST_LOAD 第一次加载
     *              PullToRefresh FLAG_LOAD_MORE 加载更多
     *              PullToRefresh FLAG_REFRESH 刷新
     */
    private void loadData(int flag){

        // Once the last page has arrived, load-more only closes the footer indicator and shows a
        // notice.
        if (flag == FLAG_LOAD_MORE && noData){
            toastLongInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }

        // Only one task at a time: while one runs, a pull gesture just closes its indicator and
        // fetches nothing, and a first-load request is ignored.
        if (mLoadDrugsAsyncTask == null){
            mLoadDrugsAsyncTask = loadDrugsAsyncTask(flag);
        }else if (flag == FLAG_LOAD_MORE){
            mPullToRefreshView.onFooterRefreshComplete();
        }else if (flag == FLAG_REFRESH){
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * 下载药品列表任务
     * @param flag  LOAD FLAG_FIRST_LOAD 第一次加载
     *              PullToRefresh FLAG_LOAD_MORE 加载更多
     *              PullToRefresh FLAG_REFRESH 刷新
     * @return
     */
    private AsyncTask loadDrugsAsyncTask(final int flag){
        return new AsyncTask<Void, Void, List<DrugAbstract>>() {

            Exception e;
            // Zero-based page; stays 0 for first load and refresh.
            int page = 0;

            @Override
            protected void onPreExecute() {
                //第一次加载的视图业务逻辑
                if (flag == FLAG_FIRST_LOAD){
                    loadView.startLoad();
                }

                //上拉加载页面视图的业务逻辑
                if (flag == FLAG_LOAD_MORE){
                    // The next page follows from the items already shown: with 30 items and 15 per
                    // page, page is 2.
                    page = mAdapter.getCount() / mItemCount;
                }

            }

            @Override
            protected List<DrugAbstract> doInBackground(Void... params) {

                List<DrugAbstract> abstracts = null;
                try {
                    // The exception is kept in e and handled in onPostExecute on the main thread,
                    // since views cannot be touched here.
                    abstracts = getAppClient().getDrugAbstractByCategory(mId, mItemCount, page);
                }catch (Exception e){
                    this.e = e;
                }
                return abstracts;
            }

            @Override
            protected void onPostExecute(List<DrugAbstract> drugAbstracts) {
                // Cleared first so that loadData accepts new requests once this result is handled.
                mLoadDrugsAsyncTask = null;
                loadView.completeLoad();

                //如果下载存在异常的业务逻辑
                if (e != null){

                    //第一次加载下载错误业务逻辑部分
                    if (flag == FLAG_FIRST_LOAD){
                        loadView.setError(e.getMessage());
                    }else{

                        //刷新及上拉加载异常的业务逻辑
                        if (flag == FLAG_LOAD_MORE){
                            mPullToRefreshView.onFooterRefreshComplete();
                        }else{
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }
                        showCrouton(e.getMessage(), SHOW_SHORT);
                    }

                }else{

                    //如果是FLAG_REFRESH 执行刷新操作
                    //在上拉更多和第一次加载，执行addData操作

                    if (flag == FLAG_REFRESH){
                        // Refresh replaces the whole list and reopens paging.
                        mAdapter.clear();
                        noData = false;//没有更多数据的标示置为false
                    }
                    mAdapter.addData(drugAbstracts);

                    if (flag == FLAG_LOAD_MORE){
                        //上拉加载更多操作
                        mPullToRefreshView.onFooterRefreshComplete();
                    }else if (flag == FLAG_REFRESH){
                        //刷新操作
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }

                    //如果后台返回的数据小于mItemCount 说明已经没有下一页

                    if (drugAbstracts.size() < mItemCount){
                        // For example, a page of 7 ends paging; a full page of 15 allows another
                        // load-more, which may come back empty.
                        noData = true;
                    }
                }
            }
        }.execute();
    }



    /**
     * 跳转到具体的药品详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the list's adapter for that row; only "id" is sent, so the detail
        // screen takes its default id-based path.
        long medicineId = parent.getAdapter().getItemId(position);
        Intent intent = new Intent();
        intent.setClass(this,MedicineDetailActivity.class);
        intent.putExtra("id",medicineId);
        startActivity(intent);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(FLAG_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(FLAG_LOAD_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadDrugsAsyncTask != null){
            // cancel(true) keeps onPostExecute from running after the views are gone.
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
        if (loadView != null) {
            loadView.completeLoad();
        }
    }
}
