/*
 * Shows one drug order, loaded by the id passed in the intent. onCreate wires the views and starts
 * the load task. When the load succeeds, setInfo fills the labels, the status colour and a
 * non-selectable drug list, and the navigate and delete buttons appear. Navigate fetches the
 * order's store behind a cancellable progress dialog and opens the store screen. Delete asks for
 * confirmation, calls the server, and finishes with RESULT_OK. Each AsyncTask is kept in a field
 * that is cleared in onPostExecute, so a null check stops a second copy from starting, and
 * onDestroy cancels whatever is still running.
 */
package com.welvidex.gophar.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DrugOrder;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.FormatUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.gophar.ui.mycenter.ConsultDetailActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetail_1_Activity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "OrderDetail_1_Activity";

    private TitleView titleView;

    /**
     * Order id from the intent extra; 0 when the extra is absent.
     */
    private long mId = 0;
    /**
     * Consult record id taken from the loaded order; it stays 0 until the load succeeds and is
     * then handed to the consult screen.
     */
    private long busiId = 0;

    private Button mBtnNavigate;
    private Button btnToConsult;
    private Button btnDelete;
    private TextView mTxtOrderStatue;
    private TextView mTxtLogo;

    private NoScrollListView mDrugListView;
    private DrugToBuyAdapter adapter;
    private ArrayList<DrugToBuy> drugs;
    private LoadView loadView;
    private int count;

    /**
     * Null until a load succeeds; the navigate handler checks it.
     */
    private DrugOrder mOrder;

    /**
     * Non-null while a load is running, which blocks the retry button and onCreate from starting a
     * second load.
     */
    private AsyncTask mLoadOrderDetailAsyncTask;

    private AsyncTask orderStoreInfoTask;
    private AsyncTask deleteOrderTask;

    private ProgressDialog dlgStoreInfo;

    public static final String KEY_ORDER_ID = "order_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up only when isInitialized() returns true; otherwise the activity has no
        // content view and nothing loads.
        if (isInitialized()) {
            setContentView(R.layout.order_detail_1_activity);
            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBack("订单详情", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });

            // 获取上一个界面所传订单id
            mId = getIntent().getLongExtra(KEY_ORDER_ID, 0);
            ScrollView scoll = (ScrollView) findViewById(R.id.scoll);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_layout);
            mBtnNavigate = (Button) findViewById(R.id.btn_navigate);
            btnToConsult = (Button) findViewById(R.id.btnToConsult);
            btnDelete = (Button) findViewById(R.id.btnDelete);
            mTxtOrderStatue = (TextView) findViewById(R.id.txt_order_statue);
            mDrugListView = (NoScrollListView) findViewById(R.id.drug_listView);
            mTxtLogo = (TextView) findViewById(R.id.txt_logo);
            loadView = (LoadView) findViewById(R.id.loadView);
            // Navigate and delete stay hidden until the order has loaded.
            mBtnNavigate.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            // Asks the scroll view to bring the ad layout into view when the screen opens.
            scoll.requestChildFocus(linearLayout, null);
            loadView.setVisibility(View.GONE);
            mTxtLogo.setText(Html.fromHtml("<font color=\"#1b9fd6\">亲，凭</font><font color=\"#FF2D2D\">" +
                    getResources().getString(R.string.app_name) + "</font><font color=\"#1b9fd6\">提供的此订单信息到店购买，您可以享受该店的会员待遇！</font>"));
            btnToConsult.setOnClickListener(this);
            mBtnNavigate.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            // Retry starts a new load only when none is running.
            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                @Override
                public void onBtnClick() {
                    if (mLoadOrderDetailAsyncTask == null) {
                        mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
                    }
                }
            });
            if (mLoadOrderDetailAsyncTask == null) {
                mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
            }
        }
    }

    private void setTextViewData(int Id, String data) {
        TextView txt = (TextView) findViewById(Id);
        txt.setText(data);
    }

    /**
     * execute() starts the task at once; the task is returned so the caller can store it and
     * cancel it later.
     */
    private AsyncTask loadOrderDetailAsyncTask() {
        return new AsyncTask<Void, Void, DrugOrder>() {
            // The exception is captured on the background thread and handled in onPostExecute,
            // because views may only be touched on the UI thread.
            Exception e = null;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected DrugOrder doInBackground(Void... params) {
                DrugOrder order = null;
                try {
                    order = getAppClient().getDrugOrderDetail((int) mId);
                } catch (Exception tmp) {
                    e = tmp;
                }
                return order;
            }

            @Override
            protected void onPostExecute(final DrugOrder order) {
                // Cleared first so that, after an error, the retry button can start a new load.
                mLoadOrderDetailAsyncTask = null;
                // On error the load view shows the message and the buttons stay hidden.
                if (e != null) {
                    loadView.setError(e.getMessage());
                } else { // 下面是response数据
                    loadView.completeLoad();
                    mBtnNavigate.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    mOrder = order;
                    setInfo(order);
                }

            }
        }.execute();
    }

    /**
     * 设置订单详情数据
     *
     * @param order
     */
    private void setInfo(DrugOrder order) {

        // "%08d" zero-pads the id to eight digits, for example 1234 becomes "00001234"; longer ids
        // print in full.
        setTextViewData(R.id.txt_order_num, String.format("%08d", order.getId()));
        setTextViewData(R.id.txt_order_money, FormatUtil.priceFormat(order.getAmount()));
        setTextViewData(R.id.txt_order_time, order.getDate());
        setTextViewData(R.id.txt_delivery_drugstore, order.getDrugStoreName());
        setTextViewData(R.id.txt_amount_payable, FormatUtil.priceFormat(order.getAmount()));
        setTextViewData(R.id.txt_drug_store_address, order.getDrugStoreAddress());
        // The cast requires the order's drug list to be an ArrayList.
        drugs = (ArrayList<DrugToBuy>) order.getDrugs();
        busiId = order.getCounsultRecordId();// 获取咨询ID
        count = 0; // 统计购买药品数量
        // For example, two drugs with counts 2 and 3 give "共5件".
        for (DrugToBuy drug : drugs) {
            count += drug.getCount();
        }
        setTextViewData(R.id.txt_drug_count, "共" + String.valueOf(count) + "件");


        // isCanSelect is false, so every row hides its option area; 1006 matches none of the
        // adapter's type branches.
        adapter = new DrugToBuyAdapter(this, drugs, getAppClient(), false, 1006);
        mDrugListView.setAdapter(adapter);
        mDrugListView.setOnItemClickListener(this); // 点击事件


        // 对订单状态赋值
        int statue = order.getStatus();
        String statueStr = order.getStatusStr();
        // Waiting states use the consult colour, posted is blue, received or complete is green,
        // and the cancel or other states are red. An unknown status leaves the label as the layout
        // set it.
        switch (statue) {
            case DrugOrder.STATUS_WAIT_PAYMENT:
            case DrugOrder.STATUS_WAIT_ACCEPT:
            case DrugOrder.STATUS_WAIT_POST:
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
                mTxtOrderStatue.setText(statueStr);
                break;
            case DrugOrder.STATUS_POSTED:
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.blue_01));
                mTxtOrderStatue.setText(statueStr);
                break;
            case DrugOrder.STATUS_RECEIVED:
            case DrugOrder.STATUS_COMPLETE:
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.green_01));
                mTxtOrderStatue.setText(statueStr);
                break;
            case DrugOrder.STATUS_CLIENT_CANCEL:
            case DrugOrder.STATUS_STORE_CANCEL:
            case DrugOrder.STATUS_OTHER:
                mTxtOrderStatue.setTextColor(getResources().getColor(R.color.red_01));
                mTxtOrderStatue.setText(statueStr);
                break;
            default:
                break;
        }
    }

    private void gotoConsultDetail(long consultId) {
        Intent intent = new Intent();
        intent.setClass(OrderDetail_1_Activity.this, ConsultDetailActivity.class);
        intent.putExtra("consultRecordId", consultId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each compares against a different id, so at most one
        // branch runs.
        if (v.getId() == R.id.btnToConsult) {
            Log.e(TAG, String.valueOf(busiId));
            gotoConsultDetail(busiId);
        }
        if (v.getId() == R.id.btnDelete) {
            showDeleteConfireDialog();
        }
        if (v.getId() == R.id.btn_navigate) {
            // mOrder is set only by a successful load, which is also when this button becomes
            // visible.
            if (mOrder == null) {
                toastShortInfo("订单信息获取失败");
            } else {
                getStoreInfoProgressDialog();
            }
        }
    }

    private AsyncTask getOrderStoreInfoAsyncTask(final long drugStoreId) {
        return new AsyncTask<Void, Void, StoreInfo>() {
            Exception e;

            @Override
            protected StoreInfo doInBackground(Void... params) {
                StoreInfo storeInfo = null;
                try {
                    storeInfo = getAppClient().getOrderStoreInfo(drugStoreId);
                } catch (Exception tmpE) {
                    e = tmpE;
                }
                return storeInfo;
            }

            @Override
            protected void onPostExecute(StoreInfo storeInfo) {
                // Cleared so that another request can start; the dialog closes whether or not the
                // fetch failed.
                orderStoreInfoTask = null;
                dlgStoreInfo.dismiss();
                // On success the store info goes to DrugStoreActivity under the "store_info"
                // extra.
                if (e == null) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetail_1_Activity.this, DrugStoreActivity.class);
                    intent.putExtra("store_info", storeInfo);
                    startActivity(intent);
                } else {
                    toastShortInfo("获取药店信息失败," + e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 获取药店信息弹出框
     */
    private void getStoreInfoProgressDialog() {
        // While a fetch is running, another tap opens no second dialog and starts no second task.
        if (orderStoreInfoTask == null) {
            View contentView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            TextView tsPrompt = (TextView) contentView.findViewById(R.id.message);
            tsPrompt.setText("获取药店信息中，请稍后");
            dlgStoreInfo = new ProgressDialog(this);
            // Back cancels the dialog and its task, but a touch outside the dialog does not.
            dlgStoreInfo.setCancelable(true);
            dlgStoreInfo.setCanceledOnTouchOutside(false);
            dlgStoreInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (orderStoreInfoTask != null) {
                        orderStoreInfoTask.cancel(true);
                        orderStoreInfoTask = null;
                    }

                }

            });
            dlgStoreInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgStoreInfo.show();
            // The custom content is set after show(), because the dialog installs its own layout
            // when first shown and would otherwise replace it.
            dlgStoreInfo.getWindow().setContentView(contentView);
            // mOrder is non-null here, since onClick checked it before calling.
            orderStoreInfoTask = getOrderStoreInfoAsyncTask(mOrder.getDrugStoreId());
        }
    }

    /**
     * Builds a StoreInfo from the order's own store fields, with showId 0, without a server call.
     */
    private StoreInfo getStoreInfo() {
        StoreInfo storeInfo = new StoreInfo();
        storeInfo.setLongitude(mOrder.getDrugStoreLongitude());
        storeInfo.setLatitude(mOrder.getDrugStoreLatitude());
        storeInfo.setStoreName(mOrder.getDrugStoreName());
        storeInfo.setStoreAddr(mOrder.getDrugStoreAddress());
        storeInfo.setShowId(0);
        return storeInfo;
    }

    private AsyncTask deleteOrderAsyncTask(final long orderId) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().delDrugOrder(orderId);
                } catch (Exception tmpE) {
                    e = tmpE;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // On failure the delete button is re-enabled so the user can try again. On success
                // RESULT_OK tells the caller the order is gone, and the activity closes.
                deleteOrderTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                    btnDelete.setEnabled(true);
                } else {
                    toastShortInfo("删除订单成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 删除确认对话框
     */
    private void showDeleteConfireDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认要删除该笔订单?");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button is disabled before the task starts, so the same order is not deleted
                // twice while the request runs.
                btnDelete.setEnabled(false);
                if (deleteOrderTask == null) {
                    deleteOrderTask = deleteOrderAsyncTask(mId);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadView != null) {
            loadView.completeLoad();
        }
        // cancel(true) interrupts the background work, and a cancelled AsyncTask skips
        // onPostExecute, so no callback touches the destroyed views.
        if (mLoadOrderDetailAsyncTask != null) {
            mLoadOrderDetailAsyncTask.cancel(true);
            mLoadOrderDetailAsyncTask = null;
        }
        if (deleteOrderTask != null) {
            deleteOrderTask.cancel(true);
            deleteOrderTask = null;
        }
        if (orderStoreInfoTask != null) {
            orderStoreInfoTask.cancel(true);
            orderStoreInfoTask = null;
        }
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (dlgStoreInfo != null && dlgStoreInfo.isShowing()) {
            dlgStoreInfo.dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter, and its drug id is passed to the detail screen as the
        // "id" extra.
        DrugToBuy drugToBuy = (DrugToBuy) adapterView.getAdapter().getItem(position);
        long drugId = drugToBuy.getId();
        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra("id", drugId);
        startActivity(intent);
    }
}
