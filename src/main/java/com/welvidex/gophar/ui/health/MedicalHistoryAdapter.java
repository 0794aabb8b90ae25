/*
 * Binds a list of UserDisease records to list rows through a view holder; appendList swaps in the
 * whole list and tells the attached view to redraw.
 */
package com.welvidex.gophar.ui.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 病史列表适配器: one row per disease. Only the user's own history (MedicalHistoryActivity.TYPE_OWN)
 * has a diagnosis time, so only that type shows it; family rows show the disease name alone.
 * getItem returns the UserDisease of the row.
 */
public class MedicalHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserDisease> list;
    /**
     * Set once in the constructor and compared with MedicalHistoryActivity.TYPE_OWN in getView.
     */
    private int type;

    public MedicalHistoryAdapter(Context context, int type) {
        inflater = LayoutInflater.from(context);
        this.type = type;
        list = new ArrayList<UserDisease>();
    }

    /**
     * Clears first, then copies, so a reload never duplicates rows.
     */
    public void appendList(List<UserDisease> data) {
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
        // The id is just the row position, so after appendList replaces the data, the same id can
        // point to a different disease.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated with no parent. The holder is kept in the view's tag, so a recycled row skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_history_list_item, null);
            holder = new ViewHolder();
            holder.txtDisease = (TextView) convertView.findViewById(R.id.txtDisease);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserDisease disease = list.get(position);
        holder.txtDisease.setText(disease.getDiseaseName());
        // The type never changes after construction, so every row of one adapter takes the same
        // branch. Visibility is still set on each bind.
        if (type == MedicalHistoryActivity.TYPE_OWN) {
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtTime.setText(disease.getTime());
        } else {
            holder.txtTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView txtDisease;
        TextView txtTime;
    }
}
