/*
 * Shows one home-delivery drug order, fetched by the id passed under KEY_ORDER_ID, and lets the
 * user open its consult record, its store's page, or a drug's detail, or delete it. onCreate binds
 * the views and starts loadOrderDetailAsyncTask. Its onPostExecute keeps the order in mOrder and
 * fills the screen through setInfo, which calls setDeliveryInfo, setStatusSteps and setRefundInfo;
 * the last two color steps through setStep. Each background task is kept in a field that is
 * non-null only while it runs, so a second start is skipped, and onDestroy cancels whichever are
 * still set. The navigate and delete buttons stay hidden until a load succeeds.
 */
package com.welvidex.gophar.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 订单详情(送药上门: 在线支付或货到付款)
 */
public class OrderDetail_0_Activity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Refund states of DrugOrder.getRefundStatus(); -1 means the order has no refund.
     */
    private static final int REFUND_CHECKING = 1;   // 退款审核中
    private static final int REFUND_SUCCESS = 2;    // 退款成功
    private static final int REFUND_FAILED = 3;     // 退款失败

    private TitleView titleView;

    /**
     * Order id read from the starting intent, 0 when the extra is absent; the load and the delete
     * both send this id.
     */
    private long mId = 0;
    /**
     * Consult record id of the loaded order; it stays 0 until setInfo runs, so the consult button
     * opens ConsultDetailActivity with 0 before a load completes.
     */
    private long busiId = 0;

    private Button mBtnNavigate;
    private Button btnToConsult;
    private Button btnDelete;
    private TextView mTxtOrderStatue;

    private NoScrollListView mDrugListView;
    private DrugToBuyAdapter adapter;
    private ArrayList<DrugToBuy> drugs;
    private LoadView loadView;
    /**
     * Total units over all drug rows, not the number of rows; recomputed from 0 on each setInfo
     * call.
     */
    private int count;

    /**
     * Set only by a successful load; the navigate handler checks it for null and reads the store
     * id from it.
     */
    private DrugOrder mOrder;

    /**
     * Non-null only while an order load is running, which makes it both the running task and the
     * guard against starting another.
     */
    private AsyncTask mLoadOrderDetailAsyncTask;

    private AsyncTask orderStoreInfoTask;
    private AsyncTask deleteOrderTask;

    /**
     * A new dialog is made for each store lookup; that lookup's onPostExecute or onDestroy
     * dismisses it.
     */
    private ProgressDialog dlgStoreInfo;

    public static final String KEY_ORDER_ID = "order_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isInitialized is false nothing is bound, so every view field stays null.
        if (isInitialized()) {
            setContentView(R.layout.order_detail_0_activity);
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
            loadView = (LoadView) findViewById(R.id.loadView);
            // A failed load keeps both hidden while the LoadView shows the error, and its button
            // starts the load again.
            mBtnNavigate.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            // Asks the ScrollView to bring ad_layout into view.
            scoll.requestChildFocus(linearLayout, null);
            loadView.setVisibility(View.GONE);
            btnToConsult.setOnClickListener(this);
            mBtnNavigate.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                @Override
                public void onBtnClick() {
                    // Only one load runs at a time; the field is cleared in onPostExecute.
                    if (mLoadOrderDetailAsyncTask == null) {
                        mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
                    }
                }
            });
            // The first load starts here, behind the same null guard as the LoadView button.
            if (mLoadOrderDetailAsyncTask == null) {
                mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
            }
        }
    }

    /**
     * Looks the view up on every call; the id must name a TextView in this layout, or the cast or
     * the setText call throws.
     */
    private void setTextViewData(int Id, String data) {
        TextView txt = (TextView) findViewById(Id);
        txt.setText(data);
    }

    /**
     * Builds the task, executes it at once and returns it, so the caller can keep it as the
     * running-task marker. An exception from the background call is kept in the task's field e and
     * read on the main thread.
     */
    private AsyncTask loadOrderDetailAsyncTask() {
        return new AsyncTask<Void, Void, DrugOrder>() {
            Exception e = null;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected DrugOrder doInBackground(Void... params) {
                DrugOrder order = null;
                try {
                    // Runs off the main thread; an exception is kept rather than thrown, so
                    // onPostExecute can show its message.
                    order = getAppClient().getDrugOrderDetail((int) mId);
                } catch (Exception tmp) {
                    e = tmp;
                }
                return order;
            }

            @Override
            protected void onPostExecute(final DrugOrder order) {
                // Cleared before either outcome is handled, so the LoadView button can start a new
                // load after an error.
                mLoadOrderDetailAsyncTask = null;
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

        // %08d pads with zeros to eight digits, e.g. id 1234 shows as 00001234; longer ids show in
        // full.
        setTextViewData(R.id.txt_order_num, String.format("%08d", order.getId()));
        setTextViewData(R.id.txt_order_money, FormatUtil.priceFormat(order.getAmount()));
        setTextViewData(R.id.txt_order_time, order.getDate());
        setTextViewData(R.id.txt_delivery_drugstore, order.getDrugStoreName());
        // Shows the same getAmount value as the order money line above.
        setTextViewData(R.id.txt_amount_payable, FormatUtil.priceFormat(order.getAmount()));
        setTextViewData(R.id.txt_drug_store_address, order.getDrugStoreAddress());
        setTextViewData(R.id.txtPayMethod, "支付方式：" + order.getPayMethodStr());

        // 收货信息
        setTextViewData(R.id.txtCustName, "收货人：" + order.getContactName());
        setTextViewData(R.id.txtPhone, order.getContactPhone());
        setTextViewData(R.id.txtReceiveAddress, "收货地址：" + order.getContactAddress());
        // A non-zero sposter id marks an order received through 速递易.
        if (order.getSposterId() != 0) {
            // A non-empty name A makes the row read 收货方式：速递易(A); a null or empty name drops the
            // parentheses.
            String sposter = TextUtils.isEmpty(order.getSposterName()) ? "" : "(" + order.getSposterName() + ")";
            setTextViewData(R.id.txtReceiveType, "收货方式：速递易" + sposter);
        } else {
            setTextViewData(R.id.txtReceiveType, "收货方式：当面交易");
        }

        // 配送人信息, 药店发货后才有
        setDeliveryInfo(R.id.deliveryNameLL, R.id.txtDeliveryName, order.getDeliveryName());
        setDeliveryInfo(R.id.deliveryPhoneLL, R.id.txtDeliveryPhone, order.getDeliveryPhone());

        drugs = (ArrayList<DrugToBuy>) order.getDrugs();
        busiId = order.getCounsultRecordId();// 获取咨询ID
        count = 0; // 统计购买药品数量
        // Example: two rows with counts 2 and 3 give count 5, shown as 共5件.
        for (DrugToBuy drug : drugs) {
            count += drug.getCount();
        }
        setTextViewData(R.id.txt_drug_count, "共" + String.valueOf(count) + "件");

        // Selection is off, so every row hides its option area and the type 1006 is never read.
        adapter = new DrugToBuyAdapter(this, drugs, getAppClient(), false, 1006);
        // The adapter is rebuilt around this load's list, so a later reload replaces the rows
        // instead of adding to them.
        mDrugListView.setAdapter(adapter);
        mDrugListView.setOnItemClickListener(this); // 点击事件

        // 对订单状态赋值
        int statue = order.getStatus();
        String statueStr = order.getStatusStr();
        // A status outside the listed cases goes to default and leaves the text and color as they
        // were.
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

        setStatusSteps(order);
        setRefundInfo(order);

        // 药店拒单原因
        TextView txtReason = (TextView) findViewById(R.id.txt_reason);
        // Any other case hides the line, so a reload cannot leave an older reason on screen.
        if (statue == DrugOrder.STATUS_STORE_CANCEL && !TextUtils.isEmpty(order.getRefusedReason())) {
            txtReason.setVisibility(View.VISIBLE);
            txtReason.setText("拒单原因：" + order.getRefusedReason());
        } else {
            txtReason.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row with the value, or hides the row when the value is empty.
     */
    private void setDeliveryInfo(int layoutId, int textId, String value) {
        View layout = findViewById(layoutId);
        // TextUtils.isEmpty treats both null and a zero-length string as empty.
        if (TextUtils.isEmpty(value)) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            setTextViewData(textId, value);
        }
    }

    /**
     * 订单进度: 已付款、已接单、已发货、已送达、已完成. Each step the order has reached is
     * highlighted. Cancelled and abnormal orders have no progress.
     */
    private void setStatusSteps(DrugOrder order) {
        LinearLayout statusLL = (LinearLayout) findViewById(R.id.OrderStatusLL);
        int status = order.getStatus();
        // These comparisons, and the ones below, treat the status constants from
        // STATUS_WAIT_PAYMENT through STATUS_COMPLETE as an ascending progression; a status
        // outside that range hides the whole progress block.
        if (status < DrugOrder.STATUS_WAIT_PAYMENT || status > DrugOrder.STATUS_COMPLETE) {
            statusLL.setVisibility(View.GONE);
            return;
        }
        statusLL.setVisibility(View.VISIBLE);
        // 货到付款的订单送达时付款, 没有付款这一步
        if (order.getPayMethod() == DrugOrder.PAY_METHOD_ONLINE) {
            findViewById(R.id.txtStatusPay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtStatusPay).setVisibility(View.GONE);
        }
        // A step lights once the order has reached the next status. Example: STATUS_POSTED lights
        // pay, accept and posted, and leaves received and completed gray. The pay step is colored
        // even when it is hidden.
        setStep(R.id.txtStatusPay, status >= DrugOrder.STATUS_WAIT_ACCEPT);
        setStep(R.id.txtStatusAccepte, status >= DrugOrder.STATUS_WAIT_POST);
        setStep(R.id.txtStatusPosted, status >= DrugOrder.STATUS_POSTED);
        setStep(R.id.txtStatusReceived, status >= DrugOrder.STATUS_RECEIVED);
        setStep(R.id.txtStatusCompleted, status >= DrugOrder.STATUS_COMPLETE);
    }

    /**
     * 退款进度: 申请退款、退款审核, 然后退款成功或退款失败(带失败提示).
     */
    private void setRefundInfo(DrugOrder order) {
        View refundLayout = findViewById(R.id.refund_layout);
        int refundStatus = order.getRefundStatus();
        // A negative value means no refund. A value of 0, below REFUND_CHECKING, shows the block
        // with only the application step lit.
        if (refundStatus < 0) {
            refundLayout.setVisibility(View.GONE);
            return;
        }
        refundLayout.setVisibility(View.VISIBLE);
        setStep(R.id.txt_refund_application, true);
        setStep(R.id.txt_refund_check, refundStatus >= REFUND_CHECKING);
        TextView txtSuccessful = (TextView) findViewById(R.id.txt_refund_successful);
        TextView txtFailed = (TextView) findViewById(R.id.txt_refund_failed);
        // REFUND_FAILED swaps the success step for the failure line. Example: status 3 lights
        // application, check and the failure line, and status 2 lights application, check and
        // success. Status 1 lights application and check and leaves success gray.
        if (refundStatus == REFUND_FAILED) {
            txtSuccessful.setVisibility(View.GONE);
            txtFailed.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(order.getRefundFail())) {
                txtFailed.setText("退款失败");
            } else {
                txtFailed.setText("退款失败：" + order.getRefundFail());
            }
            setStep(R.id.txt_refund_failed, true);
        } else {
            txtFailed.setVisibility(View.GONE);
            txtSuccessful.setVisibility(View.VISIBLE);
            setStep(R.id.txt_refund_successful, refundStatus == REFUND_SUCCESS);
        }
    }

    /**
     * A reached step is blue, a step still ahead is gray.
     */
    private void setStep(int id, boolean reached) {
        TextView txt = (TextView) findViewById(id);
        txt.setTextColor(getResources().getColor(reached ? R.color.blue_01 : R.color.gray_04));
    }

    /**
     * The consult screen reads the id under the key consultRecordId.
     */
    private void gotoConsultDetail(long consultId) {
        Intent intent = new Intent();
        intent.setClass(OrderDetail_0_Activity.this, ConsultDetailActivity.class);
        intent.putExtra("consultRecordId", consultId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home closes the screen, as the title bar's back does; other items go to
        // BaseActivity.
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
        if (v.getId() == R.id.btnToConsult) {
            gotoConsultDetail(busiId);
        }
        if (v.getId() == R.id.btnDelete) {
            showDeleteConfireDialog();
        }
        if (v.getId() == R.id.btn_navigate) {
            // mOrder is null until a load succeeds, and the store lookup needs its drug store id.
            if (mOrder == null) {
                toastShortInfo("订单信息获取失败");
            } else {
                getStoreInfoProgressDialog();
            }
        }
    }

    /**
     * On success opens DrugStoreActivity with the fetched StoreInfo, which shows the store on the
     * map; on failure shows a toast. The progress dialog is dismissed either way.
     */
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
                // Cleared first, so a later tap can start another lookup.
                orderStoreInfoTask = null;
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so after the
                // dialog is cancelled this never runs and no store screen opens.
                dlgStoreInfo.dismiss();
                if (e == null) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetail_0_Activity.this, DrugStoreActivity.class);
                    intent.putExtra(DrugStoreActivity.KEY_STORE_INFO, storeInfo);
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
        // Only one lookup at a time: a tap while orderStoreInfoTask is set does nothing.
        if (orderStoreInfoTask == null) {
            View contentView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            TextView tsPrompt = (TextView) contentView.findViewById(R.id.message);
            tsPrompt.setText("获取药店信息中，请稍后");
            dlgStoreInfo = new ProgressDialog(this);
            // Back cancels the dialog, and the listener below cancels the lookup; touching outside
            // the dialog does nothing.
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
            // The inflated layout with its message replaces the spinner's content. It is set after
            // show(), since the dialog builds its own content when first shown and would replace a
            // view set earlier.
            dlgStoreInfo.getWindow().setContentView(contentView);
            // mOrder is non-null here because onClick checked it before calling.
            orderStoreInfoTask = getOrderStoreInfoAsyncTask(mOrder.getDrugStoreId());
        }
    }

    /**
     * Deletes by the given id; on success the screen closes with RESULT_OK, and on failure it
     * stays with the error's message in a toast.
     */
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
                deleteOrderTask = null;
                if (e != null) {
                    // The button was disabled when the delete started; a failure allows a retry.
                    btnDelete.setEnabled(true);
                    toastShortInfo(e.getMessage());
                } else {
                    toastShortInfo("删除订单成功");
                    // Lets a screen that started this one for a result learn that the order was
                    // deleted.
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
                // Disabled at once, before the task is created, so the button cannot be tapped
                // again while the delete runs.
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
        // loadView is null when onCreate stopped early.
        if (loadView != null) {
            loadView.completeLoad();
        }
        // cancel(true) interrupts a running background call and keeps onPostExecute from running
        // on the destroyed screen; the same holds for the two tasks below.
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
        // Dismissed here so the dialog does not outlive the activity's window.
        if (dlgStoreInfo != null && dlgStoreInfo.isShowing()) {
            dlgStoreInfo.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is read back through the list's adapter, and its id is passed to
        // MedicineDetailActivity under KEY_MEDICINE_ID.
        DrugToBuy drugToBuy = (DrugToBuy) adapterView.getAdapter().getItem(position);
        long drugId = drugToBuy.getId();
        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra(KEY_MEDICINE_ID, drugId);
        startActivity(intent);
    }
}
