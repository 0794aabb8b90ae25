/*
 * Lets the user pick one of two payment ways for an order and starts it. onCreate reads the order
 * id, amount, a separate pay id and a type from the intent, registers with the WeChat SDK, listens
 * for the com.welvidex.gophar.WX_PAY_RESULT broadcast and preselects way 1. Way 1 opens
 * PayActivity with request code 1011 and finishes with OK when it returns. Way 2 fetches a prepay
 * order in the background, stores its outTradeNo and sends a PayReq; a later broadcast with
 * result_code 0 starts a status query that opens SuccessActivity. The shared task field lets only
 * one background request run at a time.
 */
package com.welvidex.gophar.ui.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.WXPay;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayWaySelActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_ORDERNUM = "orderNum";

    public static final String KEY_ORDERPAY = "orderPay";
    /**
     * 1 means the first layout (zfb) is selected and 2 the second (wx); commit treats any value
     * other than 1 as way 2.
     */
    private int payWay;

    private long orderId;
    private double orderAmount;
    private int type;

    private TextView txtOrderId;
    private TextView txtOrderAmount;

    private TitleView titleView;
    private Button btnCommit;

    private View zfbLayout;
    private View wxLayout;

    private ImageView zfbSign;
    private ImageView wxSign;
    private View notifi;
    private View splitLine;

    /**
     * Set from the prepay result just before the payment request is sent, and read by the status
     * query after a success broadcast.
     */
    private String outTradeNo;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_way_select_layout);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("支付方式", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        zfbLayout = findViewById(R.id.zfb_layout);
        wxLayout = findViewById(R.id.wx_layout);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        notifi=findViewById(R.id.notify);
        splitLine=findViewById(R.id.split_line);
        zfbSign = (ImageView) findViewById(R.id.zfb_sign);
        wxSign = (ImageView) findViewById(R.id.wx_sign);


        txtOrderId = (TextView) findViewById(R.id.txt_order_id);
        txtOrderAmount = (TextView) findViewById(R.id.txt_amount);

        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        registToWX();
        orderId = getIntent().getLongExtra(KEY_ORDERNUM, 0);
        orderAmount = getIntent().getDoubleExtra(KEY_ORDERPAY, 0);
        // Kept apart from orderId: this string is what PayActivity receives as its order number.
        zfbPayId = getIntent().getStringExtra("zfb_pay_id");
        type = getIntent().getIntExtra("type", 0);
        // changeView reads type, so it must run after type is read from the intent.
        changeView();


        // 接收微信支付结果广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result_code defaults to 1, which falls into the empty branch; 0 starts
                // a status query, -1 shows a retry toast, and any other negative value is ignored.
                int error_code = intent.getIntExtra("result_code", 1);
                if (error_code > 0) {

                } else if (error_code == 0) {
                    // The null check stops a repeated broadcast from starting a second query while
                    // one is still pending.
                    if (task == null)
                        task = getWXPayStatusAsyncTask();
                } else if (error_code == -1) {
                    toastShortInfo("调起微信失败...请重试");

                }
            }
        };
        IntentFilter iff = new IntentFilter();
        iff.addAction("com.welvidex.gophar.WX_PAY_RESULT");
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(receiver, iff);
        initData();
        // performClick runs onClick for the first layout, so it shows as checked and payWay starts
        // as 1.
        zfbLayout.performClick();
    }

    private void changeView(){
       // Any nonzero type shows the split line and hides the notify view; type 0 leaves the layout
       // as inflated.
       if(type!=0){
           splitLine.setVisibility(View.VISIBLE);
           notifi.setVisibility(View.GONE);
       }
    }
    private void initData(){

         // %08d pads the id with zeros to eight digits, e.g. 1234 is shown as 00001234.
         txtOrderId.setText("订单编号："+String.format("%08d",orderId));
        // The double is concatenated as is, e.g. 12.5 shows as 12.5 元.
        txtOrderAmount.setText("订单金额："+orderAmount+" 元");
    }

    private String zfbPayId;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zfb_layout) {
            zfbSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_checked));
            wxSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_normal));
            payWay = 1;
        } else if (v.getId() == R.id.wx_layout) {
            zfbSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_normal));
            wxSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_checked));
            payWay = 2;
        } else if (v.getId() == R.id.btn_commit) {
            if (payWay == 1) {
                zfbPay();
            } else {
                wxPay();
            }
        }
    }

    private  AsyncTask task;

    public void wxPay() {
        // Checks for the installed client first, so no prepay request is made when it is missing.
        if (!iwxapi.isWXAppInstalled()) {
            toastShortInfo("您没有安装微信客户端，请下载后再试");

        } else {
            // A commit tap while a task is still running is ignored.
            if (task == null)
                task = getWXPreOrderInfoAsyncTask();
        }
    }

    public void zfbPay() {
      Intent  intent = new Intent(this, PayActivity.class);
        intent.putExtra("orderNum", zfbPayId);
        intent.putExtra("orderPay", orderAmount);
        // Request code 1011 is matched in onActivityResult, which then closes this screen.
        startActivityForResult(intent, 1011);
    }


    /**
     * 查询微信支付状态
     */
    private AsyncTask getWXPayStatusAsyncTask() {
        // Shown on the calling thread before the task starts; onPostExecute dismisses it.
        showProgressDialog("正在获取支付状态");
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only whether the call throws matters: the return value is ignored, and any
                    // exception counts as a failed status check.
                    getAppClient().getWXPayStatus(outTradeNo, 1);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
                // Cleared so a later broadcast or commit can start a new task.
                task = null;
                if (e == null) {
                    startActivity(new Intent(PayWaySelActivity.this, SuccessActivity.class).
                            putExtra("payType", "在线支付").
                            putExtra(KEY_ORDERNUM, orderId).putExtra(KEY_ORDERPAY, orderAmount));
                    // OK is set only after a successful status query; SuccessActivity receives the
                    // same order id and amount.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    toastShortInfo("获取支付状态失败");

                }
            }
        }.execute();
    }

    private IWXAPI iwxapi;// 微信支付
    private final String APP_ID = "YOUR_WX_APP_ID";

    private void registToWX() {
        // iwxapi must be created here before wxPay can check the install or gotoWXpay can send a
        // request.
        iwxapi = WXAPIFactory.createWXAPI(this, null); // 初始化微信api
        iwxapi.registerApp(APP_ID); // 注册appid
    }

    private ProgressDialog progressDialog;

    /**
     * 获取微信支付预订单
     */
    private AsyncTask getWXPreOrderInfoAsyncTask() {
        showProgressDialog("正在努力调起微信...");
        return new AsyncTask<Void, Void, WXPay>() {
            Exception e;

            @Override
            protected WXPay doInBackground(Void... params) {
                WXPay wxPay = null;
                try {
                    // The amount shown in 元 is multiplied by 100 before sending, e.g. 12.5 becomes
                    // 1250.0, still passed as a double.
                    wxPay = getAppClient().getWXPreOrder(orderId, orderAmount * 100, 1);
                } catch (Exception e) {
                    this.e = e;
                }
                return wxPay;
            }

            @Override
            protected void onPostExecute(WXPay result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                task = null;
                if (e != null) {
                    // The exception's own message is shown to the user as is.
                    toastShortInfo(e.getMessage());

                } else {
                    // outTradeNo is stored before the request is sent, so the status query after
                    // the broadcast can use it.
                    if (paramsCheck(result)) {
                        outTradeNo=result.getOutTradeNo();
                        gotoWXpay(result);
                    } else {
                        toastShortInfo("系统错误");
                    }
                }
            }
        }.execute();
    }

    /**
     * True only when all six of app id, nonce, package, partner id, sign and timestamp are
     * non-empty; TextUtils.isEmpty treats null as empty too.
     */
    private boolean paramsCheck(WXPay wxPay){
        return !(TextUtils.isEmpty(wxPay.getAppId()) || TextUtils.isEmpty(wxPay.getNoncestr()) ||
                TextUtils.isEmpty(wxPay.getPackageValue()) || TextUtils.isEmpty(wxPay.getPartnerId()) ||
                TextUtils.isEmpty(wxPay.getSign()) || TextUtils.isEmpty(wxPay.getTimestamp()));
    }

    private void showProgressDialog(String msg) {
        View customView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView tv = (TextView) customView.findViewById(R.id.message);
        tv.setText(msg);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until the task's onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show(), since showing a ProgressDialog installs its own layout, which would
        // replace a view set earlier.
        progressDialog.getWindow().setContentView(customView);
    }

    /**
     * Copies the prepay fields one to one onto a PayReq; the outcome comes back through the
     * receiver registered in onCreate.
     */
    private void gotoWXpay(WXPay wxPay) {
        PayReq request = new PayReq();
        request.appId = wxPay.getAppId();
        request.partnerId = wxPay.getPartnerId();
        request.prepayId = wxPay.getPrepayId();
        request.packageValue = wxPay.getPackageValue();
        request.nonceStr = wxPay.getNoncestr();
        request.timeStamp = wxPay.getTimestamp();
        request.sign = wxPay.getSign();
        iwxapi.sendReq(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from PayActivity is accepted here, and PayActivity itself sets RESULT_OK
        // once its setup runs.
        if (requestCode == 1011) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guard keeps unregisterReceiver from being called with null.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
