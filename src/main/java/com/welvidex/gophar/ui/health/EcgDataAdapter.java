package com.welvidex.gophar.ui.health;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电数据列表适配器: one row per measure, the pair's first value is the name (for example
 * "SDNN") and the second the text shown for it (for example "45" or "--").
 */
public class EcgDataAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Pair<String, String>> list;

    public EcgDataAdapter(Context context, List<Pair<String, String>> datas) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Pair<String, String>>();
        if (datas != null) {
            list.addAll(datas);
        }
    }

    /**
     * 清空数据: removes every row, so the table shows nothing until a new adapter is set.
     */
    public void clearData() {
        list.clear();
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
            convertView = inflater.inflate(R.layout.health_ecg_data_list_item, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.txtValue = (TextView) convertView.findViewById(R.id.itemValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pair<String, String> pair = list.get(position);
        holder.txtTitle.setText(pair.first);
        holder.txtValue.setText(pair.second);
        return convertView;
    }

    private static class ViewHolder {
        TextView txtTitle;
        TextView txtValue;
    }
}
