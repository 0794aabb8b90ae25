/*
 * Binds a list of DrugAbstract entries to list rows, showing common name, a bracketed show name,
 * company name and a 1-based row number. The adapter holds the caller's list and changes it in
 * place through addData and clear, and each of those triggers a redraw.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DrugAbstract;
import com.welvidex.gophar.R;

import java.util.List;

public class MedicineInfoAdapter extends BaseAdapter {

	private List<DrugAbstract> mData;
	private LayoutInflater mInflate;
	private Context mContext;

	public MedicineInfoAdapter(Context context, List<DrugAbstract> data) {

		mContext = context;
		// The list is kept by reference, so addData and clear also change the list the caller
		// passed in.
		mData = data;
		mInflate = LayoutInflater.from(mContext);
	}

	public void addData(List<DrugAbstract> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but addData, clear and the getters dereference the list
		// directly.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the drug's own id, which the search screen passes to the detail screen on
		// a tap.
		return mData.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// always inflates a fresh row, so views hidden for one item never carry over to another
		if (true) {
			holder = new Holder();
			convertView = mInflate.inflate(R.layout.medicine_info_item_layout,
					null);

			holder.txtName = (TextView) convertView.findViewById(R.id.cnname);
			holder.txtComName = (TextView) convertView
					.findViewById(R.id.commonname);
			holder.txtCpName = (TextView) convertView
					.findViewById(R.id.company);
			holder.txtNum = (TextView) convertView.findViewById(R.id.txt_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.txtComName.setText(mData.get(position).getCommonName());
		// An empty show name hides the field instead of showing empty brackets. Because every row
		// is freshly inflated, a hidden field does not affect the next item.
		if (!mData.get(position).getShowName().equals("")) {
			holder.txtName.setText("("+mData.get(position).getShowName()+")");
		} else {
			holder.txtName.setVisibility(View.GONE);
		}
		holder.txtCpName.setText(mData.get(position).getCompanyName());
		// Rows 1 to 9 are zero-padded to two digits. For example, position 0 shows 01, position 8
		// shows 09 and position 9 shows 10.
		if (position + 1 < 10)
			holder.txtNum.setText(String.format("%02d", position + 1));
		else
			holder.txtNum.setText("" + (position + 1));
		return convertView;
	}

	/**
	 * Caches the four looked-up text views in the row's tag.
	 */
	class Holder {

		public TextView txtName, txtComName, txtCpName, txtNum;

	}

}
