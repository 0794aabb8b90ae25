/*
 * Renders the summary rows built by the activity, each a map with "icon", "title" and "contents".
 * Every row gets an icon, a title and the long text. When isShowShort is true, the adapter also
 * handles item clicks and compares a short and a long text view. It measures them in a pre-draw
 * callback, collapses text that is cut off, and toggles between short and long with item clicks
 * and the more button. When isShowShort is false, the list gets a selector drawable and no item
 * click listener, and only the long text is set.
 */
package com.welvidex.gophar.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生简介适配器
 */
public class DoctorDetailSummaryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * The per-position flag arrays have three slots, so only positions 0 to 2 can be tracked. The
     * activity supplies two rows.
     */
    private class ViewHolder
    {
        TextView txtTitle;
        ImageButton bt_more;
        ImageView imgIcon;
        CustomTextView tv_desc_short;
        CustomTextView tv_desc_long;
        FrameLayout fl_desc;
        /**
         * Marks, per position, that the short and long heights have been compared once for this
         * holder.
         */
        boolean[] isInit = new boolean[] {false, false, false};
        /**
         * True while a position shows the short text. Item clicks and the more button flip it.
         */
        boolean[] isShowShortText = new boolean[] {true, true, true};
    }

    private LayoutInflater mInflate;
    private List<Map<String, Object>> mData;
    private boolean isShowShort = false;
    private Context mContext;
    private ListView listView;

    public DoctorDetailSummaryAdapter(Context context, ListView listView)
    {
        this.mContext = context;
        mInflate = LayoutInflater.from(context);
        this.listView = listView;
        mData = new ArrayList<Map<String,Object>>();

        if (isShowShort)
        {
            listView.setOnItemClickListener(this);
        }
        else
        {
            listView.setSelector(R.drawable.logo_trans);
        }
    }

    public void spendList(List<Map<String, Object>> list)
    {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return (null != mData) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflate.inflate(R.layout.doctor_summary_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            // 显示更多，缩略文本框架
            holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);

            holder.bt_more = (ImageButton) convertView.findViewById(R.id.bt_more);
            holder.tv_desc_short = (CustomTextView) convertView.findViewById(R.id.tv_desc_short);
            holder.tv_desc_long = (CustomTextView) convertView.findViewById(R.id.tv_desc_long);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalHolder = holder;

        // Hidden on every bind, so a recycled row never keeps a button shown for another position.
        holder.bt_more.setVisibility(View.GONE);
        if (isShowShort)
        {
            holder.bt_more.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.bt_more:
                        {
                            // When the long text is showing (flag false), this switches back to
                            // the short text and hides the button. The flag flips in both cases.
                            if (!finalHolder.isShowShortText[position])
                            {
                                finalHolder.tv_desc_short.setVisibility(View.VISIBLE);
                                finalHolder.tv_desc_long.setVisibility(View.GONE);
                                finalHolder.bt_more.setVisibility(View.GONE);
                            }

                            finalHolder.isShowShortText[position] = !finalHolder.isShowShortText[position];

                            break;
                        }

                        default:
                            break;
                    }
                }
            });

            // Two full-width spaces indent the first line, the same as the long text below.
            holder.tv_desc_short.setViewText("　　" + mData.get(position).get("contents"));
            showShortLongText(position, holder);
        }

        // The icon is stored as a boxed resource id. It is turned into a string and back to an int
        // before the drawable is loaded.
        holder.imgIcon.setImageDrawable(mContext.getResources().getDrawable(Integer.parseInt("" + mData.get(position).get("icon"))));
        holder.txtTitle.setText(""+mData.get(position).get("title"));
        holder.tv_desc_long.setViewText("　　" + mData.get(position).get("contents"));
        return convertView;
    }

    /**
     * 控制简介显示长短
     * @param position
     * @param holder
     */
    private void showShortLongText(final int position, final ViewHolder holder)
    {
        // 测量缩略类容高度，决定是否显示更多
        ViewTreeObserver vto = holder.fl_desc.getViewTreeObserver();
        // Heights are only known once layout has run, so the comparison waits for the first
        // pre-draw. Returning true lets that frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if (!holder.isInit[position])
                {
                    mesureDescription(holder.tv_desc_short, holder.tv_desc_long);
                    holder.isInit[position] = true;
                }
                return true;
            }
        });
    }

    /**
     * 测量长短文本的区别,short长文本是显示页面上的描述文本框
     * @param textViewShort
     * @param textViewLong
     * @return 当长文本和短文本高度不一样,
     *          则说明短文本是截断的,
     *          应该显示更多按钮,
     *          反正,则说明短文本和长文本一致,不用显示更多按钮
     */
    private boolean mesureDescription(TextView textViewShort, TextView textViewLong)
    {
        boolean needShowMore = false;
        int shortTextHeight = textViewShort.getHeight();
        int longTextHeight = textViewLong.getHeight();
        if (longTextHeight > shortTextHeight)
        {
            textViewShort.setVisibility(View.VISIBLE);
            textViewLong.setVisibility(View.GONE);
            needShowMore = true;
        }
        else
        {
            textViewShort.setVisibility(View.GONE);
            textViewLong.setVisibility(View.VISIBLE);
        }

        return needShowMore;
    }

    // 仅当isShowShort为true，listView的OnItemclick才生效
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Expands only when the row shows the short text and it is really truncated. It then
        // reveals the long text and the more button and records the long state.
        if (isShowShort)
        {
            if (holder.isShowShortText[position])
            {
                if (mesureDescription(holder.tv_desc_short, holder.tv_desc_long))
                {
                    holder.tv_desc_short.setVisibility(View.GONE);
                    holder.tv_desc_long.setVisibility(View.VISIBLE);
                    holder.bt_more.setVisibility(View.VISIBLE);
                    holder.isShowShortText[position] = !holder.isShowShortText[position];
                }
            }
        }
    }

    /**
     * Shows the given button labelled "更多" only when the holder's flag for that position says the
     * long text is showing.
     */
    private void toogleMoreButton(Button bt_more,int position, View view)
    {
        ViewHolder holder = (ViewHolder)view.getTag();
        if (!holder.isShowShortText[position])
        {
            bt_more.setVisibility(View.VISIBLE);
            String moreText = "更多";
            bt_more.setText(moreText);
        }
    }
}
