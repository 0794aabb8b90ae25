/*
 * Supplies `ViewPager` pages, one per signed private-doctor order. When there are no orders it
 * supplies a single placeholder page saying none is signed. `appendList` inflates the page views
 * and calls `notifyDataSetChanged`, but a page is only filled in when `instantiateItem` shows it.
 * That happens in a fixed order: `findDoctorView` points the shared widget fields at that page,
 * then `bindView` fills them in and `gotoDetail` wires the tap. Avatar images load through a
 * Volley `ImageLoader` on the application request queue.
 */
package com.welvidex.gophar.ui.health;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderAbstract;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.mydoctor.MyDoctorDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MyDoctorViewPagerAdapter extends PagerAdapter {
	/**
	 * Parallel to `list`, so page i shows order i; when `list` is empty it holds just the
	 * placeholder page.
	 */
	private List<View> views;
	private ViewPager viewPager;
	private int mChildCount = 0;
	private List<PrivateDoctorOrderAbstract> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ImageLoader.ImageListener listener;
	/**
	 * These fields point at the widgets of whichever page `findDoctorView` last ran on, so
	 * `bindView` is only correct right after that call for the same page.
	 */
	private TextView txtDoctorName, txtDoctorDmpt, txtDoctorTitle;
	private CircleImageView imgDoc;
	private boolean change = false;


	public MyDoctorViewPagerAdapter(Context context, ViewPager viewPager) {
		this.context = context;
		this.viewPager = viewPager;
		this.views = new ArrayList<View>();
		this.list = new ArrayList<PrivateDoctorOrderAbstract>();
		// All adapter instances share the application's Volley request queue.
		imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not notify the pager itself; the following `appendList` call does that.
	 */
	public void clearData() {
		list.clear();
		views.clear();
	}

	public void appendList(List<PrivateDoctorOrderAbstract> list) {
		this.list.addAll(list);
		// One page is inflated per entry in `this.list`, counted after `addAll`; for example, 3
		// orders give 3 pages, while 0 orders fall to the placeholder branch.
		if (this.list.size() > 0) {
			for (int i = 0; i < this.list.size(); i++) {
				View view = inflater.inflate(R.layout.health_mydoctor_pager_item, null);
				views.add(view);
			}
		} else {
			View view = inflater.inflate(R.layout.health_mydoctor_pager_item, null);
			findDoctorView(view);
			imgDoc.setImageDrawable(context.getResources().getDrawable(R.drawable.img_doctor_default));
			txtDoctorName.setText("您还没有签约私人医生");
			txtDoctorDmpt.setText("");
			txtDoctorTitle.setText("");
			views.add(view);
		}
		notifyDataSetChanged();
	}

	private void findDoctorView(View view) {
		txtDoctorName = (TextView) view.findViewById(R.id.txtDoctorName);
		txtDoctorDmpt = (TextView) view.findViewById(R.id.txtDoctorDmpt);
		txtDoctorTitle = (TextView) view.findViewById(R.id.txtDoctorTitle);
		imgDoc = (CircleImageView) view.findViewById(R.id.imgDoc);
	}

	private void bindView(PrivateDoctorOrderAbstract popDoctor) {
		// Type 1 orders show a department; any other type hides that line on this page.
		if (popDoctor.getType() == 1) {
			txtDoctorDmpt.setText(popDoctor.getDpmt());
		} else {
			txtDoctorDmpt.setVisibility(View.GONE);
		}

		txtDoctorName.setText(popDoctor.getName());
		txtDoctorTitle.setText(popDoctor.getJobTitle());
		imgDoc.setBorderWidth(1);
		imgDoc.setBorderColor(context.getResources().getColor(R.color.gray_02));
		// The default doctor drawable is shown both while the avatar loads and if loading fails.
		listener = ImageLoader.getImageListener(imgDoc, R.drawable.img_doctor_default, R.drawable.img_doctor_default);
		imageLoader.get(popDoctor.getAvatarUrl(), listener);
	}

	/**
	 * Opens `MyDoctorDetailActivity` with the order id as the "signId" extra when this page is
	 * tapped.
	 */
	private void gotoDetail(View view, final long signId) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyDoctorDetailActivity.class);
				intent.putExtra("signId", signId);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void destroyItem(View container, int arg1, Object object) {
		// The page object itself is removed because clearData can replace views before the ViewPager
		// destroys its old pages.
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return (views == null) ? 0 : views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// `POSITION_NONE` makes `ViewPager` destroy and recreate every page on
		// `notifyDataSetChanged`, so pages rebuilt by `appendList` always appear.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		findDoctorView(view);
		// With an empty list the page is the placeholder already filled in by `appendList`, so
		// binding and click wiring are skipped.
		if (list != null && list.size() > 0) {
			bindView(list.get(position));
			gotoDetail(view, list.get(position).getId());
		}
		// The stored `View` may still be attached from an earlier instantiation, and adding a view
		// that already has a parent throws `IllegalStateException`.
		container.removeView(views.get(position));
		container.addView(views.get(position));
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page key returned by `instantiateItem` is the page `View` itself.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
