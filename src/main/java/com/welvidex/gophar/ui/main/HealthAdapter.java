/*
 * Shows a list of health entries, grouping them under per-day headers, showing up to two
 * thumbnails and a type icon for each, and offering a delete popup. spendList appends a batch and
 * runs processData, which gives each entry a day label, empty when it shares the previous entry's
 * day. timeLast carries the last day seen from one batch to the next, and clearData resets it.
 * Tapping a row's delete icon stores that entry's id in the shared id field and shows the single
 * popup. The popup's first item passes that id to the fragment's delete dialog.
 */
package com.welvidex.gophar.ui.main;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.HealthDynamic;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HealthDynamic> list;
    private GopharClient appClient;
    /**
     * Only one popup is shared by every row, and the row that last opened it sets id.
     */
    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private HealthFragment fragment;
    /**
     * Id of the entry the popup acts on. It stays 0 until a delete icon is tapped.
     */
    private long id;

    public HealthAdapter(Context context, GopharClient client, HealthFragment fragment) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        appClient = client;
        this.fragment = fragment;
        list = new ArrayList<HealthDynamic>();
        // All adapters share the application's Volley request queue.
        imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
        // Called after inflater is set, because initPopupWindow inflates the popup layout with it.
        initPopupWindow();
    }

    public GopharClient getAppClient() {
        return appClient;
    }

    public void spendList(List<HealthDynamic> list) {
        this.list.addAll(list);
        // Only the new batch is labelled, so entries added earlier keep their labels.
        processData(list);
        this.notifyDataSetChanged();
    }

    public void clearData() {
        // Resetting timeLast lets the first entry of the next load get a day header again.
        timeLast = null;
        list.clear();
        this.notifyDataSetChanged();
    }

    public boolean getShowPop() {
        return popupWindow.isShowing();
    }

    public void closePop() {
        if (getShowPop())
            popupWindow.dismiss();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the entry's own id, unlike getItemId, which returns the position.
     */
    public long getMoreDataId(int i) {
        return list.get(i).getId();
    }

    /**
     * Day of the last entry labelled, kept across calls to processData.
     */
    Calendar timeLast = null;

    private boolean isEqual(Calendar left, Calendar right) {
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR) && left.get(Calendar.MONTH) == right.get(Calendar.MONTH) && left.get(Calendar.DAY_OF_MONTH) == right.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Entries are assumed to arrive in date order. For example, with days D, D and E, the first D
     * gets a formatted date, or the today label if D is today, the second gets an empty string,
     * and E gets its own date. If the next batch starts on E, its first entry gets an empty string
     * too, so the header is not repeated.
     */
    private void processData(List<HealthDynamic> list) {
        Calendar timeNow = Calendar.getInstance();
        for (int i = 0; i < list.size(); i++) {
            Calendar time = CalendarUtil.parse(list.get(i).getCreatDate());
            // Entries whose date fails to parse keep their old label and leave timeLast unchanged.
            if (time != null) {
                if (timeLast != null && isEqual(timeLast, time))
                    list.get(i).setDataStr("");
                else if (isEqual(timeNow, time))
                    list.get(i).setDataStr("今天");
                else
                    list.get(i).setDataStr(CalendarUtil.format(time));
                timeLast = time;
            }
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position, not the entry id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Builds a holder only for new rows; recycled rows reuse the one stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fragment_health_list_item2, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            holder.dateLL = (LinearLayout) convertView.findViewById(R.id.dateLL);
            holder.imgLL = (LinearLayout) convertView.findViewById(R.id.imgLL);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.line = convertView.findViewById(R.id.line);
            holder.img1 = (NetworkImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (NetworkImageView) convertView.findViewById(R.id.img2);
            holder.txtLine1 = (TextView) convertView.findViewById(R.id.txtLine1);
            holder.txtLine2 = (TextView) convertView.findViewById(R.id.txtLine2);
            holder.txtLine3 = (TextView) convertView.findViewById(R.id.txtLine3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Placeholder images are set on every bind, because a recycled row may still hold another
        // entry's state.
        holder.img1.setDefaultImageResId(R.drawable.icon_314);
        holder.img1.setErrorImageResId(R.drawable.icon_314);
        holder.img2.setDefaultImageResId(R.drawable.icon_314);
        holder.img2.setErrorImageResId(R.drawable.icon_314);
        int imagenNum = list.get(position).getImages().size();

        if (imagenNum > 0) {
            holder.imgLL.setVisibility(View.VISIBLE);
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.VISIBLE);
            // Only the first two image paths are shown; any further images are ignored.
            if (imagenNum > 1) {
                holder.img1.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(list.get(position).getImages().get(0), 1), imageLoader);
                holder.img2.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(list.get(position).getImages().get(1), 1), imageLoader);
            } else {
                holder.img1.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(list.get(position).getImages().get(0), 1), imageLoader);
                holder.img2.setImageUrl(getAppClient().getImageHttpAbsoluteUrl("", 1), imageLoader);
            }
        } else {
            // Hiding the whole image strip covers entries that have no images.
            holder.imgLL.setVisibility(View.GONE);
        }

        // Uses only the hour and minute of the creation time, so an entry created at 14:30 shows
        // "14:30".
        holder.txtLine1.setText(CalendarUtil.format(CalendarUtil.parse(list.get(position).getCreatDate(), "yyyy-MM-dd HH:mm"), "HH:mm"));
        holder.txtLine2.setText(list.get(position).getTitle());
        holder.txtLine3.setText(list.get(position).getContent());
        int healthType = list.get(position).getType();
        // Types 1, 2 and 6 share an icon. Other unlisted types get no icon, which also clears any
        // icon left over from a recycled row.
        if (healthType == 1 || healthType == 2 || healthType == 6) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_315));
        } else if (healthType == 3) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_312));
        } else if (healthType == 4) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_317));
        } else if (healthType == 7) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_323));
        } else {
            holder.icon.setImageDrawable(null);
        }


        // An empty label marks an entry on the same day as the one above it, so the date header is
        // hidden and only the divider line is shown.
        if (TextUtils.isEmpty(list.get(position).getDataStr())) {
            holder.dateLL.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.dateLL.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
            holder.txtDate.setText(list.get(position).getDataStr());
        }

        // The listener is replaced on every bind, so the position it captures is the row's current
        // one.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the popup is open only closes it; another tap is needed to open it
                // for this row.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                else {
                    setId(list.get(position).getId());
                    popupWindow.showAsDropDown(v);
                }
            }
        });


        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        ImageView imgDelete;
        LinearLayout dateLL;
        LinearLayout imgLL;
        TextView txtDate;
        View line;
        NetworkImageView img1;
        NetworkImageView img2;
        TextView txtLine1;
        TextView txtLine2;
        TextView txtLine3;
    }

    private void initPopupWindow(){
        // The popup is inflated without a parent and sized to wrap its content.
        View view = inflater.inflate(R.layout.main_health_pop, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        // Tapping anywhere on the popup's own view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        TextView item1 = (TextView) view.findViewById(R.id.item1);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id check stops the delete dialog from opening before any delete icon has
                // chosen an entry.
                if (getId()!=0)
                    fragment.dlgDelectHealth(getId());
            }
        });
    }
}
