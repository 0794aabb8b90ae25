/*
 * Backs the order list with an in-memory list of DrugOrderAbstract that OrderActivity fills page
 * by page through clearData and addData. getView binds each order's number, date, amount and
 * status into a recycled row. It then calls bindGoodsView, which fills the row's nested goods list
 * with a fresh SimpleAdapter built from that order's drugs. getItem and getItemId read the same
 * list by position, which OrderActivity uses to open order details.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DrugOrderAbstract;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.FormatUtil;
import com.welvidex.gophar.ui.common.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private ListView mListView;
    private LayoutInflater mInflater;
    /**
     * Order rows in display order; addData appends to it and clearData empties it.
     */
    private List<DrugOrderAbstract> mListData = null;

    public OrderAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.mListView = listView;
        this.mInflater = LayoutInflater.from(mContext);
        mListData = new ArrayList<DrugOrderAbstract>();
    }

    public void addData(List<DrugOrderAbstract> data) {
        mListData.addAll(data);
        // Notifying here also redraws after a preceding clearData.
        notifyDataSetChanged();
    }

    public void clearData() {
        // Does not notify; callers follow it with addData so the list redraws once, with the new
        // rows.
        mListData.clear();
    }

    public boolean checkCancelable(int status) {
        // Statuses 0, 1 and 2 are cancelable; 3 and above are not.
        return (status <= 2);
    }

    @Override
    public int getCount() {
        return (mListData != null) ? mListData.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the server order id rather than the position, so OrderActivity can pass it to
        // the detail screen as order_id.
        return mListData.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // Inflates the row and caches its views in a holder only for a new row; a recycled
        // convertView already carries its holder in the tag.
        if (convertView == null) {
            OrderListHolder holder = new OrderListHolder();
            convertView = mInflater.inflate(R.layout.order_acitviy_list_item_layout, null);
            holder.txtOrderNum = (TextView) convertView.findViewById(R.id.txtOrderNum);
            holder.txtOrderTime = (TextView) convertView.findViewById(R.id.txtOrderTime);
            holder.txtOrderAmount = (TextView) convertView.findViewById(R.id.txtOrderAmount);
            holder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txtOrderStatus);
            holder.mGoodsListView = (NoScrollListView) convertView.findViewById(R.id.order_goods_listview);
            convertView.setTag(holder);
        }
        final OrderListHolder holder = (OrderListHolder) convertView.getTag();
        // Zero-pads the id to eight digits, so 1234 shows as 00001234.
        holder.txtOrderNum.setText(String.format("%08d", mListData.get(position).getId()));
        holder.txtOrderTime.setText(mListData.get(position).getDate());
        holder.txtOrderAmount.setText(FormatUtil.priceFormat(Double.valueOf(mListData.get(position).getAmount())));

        final int orderStatus = (mListData.get(position)).getStatus();
        final String orderStatusCode = (mListData.get(position)).getStatusStr();
        // The status picks the text color: 0 to 3 use the consult font color, 4 and 5 green, and
        // 6, 7 and 99 gray. The text itself comes from getStatusStr.
        switch (orderStatus) {
            case 0:
            case 1:
            case 2:
            case 3:
                holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.consultfontcolor));
                holder.txtOrderStatus.setText(orderStatusCode);
                break;
            case 4:
            case 5:
                holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.green_01));
                holder.txtOrderStatus.setText(orderStatusCode);
                break;
            case 6:
            case 7:
            case 99:
                holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.gray_04));
                holder.txtOrderStatus.setText(orderStatusCode);
                break;
        }
        // Re-bound on each getView, since a recycled row may still show another order's goods.
        bindGoodsView(holder.mGoodsListView, position);

        return convertView;
    }

    private class OrderListHolder {
        private TextView txtOrderNum;
        private TextView txtOrderTime;
        private TextView txtOrderAmount;
        private TextView txtOrderStatus;
        private NoScrollListView mGoodsListView;
    }

    /**
     * Builds one map per drug with keys matching the from array below, so each value lands in the
     * TextView at the same index in the to array.
     */
    private void bindGoodsView(NoScrollListView listView, int position) {
        long orderId = getItemId(position);
        List<Map<String, Object>> mGoodsItems = new ArrayList<Map<String, Object>>();
        for (int j = 0; j < mListData.get(position).getDrugs().size(); j++) {
            String goodsName = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCnName();
            int goodsCount = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCount();
            String goodsCompany = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCompanyName();
            String goodsPrice = FormatUtil.priceFormat(((DrugToBuy) mListData.get(position).getDrugs().get(j)).getUnitPrice());

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("goodsName", goodsName);
            // The count is shown with an x prefix, so 3 becomes x3.
            item.put("goodsCount", "x" + goodsCount);
            item.put("goodsCompany", goodsCompany);
            item.put("goodsPrice", goodsPrice);
            mGoodsItems.add(item);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, mGoodsItems, R.layout.order_list_goods_list_item_layout, new String[]{"goodsName", "goodsCount", "goodsCompany", "goodsPrice"},
                new int[]{R.id.txtGoodsName, R.id.txtGoodsCount, R.id.txtGoodsCompany, R.id.txtGoodsPrice});

        listView.setAdapter(simpleAdapter);
    }
}
