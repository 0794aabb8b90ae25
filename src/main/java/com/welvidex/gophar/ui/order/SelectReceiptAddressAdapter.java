/*
 * Lists receipt addresses for the user to choose from. The caller passes a list and the id of the
 * address in use to replaceData, which redraws the list. getView then fills each row with the
 * contact name, phone, address, receiving way and selected mark. Each row keeps its looked-up
 * child views in a Holder stored in the view's tag, so a recycled row skips the lookups. Item ids
 * are address ids, not positions.
 */
package com.welvidex.gophar.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址适配器
 */
public class SelectReceiptAddressAdapter extends BaseAdapter {

    /**
     * Receiving-way labels for a row. This one is used when the address's sposter id is 0; the
     * next one is used for any other value.
     */
    private static final String KEY_FACE_TO_RECIEVE = "当面配送";
    private static final String KEY_SUDIYI = "送达速递易";

    private LayoutInflater mInflater;
    /**
     * Starts empty, so the list shows no rows until replaceData is called.
     */
    private List<ReceiptAddress> mReceiptAddresses = new ArrayList<ReceiptAddress>();
    /**
     * Id of the address in use; its row shows the selected mark. 0 marks no row.
     */
    private long mSelectedId = 0;

    public SelectReceiptAddressAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 替换列表数据, 并标记当前使用的地址
     *
     * @param receiptAddresses
     * @param selectedId
     */
    public void replaceData(List<ReceiptAddress> receiptAddresses, long selectedId) {
        // Keeps the reference it is given, so the caller's list and the adapter's are the same
        // object.
        mReceiptAddresses = receiptAddresses;
        mSelectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mReceiptAddresses == null ? 0 : mReceiptAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ReceiptAddress itself, so callers cast the Object back to ReceiptAddress.
        return mReceiptAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The address id becomes the id argument that item click listeners receive, e.g. a row at
        // position 0 holding address 57 reports 57.
        return mReceiptAddresses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and given a Holder; recycled rows read their Holder back from
        // the tag below.
        if (convertView == null) {
            Holder holder = new Holder();
            convertView = mInflater.inflate(R.layout.order_select_receipt_address_list_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_telephone);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
            holder.txtRecieveWay = (TextView) convertView.findViewById(R.id.txt_recieve_way);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.selectedView);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        ReceiptAddress address = mReceiptAddresses.get(position);
        holder.txtName.setText(address.getContactName());
        holder.txtPhone.setText(address.getContactPhone());
        holder.txtAddress.setText(address.getContactAddress());
        // 门店id不为0时为速递易收货
        if (address.getSposterId() != 0) {
            holder.txtRecieveWay.setText(KEY_SUDIYI);
        } else {
            holder.txtRecieveWay.setText(KEY_FACE_TO_RECIEVE);
        }
        // Set on every bind, because recycled rows keep the mark of their last address.
        if (mSelectedId != 0 && address.getId() == mSelectedId) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout stays the same
            // whether or not it is marked.
            holder.selectedView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row can be rebound without further findViewById
     * calls.
     */
    private class Holder {
        TextView txtName;
        TextView txtPhone;
        TextView txtAddress;
        TextView txtRecieveWay;
        ImageView selectedView;
    }
}
