/*
 * Lists the drugs of an order or purchase, each row showing a thumbnail, name, specification,
 * company, quantity, unit price and a checkbox. Checkbox state lives in a set of drug ids rather
 * than in the row views, so it survives row recycling. The constructor starts with every id
 * checked, setChecked toggles one id, and getView reuses rows through a ViewHolder tag before
 * bindView fills them. What each row shows depends on isCanSelect and the type: types 0 and 2 hide
 * the option area and price, and type 1 shows the options and unchecks zero-price drugs.
 */
package com.welvidex.gophar.ui.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.DrugPrices;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.FormatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购药适配器
 */
public class DrugToBuyAdapter extends BaseAdapter {

    /**
     * A copy of the caller's list, so later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<DrugToBuy> drugToByList;

    private LayoutInflater mInflater;

    private GopharClient appClient;

    private Context mcontext;
    private ImageLoader imageLoader;

    /**
     * Ids of checked drugs, matched against getItemId; duplicate drug ids share one entry.
     */
    private Set<Long> checkedIds;

    private List<DrugPrices> pricesList = new ArrayList<DrugPrices>();

    /**
     * When false, every row hides the option area, whatever the type.
     */
    private boolean isCanSelect = true;

    private boolean isConsult = true;

    /**
     * Row mode: 0 or 2 hide options and price, and 1 shows options. Any other value leaves those
     * views as the layout inflated them.
     */
    private int mType;

    public GopharClient getAppClient() {
        return appClient;
    }

    /**
     * list must not be null because it is cloned. All adapters share the application's Volley
     * request queue, and each builds its own image loader.
     */
    public DrugToBuyAdapter(Context context, ArrayList<DrugToBuy> list, GopharClient appClient, boolean isCanSelect, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.mcontext = context;
        this.drugToByList = (ArrayList<DrugToBuy>) list.clone();
        this.appClient = appClient;
        this.isCanSelect = isCanSelect;
        checkedIds = new HashSet<Long>();
        this.mType = type;
        // Every drug starts out checked.
        for (DrugToBuy drug : drugToByList) {
            checkedIds.add(drug.getId());
        }
        imageLoader = new ImageLoader(((MyApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    /**
     * 设置选中状态
     * @param id
     * @param convertView
     */
    public void setChecked(long id, View convertView) {
        // convertView must be a row built by getView, because its tag is cast to ViewHolder. The
        // set and the checkbox are changed together, so they agree without a rebind.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (checkedIds.contains(id)) {
            checkedIds.remove(id);
            viewHolder.checkSelect.setChecked(false);
        } else {
            checkedIds.add(id);
            viewHolder.checkSelect.setChecked(true);
        }
    }

    public boolean setComeType(boolean isConsult){
        return this.isConsult = isConsult;
    }


    /**
     * 价格
     *
     * @param pricesList
     */
    public void setDurgsPrices(List<DrugPrices> pricesList) {
        this.pricesList = pricesList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy, so a caller's edits change what later binds show as
     * checked.
     */
    public Set<Long> getSetCheckedId() {
        return checkedIds;
    }

    @Override
    public int getCount() {
        return drugToByList == null ? 0 : drugToByList.size();
    }

    @Override
    public Object getItem(int i) {
        return drugToByList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The drug id doubles as the key into checkedIds.
        return drugToByList.get(i).getId();
    }

    private class ViewHolder {
        NetworkImageView icon;
        TextView drug;
        TextView form;
        TextView company;
        TextView price;
        TextView num;
        CheckBox checkSelect;
        FrameLayout iconLL;
        LinearLayout optionLL;
        TextView txtTip2;
        ImageView iconOtc;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is supplied; the holder goes in the tag so
        // bindView can find the views again.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.recommend_drug_list_item, null);
            convertView.setTag(viewHolder);

            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
            viewHolder.drug = (TextView) convertView.findViewById(R.id.drug);
            viewHolder.form = (TextView) convertView.findViewById(R.id.form);
            viewHolder.company = (TextView) convertView.findViewById(R.id.company);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.txtTip2 = (TextView) convertView.findViewById(R.id.txtTip2);
            viewHolder.checkSelect = (CheckBox) convertView.findViewById(R.id.checkSelect);
            viewHolder.iconLL = (FrameLayout) convertView.findViewById(R.id.iconLL);
            viewHolder.optionLL = (LinearLayout) convertView.findViewById(R.id.optionLL);
            viewHolder.iconOtc = (ImageView) convertView.findViewById(R.id.iconOtc);
        }
        bindView(i, convertView);
        return convertView;
    }

    public void bindView(int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        DrugToBuy drugToBuy = (DrugToBuy) getItem(position);
        String url = drugToBuy.getPictureUrl();
        // Placeholders are set on every bind because rows are reused for other drugs.
        viewHolder.icon.setDefaultImageResId(R.drawable.default_pic_thum);
        viewHolder.icon.setErrorImageResId(R.drawable.default_pic_thum);
        if (!TextUtils.isEmpty(url)) {
            viewHolder.icon.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(url, 1), imageLoader);
        } else {
            // A null URL clears any image left from the row's previous drug and shows the default
            // picture.
            viewHolder.icon.setImageUrl(null, imageLoader);
        }
        // isOtc equal to 0 shows the marker icon and enables its frame; any other value hides it.
        if (drugToBuy.getIsOtc() == 0) {
            viewHolder.iconLL.setEnabled(true);
            viewHolder.iconOtc.setVisibility(View.VISIBLE);

        } else {
            viewHolder.iconLL.setEnabled(false);
            viewHolder.iconOtc.setVisibility(View.GONE);
        }
        viewHolder.drug.setText(drugToBuy.getCnName());
        viewHolder.form.setText(drugToBuy.getSpecification());
        viewHolder.company.setText(drugToBuy.getCompanyName());
        viewHolder.num.setText("x" + String.valueOf(drugToBuy.getCount()));
        viewHolder.checkSelect.setChecked(checkedIds.contains(getItemId(position)));
        // Hidden by default; only type 1 with a zero price shows the tip.
        viewHolder.txtTip2.setVisibility(View.GONE);

        String price = FormatUtil.priceFormat(drugToBuy.getUnitPrice());
        viewHolder.price.setText(price);
        if (isCanSelect) {
            if (mType == 0 || mType == 2) {
                viewHolder.optionLL.setVisibility(View.GONE);
                viewHolder.price.setVisibility(View.GONE);
            }
            if (mType == 1) {
                viewHolder.optionLL.setVisibility(View.VISIBLE);
                // A zero-price drug in type 1 has its checkbox hidden and its id removed from the
                // set, so getSetCheckedId excludes it. The removal happens only when the row is
                // bound, so the id of a row not yet shown stays in the set until then.
                if (drugToBuy.getUnitPrice() == 0) {
                    viewHolder.checkSelect.setVisibility(View.GONE);
                    viewHolder.txtTip2.setVisibility(View.VISIBLE);
                    checkedIds.remove(getItemId(position));
                    viewHolder.checkSelect.setChecked(false);
                } else {
                    viewHolder.checkSelect.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.optionLL.setVisibility(View.GONE);
        }
    }

}
