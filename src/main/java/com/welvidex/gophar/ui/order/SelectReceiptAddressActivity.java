/*
 * Lists the user's receipt addresses, loaded in the background, and returns the chosen one to the
 * caller as the address extra. The address passed in by the caller marks the current item in the
 * adapter and is returned as is when the user backs out. Tapping an item returns it; the add
 * button opens AddressEditActivity with request code 333, and a non-null address coming back from
 * there is returned at once. The LoadView shows progress, errors and a retry button, and the task
 * field lets only one load run at a time.
 */
package com.welvidex.gophar.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.address.AddressEditActivity;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 选择收货地址
 */
public class SelectReceiptAddressActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Same list given to the adapter, so onItemClick can index it by the tapped position.
     */
    private List<ReceiptAddress> receiptAddressesList;
    private TitleView titleView;
    private Button addNewAddress;
    private ListView listView;
    private LoadView loadView;
    private TextView txtEmptyData;
    private AsyncTask<Void, Void, List<ReceiptAddress>> task;
    /**
     * Starts as the caller's address; it is replaced by an address returned from the edit screen
     * and sent back on back navigation.
     */
    private ReceiptAddress deliverAddress;
    private SelectReceiptAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_select_receipt_address_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("选择地址", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        addNewAddress = (Button) findViewById(R.id.btn_add_address);
        listView = (ListView) findViewById(R.id.listView);
        loadView = (LoadView) findViewById(R.id.loadView);
        txtEmptyData = (TextView) findViewById(R.id.empty_data);

        adapter = new SelectReceiptAddressAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        addNewAddress.setOnClickListener(this);


        //取出传过来的值
        deliverAddress = (ReceiptAddress) getIntent().getSerializableExtra("address");

        // Retry starts a new load only when none is pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (task == null) {
                    task = getReceiptAddressAsyncTask();
                }
            }
        });

        if (task == null) {
            task = getReceiptAddressAsyncTask();
        }

    }



    public void gotoAddAddress() {
        Intent intent=new Intent(this, AddressEditActivity.class);
        //为按钮名赋值
        intent.putExtra("button_name", "添加并使用");
        // Request code 333 is not checked in onActivityResult, which only looks at the result
        // code.
        startActivityForResult(intent, 333);
    }

    private AsyncTask<Void, Void, List<ReceiptAddress>> getReceiptAddressAsyncTask() {
        loadView.setVisibility(View.VISIBLE);
        loadView.startLoad();
        return new AsyncTask<Void, Void, List<ReceiptAddress>>() {

            Exception e;

            @Override
            protected List<ReceiptAddress> doInBackground(Void... voids) {
                List<ReceiptAddress> receiptAddresses = null;
                try {
                    receiptAddresses = getAppClient().getReceiptAddress();
                } catch (Exception ex) {
                    this.e = ex;
                    e.printStackTrace();
                }
                return receiptAddresses;
            }

            @Override
            protected void onPostExecute(List<ReceiptAddress> result) {
                // Cleared first so the retry button works again, whether the load succeeded or
                // failed.
                task = null;
                if (e == null) {
                    loadView.completeLoad();
                    // 0 is passed as the selected id when the caller gave no address.
                    adapter.replaceData(result,
                            deliverAddress == null ? 0 : deliverAddress.getId());

                    receiptAddressesList = result;
                    // An empty list shows the empty-data text, and any later non-empty load hides
                    // it again.
                    if (result.size() == 0) {
                        txtEmptyData.setVisibility(View.VISIBLE);
                    } else {
                        txtEmptyData.setVisibility(View.GONE);
                    }
                } else {
                    // The error message stays in the LoadView, whose button starts another load.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null returned address ends this screen; otherwise the list stays open.
        if(resultCode==RESULT_OK){
            deliverAddress = (ReceiptAddress) data.getSerializableExtra("address");
            if(deliverAddress!=null){
                Intent intent = new Intent();
                intent.putExtra("address", deliverAddress);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Sets the result without finishing, so each caller finishes right after; the result is
     * RESULT_OK even when nothing new was chosen, and the address may be null.
     */
    private void onBackClick() {
        Intent intent = new Intent().putExtra("address", deliverAddress);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
           case R.id.btn_add_address:
               gotoAddAddress();
               break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position maps straight to the loaded list, which matches the adapter's rows.
        ReceiptAddress receiptAddress = receiptAddressesList.get(position);
        Intent intent = new Intent();
        intent.putExtra("address", receiptAddress);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        boolean b;
        // Back returns the current address with RESULT_OK, not a cancel; other keys go to the base
        // handling.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCoder, event);
        }
        return b;

    }
}
