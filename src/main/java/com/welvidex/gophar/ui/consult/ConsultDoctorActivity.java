/*
 * Shows the doctor list screen. A count request fills the online and total figures and, on
 * success, starts a page request that fills ConsultAdapter. The two AsyncTasks sit in task and
 * pharmacistTask, each cleared in its own onPostExecute, so a non-null field means a request is
 * pending and new triggers are skipped or only close the pull indicator. The load type decides
 * whether the list is cleared, how page moves and which indicator closes. Tapping a row opens the
 * detail screen, whose result updates that row's focus state.
 */
package com.welvidex.gophar.ui.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DoctorAbstract;
import com.welvidex.datainterface.gophar.DoctorCount;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.LocationInfo;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.Timer;

public class ConsultDoctorActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Page size; a page shorter than this marks the end of data through noData.
     */
    private static final int PAGE_ROWS = 15;
    private TitleView titleView;
    private Timer timer;
    /**
     * Zero-based page index; getDoctor raises it before a load-more, resets it otherwise, and
     * steps it back if a load-more fails.
     */
    private int page = 0;
    private Intent itemClickIntent;
    private LoadView loadView;
    private PullToRefreshView mPullToRefreshView;
    private ConsultAdapter consultAdapter;
    private ListView doctorlist;
    private TextView txtOnline, txtTotal;
    private LocationInfo locationInfo;
    private String hospitalKey;
    private String callBackClass;
    private String chainId;
    private int type;
    private long signId;
    private int versionCode;
    /**
     * Built only for ACTION_VIEW launches that pass the checks in onCreate; when it is non-null,
     * getDoctor also passes hospitalKey to the search.
     */
    private Bundle bundle;
    /**
     * Row tapped last, kept so onActivityResult knows which entry to update.
     */
    private int position;
    /**
     * Set when a page came back short; it blocks further load-more requests until a first load or
     * a refresh resets it.
     */
    private boolean noData = false;
    private boolean more = false;
    private AsyncTask<Void, Void, DoctorCount> task;
    private AsyncTask<Void, Void, List<DoctorAbstract>> pharmacistTask;
    /**
     * Highest versionCode this screen accepts from an ACTION_VIEW launch.
     */
    private final int localVersionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_doctor_activity);
        locationInfo = ((MyApplication) getApplication()).getLocationInfo();
        type = getIntent().getIntExtra("origin_type", 0);
        signId = getIntent().getLongExtra("origin_id", 0);
        titleView = (TitleView) findViewById(R.id.title_bar);
        doctorlist = (ListView) findViewById(R.id.doctorlist);
        loadView = (LoadView) findViewById(R.id.loadView);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtOnline = (TextView) findViewById(R.id.txtOnline);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        loadView.setVisibility(View.GONE);
        hospitalKey = getIntent().getStringExtra("key");
        callBackClass = getIntent().getStringExtra("callBackClass");
        versionCode = getIntent().getIntExtra("versionCode", 0);
        chainId = getIntent().getStringExtra("chainId");

        // An ACTION_VIEW launch must carry key, callBackClass, chainId and a nonzero versionCode
        // no higher than localVersionCode, or the activity finishes at once; e.g. versionCode 2
        // finishes and 1 proceeds. Other launches skip these checks and leave bundle null.
        if (getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            if (!TextUtils.isEmpty(hospitalKey)
                    && !TextUtils.isEmpty(callBackClass) && versionCode != 0
                    && !TextUtils.isEmpty(chainId)) {
                if (versionCode > localVersionCode) {
                    finish();
                    return;
                } else {
                    // The bundle is passed on to the detail screen and to the consult started from
                    // this screen.
                    bundle = new Bundle();
                    bundle.putString("call_back_class", callBackClass);
                    bundle.putString("chain_id", chainId);
                    bundle.putInt("version_code", versionCode);
                }
            } else {
                finish();
                return;
            }
        }

        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {

            @Override
            public void onBtnClick() {
                // A retry from the error view starts a first load only if no count request is
                // pending.
                if (task == null)
                    task = searchDoctorNum(0);
            }
        });

        Button btnFastConsult = (Button) findViewById(R.id.btnFastConsult);
        btnFastConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ConsultService.isStart blocks a new quick consult while one is running.
                if (!ConsultService.isStart) {
                    gotoConsult();
                } else {
                    toastShortInfo("有一笔业务正在咨询中...");
                }
            }
        });

        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        doctorlist.setOnItemClickListener(this);

        // The adapter must be attached before the first count request finishes, since its success
        // path loads pages into it.
        consultAdapter = new ConsultAdapter(this, getAppClient());
        doctorlist.setAdapter(consultAdapter);

        if (task == null)
            task = searchDoctorNum(0);

        titleView.setTitleWithBackAndRightButton("咨询医生",
                R.drawable.fresh, new TitleView.OnLeftClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                }, new TitleView.OnRightClickListener() {

                    @Override
                    public void onRightClick(View view) {
                        // A cancelled AsyncTask never reaches onPostExecute, so task is
                        // overwritten here rather than cleared there.
                        cancelTask(task, true);
                        task = searchDoctorNum(0);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DoctorAbstract da = (DoctorAbstract) parent.getAdapter().getItem(
                position);
        itemClickIntent = new Intent(this,
                DoctorDetailActivity2.class);
        itemClickIntent.putExtra("account", da.getAccount());
        itemClickIntent.putExtra("type", da.getType());
        itemClickIntent.putExtra("origin_type", type);
        itemClickIntent.putExtra("origin_id", signId);
        itemClickIntent.putExtra("bundle", bundle);
        this.position = position;
        startActivityForResult(itemClickIntent, CODE_DOCTOR_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login result of OK, the quick consult that needed the login is tried again.
        if (requestCode == CODE_FAST_CONSULT_RESULT_USER_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                gotoConsult();
            }
        }

        // A missing isFocus extra counts as 0, which setFocusChanged treats as not focused and so
        // lowers the row's count by one.
        if (requestCode == CODE_DOCTOR_LIST && resultCode == Activity.RESULT_OK
                && null != data) {
            consultAdapter.setFocusChanged(position,
                    data.getIntExtra("isFocus", 0));
        }
    }

    private void gotoConsult() {
        startConsult(2, null, false, type, signId, bundle);
    }

    // loadType: 0 first loading, 1 load more, 2 refresh
    private AsyncTask<Void, Void, DoctorCount> searchDoctorNum(final int loadType) {
        AsyncTask<Void, Void, DoctorCount> countTask =
                new AsyncTask<Void, Void, DoctorCount>() {

                    Exception e;

                    @Override
                    protected void onPreExecute() {
                        // Only a first load shows the full-screen loading view; a refresh uses the
                        // pull header instead.
                        if (loadType == 0) {
                            loadView.startLoad();
                        }
                    }

                    @Override
                    protected DoctorCount doInBackground(Void... params) {
                        try {
                            // Any exception is kept in e and null is returned, so the failure is
                            // reported in onPostExecute on the UI thread.
                            return getAppClient().searchDoctorNumByKey(1);
                        } catch (Exception e) {
                            this.e = e;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(DoctorCount result) {
                        // Clearing task lets the next refresh or retry start a new count request.
                        task = null;
                        if (e == null) {
                            loadView.completeLoad();
                            txtOnline.setText("" + result.getFreeDoctor());
                            txtTotal.setText("" + result.getAllDoctor());
                            // The page request starts only after the count succeeds, with the same
                            // loadType.
                            loadData(loadType);
                        } else {
                            // On failure a refresh closes its header, the message goes to
                            // loadView, and no page request is made.
                            if (loadType == 2) {
                                mPullToRefreshView.onHeaderRefreshComplete();
                            }
                            loadView.setError(e.getMessage());
                        }
                    }
                };
        countTask.execute();
        return countTask;
    }

    private AsyncTask<Void, Void, List<DoctorAbstract>> getDoctor(
            final int loadType) {
        AsyncTask<Void, Void, List<DoctorAbstract>> task = new AsyncTask<Void, Void, List<DoctorAbstract>>() {

            Exception e;

            @Override
            protected void onPreExecute() {
                // page changes on the UI thread before doInBackground reads it: a load-more
                // advances it, e.g. from 0 to 1, and any other type restarts it at 0.
                if (loadType == 1) {
                    page++;
                } else {
                    page = 0;
                }
            }

            @Override
            protected List<DoctorAbstract> doInBackground(Void... params) {
                try {
                    // Without a launch bundle the search uses location only; with one it also
                    // passes hospitalKey.
                    if (bundle == null) {
                        return getAppClient().searchDoctor2(1, PAGE_ROWS, page,
                                locationInfo.getLongitude(),
                                locationInfo.getLatitude());
                    } else {
                        return getAppClient().searchDoctor2(1, PAGE_ROWS, page,
                                hospitalKey, locationInfo.getLongitude(),
                                locationInfo.getLatitude());
                    }
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<DoctorAbstract> result) {
                pharmacistTask = null;
                if (e == null) {
                    // First load and refresh clear the adapter and reset noData before adding the
                    // new page. A page shorter than PAGE_ROWS, e.g. 9 of 15, sets noData, so the
                    // next load-more only shows a toast.
                    if (loadType == 2 || loadType == 0) {
                        consultAdapter.clear();
                        noData = false;
                        if (result.size() < PAGE_ROWS) {
                            if (loadType == 2) {
                                mPullToRefreshView.onHeaderRefreshComplete();
                            }

                            consultAdapter.getDoctorList(result);
                            noData = true;
                        } else {
                            consultAdapter.getDoctorList(result);
                            if (loadType == 1) {
                                mPullToRefreshView.onFooterRefreshComplete();
                            } else if (loadType == 2) {
                                mPullToRefreshView.onHeaderRefreshComplete();
                            }

                            if (result.size() < PAGE_ROWS) {
                                noData = true;
                            }
                        }
                    } else {
                        // A load-more appends below the existing rows, closes the footer, and sets
                        // noData on a short page.
                        consultAdapter.getDoctorList(result);
                        if (loadType == 1) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        } else if (loadType == 2) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }

                        if (result.size() < PAGE_ROWS) {
                            noData = true;
                        }
                    }
                } else {
                    // On failure a load-more steps page back so the same page is requested next
                    // time; other types close the header.
                    showCrouton(e.getMessage(), SHOW_SHORT);
                    if (loadType == 1) {
                        page--;
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                }

            }
        };

        task.execute();
        return task;
    }

    private void loadData(int loadType) {
        // With noData set, a load-more only informs the user and closes the footer, without a
        // request.
        if (loadType == 1 && noData) {
            toastShortInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            // Only one page request runs at a time. Extra requests made while one is pending are
            // dropped, and a dropped load-more closes its footer.
            if (pharmacistTask == null) {
                if (versionCode != 0) {
                    pharmacistTask = getDoctor(loadType);
                } else {
                    pharmacistTask = getDoctor(loadType);
                }
            } else if (loadType == 1) {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling both tasks keeps their onPostExecute from running against this finished
        // screen.
        cancelTask(task, true);
        cancelTask(pharmacistTask, true);
        System.gc();
        loadView.completeLoad();
        super.onDestroy();
    }

    /**
     * Accepts null; true lets AsyncTask interrupt the background thread.
     */
    private void cancelTask(AsyncTask task, boolean value) {
        if (task != null) {
            task.cancel(value);
        }
    }

    @Override
    public void onResume() {
        // A daemon Timer is made on each resume and cancelled in onPause, so the two calls must
        // stay paired.
        timer = new Timer(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Footer pulls always go through loadData as type 1, which checks noData and any pending
        // page request.
        loadData(1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull while a count request is already running only closes the header.
        if (task == null) {
            // A refresh reloads the counts first; the page request follows with type 2.
            task = searchDoctorNum(2);
        } else {
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

}
