/*
 * Shows the logged-in user's drug orders in a pull-to-refresh list, fetched in pages of ROW_COUNT
 * through getAppClient() on a background AsyncTask. Every trigger goes through
 * searchdrugOrderAbstractSync with a type code: creation, resume, the menu item, pull-down,
 * pull-up, a returning detail screen and the retry button. Each starter checks the shared
 * asyncTask field for null, and onPostExecute clears it, so only one fetch runs at a time. Results
 * replace or extend the OrderAdapter rows, while loadOver records that the last page was reached.
 * Tapping a row opens one of two detail screens chosen by payment method.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvidex.datainterface.gophar.DrugOrderAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoTouchListView;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.gophar.ui.order.OrderDetail_0_Activity;
import com.welvidex.gophar.ui.order.OrderDetail_1_Activity;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        android.widget.AdapterView.OnItemClickListener {

    private TitleView titleView;
    private NoTouchListView listView;
    private PullToRefreshView pullToRefreshView;
    private LinearLayout emptyDataLL;
    private Button btnEmpty;
    private OrderAdapter adapter;
    /**
     * Holds the fetch in flight; null means idle, and every path that starts a fetch checks it
     * first, so no two pages load at once.
     */
    private AsyncTask asyncTask = null;
    private LoadView loadView;
    /**
     * Page size sent to the server; a returned page shorter than this marks the end of the list.
     */
    private static final int ROW_COUNT = 10;

    /**
     * Static flag that refreshOrderData reads on resume to force a full reload; it is cleared once
     * seen.
     */
    public static boolean hasNewOrder = false;
    /**
     * Set once a page comes back with fewer than ROW_COUNT orders so pull-up stops requesting;
     * reset by each full reload.
     */
    private boolean loadOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("我的订单", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        listView = (NoTouchListView) findViewById(R.id.order_listview);
        loadView = (LoadView) findViewById(R.id.loadView);
        emptyDataLL = (LinearLayout) findViewById(R.id.empty_data);
        btnEmpty = (Button) findViewById(R.id.btnEmpty);
        // The load view stays hidden until a type-0 fetch calls startLoad on it.
        loadView.setVisibility(View.GONE);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.order_list_refresh);

        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                // Retry after an error or the login message re-runs the same login check and
                // initial-load logic.
                initData();
            }
        });

        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        adapter = new OrderAdapter(this, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderActivity.this, ConsultDoctorActivity.class));
            }
        });

        // Starts the first load here; the initData call in onResume that follows finds asyncTask
        // set and does nothing.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.update) {
            if (isUserLogin()) {
                if (asyncTask == null) {
                    asyncTask = searchdrugOrderAbstractSync(0);
                }
            } else {
                loadView.setError("您还没有登录，请登录使用...");
            }
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Type 0 is a full reload with the load spinner, type 1 appends the next page for pull-up, and
     * type 2 replaces the list for pull-down. The task is already executing when returned, so
     * callers store it in asyncTask.
     */
    private AsyncTask searchdrugOrderAbstractSync(final int type) {
        return new AsyncTask<Void, Integer, List<DrugOrderAbstract>>() {
            Exception e = null;
            // Server page index; it stays 0 for types 0 and 2.
            int page = 0;

            @Override
            protected void onPreExecute() {
                if (type == 0) {
                    loadView.startLoad();
                }
                if (type == 1) {
                    // Next page index from the rows already shown. For example, 20 loaded rows
                    // with ROW_COUNT 10 give page 2. This counts on each earlier page having been
                    // full, which loadOver keeps by blocking pull-up after a short page.
                    page = adapter.getCount() / ROW_COUNT;
                }
            }

            @Override
            protected List<DrugOrderAbstract> doInBackground(Void... params) {
                List<DrugOrderAbstract> orders = null;
                try {
                    orders = getAppClient().searchdrugOrderAbstract(ROW_COUNT, page);
                } catch (Exception e) {
                    // Captured here and handled in onPostExecute, since views may only be touched
                    // on the main thread.
                    this.e = e;
                }
                return orders;
            }

            @Override
            protected void onPostExecute(List<DrugOrderAbstract> drugOrderAbstracts) {
                // Cleared first so the next trigger can start a fetch whatever the outcome.
                asyncTask = null;
                loadView.completeLoad();
                if (e != null) {
                    // An initial-load failure goes to the load view; refresh failures instead end
                    // the pull gesture and show a short crouton.
                    if (type == 0) {
                        loadView.setError(e.getMessage());
                    } else {
                        if (type == 1) {
                            pullToRefreshView.onFooterRefreshComplete();
                        } else {
                            pullToRefreshView.onHeaderRefreshComplete();
                        }
                        showCrouton(e.getMessage(), SHOW_SHORT);
                    }
                } else {
                    // Only the full reload toggles the empty-orders panel, whose button opens the
                    // doctor consultation screen.
                    if (type == 0) {
                        if (drugOrderAbstracts.size() == 0) {
                            emptyDataLL.setVisibility(View.VISIBLE);
                        } else {
                            emptyDataLL.setVisibility(View.GONE);
                        }
                    }
                    // Both replacing loads clear before adding; clearData does not notify the
                    // list, so the addData call below redraws it in both cases.
                    if (type == 2) {
                        adapter.clearData();
                        loadOver = false;
                    }
                    if (type == 0) {
                        adapter.clearData();
                        loadOver = false;
                    }
                    adapter.addData(drugOrderAbstracts);
                    if (type == 1) {
                        pullToRefreshView.onFooterRefreshComplete();
                    } else if (type == 2) {
                        pullToRefreshView.onHeaderRefreshComplete();
                    }
                    // For example, a page of 7 with ROW_COUNT 10 sets loadOver, and the next
                    // pull-up shows a toast instead of fetching.
                    if (drugOrderAbstracts.size() < ROW_COUNT) {
                        loadOver = true;
                    }

                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData only loads while the list is empty, so returning to this screen refetches only
        // when refreshOrderData sees the flag.
        initData();
        refreshOrderData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshOrderData() {
        if (hasNewOrder) {
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
            // Cleared even when a fetch is already running, in which case no extra reload follows.
            hasNewOrder = false;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (asyncTask == null) {
            asyncTask = searchdrugOrderAbstractSync(2);
        } else {
            // A fetch is already running, so the header spinner is ended at once rather than left
            // spinning.
            pullToRefreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After the last page, pull-up only shows the no-more-data toast and ends the footer
        // spinner.
        if (loadOver) {
            toastLongInfo("没有数据了");
            pullToRefreshView.onFooterRefreshComplete();
        } else {
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(1);
            } else {
                pullToRefreshView.onFooterRefreshComplete();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail screens are started with startActivityForResult, so a RESULT_OK from them reloads
        // the whole list.
        if (resultCode == RESULT_OK) {
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (asyncTask != null) {
            // Cancelling with interruption stops the background call; a cancelled AsyncTask skips
            // onPostExecute, so no views are touched after destruction.
            asyncTask.cancel(true);
        }
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        long orderId = parent.getAdapter().getItemId(position);
        int orderStatus = ((DrugOrderAbstract) parent.getAdapter().getItem(position)).getStatus();
        // Statuses up to 2 count as cancelable; the detail screen receives this as is_cancelable.
        boolean cancelableStatus = adapter.checkCancelable(orderStatus);

        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_cancelable", cancelableStatus);

        // Pay-at-store orders open OrderDetail_1_Activity, and every other payment method opens
        // OrderDetail_0_Activity.
        if (((DrugOrderAbstract) parent.getAdapter().getItem(position)).getPayMethod() == DrugOrderAbstract.PAY_METHOD_TOSTORE) {
            intent.setClass(this, OrderDetail_1_Activity.class);
        } else {
            intent.setClass(this, OrderDetail_0_Activity.class);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Loads page 0 only when the user is logged in, the list is empty and no fetch is running; a
     * logged-out user sees the login message in the load view.
     */
    public void initData() {
        if (isUserLogin()) {
            if (adapter.getCount() == 0 && asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
        } else {
            loadView.setError("您还没有登录，请登录使用...");
        }
    }
}
