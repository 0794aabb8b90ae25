/*
 * Lists allergy records for AllergyDetailActivity, one row per allergen name. The activity
 * supplies the rows through appendList, which replaces the contents and redraws. Each row's delete
 * area hands that allergy's id back to the activity's dlgDeleteAllergy, so rows change only when
 * the activity passes new data.
 */
package com.welvidex.gophar.ui.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Allergy;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 过敏史列表适配器: one row per allergen, showing its name; the row's delete view asks the
 * AllergyDetailActivity to delete it. getItem returns the Allergy of the row.
 */
public class AllergyHistoryAdapter extends BaseAdapter {
    private AllergyDetailActivity activity;
    private LayoutInflater inflater;
    private List<Allergy> list;

    public AllergyHistoryAdapter(AllergyDetailActivity context) {
        activity = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Allergy>();
    }

    /**
     * Clears first, then copies, so a reload never duplicates rows.
     */
    public void appendList(List<Allergy> data) {
        list.clear();
        // A null list leaves the adapter empty rather than failing.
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
        // The id is the row position, not the allergy id, so it shifts after a reload; deletion
        // uses the Allergy object itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.allergy_history_list_item, null);
        }
        final Allergy allergy = list.get(position);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(allergy.getName());
        // The listener is reset on every bind because recycled views are reused across positions.
        // A listener set only at inflation would delete the allergy the view first showed.
        convertView.findViewById(R.id.deleteLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dlgDeleteAllergy(allergy.getId());
            }
        });
        return convertView;
    }
}
