/*
 * Backs the drug list of the recommendation detail screen. appendList grows an internal list and
 * refreshes the view, and getView binds one RecommendDrug per row, reusing recycled rows. Images
 * load through a Volley ImageLoader from thumbnail URLs built by the GopharClient.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.RecommendDrug;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendDetailAdapter extends BaseAdapter{
	
	private Context mcontext; 
	private List<RecommendDrug> mList;
	private LayoutInflater mInflater;
	private GopharClient appClient;
	private ImageLoader imageLoader;

	public GopharClient getAppClient() {
		return appClient;
	}

	public RecommendDetailAdapter(Context context , GopharClient appClient) {
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(context);
		this.appClient = appClient;
		
		this.mList = new ArrayList<RecommendDrug>();
		// All adapters share the application's Volley queue; each adapter builds its own image
		// loader, and all rows share it.
		imageLoader = new ImageLoader(((MyApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
	}
	
	/**
	 * The argument must be non-null, as addAll throws on null; new items go after the existing
	 * ones.
	 */
	public void appendList(List<RecommendDrug> mList) {
		this.mList.addAll(mList);
		notifyDataSetChanged();
	}
	 
	@Override
	public int getCount() {
		// mList is assigned in the constructor, so this is its size, 0 before any append.
		return (mList != null ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;
		
		// A recycled row is reused as is; a new one is inflated without a parent.
		if (newView == null) {
			newView = mInflater.inflate(R.layout.mycenter_recommend_detail_drugs_list_item, null);
		}
		
		// No view holder is kept, so every bind looks up all child views again.
		NetworkImageView icon = (NetworkImageView) newView.findViewById(R.id.icon);
		TextView drug = (TextView)newView.findViewById(R.id.drug);
		TextView form = (TextView)newView.findViewById(R.id.form);
		TextView company = (TextView)newView.findViewById(R.id.company);
		TextView num = (TextView)newView.findViewById(R.id.num);
		FrameLayout iconLL =  (FrameLayout)newView.findViewById(R.id.iconLL);
		ImageView iconOtc =  (ImageView)newView.findViewById(R.id.iconOtc);
		// Both branches set the badge and frame state, since a recycled row would otherwise keep
		// the previous drug's OTC badge; isOtc 0 shows it.
		if(mList.get(position).getIsOtc() == 0){
			iconLL.setEnabled(true);
			iconOtc.setVisibility(View.VISIBLE);
		}else{
			iconLL.setEnabled(false);
			iconOtc.setVisibility(View.GONE);
		}
		// The thumbnail placeholder shows while loading and when loading fails.
		icon.setErrorImageResId(R.drawable.default_pic_thum);
		icon.setDefaultImageResId(R.drawable.default_pic_thum);
		String url = mList.get(position).getPictureUrl();
		// A null URL makes NetworkImageView drop any pending request from a recycled row and show
		// the default image.
		if (!TextUtils.isEmpty(url)) {
			// 1 表示缩略图
			icon.setImageUrl(this.getAppClient().getImageHttpAbsoluteUrl(url,
					1), imageLoader);
		} else {
			icon.setImageUrl(null, imageLoader);
		}
		drug.setText(mList.get(position).getCnName());
		form.setText(mList.get(position).getSpecification());
		company.setText(mList.get(position).getCompanyName());
		// Quantity is prefixed with "x", so a count of 3 shows "x3".
		num.setText(String.valueOf("x"+mList.get(position).getCount()));		
		
		return newView;
	}
}
