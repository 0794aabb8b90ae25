/*
 * Shows the logged-in user's profile card, a disease-history summary and a paged timeline of
 * health entries, and opens detail, add, login and archive screens from it. onActivityCreated
 * builds the image loader, adapter and title bar, then calls initData, which starts the
 * disease-history task and the first page load. Pull-down reloads from id 0 and pull-up asks for
 * the next page from an id the adapter gives for its last row. Each AsyncTask field
 * (searchHealthDynamicTask, getDiseaseListTask, deleteHealth) is non-null only while its task runs
 * and is cleared in onPostExecute, so callers check it for null to avoid starting a second
 * request. A finished delete and an OK result from request code 1 both trigger a reload from the
 * top.
 */
package com.welvidex.gophar.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.HealthDynamic;
import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseFragment;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.health.AddHealthDocActivity;
import com.welvidex.gophar.ui.health.GoToDoctorDetailActivity;
import com.welvidex.gophar.ui.health.MeasureDetailActivity;
import com.welvidex.gophar.ui.health.UserArchivesActivity;
import com.welvidex.gophar.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.gophar.ui.mycenter.ConsultDetailActivity;
import com.welvidex.gophar.ui.mycenter.LoginActivity;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.crouton.Crouton;

import java.util.Calendar;
import java.util.List;

/**
 * Listens for list taps, the LoadView button, and header and footer pulls on the
 * PullToRefreshView.
 */
public class HealthFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadView.OnBtnClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = "HealthFragment";

    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;
    private RequestQueue requestQueue;

    private ListView listView;
    private HealthAdapter adapter;
    private CircleImageView imgUser;
    private TextView textView;
    private TitleView titleView;
    private LinearLayout  userCardLL;
    /**
     * Non-null while a timeline page request runs; every starter checks for null first and
     * onPostExecute sets it back to null.
     */
    private AsyncTask searchHealthDynamicTask;
    private TextView txtUserName, txtSexAge, txtMedicalHistory;
    private LoadView loadView;
    private LinearLayout  emptyLL;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Load modes passed to searchHealthDynamicAsyncTask: FIRST shows the LoadView spinner, MORE
     * finishes the footer, REFRESH finishes the header; FIRST and REFRESH clear the adapter on
     * success.
     */
    private static final int PULL_FIRST_DATA = 0;
    private static final int PULL_MORE_DATA = 1;
    private static final int PULL_REFRESH_DATA = 2;

    /**
     * Page size sent to the server; a reply with fewer rows than this marks the list as fully
     * loaded.
     */
    private static final int ROW_COUNT = 20;
    /**
     * onResume reads this flag, reloads the first page when it is set, and then clears it.
     */
    public static boolean hasNewRecord = false;
    /**
     * Set once a page returns fewer than ROW_COUNT rows, so onFooterRefresh only shows a toast;
     * reset to false by each successful FIRST or REFRESH load.
     */
    private boolean loadfinish = false;

    private AsyncTask getDiseaseListTask;


    public HealthFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_health, container, false);

        userCardLL = (LinearLayout) root.findViewById(R.id.userCardLL);
        emptyLL = (LinearLayout) root.findViewById(R.id.emptyLL);
        titleView = (TitleView) root.findViewById(R.id.title_bar);

        listView = (ListView) root.findViewById(R.id.listView);
        txtUserName = (TextView) root.findViewById(R.id.txtUserName);
        txtSexAge = (TextView) root.findViewById(R.id.txtSexAge);
        txtMedicalHistory = (TextView) root.findViewById(R.id.txtMedicalHistory);
        loadView = (LoadView) root.findViewById(R.id.loadView);
        imgUser = (CircleImageView) root.findViewById(R.id.imgUser);
        imgUser.setBorderColor(getParentActivity().getResources().getColor(R.color.white_01));
        imgUser.setBorderWidth(1);

        mPullToRefreshView=(PullToRefreshView)root.findViewById(R.id.pulltorefresh);

        // Both stay hidden until a load starts or an empty result comes back.
        loadView.setVisibility(View.GONE);
        emptyLL.setVisibility(View.GONE);

        loadView.addOnBtnClickListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request queue is made once per instance; onDestroy stops it and sets it to null.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getParentActivity());
        // setData uses this loader for the avatar, so it must exist before onResume calls setData.
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        adapter = new HealthAdapter(getParentActivity(),getAppClient(),this);

        userCardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getParentActivity(), UserArchivesActivity.class));
            }
        });


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Any scroll state change closes the adapter's popup so it doesn't stay over rows that
        // have moved.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(adapter.getShowPop())
                    adapter.closePop();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // With arguments the title gets a back button that finishes the activity; without them it
        // has no back button and a different title. Both right buttons open AddHealthDocActivity
        // with request code 1, and only when logged in.
        if(getArguments()!=null) {
            titleView.setTitleWithBackAndRightButton("健康档案", R.drawable.icon_307,
                    new TitleView.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            getParentActivity().finish();
                        }
                    }, new TitleView.OnRightClickListener() {
                        @Override
                        public void onRightClick(View view) {
                            if (isUserLogin())
                                startActivityForResult(new Intent(getActivity(), AddHealthDocActivity.class), 1);
                        }
                    });
        }else {
            titleView.setTitleNoBackAndRightButton("健康轨迹", R.drawable.icon_307,
                    new TitleView.OnRightClickListener() {
                        @Override
                        public void onRightClick(View v) {
                            if (isUserLogin())
                                startActivityForResult(new Intent(getActivity(), AddHealthDocActivity.class), 1);
                        }
                    });
        }

        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 comes from AddHealthDocActivity and GoToDoctorDetailActivity; an OK
        // result reloads from id 0 unless a load is already running.
        if(requestCode==1) {
            if (resultCode == getParentActivity().RESULT_OK) {
                emptyLL.setVisibility(View.GONE);
                if (searchHealthDynamicTask == null)
                    searchHealthDynamicTask = searchHealthDynamicAsyncTask(0,PULL_REFRESH_DATA);
            }
        }
        // Request code 1001 comes from LoginActivity, started by onBtnClick; on success the
        // LoadView error is cleared and the data loads.
        if(requestCode==1001) {
            if (resultCode == getParentActivity().RESULT_OK) {
                loadView.completeLoad();
                initData();
            }
        }
    }

    /**
     * Fills the profile card from the login info; nothing changes when there is no UserInfo2. An
     * empty name shows a prompt in a lighter gray. The age gets a suffix, and sex "W" disables
     * txtSexAge while any other value enables it. The avatar loads through Volley, with the
     * default head image used both while loading and on error.
     */
    private void setData() {
        UserInfo2 userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                txtUserName.setText("请完善个人档案");
                txtUserName.setTextColor(getResources().getColor(R.color.gray_36));
            } else {
                txtUserName.setText(userInfo.getUserName());
                txtUserName.setTextColor(getResources().getColor(R.color.gray_22));
            }
            txtSexAge.setText(userInfo.getAge() + "岁");
            if (userInfo.getSex().equals("W")){
                    txtSexAge.setEnabled(false);
            }else if (userInfo.getSex().equals("M")) {
                txtSexAge.setEnabled(true);
            } else {
                txtSexAge.setEnabled(true);
            }

            listener = ImageLoader.getImageListener(imgUser, R.drawable.icon_head_default, R.drawable.icon_head_default);
            imageLoader.get(userInfo.getAvatarUrl(),listener);
        }
    }

    /**
     * Closes the popup first. When loadfinish is set it only toasts and ends the footer animation.
     * Otherwise it asks for the next page from the adapter's id for the last row. If a load is
     * already running, it ends the footer animation at once so the pull doesn't stay open.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if(adapter!=null&&adapter.getShowPop())
            adapter.closePop();
        if (loadfinish) {
            ((MainActivity) getParentActivity()).toastLongInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            if (searchHealthDynamicTask == null)
                searchHealthDynamicTask = searchHealthDynamicAsyncTask(adapter.getMoreDataId(adapter.getCount()-1),PULL_MORE_DATA);
            else
                mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Reloads from id 0 as a REFRESH; if a load is running, it ends the header animation right
     * away instead.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if(adapter!=null&&adapter.getShowPop())
            adapter.closePop();
        if (searchHealthDynamicTask == null)
            searchHealthDynamicTask = searchHealthDynamicAsyncTask(0,PULL_REFRESH_DATA);
        else
            mPullToRefreshView.onHeaderRefreshComplete();
    }

    private ProgressDialog dlgDelete;
    private AsyncTask deleteHealth;
    /**
     * Starts a deletion only when none is running. The dialog can be cancelled with back but not
     * by touching outside. Cancelling stops the task and clears deleteHealth so a later delete can
     * start.
     */
    public void dlgDelectHealth(final long id){
        if(deleteHealth==null){
            View view = getParentActivity().getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            ((TextView)view.findViewById(R.id.message)).setText("删除记录中,请稍后");
            dlgDelete = new ProgressDialog(getParentActivity());
            dlgDelete.setCancelable(true);
            dlgDelete.setCanceledOnTouchOutside(false);
            dlgDelete.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(deleteHealth!=null) {
                        deleteHealth.cancel(true);
                        deleteHealth = null;
                    }
                    deleteHealth = null;
                }
            });
            dlgDelete.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgDelete.show();
            // The custom view is set after show(), so the layout the dialog builds when shown does
            // not replace it.
            dlgDelete.getWindow().setContentView(view);
            deleteHealth = delHealth(id);
        }
    }

    /**
     * Deletes the entry on a background thread and keeps any exception in e, to be reported on the
     * UI thread. AsyncTask does not call onPostExecute for a cancelled task, so the dialog and
     * field are cleared there only for a task that ran to the end.
     */
    private AsyncTask delHealth(final long id){
        return new AsyncTask<Void,Void,Void>(){
            Exception e;

            @Override
            protected void onPreExecute() {
                if(adapter.getShowPop())
                    adapter.closePop();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().deleteUserHealth(id);
                }catch (Exception e){
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared before anything else so a new delete can start even if the refresh below
                // is skipped.
                deleteHealth = null;
                dlgDelete.dismiss();
                if(e==null){
                    //删除健康档案成功  这里要刷新数据
                    if (searchHealthDynamicTask == null)
                        searchHealthDynamicTask = searchHealthDynamicAsyncTask(0, PULL_REFRESH_DATA);
                }else{
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Loads the disease history (argument 0) and joins each entry as name plus elapsed time plus a
     * comma. For example, entries "A" at two years and "B" at three months give "A2年,B3个月,", and
     * fitString turns that into "A2年,B3个月".
     */
    private AsyncTask getDiseaseList(){
        return new AsyncTask<Void,Void, List<UserDisease>>(){
            Exception e;
            @Override
            protected List<UserDisease> doInBackground(Void... params) {
                List<UserDisease> userDisease = null;
                try{
                    userDisease = getAppClient().getDiseaseHistory(0);
                }catch (Exception e){
                    this.e = e;
                }
                return userDisease;
            }

            @Override
            protected void onPostExecute(List<UserDisease> userDiseases) {
                getDiseaseListTask = null;
                if(e==null){
                    String temp = "";
                    for(UserDisease disease : userDiseases){
                        temp+=disease.getDiseaseName()+getLastYear(disease.getTime())+",";
                    }
                    txtMedicalHistory.setText(fitString(temp));
                }else{
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Drops the trailing comma left by the join loop; an empty string means no diseases and shows
     * the placeholder that asks the user to add one.
     */
    private String fitString(String str){
        String x = "";
        if(!TextUtils.isEmpty(str)){
            x = str.substring(0, str.length()-1);
        }else{
            x = "暂无病史(点击添加)";
        }
        return x;
    }

    /**
     * Turns a "yyyy-MM-dd" date into elapsed years, or months when under a year, or days when
     * under a month. a starts as the year difference and is lowered by one when this year's
     * anniversary hasn't come yet, with e shifted so e-b still gives months. Example: start month
     * 4 day 20, now one year later month 2 day 10: a=1, e<b so a=0 and e=14, then 14-4 gives
     * "10个月". Same month with day 10 < 20: a=0, e=15, giving "11个月". If a=0 and the month is the
     * same, it returns f-c days.
     */
    public String getLastYear(String time) {
        if (TextUtils.isEmpty(time))
            return "";
        String str = "";

        java.util.Calendar startTime = UserInfo2.parse(time, "yyyy-MM-dd");
        java.util.Calendar nowTime = java.util.Calendar.getInstance();
        int a,b,c,d,e,f;
        a=startTime.get(java.util.Calendar.YEAR);//获取年
        b=startTime.get(java.util.Calendar.MONTH);//获取月
        c=startTime.get(Calendar.DAY_OF_MONTH);//获取日

        d=nowTime.get(java.util.Calendar.YEAR);//获取年
        e=nowTime.get(java.util.Calendar.MONTH);//获取月
        f=nowTime.get(java.util.Calendar.DAY_OF_MONTH);//获取日

        a = d-a;

        if(e<b){//未满一年
            a-=1;
            e+=12;
        }else if(e==b&&f<c){//未满一年
            a-=1;
            e+=11;
        }
        if (a==0){
            if(e>b){
                b = e - b;
                str += b+"个月";}
            else {
                c = f - c;
                str += c+"天";
            }
        }else{
            str += a+"年";
        }

        return str;
    }

    /**
     * Fetches up to ROW_COUNT entries starting at id (0 for the top) and applies them according to
     * type on the UI thread.
     */
    private AsyncTask searchHealthDynamicAsyncTask(final long id,final int type){
        return new AsyncTask<Void,Void, List<HealthDynamic>>(){
            Exception e;

            @Override
            protected void onPreExecute() {
                // Only the first load shows the full LoadView spinner; pulls have their own header
                // and footer animations.
                if(type==PULL_FIRST_DATA)
                    loadView.startLoad();
            }

            @Override
            protected List<HealthDynamic> doInBackground(Void... params) {
                List<HealthDynamic> list = null;
                try {
                    list = getAppClient().searchHealthDynamic(id,ROW_COUNT);
                } catch (Exception e) {
                    this.e = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<HealthDynamic> healthDynamics) {
                // Cleared first so any pull or refresh after this callback can start a new
                // request.
                searchHealthDynamicTask = null;
                loadView.completeLoad();
                if(e==null){
                    emptyLL.setVisibility(View.GONE);
                    switch (type){
                        case PULL_REFRESH_DATA:
                            mPullToRefreshView.onHeaderRefreshComplete();
                            break;
                        case PULL_MORE_DATA:
                            mPullToRefreshView.onFooterRefreshComplete();
                            break;
                    }
                    // Only FIRST and REFRESH clear before spendList, so a MORE page goes on top of
                    // the rows already held.
                    if(type==PULL_REFRESH_DATA) {
                        adapter.clearData();
                        loadfinish=false;
                    }
                    if(type==PULL_FIRST_DATA){
                        adapter.clearData();
                        loadfinish = false;
                    }
                    adapter.spendList(healthDynamics);
                    if(healthDynamics.size()<ROW_COUNT){
                        loadfinish = true;
                    }
                    if (adapter.getCount()==0){
                        emptyLL.setVisibility(View.VISIBLE);
                    }

                }else{
                    // A failed first load has no pull animation to finish, so only MORE and
                    // REFRESH finish one; the default branch covers REFRESH.
                    if(type!=PULL_FIRST_DATA){
                        switch (type){
                            case PULL_MORE_DATA:
                                mPullToRefreshView.onFooterRefreshComplete();
                                break;
                            default:
                                mPullToRefreshView.onHeaderRefreshComplete();
                                break;
                        }
                    }
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Returns null while the fragment is not attached.
     */
    private Activity getParentActivity() {
        return getActivity();
    }

    /**
     * Logged out: shows an error on the LoadView, whose button leads to onBtnClick. Logged in:
     * loads the disease history unless it is already loading, and loads the first page only when
     * the list is empty and idle. Because of that check, coming back to the fragment doesn't
     * refetch a list that is already full.
     */
    public void initData(){
        if (!isUserLogin()){
            loadView.setError("您还没有登录，请登录使用...");
        }else {
            if (getDiseaseListTask == null)
                getDiseaseListTask = getDiseaseList();
            if (adapter.getCount() == 0 && searchHealthDynamicTask == null) {
                searchHealthDynamicTask = searchHealthDynamicAsyncTask(0, PULL_FIRST_DATA);
            }
        }
    }

    /**
     * hasNewRecord is cleared even when a running load blocks the reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isUserLogin()) {
            initData();
            if (hasNewRecord) {
                if (searchHealthDynamicTask == null)
                    searchHealthDynamicTask = searchHealthDynamicAsyncTask(0, PULL_FIRST_DATA);
                hasNewRecord = false;
            }
            setData();
        }
    }

    /**
     * When shown, the data loads if it isn't already there. When hidden, the popup closes and the
     * activity's pending Crouton messages are removed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            initData();
        }
        else {
            if(adapter!=null)
                if(adapter.getShowPop())
                    adapter.closePop();
            Crouton.clearCroutonsForActivity(getParentActivity());
        }
    }

    /**
     * Cancels the page load and the deletion, dismisses the delete dialog and stops the Volley
     * queue before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if(searchHealthDynamicTask!=null){
            searchHealthDynamicTask.cancel(true);
            searchHealthDynamicTask = null;
        }
        if(deleteHealth!=null){
            deleteHealth.cancel(true);
            deleteHealth = null;
            dlgDelete.dismiss();
        }
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue = null;
        }
        loadView.completeLoad();
        super.onDestroy();
    }

    /**
     * When the popup is open, a tap only closes it. Otherwise the entry type picks the screen: 3
     * opens measurement detail, 1, 2 and 6 open consult detail, 4 opens doctor detail, and 7 opens
     * the health report; other types do nothing. The doctor detail uses request code 1, so an OK
     * result reloads the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getShowPop()) {
            adapter.closePop();
        } else {
            if(((HealthDynamic)adapter.getItem(position)).getType() == 3){
                //跳转到测量详情
                Intent intent = new Intent(getParentActivity(), MeasureDetailActivity.class);
                intent.putExtra("health_measure",((HealthDynamic)adapter.getItem(position)).getDataId());
                startActivity(intent);
            }else if(((HealthDynamic)adapter.getItem(position)).getType() == 1 || ((HealthDynamic)adapter.getItem(position)).getType() == 2 || ((HealthDynamic)adapter.getItem(position)).getType() == 6){
                Intent intent = new Intent(getParentActivity(), ConsultDetailActivity.class);
                intent.putExtra("consultRecordId",((HealthDynamic)adapter.getItem(position)).getDataId());
                intent.putExtra("health_cosult",true);
                startActivity(intent);

            }else if(((HealthDynamic)adapter.getItem(position)).getType() == 4){
               //如果跳转到病历详情
                Intent intent = new Intent(getParentActivity(), GoToDoctorDetailActivity.class);
                intent.putExtra("case_id",((HealthDynamic)adapter.getItem(position)).getDataId());
                startActivityForResult(intent,1);
            }else if (((HealthDynamic)adapter.getItem(position)).getType() == 7) {
                startActivity(
                        new Intent( getActivity(), HealthReportDetailActivity.class)
                                .putExtra("key_id", ((HealthDynamic) adapter.getItem(position)).getDataId())
                );
            }

        }
    }

    /**
     * The LoadView button opens login (code 1001) when logged out, and otherwise retries initData.
     */
    @Override
    public void onBtnClick() {
        if (!isUserLogin()){
            this.startActivityForResult(new Intent(getParentActivity(),LoginActivity.class),1001);
        }else {

            initData();
        }
    }
}
