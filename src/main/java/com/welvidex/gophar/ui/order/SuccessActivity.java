/*
 * Shows a placed order's number, amount and pay type, all read from the launching intent. A
 * missing number shows 0, and the amount always has two decimals, e.g. 12.5 shows "￥12.50".
 * Whichever way the screen closes, the caller gets RESULT_OK.
 */
package com.welvidex.gophar.ui.order;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

/**
 * Tells that an order was placed: its number, the amount and the way it is paid. Closing it answers
 * RESULT_OK to the screen that placed the order.
 */
public class SuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success_activity);

        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("下单成功", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                // Closes the screen through the normal back path, which carries the result set
                // below.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txt_order_id)).setText("订单号：" + getIntent().getLongExtra(KEY_ORDERNUM, 0));
        ((TextView) findViewById(R.id.txt_amount)).setText(String.format("订单金额：￥%.2f", getIntent().getDoubleExtra(KEY_ORDERPAY, 0)));
        ((TextView) findViewById(R.id.txtPayType)).setText("付款方式：" + getIntent().getStringExtra(KEY_PAYTYPE));
        // Set as the screen opens, so the title back arrow, the back key and the home item all
        // return RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item closes the screen like the back arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
