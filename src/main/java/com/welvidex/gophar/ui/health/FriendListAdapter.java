package com.welvidex.gophar.ui.health;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关心的人列表适配器: each row shows a friend's head picture, name (the remark) and phone
 * number. getItem returns the UserInfo2 of the row.
 */
public class FriendListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserInfo2> list;
    private ImageLoader imageLoader;

    public FriendListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<UserInfo2>();
        imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    /**
     * Clears first, then copies, so the list always shows exactly the last friends loaded.
     */
    public void replaceData(List<UserInfo2> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.health_friend_list_item, null);
            holder = new ViewHolder();
            holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_nick_name);
            holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_phoneNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo2 info = list.get(position);
        holder.txtName.setText(info.getNickName());
        holder.txtPhone.setText(info.getPhone());

        // A recycled row may still be loading the head of the friend it showed before; that
        // request is dropped so the old picture cannot land on this row.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
            holder.imageContainer = null;
        }
        holder.imgHead.setImageResource(R.drawable.icon_head_default);
        if (!TextUtils.isEmpty(info.getAvatarUrl())) {
            holder.imageContainer = imageLoader.get(info.getAvatarUrl(),
                    ImageLoader.getImageListener(holder.imgHead, R.drawable.icon_head_default, R.drawable.icon_head_default));
        }
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView imgHead;
        TextView txtName;
        TextView txtPhone;
        ImageLoader.ImageContainer imageContainer;
    }
}
