/*
 * Shows the profile of one doctor or pharmacist on two tabs, a summary tab and a paged comments
 * tab, and lets the user start a consultation. The account, consultation origin and whether this
 * is a doctor come from the launching intent. Setup in getData wires the tabs, lists and adapters,
 * and fires the detail request. That request's result fills the header views and the summary
 * adapter through setData. Comments load lazily when the second tab is chosen, then one page at a
 * time when the list is scrolled to its end. The two AsyncTask fields double as "request in
 * flight" flags, so each kind of request runs at most once at a time, and onDestroy cancels both.
 */
package com.welvidex.gophar.ui.consult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询医生详情
 */
public class DoctorDetailActivity extends BaseActivity
{
    private TabHost tabHost;
    private android.app.ProgressDialog dlgUpdate;
    private ListView listView1;
    private ListView listView2;
    private DoctorDetailSummaryAdapter summaryAdapter;
    private DoctorDetailCommentAdapter commentAdapter;
    private ImageLoader imageLoader;
    private RequestQueue queue;
    private NetworkImageView netImg;
    private TitleView titleView;
    private LoadView loadView;

    private String account;
    private TextView txtDoctorName, txtCommentCount, txtGrade, txtServiceCount, txtDepartmentType, txtTitle;

    /**
     * Passed unchanged to startConsult as the consultation origin, together with id.
     */
    private int type ; // 业务类型
    private long id ;
    /**
     * Value 1 selects the doctor titles and consult source; any other value gets the pharmacist
     * titles and hides the department.
     */
    private int mType ;

    /**
     * Non-null only while the detail request runs; onPostExecute resets it to null.
     */
    private AsyncTask getDoctorDetailTask;

    /**
     * Non-null only while a comment page is loading. Both the tab listener and
     * dealLoginProgressDialog check it before starting another request.
     */
    private AsyncTask getDoctorCommentTask;

    /**
     * Page size for each comment request. A page shorter than this marks the end of the comments.
     */
    private int PAGE_COUNT = 5;

    /**
     * Set when the last page returned fewer than PAGE_COUNT comments, which stops scroll-triggered
     * loading.
     */
    private boolean loadfinish = false;

    /**
     * List position of the last visible row, counting the header as position 0. It is updated by
     * onScroll and compared in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_detail_activity);

        type = getIntent().getIntExtra("origin_type",0);
        id = getIntent().getLongExtra("origin_id",0);
        account = getIntent().getStringExtra("account");
        mType = getIntent().getIntExtra("type", 0);

        queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, new BitmapCacheUtil());

        // getData already starts the detail request, so the guard below finds the field set and no
        // second request is made.
        getData();

        if (getDoctorDetailTask == null)
            getDoctorDetailTask = this.getDoctorDetail(account);
    }

    private void getData()
    {
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);

        // loadView must be found before this call, because the task's onPreExecute calls
        // loadView.startLoad() right away. The views used in onPostExecute are looked up below,
        // which happens before the task can finish on the UI thread.
        if (getDoctorDetailTask == null)
            getDoctorDetailTask = getDoctorDetail(account);

        netImg = (NetworkImageView) findViewById(R.id.netImg);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        txtDepartmentType = (TextView) findViewById(R.id.txtDepartmentType);
        txtServiceCount = (TextView) findViewById(R.id.txtServiceCount);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        titleView = (TitleView) findViewById(R.id.title_bar);

        // setup() must run before tabs are added when a TabHost is found by id rather than hosted
        // by a TabActivity.
        tabHost.setup();

        LayoutInflater inflater = LayoutInflater.from(this);

        final View view = this.getLayoutInflater().inflate(R.layout.custtabhost,
                null);
        final TextView tab1 = (TextView) view.findViewById(R.id.text);
        tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        final View view2 = this.getLayoutInflater().inflate(R.layout.custtabhost,
                null);
        final TextView tab2 = (TextView) view2.findViewById(R.id.text);
        tab2.setText("咨询评价");
        tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        String title;
        if(mType == 1) {
            title = "医生详情";
            tab1.setText("医生简介");
        }else {
            title = "药师详情";
            tab1.setText("药师简介");
            txtDepartmentType.setVisibility(View.GONE);
        }
        titleView.setTitleWithBack(title, new TitleView.OnLeftClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        finish();
                    }
                }
        );

        // Both tab layouts are inflated straight into the tab content container. The ids given to
        // setContent below must exist inside them.
        View tabLayout1 = inflater.inflate(R.layout.tab1, tabHost.getTabContentView());
        View tabLayout2 = inflater.inflate(R.layout.tab2, tabHost.getTabContentView());

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view)
                .setContent(R.id.LinearLayout01));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2)
                .setContent(R.id.LinearLayout02));
        // The selected tab's label is drawn at 20dp and the other at 18dp. Choosing the comments
        // tab reloads the first page (id 0) whenever no comment request is running.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tab1")) {
                    tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                if (tabId.equals("tab2")) {
                    tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                    if (getDoctorCommentTask == null) {
                        getDoctorCommentTask = getDoctorComment(account, 0, PAGE_COUNT);
                    }
                }
            }
        });

        listView1 = (ListView) tabLayout1.findViewById(R.id.summaryList);
        listView2 = (ListView) tabLayout2.findViewById(R.id.evaluationList);

        summaryAdapter = new DoctorDetailSummaryAdapter(this, listView1);
        commentAdapter = new DoctorDetailCommentAdapter(this);

        listView1.setAdapter(summaryAdapter);

        LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.doctor_comment_extra_item,null);
        txtCommentCount = (TextView) ll.findViewById(R.id.txtCommentCount);
        txtGrade = (TextView) ll.findViewById(R.id.txtGrade);

        // The header takes list position 0, so comment i sits at list position i + 1.
        listView2.addHeaderView(ll);

        listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = commentAdapter.getCount() - 1;    //数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1;             //加上顶部的头部视图项

                // Paging starts only when scrolling stops with the last row in view and more pages
                // may exist. For example, with 5 comments the header makes the last position 5,
                // and visibleLastIndex must equal 5.
                if (scrollState == SCROLL_STATE_IDLE
                        && visibleLastIndex == lastIndex && !loadfinish) {
                    dealLoginProgressDialog(account, commentAdapter.getMoreDataId(itemsLastIndex), PAGE_COUNT);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleItemCount1 = visibleItemCount;
                // For example, firstVisibleItem 2 with 4 rows visible gives last visible position
                // 5.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        listView2.setAdapter(commentAdapter);

        consultDoctor();

        netImg.setErrorImageResId(R.drawable.default_img_phar2);
        netImg.setDefaultImageResId(R.drawable.default_img_phar2);

    }

    /**
     * Fills the header views and the summary list from one detail result. Runs on the UI thread
     * from onPostExecute.
     */
    private void setData(DoctorDetail de)
    {
        txtDoctorName.setText(de.getName());
        txtDepartmentType.setText(de.getDpmt());
        txtCommentCount.setText(""+de.getCommentTimes());
        // Grade is shown with one decimal; for example 4.56 becomes "4.6".
        txtGrade.setText(String.format("%.1f",de.getGrade()));
        txtTitle.setText(de.getJobTitle());
        summaryAdapter.spendList(createListForAdapter(de));
        netImg.setImageUrl(de.getAvatarUrl(), imageLoader);
        // Only the service count number is coloured, through an HTML font tag.
        txtServiceCount.setText(Html.fromHtml("<font color=\"#1b9fd6\">" + de.getServiceTimes() + "</font>次咨询服务"));
    }

    private void consultDoctor()
    {
        Button btnFastConsult = (Button) findViewById(R.id.btnFastConsult);
        btnFastConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Status 0 and 2 each block the consultation with a long toast. Any other value
                // opens it.
                int status = getNetStatus().getNetType();
                if (status == 0)
                    toastLongInfo("网络异常,无法启用咨询");
                else if (status == 2)
                    toastLongInfo("当前使用gprs网络无法使用咨询");
                else
                    goToConsult();
            }
        });
    }

    private void goToConsult()
    {
        // 咨询来源：医生为2，药师为1
        startConsult(mType == 1 ? 2 : 1, account, false, type, id, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // cancel(true) keeps onPostExecute from running, so a late result can't touch views of a
        // destroyed activity.
        if (getDoctorDetailTask != null)
        {
            getDoctorDetailTask.cancel(true);
            getDoctorDetailTask = null;
        }

        if (getDoctorCommentTask != null)
        {
            getDoctorCommentTask.cancel(true);
            getDoctorCommentTask = null;
        }

        // Dismissing here avoids leaking the dialog's window once the activity is gone.
        if (dlgUpdate != null)
            dlgUpdate.dismiss();

        queue.stop();
        loadView.completeLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two rows, profile and skills, keyed "icon", "title" and "contents". These are the
     * keys DoctorDetailSummaryAdapter reads.
     */
    private List<Map<String, Object>> createListForAdapter(DoctorDetail de)
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String[] titles = new String[] {"简介", "擅长"};
        String[] contents = new String[] {de.getUserprofile(), de.getSkilled()};
        int[] icons = new int[] {R.drawable.icon_202, R.drawable.icon_203};

        for (int i = 0; i < icons.length; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", icons[i]);
            map.put("title", titles[i]);
            map.put("contents", contents[i]);
            list.add(map);
        }

        return list;
    }

    private AsyncTask getDoctorDetail(final String account)
    {
        return new AsyncTask<Void, Void, DoctorDetail>() {
            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground finishes.
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected DoctorDetail doInBackground(Void... params) {
                DoctorDetail de = null;
                try {
                    de = getAppClient().getDoctorDetail(account);
                } catch (Exception ex) {
                    e = ex;
                }
                return de;
            }

            @Override
            protected void onPostExecute(DoctorDetail de) {
                // Cleared first so later checks of the field treat the request as finished on both
                // success and error.
                getDoctorDetailTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    setData(de);
                } else {
                    // On failure the load view shows the exception message in place of the
                    // content.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();

    }

    /**
     * Loads count comments for account starting from id. An id of 0 means the first page, which
     * replaces the adapter's data; any other id appends.
     */
    private AsyncTask getDoctorComment(final String account,final long id,final int count)
    {
        return new AsyncTask<Void, Void, List<DoctorComment>>() {
            Exception e;

            @Override
            protected List<DoctorComment> doInBackground(Void... params) {
                List<DoctorComment> list = null;
                try {
                    list = getAppClient().searchDoctorComment(account,id,count);
                } catch (Exception ex) {
                    e = ex;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DoctorComment> result) {
                getDoctorCommentTask = null;
                // Closes the paging dialog if dealLoginProgressDialog opened one. The first-page
                // load from the tab listener opens none.
                if(dlgUpdate != null){
                    dlgUpdate.dismiss();
                }
                if (e == null) {
                    if(id == 0){
                        commentAdapter.clearData();
                    }
                    loadfinish = false;
                    // For example, 3 results with a page size of 5 mean no further pages, so
                    // scrolling stops requesting more.
                    if(result.size() < PAGE_COUNT){
                        loadfinish = true;
                    }
                    commentAdapter.spendList(result);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();

    }

    // 上拉加载更多
    private void dealLoginProgressDialog(final String account,final long id,final int count) {
        // Does nothing while a comment page is already loading, so repeated idle scroll events
        // can't stack requests.
        if (getDoctorCommentTask == null) {

            View builderView = this.getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            TextView alertMsg = (TextView) builderView.findViewById(R.id.message);
            alertMsg.setText("数据加载中,请稍后");
            dlgUpdate = new ProgressDialog(DoctorDetailActivity.this);
            dlgUpdate.setCancelable(true);
            dlgUpdate.setCanceledOnTouchOutside(false);
            // Cancelling the dialog also cancels the request and clears the field, so the next
            // scroll to the end can try again.
            dlgUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (getDoctorCommentTask != null) {
                        getDoctorCommentTask.cancel(true);
                        getDoctorCommentTask = null;
                    }
                }
            });
            dlgUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgUpdate.show();
            // Done after show(), so the custom layout replaces the content the dialog sets up when
            // it is first shown.
            dlgUpdate.getWindow().setContentView(builderView);

            getDoctorCommentTask = getDoctorComment(account, id, count);
        }
    }

}
