package com.welvidex.gophar.ui.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.FormatUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购药页面: 显示医生(药师)推荐的药品, 勾选后去下单
 */
public class DrugToBuyActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent "type": 1 when opened at the end of a consult, whose recommendation is already in
     * AddOrderData; 2 when opened from a recommend record, which is loaded by "consId".
     */
    private static final int TYPE_CONSULT = 1;
    private static final int TYPE_RECORD = 2;
    private static final String KEY_CONS_ID = "consId";

    private TitleView titleView;
    private TextView drugStoreName;
    private TextView txtDrugStoreAddress;
    private TextView txtTip;
    private TextView totalPrice;
    private Button gotoOrder;
    private ListView listView;
    private LoadView loadView;
    private DrugToBuyAdapter adapter;

    private int type;
    private long consId;
    private DeliveryInfo deliveryInfo;

    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isInitialized()) {
            return;
        }
        setContentView(R.layout.order_drug_to_buy_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("推荐药品", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        drugStoreName = (TextView) findViewById(R.id.drugStoreName);
        txtDrugStoreAddress = (TextView) findViewById(R.id.txtDrugStoreAddress);
        txtTip = (TextView) findViewById(R.id.txtTip);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        gotoOrder = (Button) findViewById(R.id.gotoOrder);
        listView = (ListView) findViewById(R.id.listView);
        loadView = (LoadView) findViewById(R.id.loadView);

        gotoOrder.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        type = getIntent().getIntExtra(KEY_TYPE, TYPE_CONSULT);
        consId = getIntent().getLongExtra(KEY_CONS_ID, 0);

        if (type == TYPE_RECORD) {
            // 从推荐记录进入: 按咨询id获取配送药店和推荐药品
            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                @Override
                public void onBtnClick() {
                    if (loadTask == null) {
                        loadTask = loadDrugToBuyAsyncTask(consId);
                    }
                }
            });
            if (loadTask == null) {
                loadTask = loadDrugToBuyAsyncTask(consId);
            }
        } else {
            // 咨询结束进入: 推荐药品已由咨询服务放入AddOrderData
            loadView.setVisibility(View.GONE);
            showData();
        }
    }

    /**
     * Fetches the delivery store and the recommended drugs of the consult, puts them into
     * AddOrderData for AddOrderActivity, and shows them.
     */
    private AsyncTask loadDrugToBuyAsyncTask(final long busiId) {
        return new AsyncTask<Void, Void, List<DrugToBuy>>() {
            Exception e;
            DeliveryInfo info;

            @Override
            protected void onPreExecute() {
                loadView.setVisibility(View.VISIBLE);
                loadView.startLoad();
            }

            @Override
            protected List<DrugToBuy> doInBackground(Void... params) {
                List<DrugToBuy> drugs = null;
                try {
                    info = getAppClient().getDeliveryInfo(busiId);
                    drugs = getAppClient().getDrugToBuy(busiId);
                } catch (Exception tmp) {
                    e = tmp;
                }
                return drugs;
            }

            @Override
            protected void onPostExecute(List<DrugToBuy> drugs) {
                loadTask = null;
                if (e != null) {
                    loadView.setError(e.getMessage());
                } else {
                    loadView.completeLoad();
                    AddOrderData data = AddOrderData.getInstance();
                    data.setDeliveryInfo(info);
                    data.setDrugToBuyList(new ArrayList<DrugToBuy>(drugs));
                    // AddOrderActivity parses the consult id back to a long.
                    data.setConsId(String.valueOf(busiId));
                    showData();
                }
            }
        }.execute();
    }

    /**
     * 显示配送药店和推荐药品
     */
    private void showData() {
        AddOrderData data = AddOrderData.getInstance();
        deliveryInfo = data.getDeliveryInfo();
        drugStoreName.setText("配送药店：" + deliveryInfo.getDrogStoreName());
        txtDrugStoreAddress.setText("药店地址：" + deliveryInfo.getDrogStoreAddress());

        // The store type is the adapter type: an entity store (1) shows prices and check boxes,
        // a virtual store (0) or a closed one (2) shows neither.
        adapter = new DrugToBuyAdapter(this, data.getDrugToBuyList(), getAppClient(), true,
                deliveryInfo.getType());
        listView.setAdapter(adapter);

        if (isCanOrder()) {
            txtTip.setVisibility(View.GONE);
            gotoOrder.setVisibility(View.VISIBLE);
            totalPrice.setVisibility(View.VISIBLE);
            updateTotalPrice();
        } else {
            txtTip.setVisibility(View.VISIBLE);
            txtTip.setText("该药店暂不支持网上购药，请到药店购买");
            gotoOrder.setVisibility(View.GONE);
            totalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Only an entity store that delivers takes orders.
     */
    private boolean isCanOrder() {
        return deliveryInfo.getType() == DeliveryInfo.CODE_TYPE_ENTITY
                && deliveryInfo.getStatus() == DeliveryInfo.CODE_STATUS_ONLINE;
    }

    /**
     * Rebuilds the order from the checked drugs and shows its amount.
     */
    private void updateTotalPrice() {
        AddOrderData.getInstance().createOrder(adapter.getSetCheckedId());
        totalPrice.setText("合计：" + FormatUtil.priceFormat(AddOrderData.getInstance().getAmount()));
    }

    /**
     * 去下单
     */
    private void gotoAddOrder() {
        AddOrderData.getInstance().createOrder(adapter.getSetCheckedId());
        if (AddOrderData.getInstance().getOrderList().size() == 0) {
            toastShortInfo("请选择要购买的药品");
        } else {
            startActivity(new Intent(this, AddOrderActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gotoOrder) {
            gotoAddOrder();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrugToBuy drug = (DrugToBuy) parent.getAdapter().getItem(position);
        // Rows of a store that takes orders toggle their check box; drugs without a price cannot
        // be bought, so they, like every row of other stores, open the drug's description.
        if (isCanOrder() && drug.getUnitPrice() > 0) {
            adapter.setChecked(drug.getId(), view);
            updateTotalPrice();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MedicineDetailActivity.class);
            intent.putExtra(KEY_MEDICINE_ID, drug.getId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadView is null when onCreate stopped early.
        if (loadView != null) {
            loadView.completeLoad();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
