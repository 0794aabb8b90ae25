package com.welvidex.gophar.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.gophar.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the my-center list: an entry with its "icon" and "title", or, for an empty title, a
 * split line between groups of entries.
 */
public class MyCenterAdapter extends BaseAdapter {
    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_SPLIT = 1;
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;

    public MyCenterAdapter(Context context, List<Map<String, Object>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TextUtils.isEmpty((String) list.get(position).get("title")) ? TYPE_SPLIT : TYPE_ENTRY;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SPLIT) {
            return convertView != null ? convertView : inflater.inflate(R.layout.split_line_layout, parent, false);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_mycenter_fragment_listitem, parent, false);
        }
        Map<String, Object> map = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource((Integer) map.get("icon"));
        ((TextView) convertView.findViewById(R.id.txt_title)).setText((String) map.get("title"));
        return convertView;
    }
}
