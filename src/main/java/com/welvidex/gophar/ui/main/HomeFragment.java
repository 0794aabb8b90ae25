/*
 * Home screen fragment that shows a rotating advertisement pager above a six-cell feature grid and
 * two consult buttons. Ads are first read from a SharedPreferences cache, then refreshed in the
 * background at most hourly and written back to the cache. A HandlerTimer advances the pager every
 * five seconds, and touch and scroll callbacks stop and restart it. Each time the fragment resumes
 * or becomes visible again, it re-runs throttled checks that start the location service, fetch
 * store-activity and health-channel flags, and set badges on the grid cells.
 */
package com.welvidex.gophar.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.HandlerTimer;
import com.welvidex.gophar.common.LocationInfo;
import com.welvidex.gophar.common.NetStatus;
import com.welvidex.gophar.common.StringUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.BaseFragment;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.gophar.ui.consult.SimpleConsultActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;
import com.welvidex.gophar.ui.medicine.MedicineActivity;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.gophar.ui.message.PushReceiver;
import com.welvidex.gophar.ui.mycenter.LoginActivity;
import com.welvidex.gophar.ui.mydoctor.PrivateDoctorActivity;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.widget.CircleFlowIndicator;
import com.welvidex.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, HandlerTimer.Callback {
	/**
	 * Interval in milliseconds passed to the HandlerTimer, so the ad pager advances every 5
	 * seconds while rotation is running.
	 */
	private static final int CHANGE_TIME = 5000;
	/**
	 * Module id sent to getHomeAdvertising for every ad request this fragment makes.
	 */
	private static final int AD_FOR_HOME = 1;
	private final static String TAG = "HomeFragment";
	public static final String HOME_ADS = "home_ads";
	private MainActivity context;
	private LinearLayout linearLayout = null;
	private LinearLayout consultLayout = null;
	private ViewPager viewPager = null;
	private DisplayMetrics dm;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	/**
	 * Set by the pager's touch listener: false while a finger is down or moving, true on release
	 * and any other action.
	 */
	private boolean isContinue = true;
	private CircleFlowIndicator circleFlowIndicator;
	private HomeAdsViewPageAdapter adapter;
	private AtomicInteger what = new AtomicInteger(0);
	private List<Advertising> adList;
	private HandlerTimer timer;
	/**
	 * True only between startTask and stopTask, and only when the pager has more than two pages;
	 * the page-change listener reads it to decide whether to stop or restart rotation.
	 */
	private boolean isTaskRun;
	/**
	 * Current logical ad page, kept within 1..count-2 by setCurrentItem and onPageSelected.
	 */
	private int pageIndex = 1;
	private NoScrollGridView noScrollGridView;
	private HomeFragmentAdapter homeAdapter;
	/**
	 * Each task field is non-null only while its request is in flight; the callers check for null
	 * first, so at most one request of each kind runs at a time.
	 */
	private AsyncTask getStoreActTask;
	private AsyncTask getHealthChannelTask;
	private AsyncTask getAdsTask;
	/**
	 * Null means ads have never been fetched in this fragment instance, which canUpdateAds treats
	 * as stale.
	 */
	private Long lastAdsUpdateTime;
	private LocationInfo locationInfo;
	private long lastLocalServiceStartTime;
	private long storeActLastUpdateTime;
	private long healthChannelLastUpdateTime;
	/**
	 * Latest health-channel time returned by the server; saveHealthChannelUpdateTime copies it
	 * into the login info when the user opens the channel.
	 */
	private long heathChannelUpdateTime;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message posted to this handler re-applies the clamped pageIndex to the pager
			// without animation.
			setCurrentItem();
		}
	};

	/**
	 * Returns true when there are no ads, no fetch time yet, the clock has gone backwards, or the
	 * last fetch was over an hour ago. Example: fetched at t, checked at t + 3,600,001 ms gives
	 * true.
	 */
	private boolean canUpdateAds() {
		if (adList == null || adList.size() <= 0) {
			return true;
		}
		Long t = lastAdsUpdateTime;
		Long n = Calendar.getInstance().getTimeInMillis();
		if (t == null || n < t) {
			return true;
		}
		// ads are refreshed at most once an hour
		if (n - t > 3600000L) {
			return true;
		}
		return false;
	}

	private void addTime() {
		lastAdsUpdateTime = Calendar.getInstance().getTimeInMillis();
	}


	/**
	 * Looks up the platform dimension by name and returns its pixel size, or 0 if the resource id
	 * is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStatusBarHeight();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.main_home_fragment, container, false);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		linearLayout = (LinearLayout) root.findViewById(R.id.ad_layout);
		circleFlowIndicator = (CircleFlowIndicator) root.findViewById(R.id.indicator);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ad area is sized from the screen width, not the height: a 720 px wide screen gives
		// (int)(720 * 0.4527...) = 326 px.
		params.height = (int) (dm.widthPixels * 0.4527777777777778);
		linearLayout.setLayoutParams(params);
		consultLayout = (LinearLayout) root.findViewById(R.id.consult_layout);
		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewPager = (ViewPager) root.findViewById(R.id.viewpager);
		noScrollGridView = (NoScrollGridView) root.findViewById(R.id.gridView);
		getButtonOption(root, R.id.btnSimpleConsult, this);
		getButtonOption(root, R.id.btnConsultDoctor, this);
		viewPager.setOnPageChangeListener(new pageChange());

		// The listener always returns false, so the ViewPager still receives every event and keeps
		// its own swiping.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isContinue = false;
						break;
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					default:
						isContinue = true;
						break;

				}
				/**
				 * 如果返回值为false 则不消耗点击事件，事件会继续传递
				 * 返回值为true 时，代表事件已经消费，不继续向下传递
				 */
				return false;
			}
		});
		Log.e("dentis", ""
				+ getActivity().getResources().getDisplayMetrics().density);
		return root;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The location object is taken from the application so that updateStoreActInfo reads
		// coordinates kept by the rest of the app.
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		locationInfo = myApplication.getLocationInfo();
		context = (MainActivity) getActivity();
		homeAdapter = new HomeFragmentAdapter();
		noScrollGridView.setAdapter(homeAdapter);
		// A cached list, including an empty one, skips the fetch here. onResume still fetches,
		// because lastAdsUpdateTime is null at that point and canUpdateAds is true.
		adList = loadAds();
		appendList(adList);
		timer = new HandlerTimer(CHANGE_TIME, this);
		if(adList != null){

		}
		else if(getAdsTask == null){
			getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
		}

	}

	/**
	 * Builds a new pager adapter for each list and starts at position 1. The indicator is shown
	 * only when there are more than two pages, with count-2 dots: 5 pages gives 3 dots.
	 */
	private void appendList(List<Advertising> list) {
		adapter = new HomeAdsViewPageAdapter(context, list, dm);
		circleFlowIndicator.setVisibility(View.GONE);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(1);
		if (adapter.getCount() > 2) {
			circleFlowIndicator.setVisibility(View.VISIBLE);
			circleFlowIndicator.setCount(adapter.getCount() - 2, true);
		}
	}

	private void getButtonOption(View root, int resId,
								 View.OnClickListener listener) {
		LinearLayout linearLayout = (LinearLayout) root.findViewById(resId);
		linearLayout.setOnClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1009 is the request code used when the scan cell opens the QR scanner. The scanned text
		// is forwarded as scanId to the medicine detail screen.
		if (requestCode == 1009) {
			// 处理扫描结果（在界面上显示）
			if (resultCode != Activity.RESULT_OK
					|| data == null) {
				return;
			} else {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				Log.e("barcode", scanResult);
				Intent intent = new Intent();
				intent.putExtra("scanId", scanResult);
				intent.putExtra("isScan", 1007);
				intent.setClass(getActivity(), MedicineDetailActivity.class);
				startActivity(intent);
			}

		} else if (requestCode == 998) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			} else {
				startActivity(new Intent(getActivity(),
						PrivateDoctorActivity.class));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSimpleConsult:
				startActivity(new Intent(getActivity(), SimpleConsultActivity.class));
				break;
			case R.id.btnConsultDoctor:
				startActivity(new Intent(getActivity(), ConsultDoctorActivity.class));
				break;
		}
	}

	/**
	 * Rotation only makes sense with more than two pages, so with one ad the timer is never
	 * started and isTaskRun stays false.
	 */
	private void startTask() {
		if (adapter.getCount() > 2) {
			isTaskRun = true;
			timer.start();
		}
	}

	/**
	 * Wraps pageIndex into 1..count-2 before moving. Example with count 5: index 4 becomes 1 and
	 * index 0 becomes 3.
	 */
	private void setCurrentItem() {
		if (adapter.getCount() > 2) {
			if (pageIndex < 1) {
				pageIndex = adapter.getCount() - 2;
			} else if (pageIndex > adapter.getCount() - 2) {
				pageIndex = 1;
			}
			viewPager.setCurrentItem(pageIndex, false);
		}
	}

	private void stopTask() {
		if (adapter.getCount() > 2) {
			isTaskRun = false;
			timer.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startTask();
		if(canUpdateAds() && getAdsTask == null){
			getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
		}
		if(PushReceiver.hasNewHealthMessage){
			homeAdapter.showNewHealthInfo(true);
			PushReceiver.hasNewHealthMessage = false;
		}
		startLocalService();
		initStoreAct();
		initHealthChannel();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When hidden, only rotation is stopped and croutons for the activity are cleared;
		// in-flight tasks keep running.
		if(hidden){
			stopTask();
			Crouton.clearCroutonsForActivity(getActivity());
		}
		else{
			startTask();
			if(canUpdateAds() && getAdsTask == null){
				getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
			}
			if(PushReceiver.hasNewHealthMessage){
				homeAdapter.showNewHealthInfo(true);
				PushReceiver.hasNewHealthMessage = false;
			}
			startLocalService();
			initStoreAct();
			initHealthChannel();
		}
	}

	/**
	 * Starts the location service at most once every 12 hours (43,200,000 ms). Because the field
	 * starts at 0, the first call always starts it; if the clock moved backwards, only the
	 * timestamp is reset.
	 */
	private void startLocalService() {
		long nowTime = System.currentTimeMillis();
		if (nowTime < lastLocalServiceStartTime) {
			lastLocalServiceStartTime = nowTime;
		} else {
			if (nowTime - lastLocalServiceStartTime >= 43200000L) {
				lastLocalServiceStartTime = nowTime;
				((BaseActivity) getActivity()).startLocateService();
			}
		}
	}

	/**
	 * Same throttle pattern as startLocalService with a one-hour window. The timestamp advances
	 * even when updateStoreActInfo skips the request because the location is invalid or a task is
	 * running.
	 */
	private void initStoreAct() {
		long nowTime = System.currentTimeMillis();
		if (nowTime < storeActLastUpdateTime) {
			storeActLastUpdateTime = nowTime;
		} else {
			if (nowTime - storeActLastUpdateTime >= 3600000L) {
				storeActLastUpdateTime = nowTime;
				updateStoreActInfo();
			}
		}
	}

	private void updateStoreActInfo() {
		double localLongitude = locationInfo.getLongitude();
		double localLatitude = locationInfo.getLatitude();
		// Coordinates are read before the check but used only when the location info reports
		// itself valid.
		if (getStoreActTask == null && locationInfo.isValid()) {
			getStoreActTask = getStoreActivitiesAsyncTask(localLongitude,
					localLatitude);
		}
	}

	/**
	 * One-hour throttle for the health-channel check, using the same clock-reset rule as
	 * initStoreAct.
	 */
	private void initHealthChannel() {
		long nowTime = System.currentTimeMillis();
		if (nowTime < healthChannelLastUpdateTime) {
			healthChannelLastUpdateTime = nowTime;
		} else {
			if (nowTime - healthChannelLastUpdateTime >= 3600000L) {
				healthChannelLastUpdateTime = nowTime;
				updateHealthChannelInfo();
			}
		}
	}

	private void updateHealthChannelInfo() {
		if (getHealthChannelTask == null) {
			getHealthChannelTask = getHealthChannelAsyncTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTask();
	}

	private AsyncTask getHealthChannelAsyncTask() {
		return new AsyncTask<Void, Void, Long>() {
			Exception e;

			@Override
			protected Long doInBackground(Void... params) {
				try {
					return getAppClient().getLastHealthInfoTime();
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Long aLong) {
				// The task field is cleared first so that a later check can start a new request
				// whether this one succeeded or failed.
				getHealthChannelTask = null;
				if (e == null) {
					heathChannelUpdateTime = aLong;
					// With a stored time in (0, server], a strictly newer server time shows the
					// "new" badge; equal times do nothing. A stored time of 0 or one newer than
					// the server is overwritten, so stored 0 with server 150 saves 150 with no
					// badge.
					if (getLoginInfo().getLatestHealthChannelTime() <= heathChannelUpdateTime
							&& getLoginInfo().getLatestHealthChannelTime() > 0) {
						if (heathChannelUpdateTime > getLoginInfo().getLatestHealthChannelTime()) {
							homeAdapter.showNewHealthInfo(true);
						}
					} else {
						getLoginInfo().setLatestHealthChannelTime(heathChannelUpdateTime);
						getLoginInfo().save();
					}
				} else {
					Log.e("HomeFragment_HealthInfo", "" + e.getMessage());
				}

			}
		}.execute();
	}

	/**
	 * Only raises the stored time, never lowers it, so opening the channel marks everything up to
	 * the last server time as seen.
	 */
	private void saveHealthChannelUpdateTime() {
		long lastTime = getLoginInfo().getLatestHealthChannelTime();
		if (lastTime < heathChannelUpdateTime) {
			getLoginInfo().setLatestHealthChannelTime(heathChannelUpdateTime);
			getLoginInfo().save();
		}
	}

	private AsyncTask getStoreActivitiesAsyncTask(final double longitude,
												  final double latitude) {
		return new AsyncTask<Void, Void, Boolean>() {
			Exception e;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return getAppClient()
							.getStoreActivities(longitude, latitude);
				} catch (Exception e) {
					this.e = e;
				}
				// Failure is reported through e; onPostExecute checks e before using this false
				// value.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean hasActivity) {
				super.onPostExecute(hasActivity);
				getStoreActTask = null;
				if (e == null) {
					homeAdapter.showStoreActivity(hasActivity);
				} else {
					Log.e("HomeFragment_StoreAct", "" + e.getMessage());
				}

			}
		}.execute();
	}

	private AsyncTask getAdsAsyncTask(final int module){
		return new AsyncTask<Void, Void,List<Advertising>>() {
			Exception e;
			@Override
			protected List<Advertising> doInBackground(Void... voids) {
				try {
					return getAppClient().getHomeAdvertising(module);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Advertising> list) {
				getAdsTask = null;
				if (e == null) {
					// On success the fetch time, the in-memory list, the pager and the cache are
					// all updated. Rotation starts only if it is not already running and the
					// fragment is resumed and visible.
					addTime();
					adList = list;
					appendList(list);
					if (!isTaskRun && isResumed() && !isHidden()) {
						startTask();
					}
					saveAds(list);
				} else {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onTimer(HandlerTimer handlerTimer) {
		// Called by the HandlerTimer every CHANGE_TIME ms. Stepping past the last real page wraps
		// back to 1 in setCurrentItem.
		pageIndex++;
		setCurrentItem();
	}

	/**
	 * Feeds the fixed six-cell grid and handles its clicks. The two badge flags are set from the
	 * fragment's tasks, and each setter redraws the grid.
	 */
	class HomeFragmentAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		boolean hasStoreAct = false;
		boolean hasNewHealthChannel = false;

		public HomeFragmentAdapter() {
			noScrollGridView.setOnItemClickListener(this);
		}

		public void showStoreActivity(boolean isOk) {
			hasStoreAct = isOk;
			notifyDataSetChanged();
		}

		public void showNewHealthInfo(boolean isOk) {
			hasNewHealthChannel = isOk;
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Positions follow the order of the images and des arrays below: private doctor, cloud
			// hospital, health channel, nearby stores, medicine helper and scan.
			switch (position) {
				case 0:
					if (!isUserLogin()) {
						startActivityForResult(new Intent(getActivity(),
								LoginActivity.class), 998);
						return;
					}
					startActivity(new Intent(getActivity(),
							PrivateDoctorActivity.class));
					break;
				case 1: {
					Intent intent = new Intent(getActivity(),
							CordovaActivity.class);
					intent.putExtra("web_url", getAppClient().getHospitalCloudUrl());
					startActivity(intent);
				}
				break;
				case 2: {
					// The stored time is saved and the badge cleared before opening the channel
					// page, so the badge stays off until the server reports a newer time.
					saveHealthChannelUpdateTime();
					homeAdapter.showNewHealthInfo(false);
					String url = getAppClient().getContextAbsoluteUrl("toChannelService.jsp");
					Intent intent = new Intent(getActivity(),
							CordovaActivity.class);
					intent.putExtra("web_url", url);
					getActivity().startActivity(intent);
				}
				break;
				case 3:
					startActivity(new Intent(getActivity(),
							DrugStoreActivity.class));
					break;
				case 4:
					startActivity(new Intent(getActivity(),
							MedicineActivity.class));
					break;
				case 5: {
					NetStatus netStatus = new NetStatus(context);
					Intent intent = new Intent(getActivity(),
							QRCodeCaptureActivity.class);
					// The scanner receives the current network type; its result returns through
					// onActivityResult with request code 1009.
					intent.putExtra("netState", netStatus.getNetType());
					startActivityForResult(intent, 1009);
				}
				break;
			}
		}

		int squareWidth;

		int[] images = new int[]{R.drawable.icon_sirenyisheng,
				R.drawable.icon_cloud_hospital, R.drawable.icon_jiankangpindao,
				R.drawable.icon_store, R.drawable.icon_medecine_helper,
				R.drawable.icon_scan};

		String[] des = new String[]{"私人医生", "云端医院", "健康频道",
				"周边药店", "药品助手", "扫码查药"};

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The square cell size is computed once from the grid width. The horizontal spacing is
			// read by reflection and stays 0 if that fails. Example: 720 px wide, 3 columns, 15 px
			// spacing gives (720 - 30) / 3 = 230.
			if (squareWidth <= 0) {
				int space = 0;
				int columnCount = noScrollGridView.getNumColumns();
				try {
					Field field = GridView.class.getDeclaredField("mHorizontalSpacing");
					field.setAccessible(true);
					space = field.getInt(noScrollGridView);
				} catch (Exception e) {
				}
				squareWidth = (noScrollGridView.getWidth() - (columnCount - 1) * space) / columnCount;
			}
			// No convertView is reused; every call inflates a fresh cell, so the badge visibility
			// only needs setting for positions 2 and 3.
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.home_fragment_grid_item, null);
			v.setLayoutParams(new AbsListView.LayoutParams(squareWidth,
					squareWidth));

			ImageView imgItem = (ImageView) v.findViewById(R.id.img_item);
			ImageView imgSign = (ImageView) v.findViewById(R.id.img_sign);
			TextView txtDes = (TextView) v.findViewById(R.id.txt_des);

			imgItem.setImageDrawable(getActivity().getResources().getDrawable(
					images[position]));

			txtDes.setText(des[position]);

			if (position == 2 && hasNewHealthChannel) {
				imgSign.setVisibility(View.VISIBLE);
				imgSign.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.icon_font_xin));
			} else if (position == 2) {
				imgSign.setVisibility(View.GONE);
			}

			if (position == 3 && hasStoreAct) {
				imgSign.setVisibility(View.VISIBLE);
				imgSign.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.icon_font_hui));
			} else if (position == 3) {
				imgSign.setVisibility(View.GONE);
			}

			return v;
		}

	}

	// 为选项卡绑定监听器

	private class pageChange implements ViewPager.OnPageChangeListener {
		/**
		 * Dragging (state 1) stops rotation. Returning to idle (state 0) snaps to the clamped
		 * pageIndex without animation and restarts it.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			System.out.println("state:" + state);
			// arg0 ==1的时辰默示正在滑动，arg0==2的时辰默示滑动完毕了，arg0==0的时辰默示什么都没做。
			// 当页面开始滑动的时辰，把timer销毁掉
			if (state == 0 && !isTaskRun) {
				// 此时视图已主动改换到了应显示的屏幕
				viewPager.setCurrentItem(pageIndex, false);
				startTask();
			} else if (state == 1 && isTaskRun) {
				stopTask();

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps pageIndex in the real range 1..count-2 so that the indicator dot and the next
			// timer step line up with the visible ad.
			pageIndex = position;
			if (adapter.getCount() > 2) {
				if (pageIndex < 1) {
					pageIndex = adapter.getCount() - 2;
				} else if (pageIndex > adapter.getCount() - 2) {
					pageIndex = 1;
				}
				circleFlowIndicator.setPosition(pageIndex);
			}

		}
	}

	/**
	 * Serializes each ad to a JSONObject and stores the array under "ads" in preferences named
	 * after this class; commit writes synchronously. Returns early if the fragment is detached.
	 */
	private void saveAds(List<Advertising> list) {
		Log.e(TAG, "saveAds");
		if (list == null || list.size() < 0 || getActivity() == null) {
			return;
		}
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		JSONArray array = new JSONArray();

		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			Advertising ads = list.get(i);
			ads.serialize(jsonObject);
			array.put(jsonObject);
		}

		editor.putString("ads", array.toString());
		editor.commit();
	}

	/**
	 * Reverses saveAds. A missing or empty value, or a parse failure, returns null, which
	 * onActivityCreated treats as no cache and answers with a fetch.
	 */
	private List<Advertising> loadAds() {
		Log.e(TAG, "loadAds");
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
		String adsArray = sharedPreferences.getString("ads", null);
		if (StringUtil.isNullOrEmpty(adsArray)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(adsArray);
			List<Advertising> list = new ArrayList<Advertising>();
			for (int i = 0; i < array.length(); i++) {
				Advertising ads = new Advertising();
				ads.deserialize(array.getJSONObject(i));
				list.add(ads);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
