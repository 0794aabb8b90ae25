/*
 * Confirmation screen that turns the drugs staged in the AddOrderData singleton into a drug order.
 * onCreate loads the consultation id, delivery store and drug list, adds up the total and shows
 * them. The user then picks a receipt address through SelectReceiptAddressActivity and a payment
 * method through the radio group. The pay button validates those choices and submits the order on
 * an AsyncTask behind a cancellable progress dialog. Success opens either a confirmation screen or
 * a payment-method screen and closes this one. Address, contact and payment fields are shared
 * state written by onActivityResult and onCheckedChanged and read by checkData and getOrderData.
 */
package com.welvidex.gophar.ui.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DrugOrder;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.FormatUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.gophar.ui.mycenter.OrderActivity;

import java.util.ArrayList;

/**
 * 下单页面Activity
 */
public class AddOrderActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {
    protected static final String TAG = "AddOrderActivity";
    private static final int CONTAINER_ID = R.id.container;

    /**
     * Intent extra keys shared with the screens opened after a successful submit.
     */
    public static final String KEY_ZFBPAY_ID = "zfb_pay_id";
    public static final String KEY_ORDERNUM = "orderNum";
    public static final String KEY_ORDERPAY = "orderPay";
    public static final String KEY_PAYTYPE = "payType";

    private TitleView titleView;
    private ReceiptAddress receiptAddress;
    private ScrollView orderscroll;
    private LinearLayout addressInfo, addressLL, linearLayout;
    private TextView txtAddAddress, txtCustName, txtPhone, txtTips;
    private TextView txtReceiveType, txtAddress, drugStoreName, totalPrice;
    private NoScrollListView listView;
    private DrugToBuyAdapter adapter;
    private ArrayList<DrugToBuy> drugToBuyList;
    private DeliveryInfo deliveryInfo;
    private double amount;
    private Button gotoPay;
    private String consId, custName, phone, address;
    private RadioGroup mRadioGrup;
    private RadioButton mRBtnOnlinePay, mRBtnPayOnDeliver;
    /**
     * True when the chosen address has a non-zero sposter id; it then forces online payment and
     * adds the sposter id to the order.
     */
    private boolean isSposter = false;
    private long sposterId;
    /**
     * Starts true so that, before any radio change is seen, the order would be paid online (pay
     * method 0).
     */
    private boolean isOnlinePay = true;
    private String sposterName;
    /**
     * Non-null while a submission is running; saveData checks it to block a second submit.
     */
    private AsyncTask task;
    private ProgressDialog dlgSave    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base activity is not ready, setup stops here and no views or listeners are bound.
        if (!isInitialized()) {
            return;
        }
        setContentView(R.layout.order_add_order_activity);
        titleView=(TitleView)findViewById(R.id.title_bar);
        titleView.setTitleWithBack("添加订单", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        gotoPay = (Button) this.findViewById(R.id.gotoPay);
        txtAddAddress = (TextView) this.findViewById(R.id.txtAddAddress);
        txtCustName = (TextView) this.findViewById(R.id.txtCustName);
        txtPhone = (TextView) this.findViewById(R.id.txtPhone);
        txtTips = (TextView) this.findViewById(R.id.txtTips);
        txtReceiveType = (TextView) this.findViewById(R.id.txtReceiveType);
        txtAddress = (TextView) this.findViewById(R.id.txtAddress);
        drugStoreName = (TextView) this.findViewById(R.id.drugStoreName);
        totalPrice = (TextView) this.findViewById(R.id.totalPrice);
        addressInfo = (LinearLayout) this.findViewById(R.id.addressInfo);
        linearLayout = (LinearLayout) this.findViewById(R.id.ad_layout);
        addressLL = (LinearLayout) this.findViewById(R.id.addressLL);
        orderscroll = (ScrollView) this.findViewById(R.id.orderscroll);
        listView = (NoScrollListView) findViewById(R.id.listView);

        mRadioGrup = (RadioGroup) this.findViewById(R.id.radio_group);
        mRBtnOnlinePay = (RadioButton) this.findViewById(R.id.online_pay);
        mRBtnPayOnDeliver = (RadioButton) this.findViewById(R.id.pay_on_deliver);

        // Until an address is chosen, only the add-address prompt shows; checkData relies on
        // addressLL staying GONE to reject the order.
        txtAddAddress.setVisibility(View.VISIBLE);
        addressLL.setVisibility(View.GONE);
        txtReceiveType.setVisibility(View.GONE);

        // Asks the scroll view to bring the ad_layout block into view when the screen opens.
        orderscroll.requestChildFocus(linearLayout, linearLayout);

        //监听事件
        mRadioGrup.setOnCheckedChangeListener(this);
        gotoPay.setOnClickListener(this);
        addressInfo.setOnClickListener(this);

        // getData must run first: showData reads the delivery info and drug list it loads.
        getData();
        showData();

        ((RadioButton) mRadioGrup.getChildAt(0)).setChecked(true);
    }

    //获取数据
    private void getData() {
        // Reset so that a repeated call does not add to an old total.
        amount = 0;
        //获取consId
        consId = AddOrderData.getInstance().getConsId();

        //获取配送药店
        deliveryInfo = AddOrderData.getInstance().getDeliveryInfo();

        //获取药品列表
        drugToBuyList = AddOrderData.getInstance().getOrderList();
        // Sums unit price times count; for example 12.5 x 2 plus 3.0 x 1 gives 28.0, which
        // showData formats as the payable amount.
        for (DrugToBuy drugToBuy : drugToBuyList) {
            amount += drugToBuy.getUnitPrice() * drugToBuy.getCount();
        }
    }

    //显示数据
    private void showData() {
        adapter = new DrugToBuyAdapter(this, drugToBuyList, getAppClient(), false, 1006);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        drugStoreName.setText("配送药店：" + deliveryInfo.getDrogStoreName());
        totalPrice.setText("应付金额：" + FormatUtil.priceFormat(amount));
        txtTips.setText("咨询地址：" + deliveryInfo.getCounsultAddress() + "(请选择咨询位置附近的地址)");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CODE_CHOSE_ADDRESS comes from the base activity and matches the request sent by
        // gotoAddressInfo.
        if (requestCode == CODE_CHOSE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    txtAddAddress.setVisibility(View.GONE);
                    addressLL.setVisibility(View.VISIBLE);
                    txtReceiveType.setVisibility(View.VISIBLE);
                    receiptAddress = (ReceiptAddress) data.getSerializableExtra("address");
                    // A null address returns the screen to the add-address prompt and blanks the
                    // contact fields, so checkData will reject the order.
                    if (receiptAddress == null) {
                        txtAddress.setText("");
                        txtPhone.setText("");
                        txtCustName.setText("");
                        txtAddAddress.setVisibility(View.VISIBLE);
                        addressLL.setVisibility(View.GONE);
                    } else {
                        custName = receiptAddress.getContactName();
                        phone = receiptAddress.getContactPhone();
                        // A sposter id of 0 marks an ordinary address; any other value marks a
                        // sposter address, and its id is kept for the order.
                        if (receiptAddress.getSposterId() == 0) {
                            address = receiptAddress.getContactAddress();
                            isSposter = false;
                        } else {
                            address = receiptAddress.getContactAddress();
                            sposterId = receiptAddress.getSposterId();
                            isSposter = true;
                        }
                        if (isSposter) {
                            // A sposter address turns off pay-on-delivery and checks online pay;
                            // the change listener then sets isOnlinePay to true.
                            mRBtnPayOnDeliver.setEnabled(false);
                            mRBtnOnlinePay.setChecked(true);
                            txtReceiveType.setText("收货方式：速递易");
                        } else {
                            mRBtnPayOnDeliver.setEnabled(true);
                            txtReceiveType.setText("收货方式：当面交易");
                        }
                        txtAddress.setText("收货地址：" + address);
                        txtPhone.setText(phone);
                        txtCustName.setText("收货人：" + custName);
                    }
                }
            }
        } else if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    //获取订单数据
    private DrugOrder getOrderData() {
        DrugOrder order = new DrugOrder();
        order.setContactName(custName);
        if (isSposter) {
            order.setSposterId(sposterId);
            order.setContactAddress(address);
        } else {
            order.setContactAddress(address);
        }
        order.setContactPhone(phone);
        // Throws NumberFormatException if the consultation id is null or not numeric, before any
        // task or request starts.
        order.setCounsultRecordId(Long.parseLong(consId));
        order.setDrugStoreId(deliveryInfo.getDrogStoreId());

        // Pay method 0 is online payment and 1 is pay on delivery.
        if (isOnlinePay) {
            order.setPayMethod(0);
        } else {
            order.setPayMethod(1);
        }

        // Only the drug id and count are copied into the order's drug list; price and other fields
        // are left out.
        for (DrugToBuy drugToBuy : drugToBuyList) {
            DrugToBuy drug = new DrugToBuy();
            drug.setId(drugToBuy.getId());
            drug.setCount(drugToBuy.getCount());
            order.getDrugs().add(drug);
        }
        return order;
    }

    private AsyncTask addDrugOrderAsyncTask(final DrugOrder order) {
        return new AsyncTask<Void, Void, Void>() {
            // Holds any failure from the background call so onPostExecute can report it on the UI
            // thread.
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().addDrugOrder2(order);
                } catch (Exception e) {
                    this.e = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared before anything else so that a failed submit can be retried from the pay
                // button.
                task = null;
                dlgSave.dismiss();
                if (e == null) {
                    OrderActivity.hasNewOrder = true;
                    if (!isOnlinePay) {
                        Intent intent = new Intent(AddOrderActivity.this, SuccessActivity.class);
                        // The id and amount are read back from the same order object passed to
                        // addDrugOrder2.
                        intent.putExtra(KEY_ORDERNUM, order.getId());
                        intent.putExtra(KEY_ORDERPAY, order.getAmount());
                        intent.putExtra(KEY_PAYTYPE, "货到付款");
                        startActivityForResult(intent, 1011);
                    } else {
                        Intent intent = new Intent(AddOrderActivity.this, PayWaySelActivity.class);
                        intent.putExtra(KEY_ORDERNUM, order.getId());
                        intent.putExtra(KEY_ZFBPAY_ID, order.getZfbPayId());
                        intent.putExtra(KEY_ORDERPAY, order.getAmount());
                        startActivityForResult(intent, 1011);
                    }
                    // Finishes straight after starting the next screen, so this activity does not
                    // stay behind it in the back stack.
                    finish();
                } else {
                    // On failure the dialog is gone and the screen stays open with the exception
                    // message as a toast.
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    //跳转到收货地址界面
    public void gotoAddressInfo() {
        Intent intent = new Intent(this, SelectReceiptAddressActivity.class);
        // Sends the current address (null on the first pick) so the chooser can start from it.
        intent.putExtra("address", receiptAddress);
        startActivityForResult(intent, CODE_CHOSE_ADDRESS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen, and the key is still passed on to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveData() {
        if (task == null) {
            // A custom layout with the submitting message replaces the dialog's content.
            View v = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
            TextView tvMessage = ((TextView) v.findViewById(R.id.message));
            tvMessage.setText("提交订单中，请稍后");
            dlgSave = new ProgressDialog(this);
            dlgSave.setCancelable(true);
            dlgSave.setCanceledOnTouchOutside(false);
            // Cancelling the dialog also cancels the running task and clears both references, so a
            // new submit can start.
            dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null) {
                        task.cancel(true);
                        task = null;
                    }
                    dlgSave = null;
                }
            });
            dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgSave.show();
            // Set after show() so the custom layout replaces the content that show() installed.
            dlgSave.getWindow().setContentView(v);

            task = addDrugOrderAsyncTask(getOrderData());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            consume = true;
        } else {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addressInfo:
                gotoAddressInfo();
                break;

            case R.id.gotoPay:
                // Submits only after checkData passes; saveData then blocks repeat submits while
                // one is still running.
                if (checkData()) {
                    saveData();
                }
                break;
        }
    }

    //检验数据
    private boolean checkData() {
        boolean success = false;
        // Rejects the order when no address has been picked or the address, phone or contact name
        // is empty.
        if (addressLL.getVisibility() == View.GONE || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(custName)) {
            Toast.makeText(this, "请填写收货信息", Toast.LENGTH_SHORT).show();
        } else {
            success = true;
        }
        return success;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than online_pay counts as pay on delivery.
        if (checkedId == R.id.online_pay) {
            isOnlinePay = true;
        } else {
            isOnlinePay = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the drug from the adapter and opens its detail screen with its id in extra "id".
        DrugToBuy drug = (DrugToBuy) parent.getAdapter().getItem(position);
        //进入药品说明界面
        long drugId = drug.getId();
        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra("id", drugId);
        startActivity(intent);
    }

}
