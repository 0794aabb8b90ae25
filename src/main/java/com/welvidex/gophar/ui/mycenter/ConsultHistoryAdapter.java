/*
 * Backs the consultation history list with record abstracts and a set of checked rows. Each row
 * shows the pharmacist name, job title, start time, duration and an avatar fetched through a
 * Volley ImageLoader on the application's request queue. Row ids are positions, so the checked set
 * holds positions, which the activity maps to record ids through getConsultRecordId. The
 * constructor makes the adapter the list's item click listener: in edit mode a click toggles the
 * row's check, otherwise it opens the detail screen for a result.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.ConsultRecordAbstract2;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsultHistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private List<ConsultRecordAbstract2> mList;
    /**
     * Holds positions, not record ids, because getItemId returns the position. It is cleared
     * whenever edit mode changes.
     */
    private Set<Long> checkedIds = new HashSet<Long>();
    private ListView listView;
    private ConsultHistoryActivity mcontext = null;
    private boolean editable = false;
    private GopharClient mAppClient;
    private ImageLoader.ImageListener listener;
    private ImageLoader imageLoader;


    public ConsultHistoryAdapter(ConsultHistoryActivity context, ListView listView, GopharClient mAppClient) {
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<ConsultRecordAbstract2>();
        mcontext = context;
        this.mAppClient = mAppClient;
        imageLoader = new ImageLoader(((MyApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    private GopharClient getAppClient() {
        return mAppClient;
    }

    public Set<Long> getCheckedIds() {
        return checkedIds;
    }

    public void appendList(List<ConsultRecordAbstract2> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list. Callers follow it with appendList, whose notify redraws the list
     * once.
     */
    public void clearData() {
        mList.clear();
    }

    public void choseAll() {
        if (editable) {
            checkedIds.clear();
            // Checks every position currently loaded, from 0 to getCount()-1. Rows added later by
            // a page load are not checked.
            for (int position = 0; position < getCount(); position++) {
                checkedIds.add(getItemId(position));
            }
            notifyDataSetChanged();
        }
    }

    public void cancleChose() {
        if (editable) {
            checkedIds.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        public CheckBox checkSelect;
        public TextView txtPharName;
        public TextView txtPharType;
        public CircleImageView imgDoctor;
        public TextView txtTime;
        ImageView more;
        public TextView txtTimeLong;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = newView(position);
        }
        bindView(view, position);
        return view;
    }

    private View newView(int position) {
        View view = mInflater.inflate(R.layout.consult_history_adapter_items, null);
        Holder holder = new Holder();
        view.setTag(holder);
        holder.checkSelect = (CheckBox) view.findViewById(R.id.checkSelect);
        holder.txtPharName = (TextView) view.findViewById(R.id.txtPharName);
        holder.txtPharType = (TextView) view.findViewById(R.id.txtPharType);
        holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
        holder.more = (ImageView) view.findViewById(R.id.more);
        holder.imgDoctor = (CircleImageView) view.findViewById(R.id.img_doctor);
        holder.txtTimeLong = (TextView) view.findViewById(R.id.txtTimeLong);
        return view;
    }

    /**
     * time is in milliseconds, and minutes are not wrapped at 60. Example: 125000 gives 2 minutes
     * and 5 seconds, shown as 02分05秒, and 3700000 gives 61分40秒.
     */
    public String getTimeString(int time) {
        int miao = time / 1000 % 60;
        int fen = time / 1000 / 60;

        return String.format("%02d分%02d秒", fen, miao);
    }

    private void bindView(View view, int position) {
        Holder holder = (Holder) view.getTag();
        holder.txtPharName.setText(mList.get(position).getPharmacistName());
        holder.txtPharType.setText(mList.get(position).getJobTitle());
        holder.txtTime.setText(mList.get(position).getStartTime());
        holder.txtTimeLong.setText("时长:" + getTimeString(mList.get(position).getConsultTime()));
        // Edit mode swaps the more icon for the checkbox. The check state is re-read from
        // checkedIds because rows are recycled.
        holder.more.setVisibility(editable ? View.GONE : View.VISIBLE);
        holder.checkSelect.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.checkSelect.setChecked(checkedIds.contains(getItemId(position)));
        holder.imgDoctor.setBorderWidth(1);
        holder.imgDoctor.setBorderColor(mcontext.getResources().getColor(R.color.gray_02));
        // The default avatar is set before the request, so a recycled row does not keep the
        // previous record's picture while loading. The listener shows the same default on error.
        holder.imgDoctor.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.img_doctor_default));
        String path = mList.get(position).getAvatarUrl();
        String imgUrl = getAppClient().getImageHttpAbsoluteUrl(path, 1);
        listener = ImageLoader.getImageListener(holder.imgDoctor, R.drawable.img_doctor_default, R.drawable.img_doctor_default);
        imageLoader.get(imgUrl, listener);
    }

    public long getConsultRecordId(int position) {
        return mList.get(position).getId();
    }

    public void setEditable(boolean editable) {
        // Switching modes always clears the selection and redraws, so re-entering edit mode starts
        // with nothing checked. Setting the current mode again does nothing.
        if (this.editable != editable) {
            this.editable = editable;
            checkedIds.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Holder holder = (Holder) view.getTag();
        // The id argument comes from getItemId and equals the position, which matches the set's
        // contents. Only the clicked row's checkbox is updated, without a full notify.
        if (editable) {
            if (checkedIds.contains(id)) {
                checkedIds.remove(id);
            } else {
                checkedIds.add(id);
            }
            holder.checkSelect = (CheckBox) view.findViewById(R.id.checkSelect);
            holder.checkSelect.setChecked(checkedIds.contains(id));
        } else {
            long consultRecordId = mList.get(position).getId();
            Intent intent = new Intent();
            intent.setClass(mcontext, ConsultDetailActivity.class);
            intent.putExtra("consultRecordId", consultRecordId);
            // Started with CODE_CONSULT_RECORD so that the activity refreshes from page 0 on
            // RESULT_OK.
            mcontext.startActivityForResult(intent, BaseActivity.CODE_CONSULT_RECORD);
        }
    }
}
