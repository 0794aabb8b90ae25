/*
 * Feeds the address ListView of AddressManageActivity from a list of ReceiptAddress objects. After
 * each load the activity swaps the list through clearData and addData, and after the edit screen
 * returns it patches single rows through addDataToTop, updateData and removeDataById. getView
 * binds each row and sends its delete button back to the activity's showConfireDialog with that
 * row's address id.
 */
package com.welvidex.gophar.ui.address;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

public class AddressManageAdapter extends BaseAdapter {

    /**
     * Typed as the activity rather than a plain Context so that each row's delete button can call
     * showConfireDialog.
     */
    private AddressManageActivity mContext;
    private List<ReceiptAddress> mReceiptAddresses = new ArrayList<ReceiptAddress>();
    private LayoutInflater mInflate;
    /**
     * Delivery-method labels; getView uses KEY_SUDIYI when getSposterId() is non-zero and
     * KEY_FACE_TO_RECIEVE otherwise.
     */
    private final String KEY_FACE_TO_RECIEVE = "\u5f53\u9762\u914d\u9001";
    private final String KEY_SUDIYI = "\u9001\u8fbe\u901f\u9012\u6613";
    private AsyncTask mDelAddressAsyncTask;

    public AddressManageAdapter(AddressManageActivity context) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    public void addData(List<ReceiptAddress> receiptAddresses) {
        // Keeps the passed list rather than a copy, so later inserts and removals change the
        // caller's list as well.
        mReceiptAddresses = receiptAddresses;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Does not notify; setDataToAdapter calls addData right after, and addData does.
        mReceiptAddresses.clear();
    }

    public void addDataToTop(ReceiptAddress addr ){
        mReceiptAddresses.add(0, addr);
        notifyDataSetChanged();
    }

    public void updateData(ReceiptAddress addr){
        // Swaps the first element with a matching id at the same index, e.g. an edited id 7 at
        // index 2 stays at index 2; if no id matches, the list is unchanged but the view still
        // refreshes.
        for (int i = 0; i<mReceiptAddresses.size(); i++){
            if(mReceiptAddresses.get(i).getId() == addr.getId() ){
                mReceiptAddresses.remove(i);
                mReceiptAddresses.add(i, addr);
                break;
            }
        }
        notifyDataSetChanged();
    }
    public void removeDataById(long id) {
        // Removes only the first match; an id that is not in the list leaves it unchanged.
        for (int i = 0; i < mReceiptAddresses.size(); i++) {
            if (mReceiptAddresses.get(i).getId() == id) {
                mReceiptAddresses.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReceiptAddresses.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the address id, so the id passed to the activity's onItemClick is the address id
        // rather than the position.
        return mReceiptAddresses.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return mReceiptAddresses.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views are looked up once, then cached in a Holder on
        // the view's tag so recycled rows can reuse them.
        if (null == convertView) {
            Holder holder = new Holder();
            convertView = mInflate.inflate(R.layout.address_manage_list_item_layout, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_telephone);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
            holder.txtRecieveWay = (TextView) convertView.findViewById(R.id.txt_recieve_way);
            holder.imgDel = (Button) convertView.findViewById(R.id.img_del);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        holder.txtName.setText(mReceiptAddresses.get(position).getContactName());
        holder.txtPhone.setText(mReceiptAddresses.get(position).getContactPhone());
        if (mReceiptAddresses.get(position).getSposterId() != 0) {
            holder.txtRecieveWay.setText(KEY_SUDIYI);
            holder.txtAddress.setText(mReceiptAddresses.get(position).getContactAddress());
        } else {
            holder.txtRecieveWay.setText(KEY_FACE_TO_RECIEVE);
            holder.txtAddress.setText(mReceiptAddresses.get(position).getContactAddress());
        }
        // Set again on every bind because a recycled row may now show another position; the id is
        // read from the list when the button is clicked, not when the row is bound.
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showConfireDialog(mReceiptAddresses.get(position).getId());
            }
        });
        return convertView;
    }

    private class Holder {
        public TextView txtName;
        public TextView txtPhone;
        public TextView txtAddress;
        public TextView txtRecieveWay;
        public Button imgDel;
    }
}
