/*
 * Feeds the recommendation records into the outer ListView, where each row shows a date and a
 * nested list of that record's drugs built with a SimpleAdapter. The editable flag switches every
 * row between a more icon and a delete icon, and the delete icon calls
 * RecommendActivity.checkDelete with the record's busiId. Tapping a row or its nested drug list
 * opens RecommendDetailActivity with that busiId, but only outside edit mode. A long press on a
 * nested list enters edit mode, as a long press on the outer list does in the activity.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.RecommendAbstract2;
import com.welvidex.datainterface.gophar.RecommendDrug;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  用户药品推荐列表适配器
 */
public class RecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private LayoutInflater mInflater;
	private List<RecommendAbstract2> mlist;
	/**
	 * Typed as RecommendActivity so that delete clicks can call checkDelete on it.
	 */
	private RecommendActivity mcontext;
	private ListView mlistView;
	private boolean editable = false;
	
	public RecommendAdapter(RecommendActivity context,ListView listView) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		mlist = new ArrayList<RecommendAbstract2>();
		mlistView = listView;
		// The adapter registers itself as the outer list's click handler, served by onItemClick
		// below.
		mlistView.setOnItemClickListener(this);
	}
	
	public void appendList(List<RecommendAbstract2> list){
		mlist.addAll(list);
		notifyDataSetChanged();		
	} 
	public void clear(){
		mlist.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (null == mlist) ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not record ids; the handlers read busiId from mlist instead.
		return position;
	}
	private class ViewHolder {
		public TextView txtConsultTime;
		public ImageView more;
		public ImageView delete;
		public NoScrollListView drugListView;
 
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a fresh view is inflated and its holder stored in the tag only
			// when no view is passed in.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.mycenter_recommend_list_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.txtConsultTime = (TextView) convertView.findViewById(R.id.txtConsultTime);
				holder.more=(ImageView)convertView.findViewById(R.id.more);
				holder.delete=(ImageView)convertView.findViewById(R.id.delete);
				holder.drugListView=(NoScrollListView)convertView.findViewById(R.id.drugListView);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// Visibility is set on every bind so that a recycled row matches the current mode.
			holder.more.setVisibility(editable ? View.GONE : View.VISIBLE);
			holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
			holder.txtConsultTime.setText(mlist.get(position).getDate());
            // Listeners are rebound on every bind because a recycled row may have shown another
            // position.
            holder.drugListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if(isEditable()){
                        return false;
                    }
                    else{
                        setEditable(true);
                        return true;
                    }
                }

            });
			holder.delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// position is captured at bind time, so the click deletes the record shown
					// when the row was bound.
					mcontext.checkDelete(mlist.get(position).getBusiId());
				}
			});
			bindDrugList(holder.drugListView,  position);
		return convertView;
	}
	/**
	 * Builds a new SimpleAdapter on each bind, mapping each drug to its name, specification,
	 * company and a count shown as x2 for a count of 2.
	 */
	private void bindDrugList(NoScrollListView listView, int position) {
		final long busiId = mlist.get(position).getBusiId();
		List<RecommendDrug> drugs = mlist.get(position).getRecommendDrugs();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < drugs.size(); j++) {
			String goodsName = drugs.get(j).getCnName();
			int count = drugs.get(j).getCount();
			String company =drugs.get(j).getCompanyName();
			String specification =drugs.get(j).getSpecification();
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("drugName", goodsName);
			item.put("drugCount", "x"+count);
			item.put("drugSpecification", specification);
			item.put("drugCompany", company);
			items.add(item);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(mcontext, items,
				R.layout.mycenter_recommend_drugs_list_item, new String[] {
						"drugName", "drugSpecification","drugCompany", "drugCount" }, new int[] {
						R.id.drug, R.id.form, R.id.company, R.id.num });
		listView.setAdapter(simpleAdapter);
        // busiId is captured before the listener is set, so tapping any drug opens the same detail
        // page as tapping its row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if(!isEditable()){
                    Intent intent = new Intent();
                    intent.setClass(mcontext, RecommendDetailActivity.class);
                    intent.putExtra("consultRecordId",busiId);
                    mcontext.startActivity(intent);
                }
            }
        });
	}
	public boolean isEditable(){
		return editable;
	}
	 
	public void setEditable(boolean editable){
		// Only a real change triggers notifyDataSetChanged, so repeated calls with the same value
		// don't rebind the rows.
		if(this.editable != editable){
			this.editable = editable;
			notifyDataSetChanged();
		}
	}
	/**
	 * 单击每一项跳转到详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode taps are ignored; only the delete icon acts.
		if(!isEditable()){
			Intent intent = new Intent();
			intent.setClass(mcontext, RecommendDetailActivity.class);
			intent.putExtra("consultRecordId",mlist.get(position).getBusiId());
			mcontext.startActivity(intent);
		}
	}
	
}
