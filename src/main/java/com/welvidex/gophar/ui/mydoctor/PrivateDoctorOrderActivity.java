/*
 * Drives the checkout screen for signing a private doctor plan and hands payment to either
 * PayActivity (the ZFB path) or the WeChat SDK (the WX path). When the intent carries an order
 * detail with a plan, that plan is shown fixed and no list is fetched. Otherwise a background task
 * loads the plans, shows the first one, and lets the user switch plans from a popup; the pay
 * controls appear only after the agree-rules button. A pay tap runs one order task that reuses or
 * creates the order and, for WX, fetches a prepay object; its result then opens PayActivity or
 * sends a PayReq. A WX result broadcast triggers a status query and then SuccessActivity, and
 * returning from either pay or success screen opens PrivateDoctorActivity; the task fields act as
 * in-flight guards and are cancelled in onDestroy.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClientException;
import com.welvidex.datainterface.gophar.AddOrderResult;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.datainterface.gophar.PrivateDoctorPlan;
import com.welvidex.datainterface.gophar.WXPay;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.mycenter.UserAgreementActivity;
import com.welvidex.gophar.ui.order.PayActivity;
import com.welvidex.gophar.ui.order.SuccessActivity;
import com.welvidex.widget.LoadView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址: com.welvidex.gophar.ui.mydoctor.PrivateDoctorOrderActivity
 * 描述：${签约医生支付界面}
 */

public class PrivateDoctorOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //    私人医生跳转到此界面所携带的参数
    private String account;//  账号 电话

    //    私人医生订单详情
    public static final String KEY_PRIVATE_DOCTOR_ORDER_DETAIL = "ORDER_DETAIL";
    /**
     * Null when the screen is opened for a new signing; non-null selects the already-signed branch
     * in initView, the order task and the success screen extras.
     */
    private PrivateDoctorOrderDetail orderDetail;
    /**
     * Cached result of addPrivateDoctorOrder so a second pay tap reuses the order instead of
     * adding another one; onItemClick clears it when a different plan is picked.
     */
    private AddOrderResult orderResult;

    //    当前选中的套餐
    private String goodsId;
    /**
     * Actual price of the plan on screen, set by initGoodsInfo; it is sent to getWXPreOrder, and a
     * value of 0 blocks the WX path in onGoToPayClick.
     */
    private double amount;//用于支付的价格
    private PrivateDoctorPlan doctorPlan;

    /**
     * Shared by PayActivity and SuccessActivity; onActivityResult reacts to this code whatever the
     * result code is.
     */
    public static final int REQUEST_CODE_FOR_PAY = 123456;

    //    ui
    private View payLayout;
    private View zfbLayout;
    private CheckBox zfb_sign;
    private View wxLayout;
    private CheckBox wx_sign;
    private TextView txtServiceContent;//服务内容
    private TextView txtGoodsName;//标题 textview
    private TextView txtNewCount;//付款价格
    private TextView txtOldCount;//原价 textview
    private TextView txtTime;//套餐时间
    private TextView txtPayWay;//支付方式
    private TextView txtServiceRules;//签单规则
    private ImageView imgDropDown;//dropdown
    private PopupWindow popupWindow;
    private View btnAgreeRules;//同意签单规则 按钮
    private View btnToPay;//支付按钮

    private LoadView loadView;
    private TitleView titleView;
    private ProgressDialog progressDialog;

    /**
     * Each task field is non-null only while its task runs: callers check it before starting
     * another, and each onPostExecute sets it back to null.
     */
    private AsyncTask getGoodsInfoTask;//网络请求
    private AsyncTask createOrderTask;
    private AsyncTask wxCallBackTask;//获取微信支付状态

    //    重复签约时弹出的alertdialog
    private AlertDialog alertDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private BroadcastReceiver wxPayReciever;

    private final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI iwxapi;
    /**
     * Prepay response from the last WX order task; gotoWXpay sends it and the status query reads
     * its out trade number, so the status query depends on that order task having set it first.
     */
    private WXPay wxPay;

    private final int WX_PAY_FLAG = 1;
    private final int ZFB_PAY_FLAG = 2;

    /**
     * Holds WX_PAY_FLAG or ZFB_PAY_FLAG; initUi's performClick sets it to ZFB before the user taps
     * anything.
     */
    private int payWay;

    private String serviceRuleUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_private_docotr_order_activity);
//        initTitleView
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("签约支付", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
//      获取私人医生跳转到此界面所携带的数据
        orderDetail = (PrivateDoctorOrderDetail) getIntent().getSerializableExtra(KEY_PRIVATE_DOCTOR_ORDER_DETAIL);
        account = getIntent().getStringExtra("account");

        // initUi must come first because initView and the listeners use the views it finds;
        // initView returns true when a fixed plan was shown, and only then is the plan list not
        // fetched.
        initUi();
        initWXPayResultReciever();
        registToWX();

        if (!initView()) {
            getData();
        }


    }

    private void initWXPayResultReciever() {
        wxPayReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to 1 and is treated as failure; only 0 counts as a
                // successful payment.
                int errCode = intent.getIntExtra("result_code", 1);
                if (errCode == 0) {
//                    付款成功，需要访问网络查询付款结果
                    if (wxCallBackTask == null) {
                        wxCallBackTask = getWXPayStatusAsyncTask();
                    }
                } else {
//                    支付失败或取消
                    startActivity(new Intent(PrivateDoctorOrderActivity.this, PrivateDoctorActivity.class));
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welvidex.gophar.WX_PAY_RESULT");
        registerReceiver(wxPayReciever, intentFilter);


    }

    private AsyncTask getWXPayStatusAsyncTask() {
        // The dialog is shown on the calling thread before execute, rather than in onPreExecute.
        showProgressDialog("正在获取支付状态");
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The returned value is not kept; success is judged only by whether this call
                    // threw.
                    getAppClient().getWXPayStatus(wxPay.getOutTradeNo(), 2);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                wxCallBackTask = null;
                if (e == null) {
                    Intent intent = new Intent(PrivateDoctorOrderActivity.this, SuccessActivity.class);
                    intent.putExtra("payType", "在线支付");
                    // With no order detail the number and price come from the order created on
                    // this screen, otherwise from the detail passed in.
                    if (orderDetail == null) {
                        intent.putExtra("orderNum", orderResult.getOrderId());
                        intent.putExtra("orderPay", orderResult.getPrice());
                    } else {
                        intent.putExtra("orderNum", orderDetail.getId());
                        intent.putExtra("orderPay", orderDetail.getPlan().getActualPrice());
                    }
                    // Started for result so that coming back lands in onActivityResult and moves
                    // on to PrivateDoctorActivity.
                    startActivityForResult(intent, REQUEST_CODE_FOR_PAY);
                } else {
                    startActivity(new Intent(PrivateDoctorOrderActivity.this, PrivateDoctorActivity.class));
                }

            }
        }.execute();
        return task;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because PayActivity and SuccessActivity share this code, any return from either, even a
        // back press, opens PrivateDoctorActivity.
        if (requestCode == REQUEST_CODE_FOR_PAY) {
            startActivity(new Intent(this, PrivateDoctorActivity.class));
        }
    }

    private boolean initView() {
        // The retry button shown after a load error reruns getData.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                getData();
            }
        });
//        如果已经签约，则不需要再次签约
        if (orderDetail != null) {
            PrivateDoctorPlan doctorPlan = orderDetail.getPlan();
            if (doctorPlan != null) {
                imgDropDown.setVisibility(View.INVISIBLE);
                txtGoodsName.setEnabled(false);
                initGoodsInfo(doctorPlan);

                txtOldCount.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                return true;
            }
        }
        // New-signing path: the pay controls stay hidden until onAgreeRulesClick reveals them.
        payLayout.setVisibility(View.GONE);
        btnAgreeRules.setVisibility(View.VISIBLE);
        btnToPay.setVisibility(View.GONE);

        return false;
    }

    private void initUi() {
        loadView = (LoadView) findViewById(R.id.loadView);
        txtGoodsName = (TextView) findViewById(R.id.goods_name);
        txtNewCount = (TextView) findViewById(R.id.txt_accont_new);
        txtOldCount = (TextView) findViewById(R.id.txt_account_old);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtPayWay = (TextView) findViewById(R.id.txt_pay_way);
        txtServiceRules = (TextView) findViewById(R.id.txt_service_rules);
        txtServiceContent = (TextView) findViewById(R.id.txt_service_content);
        imgDropDown = (ImageView) findViewById(R.id.img_drop_down);

        payLayout = findViewById(R.id.pay_layout);
        btnAgreeRules = findViewById(R.id.btn_agree_rules);
        btnToPay = findViewById(R.id.btn_pay);

        zfbLayout = findViewById(R.id.zfb_layout);
        zfb_sign = (CheckBox) findViewById(R.id.zfb_sign);
        wxLayout = findViewById(R.id.wx_layout);
        wx_sign = (CheckBox) findViewById(R.id.wx_sign);

        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        txtServiceRules.setOnClickListener(this);
        imgDropDown.setOnClickListener(this);
        txtGoodsName.setOnClickListener(this);
        // Strikes through the original price so that it reads as the price before the discount.
        txtOldCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // performClick runs onClick, so payWay and both checkboxes start in the ZFB state.
        zfbLayout.performClick();//默认为支付宝
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_drop_down:
            case R.id.goods_name:
                // The popup is built by initPopupWindow once the plan list has loaded; tapping
                // either view toggles it.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(imgDropDown);
                }
                break;
            case R.id.txt_service_rules: //查看规则详情
                // Turns the rules link red once it has been opened.
                txtServiceRules.setTextColor(getResources().getColor(R.color.red_08));
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("type", "doctor_order"));
                break;
            case R.id.zfb_layout:
                payWay = ZFB_PAY_FLAG;
                zfb_sign.setChecked(true);
                wx_sign.setChecked(false);
                break;
            case R.id.wx_layout:
                payWay = WX_PAY_FLAG;
                zfb_sign.setChecked(false);
                wx_sign.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        String message = "1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n" + "2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。";
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("无法重复签约私人医生");
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the alertDialog field, which is set just below before the
                // dialog is shown.
                alertDialog.dismiss();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from PopupAdapter.getItem, so each one is a PrivateDoctorPlan.
        PrivateDoctorPlan doctorPlan = (PrivateDoctorPlan) parent.getAdapter().getItem(position);
        // goodsId still holds the plan on screen. If the shown plan is "A" with an order cached
        // and the user picks "B", the cache is dropped and the next pay tap creates an order for
        // "B"; picking "A" again keeps the cache.
        if (!doctorPlan.getId().equals(goodsId)) {
            orderResult = null;
        }
        initGoodsInfo(doctorPlan);
        popupWindow.dismiss();
    }


    /**
     * The checks run in order and the first one that fails shows a toast: a non-zero isEnable is
     * reported as an unavailable plan, then WX needs the app installed and a non-zero amount. A
     * new order task starts only when none is running.
     */
    public void onGoToPayClick(View v) {
//        套餐已下架或没有安装微信客户端，不可支付
        if (orderDetail != null && orderDetail.getIsEnable() != 0) {
            toastShortInfo("该套餐已下架，无法支付");
        } else if (payWay == WX_PAY_FLAG && !iwxapi.isWXAppInstalled()) {
            toastShortInfo("您没有安装微信客户端，请下载后再试");
        } else if (payWay == WX_PAY_FLAG && amount == 0) {
            toastShortInfo("微信订单提交失败");
        } else if (createOrderTask == null) {
            createOrderTask = createDoctorOrderAsyncTask();
        }
    }

    /**
     * Swaps the agree button for the payment method layout and the pay button.
     */
    public void onAgreeRulesClick(View v) {
        btnAgreeRules.setVisibility(View.GONE);
        payLayout.setVisibility(View.VISIBLE);
        btnToPay.setVisibility(View.VISIBLE);
    }

    private void registToWX() {
        // The API object is created without an app id; registerApp then binds APP_ID.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(APP_ID);
    }

    private void showProgressDialog(String msg) {
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView txtMsg = (TextView) view.findViewById(R.id.message);
        txtMsg.setText(msg);
        // A new dialog is made on each call, and the field always points to the most recent one,
        // which is the one later dismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The custom view is set after show(), once the dialog's window exists, and it replaces
        // the default progress layout.
        progressDialog.getWindow().setContentView(view);
    }

    private AsyncTask createDoctorOrderAsyncTask() {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("请稍后...");
            }

            @Override
            protected Object doInBackground(Void... params) {

                // Three cases: a cached order gets a WX prepay or is returned as is; with no
                // detail, an order is added and cached, then prepaid or returned; with a detail,
                // WX gets a prepay for its id and ZFB falls through to null.
                try {
//                    已经获取的预下单的信息
                    if (orderResult != null) {
                        if (payWay == WX_PAY_FLAG) {
                            return getAppClient().getWXPreOrder(orderResult.getOrderId(), amount, 2);
                        } else {
                            return orderResult;
                        }
                    }
//                    未添加私人医生订单，需要先添加私人医生的订单
                    if (orderDetail == null) {
                        // Assigned on the background thread and kept even if the later prepay call
                        // throws, so a retry skips adding the order again.
                        orderResult = getAppClient().addPrivateDoctorOrder(account, goodsId);
                        if (payWay == WX_PAY_FLAG) {
                            return getAppClient().getWXPreOrder(orderResult.getOrderId(), amount, 2);
                        } else {
                            return orderResult;
                        }
//                        已经添加私人医生订单，则直接申请预下单，需要根据付款方式区分
                    } else {
                        if (payWay == WX_PAY_FLAG) {
                            return getAppClient().getWXPreOrder(orderDetail.getId(), amount, 2);
                        }
                    }
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Cleared before any handling so the user can tap pay again after an error or a
                // dialog.
                createOrderTask = null;
                progressDialog.dismiss();
                if (e == null) {
//                    微信需要先生成订单，然后再预下单,预下单与订单id、价格和支付方式有关系,需要获取预下单响应
                    if (payWay == WX_PAY_FLAG) {
                        wxPay = (WXPay) o;
//                        去wx支付
                        gotoWXpay(wxPay);
//                    支付宝不需要再获取预下单
                    } else {
                        // Null reaches here only from the detail branch with ZFB selected, where
                        // the detail's own payment id and price are used.
                        if (o == null) {
//                            已经签约（从私人医生界面进入的），使用订单详情中的支付信息
                            gotoZFBPay(orderDetail.getZfbPayId(), orderDetail.getPlan().getActualPrice());
                        } else {
                            AddOrderResult addOrderResult = (AddOrderResult) o;
                            gotoZFBPay(addOrderResult.getZfbPayId(), addOrderResult.getPrice());
                        }
                    }
                } else {
                    if (e instanceof GopharClientException) {
                        GopharClientException e1 = (GopharClientException) e;
//                        重复签约私人医生,弹出dialog框，引导用户操作
                        if (e1.getError() == -31) {
                            showConfirmDialog();
                        } else {
                            toastShortInfo(e1.getMessage());
                        }
                    } else {
                        toastShortInfo(e.getMessage());
                    }

                }

            }
        }.execute();
        return task;
    }

    private void gotoWXpay(WXPay wxPay) {
        // Copies each prepay field into the PayReq; sendReq hands off to the WeChat app, and the
        // outcome returns later as the result broadcast.
        PayReq req = new PayReq();
        req.appId = wxPay.getAppId();
        req.partnerId = wxPay.getPartnerId();
        req.prepayId = wxPay.getPrepayId();
        req.packageValue = wxPay.getPackageValue();
        req.nonceStr = wxPay.getNoncestr();
        req.timeStamp = wxPay.getTimestamp();
        req.sign = wxPay.getSign();
        iwxapi.sendReq(req);

    }

    private void gotoZFBPay(String zfbPayId, double price) {
        // A price of 0 is reported as a failed order and PayActivity is not opened.
        if (price == 0) {
            toastShortInfo("支付宝订单提交失败");
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderNum", zfbPayId);
            intent.putExtra("orderPay", price);
            intent.putExtra("type", 1);
            startActivityForResult(intent, REQUEST_CODE_FOR_PAY);
        }
    }

    private void getData() {
        // Ignores the request while a load is in flight, for example on repeated retry taps.
        if (getGoodsInfoTask == null) {
            getGoodsInfoTask = getDataAsyncTask();
        }
    }

    private AsyncTask getDataAsyncTask() {
        AsyncTask<Void, Void, List<PrivateDoctorPlan>> task = new AsyncTask<Void, Void, List<PrivateDoctorPlan>>() {
            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.startLoad();
            }

            @Override
            protected List<PrivateDoctorPlan> doInBackground(Void... params) {
                try {

                    return getAppClient().getPrivateDoctorPlan();
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<PrivateDoctorPlan> doctorPlans) {
                super.onPostExecute(doctorPlans);
                // Cleared first so that the retry button can start a new load after an error.
                getGoodsInfoTask = null;
                if (e == null) {
                    loadView.setVisibility(View.GONE);
                    // The popup is built even for a null or empty list, since the adapter falls
                    // back to an empty list; only a non-empty list shows its first plan as the
                    // default.
                    initPopupWindow(doctorPlans);
                    if (doctorPlans != null && doctorPlans.size() != 0) {
                        initGoodsInfo(doctorPlans.get(0));
                    }
                } else {
                    // The error text stays in loadView, whose retry button calls getData again.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
        return task;
    }

    private void initPopupWindow(List<PrivateDoctorPlan> plans) {
        View view = getLayoutInflater().inflate(R.layout.health_private_doctor_order_popupwindow, null, true);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new PopupAdapter(plans, getLayoutInflater()));
        // The popup is sized to its content and anchored under the dropdown icon by onClick.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A tap on the popup's content outside the list rows also dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        // Focus together with a non-null background lets outside touches and the back key close
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * Sets goodsId and amount, which the order task and the pay checks read; for example, a plan
     * with expires 30 shows "30天" and its actual price follows a "￥" prefix.
     */
    private void initGoodsInfo(PrivateDoctorPlan doctorPlan) {
        goodsId = doctorPlan.getId();
        amount = doctorPlan.getActualPrice();
        txtGoodsName.setText(doctorPlan.getName());
        txtServiceContent.setText(doctorPlan.getServiceContent());
        txtOldCount.setText("￥" + doctorPlan.getPrice());
        txtNewCount.setText("￥" + doctorPlan.getActualPrice());
        txtTime.setText(doctorPlan.getExpires() + "天");
        this.doctorPlan = doctorPlan;
    }

    @Override
    protected void onDestroy() {
        // Each task is cancelled with interruption allowed; a cancelled AsyncTask does not run
        // onPostExecute, so no UI work happens after destruction.
        super.onDestroy();
        if (getGoodsInfoTask != null) {
            getGoodsInfoTask.cancel(true);
            getGoodsInfoTask = null;
        }
        if (createOrderTask != null) {
            createOrderTask.cancel(true);
            createOrderTask = null;
        }

        if (wxCallBackTask != null) {
            wxCallBackTask.cancel(true);
            wxCallBackTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The receiver is always set in onCreate, so this unregisters the one registered there.
        if (wxPayReciever != null) {
            unregisterReceiver(wxPayReciever);
        }
    }

    /**
     * Lists the plans in the popup; its getItem supplies the plan that onItemClick applies.
     */
    private class PopupAdapter extends BaseAdapter {
        private List<PrivateDoctorPlan> data;
        private LayoutInflater inflater;

        public PopupAdapter(List<PrivateDoctorPlan> data, LayoutInflater inflater) {
            this.data = data;
            this.inflater = inflater;
            // A null list becomes empty so getCount returns 0 instead of throwing.
            if (this.data == null) {
                this.data = new ArrayList<PrivateDoctorPlan>();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since plans are looked up by position in getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call with the activity's getLayoutInflater(),
            // without reusing convertView or the inflater field.
            View view = getLayoutInflater().inflate(R.layout.health_private_doctor_order_item, null);
            TextView txtName = (TextView) view.findViewById(R.id.txt_name);
            TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtName.setText(data.get(position).getName());
            txtTime.setText(data.get(position).getExpires() + "天");
            return view;
        }
    }
}
