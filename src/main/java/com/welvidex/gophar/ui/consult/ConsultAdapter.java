/*
 * Feeds a ListView with DoctorAbstract rows kept in one in-memory list. The owning screen fills
 * the list through replaceData or getDoctorList and edits it through setFocusChanged, and each of
 * these calls notifyDataSetChanged. getView reuses a recycled row when one is given, or else
 * inflates one with a ViewHolder tag. bindView then fills every field from the list entry at that
 * position. Avatars load asynchronously through a Volley ImageLoader, and the avatar view carries
 * the requested URL as its tag, so a late response for a recycled row is not drawn over a newer
 * one.
 */
package com.welvidex.gophar.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.gophar.DoctorAbstract;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConsultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private GopharClient appClient;
    private Context mcontext;
    /**
     * Created once in the constructor and never replaced; replaceData, getDoctorList and clear all
     * edit this same list.
     */
    private List<DoctorAbstract> mlist;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;

    public ConsultAdapter(Context context, GopharClient appClient) {
        mInflater = LayoutInflater.from(context);
        this.appClient = appClient;
        mcontext = context;
        mlist = new ArrayList<DoctorAbstract>();
        // All adapters share the application's Volley request queue, and avatars load through
        // ImageLoader with BitmapCacheUtil as its bitmap cache.
        imageLoader = new ImageLoader(((MyApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
    }

    /**
     * Empties the list, adds the given entries and refreshes once; the entries are added into this
     * adapter's own list, so later adds or removes on the caller's list don't reach the adapter.
     */
    public void replaceData(List<DoctorAbstract> mlist) {
        clear();
        this.mlist.addAll(mlist);
        notifyDataSetChanged();
    }

    public GopharClient getAppClient() {
        return appClient;
    }

    /**
     * Appends rather than replaces, which is how paging puts the next page below the rows already
     * shown; an empty input still triggers a refresh.
     */
    public void getDoctorList(List<DoctorAbstract> mlist) {
        this.mlist.addAll(mlist);
        notifyDataSetChanged();
    }

    /**
     * Records the new focus flag at index and moves the focus count by one: isFocus 1 adds one and
     * any other value subtracts one, e.g. a count of 12 becomes 13 on follow and 11 otherwise.
     * index must be a valid position, or List.get throws.
     */
    public void setFocusChanged(int index, int isFocus) {
        mlist.get(index).setIsFocus(isFocus);
        if (isFocus == 1) {
            mlist.get(index).setFocusNum(mlist.get(index).getFocusNum() + 1);
        } else {
            mlist.get(index).setFocusNum(mlist.get(index).getFocusNum() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike replaceData this does not call notifyDataSetChanged, so the list view keeps showing
     * its old rows until a later call refreshes it.
     */
    public void clear() {
        mlist.clear();
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a slot, not a particular doctor,
        // across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row already carries a ViewHolder from newView, so only new rows are inflated.
        if (convertView == null) {
            view = newView();
        } else {
            view = convertView;
        }

        bindView(position, view);

        return view;
    }

    private View newView() {
        // The holder is stored as the row's tag so bindView can reach every child view without
        // searching the layout again.
        View view = mInflater.inflate(R.layout.main_consult_fragment_list_item2, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        holder.gradeLayout = view.findViewById(R.id.grade_layout);
        holder.imgDocLL = (LinearLayout) view.findViewById(R.id.imgDocLL);
        holder.imgPrivateDoctor = (ImageView) view.findViewById(R.id.img_doctor);
        holder.pharPic = (CircleImageView) view.findViewById(R.id.pharPic);
        holder.status = (ImageView) view.findViewById(R.id.status);
        holder.pharName = (TextView) view.findViewById(R.id.pharName);
        holder.pharProfile = (TextView) view.findViewById(R.id.pharProfile);
        holder.pharType = (TextView) view.findViewById(R.id.pharType);
        holder.departmentType = (TextView) view.findViewById(R.id.txtDepartmentType);
        holder.serviceTimes = (TextView) view.findViewById(R.id.serviceTimes);
        holder.txtFocusNum = (TextView) view.findViewById(R.id.txtFocusNum);
        holder.grade = (TextView) view.findViewById(R.id.grade);
        return view;
    }

    /**
     * Expects a view made by newView, since it casts the tag to ViewHolder; every field is set on
     * each call because the row may have shown another doctor before.
     */
    public void bindView(int position, final View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String url = mlist.get(position).getAvatarUrl();
        holder.pharPic.setBorderWidth(1);
        holder.pharPic.setBorderColor(mcontext.getResources().getColor(R.color.gray_02));
        // Resets to the default avatar first so a recycled row doesn't keep the previous doctor's
        // picture while the new one loads.
        holder.pharPic.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.img_doctor_default));
        // The image callback compares this URL tag before drawing.
        holder.pharPic.setTag(url);
        holder.pharType.setText(mlist.get(position).getJobTitle());
        // The grade is shown with one decimal place, e.g. 4.56 is shown as 4.6.
        holder.grade.setText(String.format("%.1f", mlist.get(position).getGrade()));
        // Only entries of type 1 show a department line; the others hide it, which clears a line
        // left over from a recycled row.
        if (mlist.get(position).getType() == 1) {
            holder.departmentType.setVisibility(View.VISIBLE);
            holder.departmentType.setText(mlist.get(position).getDpmt());
        } else {
            holder.departmentType.setVisibility(View.GONE);
        }
        holder.pharName.setText(mlist.get(position).getName());
        holder.txtFocusNum.setText(mlist.get(position).getFocusNum() + "");
        holder.serviceTimes.setText("已服务" + String.valueOf(mlist.get(position)
                .getServiceTimes()));
        holder.pharProfile.setText(mlist.get(position).getUserprofile());
        // Status 0 and status 2 each pick their own drawable; every other value falls through to
        // the third.
        if (mlist.get(position).getStatus() == 0) {
            holder.status.setImageDrawable(mcontext.getResources()
                    .getDrawable(R.drawable.kx_2));
        } else if (mlist.get(position).getStatus() == 2) {
            holder.status.setImageDrawable(mcontext.getResources()
                    .getDrawable(R.drawable.lx_2));
        } else {
            holder.status.setImageDrawable(mcontext.getResources()
                    .getDrawable(R.drawable.ml_2));
        }

        // Three exclusive looks: signStatus 1 wins over a focused entry, and only the remaining
        // case shows grade and service count instead of the badge row. Each branch sets background
        // and visibilities itself because rows are reused.
        if (mlist.get(position).getSignStatus() == 1) {
            //专属医生
            holder.gradeLayout.setVisibility(View.GONE);
            holder.serviceTimes.setVisibility(View.GONE);
            holder.imgDocLL.setVisibility(View.VISIBLE);
            holder.imgPrivateDoctor.setImageDrawable(mcontext.getResources()
                    .getDrawable(R.drawable.icon_private_doctor2));
            view.setBackgroundColor(mcontext.getResources().getColor(
                    R.color.gray_38));
        } else if (mlist.get(position).getIsFocus()) {
            holder.gradeLayout.setVisibility(View.GONE);
            holder.serviceTimes.setVisibility(View.GONE);
            holder.imgDocLL.setVisibility(View.VISIBLE);
            view.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
            holder.imgPrivateDoctor.setImageDrawable(mcontext.getResources()
                    .getDrawable(R.drawable.icon_focused));
        } else {
            holder.gradeLayout.setVisibility(View.VISIBLE);
            holder.serviceTimes.setVisibility(View.VISIBLE);
            holder.imgDocLL.setVisibility(View.GONE);
            view.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
        }

        // Requests the avatar at the address the client builds from the stored URL; the
        // ImageLoader may answer at once from BitmapCacheUtil or later from the network.
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(url, 1),
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Draws only when a bitmap arrived and the view's tag still equals the URL
                        // captured for this bind. If the row was rebound to another doctor
                        // meanwhile the tag differs and the result is dropped, and a null bitmap
                        // leaves the default avatar.
                        if (response.getBitmap() != null && (holder.pharPic.getTag()) != null) {
                            if (holder.pharPic.getTag().equals(url)) {
                                holder.pharPic.setImageBitmap(response.getBitmap());
                            }
                        }
                    }
                });

    }

    /**
     * Holds the child views of one row; newView fills it once and stores it as the row's tag.
     */
    private class ViewHolder {
        TextView pharName;
        LinearLayout imgDocLL;
        TextView pharProfile;
        TextView pharType;
        TextView departmentType;
        TextView serviceTimes;
        TextView txtFocusNum;
        CircleImageView pharPic;
        ImageView status;
        TextView grade;
        View gradeLayout;
        ImageView imgPrivateDoctor;
    }
}
