/*
 * Binds private doctor order summaries to list rows: the avatar fetched through Volley's
 * ImageLoader, the name, department and job title, the plan name, and two status icons.
 * replaceData swaps in the whole data set. getView reuses rows through a Holder kept in each row's
 * tag, so the placeholder avatar, alpha, background and doctor-status icon are set again on every
 * bind. The avatar view's tag records the URL that row expects, so a late image response for a row
 * that has since been rebound is discarded.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderAbstract;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的私人医生 适配器
 */
public class MyPrivateDoctorListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. replaceData copies entries into it rather than keeping the caller's
     * list.
     */
    private List<PrivateDoctorOrderAbstract> mList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private GopharClient appClient;
    private Context context;

    public MyPrivateDoctorListAdapter(Context context, GopharClient appClient) {
        inflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
        // All adapters share the application's Volley request queue. Decoded avatars are cached
        // through BitmapCacheUtil.
        imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
        // Used in getView to turn each stored avatar path into the absolute URL that is requested.
        this.appClient = appClient;
        this.context = context;
    }

    /**
     * Clears, then copies the given entries and notifies the view. A null list makes addAll throw
     * before notifyDataSetChanged runs.
     */
    public void replaceData(List<PrivateDoctorOrderAbstract> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The row id is the order id, the same value the activity sends as "signId".
     */
    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and kept in a Holder set as the row's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.mydoctor_private_doctor_list_item, null);
            holder.imgHead = (CircleImageView) convertView.findViewById(R.id.imageHead);
            holder.imgDoctorStatus = (ImageView) convertView.findViewById(R.id.imageDoctorStatus);
            holder.imgOrderStatus = (ImageView) convertView.findViewById(R.id.image_order_status);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtType = (TextView) convertView.findViewById(R.id.txt_type);
            holder.item = convertView.findViewById(R.id.layout);
            holder.txtDescribtion = (TextView) convertView.findViewById(R.id.txt_describtion);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final PrivateDoctorOrderAbstract privateDoctorOrderAbstract = mList.get(position);
        final String url = privateDoctorOrderAbstract.getAvatarUrl();
        // The tag holds the raw path, not the absolute URL, and the listener compares against that
        // same raw value. The default drawable is set right away so a recycled row never shows the
        // previous doctor's face while loading.
        holder.imgHead.setTag(url);
        holder.imgHead.setImageResource(R.drawable.img_doctor_default);
        holder.imgHead.setBorderWidth(1);
        holder.imgHead.setBorderColor(context.getResources().getColor(R.color.gray_02));
        final Holder holder1 = holder;
        // ImageLoader calls onResponse once at once with isImmediate true, with either a cached
        // bitmap or a null one, and again when a network load finishes.
        imageLoader.get(appClient.getImageHttpAbsoluteUrl(url, 1), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The null check skips the immediate call made with no cached bitmap. The tag
                // check drops stale results: a row first bound to path a and then rebound to path
                // b now has tag b, so a's response arriving later is ignored.
                if (response.getBitmap() != null && holder1.imgHead.getTag().equals(url)) {
                    holder1.imgHead.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


        //设置签约状态的图标
        switch (privateDoctorOrderAbstract.getSignStatus()) {
            case 3://解约
                holder.imgOrderStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_unwind));
                break;
            case 2://过期
                holder.imgOrderStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_overdue));
                break;
            case 1://正常
                holder.imgOrderStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_private_doctor));
                break;
            case 99://没有付费
                holder.imgOrderStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_charge));
                break;

        }

        //设置医生状态的图标
        switch (privateDoctorOrderAbstract.getStatus()) {
            case 2:
                holder.imgDoctorStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.lx_1));
                break;
            case 0:
                holder.imgDoctorStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.kx_1));
                break;
            default:
                holder.imgDoctorStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ml_1));
                break;
        }

        //设置item的透明度和背景
        if (privateDoctorOrderAbstract.getSignStatus() == 3) {
            convertView.setAlpha((float) 0.5);
        } else {
            convertView.setAlpha((float) 1);
        }
        // Any order whose sign status is not 1 gets the highlighted background. Status-1 rows
        // clear it, because the view may be recycled from a highlighted row.
        if (privateDoctorOrderAbstract.getSignStatus() != 1) {
            holder.item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bg_private_doctor_list_item));
        } else {
            holder.item.setBackgroundDrawable(null);
        }


        holder.txtName.setText(privateDoctorOrderAbstract.getName());
        // Department and job title are joined with one space. If either is null, string
        // concatenation prints "null".
        holder.txtType.setText(privateDoctorOrderAbstract.getDpmt() + " " + privateDoctorOrderAbstract.getJobTitle());
        holder.txtDescribtion.setText(privateDoctorOrderAbstract.getPlanName());
        return convertView;
    }

    /**
     * Caches a row's child views and is stored as that row's tag.
     */
    class Holder {
        CircleImageView imgHead;
        ImageView imgDoctorStatus;
        ImageView imgOrderStatus;
        TextView txtName;
        TextView txtType;
        TextView txtDescribtion;
        View item;
    }
}
