/*
 * Pages through the user's signed private doctors, one pre-inflated card per order detail, or a
 * single placeholder card when the list is null or empty. The constructor builds every page view
 * up front and stores a ViewHolder in each view's tag. instantiateItem reads the holder back and
 * binds that position's name, department, dates, day count, consult count, avatar and button
 * actions. Bound views are re-attached rather than re-created, so the views list, the order list
 * and the page count must stay the same length for the adapter's lifetime.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PrivateDoctorViewPageAdapter extends PagerAdapter {
    private PrivateDoctorActivity context;
    private List<PrivateDoctorOrderDetail> list;
    private List<Advertising> adList;
    /**
     * One inflated page per order detail, or exactly one placeholder page; getCount and every
     * position lookup index into this list.
     */
    private List<View> views = new ArrayList<>();
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;
    private boolean changed = false;

    /**
     * Converts dp to pixels with rounding: at density 2.0, 6dp gives 6*2+0.5 = 12.5, truncated to
     * 12; at density 1.5 it gives 9.5, truncated to 9.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void setChange(boolean status) {
        changed = status;
    }

    public boolean getChange() {
        return changed;
    }

    public PrivateDoctorViewPageAdapter(PrivateDoctorActivity context, List<PrivateDoctorOrderDetail> list) {
        this.context = context;
        this.list = list;
        // The loader draws on the application's shared Volley request queue, so the context's
        // application must be a MyApplication or this cast throws.
        imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
        if (list != null && list.size() > 0) {
            // The item itself is unused here; pages are only inflated now and get their data when
            // instantiateItem binds them.
            for (PrivateDoctorOrderDetail item : list) {
                views.add(initView());
            }
        } else {
            // Placeholder page: counters, time, status icon and the two-button row are hidden and
            // only the centre button stays, so instantiateItem must leave this view alone.
            View v = initView();
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.imgStatus.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.GONE);
            holder.txtDay.setVisibility(View.GONE);
            holder.txtConsCount.setVisibility(View.GONE);
            holder.twoBtnLL.setVisibility(View.GONE);
            holder.daysLL.setVisibility(View.GONE);
            holder.countLL.setVisibility(View.GONE);

            holder.oneBtnLL.setVisibility(View.VISIBLE);
            holder.circleView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_doctor_10));
            holder.txtDescription.setText("“医生列表”中查看可签约的私人医生");
            holder.txtName.setText("暂无签约");
            holder.btnCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the doctor list with extra "type" set to 1.
                    context.startActivity(new Intent(context, DoctorListActivity.class).putExtra("type",1));
                }
            });
            views.add(v);
        }
    }

    private View initView() {
        // Inflated without a parent because the pager attaches the view itself in instantiateItem.
        View view = LayoutInflater.from(context).inflate(R.layout.private_doctor_view_pager_item, null);
        ViewHolder holder = new ViewHolder();
        holder.circleView = (CircleImageView) view.findViewById(R.id.circleView);
        holder.circleView.setBorderColor(context.getResources().getColor(R.color.white_04));
        // A 6dp ring, converted with dp2px so it keeps its size across screen densities.
        holder.circleView.setBorderWidth(dp2px(context, 6));
        holder.txtName = (TextView) view.findViewById(R.id.txtName);
        holder.txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
        holder.txtDay = (TextView) view.findViewById(R.id.txtDay);
        holder.txtConsCount = (TextView) view.findViewById(R.id.txtConsCount);
        holder.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        holder.twoBtnLL = (LinearLayout) view.findViewById(R.id.twoBtnLL);
        holder.oneBtnLL = (LinearLayout) view.findViewById(R.id.oneBtnLL);
        holder.daysLL = (LinearLayout) view.findViewById(R.id.daysLL);
        holder.countLL = (LinearLayout) view.findViewById(R.id.countLL);
        holder.btnLeft = (Button) view.findViewById(R.id.btnLeft);
        holder.btnRight = (Button) view.findViewById(R.id.btnRight);
        holder.btnCenter = (Button) view.findViewById(R.id.btnCenter);
        // Stores the holder so later binding can reach the child views without another
        // findViewById lookup.
        view.setTag(holder);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // Counts pages from the views list rather than the data list, so the placeholder case
        // reports one page.
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = views.get(position);
        final ViewHolder holder = (ViewHolder) v.getTag();
        // Binding only happens when there is data; for the placeholder the view keeps what the
        // constructor set.
        if (list != null && list.size() > 0) {
            final int status = list.get(position).getStatus();
            String right = "";
            // Status 99 hides the days, count and time rows; every other status shows them again,
            // which matters because the views are reused.
            if (status == 99) {
                holder.daysLL.setVisibility(View.GONE);
                holder.countLL.setVisibility(View.GONE);
                holder.txtTime.setVisibility(View.GONE);
            } else {
                holder.daysLL.setVisibility(View.VISIBLE);
                holder.countLL.setVisibility(View.VISIBLE);
                holder.txtTime.setVisibility(View.VISIBLE);
            }

            // Picks the right-hand button text from the status; a status outside 1, 2, 3 and 99
            // leaves it empty.
            switch (status) {
                case 1:
                    right = "立即咨询";
                    break;
                case 2:
                    right = "立即续签";
                    break;
                case 3:
                    right = "立即签约";
                    break;
                case 99:
                    right = "立即支付";
                    break;

            }

            // The same drawable serves as both the loading image and the error image, so a failed
            // or missing avatar URL still shows the default doctor icon.
            listener = ImageLoader.getImageListener(holder.circleView, R.drawable.icon_doctor_10, R.drawable.icon_doctor_10);
            imageLoader.get(list.get(position).getAvatarUrl(), listener);
            holder.btnRight.setText(right);
            holder.txtName.setText(list.get(position).getName());
            // Department and job title are joined by two tab characters.
            holder.txtDescription.setText(list.get(position).getDpmt() + "\t\t" + list.get(position).getJobTitle());
            holder.txtTime.setText("签约时间：" + list.get(position).getStartDate());
            holder.txtConsCount.setText(list.get(position).getConsCount() + "");
            if (status == 2) {
                holder.txtDay.setText("已过期");
            } else if(status==3){
                holder.txtDay.setText("已解约");
            } else {
                // An overPlusDay of -1 is shown as the fixed "<1天" text; any other value is
                // printed as a number.
                if(list.get(position).getOverPlusDay()==-1){
                    holder.txtDay.setText("<1天");
                }else{
                    holder.txtDay.setText(list.get(position).getOverPlusDay() + "");
                }
            }
            // The icon is unselected only when doctorStatus is 2 and selected for every other
            // value.
            if (list.get(position).getDoctorStatus() == 2) {
                holder.imgStatus.setSelected(false);
            } else {
                holder.imgStatus.setSelected(true);
            }
            holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the doctor account and the order id as "signId" to the detail screen.
                    context.startActivity(new Intent(context, MyDoctorDetailActivity.class).putExtra("account", list.get(position).getAccount()).putExtra("signId", list.get(position).getId()));
                }
            });
            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the status captured at bind time, so a click always matches the label
                    // set on this same bind.
                    switch (status) {
                        case 1:
                            int netState = context.getNetStatus().getNetType();
                            // Net type 0 and 2 each show a toast; any other type starts the
                            // consult.
                            if (netState == 0) {
                                context.toastShortInfo("网络异常,无法启用咨询");
                            } else if (netState == 2) {
                                context.toastShortInfo("当前使用gprs网络无法使用咨询");
                            } else {
                                context.startConsult(2, list.get(position).getAccount(), false, 0,0, null);
                            }
                            break;
                        case 2:
                            context.startActivity(new Intent(context, PrivateDoctorOrderActivity.class).putExtra("account", list.get(position).getAccount()));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, PrivateDoctorOrderActivity.class).putExtra("account", list.get(position).getAccount()));
                            break;
                        case 99:
                            // Status 99 passes the whole order detail as "ORDER_DETAIL" instead of
                            // just the account.
                            context.startActivity(new Intent(context, PrivateDoctorOrderActivity.class).putExtra("ORDER_DETAIL", list.get(position)));
                            break;
                    }
                }
            });
        }

        // Removing first keeps addView from failing when the cached view already has this
        // container as its parent; removing a view that is not a child does nothing.
        container.removeView(views.get(position));
        container.addView(views.get(position));
        return v;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a view to
        // its key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, so restoreState has nothing to read back.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    private class ViewHolder {
        private CircleImageView circleView;
        private TextView txtName;
        private TextView txtDescription;
        private TextView txtTime;
        private TextView txtDay;
        private TextView txtConsCount;
        private Button btnLeft;
        private Button btnRight;
        private Button btnCenter;
        private ImageView imgStatus;
        private LinearLayout daysLL;
        private LinearLayout countLL;
        private LinearLayout twoBtnLL;
        private LinearLayout oneBtnLL;
    }
}
