/*
 * Shows the user's latest self-measurement (blood pressure, heart rate, tp and ans data) and two
 * pan-linked line charts of past readings. It also fills a pager with signed doctors and launches
 * an external measuring activity through an implicit intent. onCreate wires the views and popup
 * menu, then starts two AsyncTasks. Each task field doubles as a guard: non-null means a load is
 * in flight, so a second one is not started. Measurement results read in onNewIntent are packed
 * into a MeasureRecord2 and shown in MeasureResultActivity, and an OK result from there reloads
 * the history.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.MeasureRecord;
import com.welvidex.datainterface.gophar.MeasureRecord2;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderAbstract;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.AnsView;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.common.TpView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.LineChartView2;
import org.achartengine.tools.PanListener;

/**
 * 自我监测界面
 * 
 */
public class HealthMeasureActivity extends BaseActivity implements View.OnClickListener{
	private LineChartView2 chartViewBP;
	private LineChartView2 chartViewPR;
	private LinearLayout layoutBP;
	private LinearLayout layoutPR;
	private PopupWindow popupWindow;
	private TitleView titleView;
	/**
	 * Holds the running history-load task, or null when none is running; onCreate,
	 * onActivityResult and onDestroy all test or clear it.
	 */
	private AsyncTask getHealthMeasureDataTask;
	private AsyncTask getMyDoctorTask;
	private Button btnMeasure;
	private TpView tpView;
	private AnsView ansView;
	private TextView txtBP;
	private TextView txtHR;
	private TextView txtRecentDate;
	private LinearLayout bpLL;
	private LinearLayout prLL;
	/**
	 * One row per record for the blood pressure chart, keyed "hbp", "lbp" and "time"; rebuilt on
	 * every successful load.
	 */
	private List<Map<String ,Object>> values;
	/**
	 * One row per record for the pulse chart, keyed "time" and "hr".
	 */
	private List<Map<String ,Object>> values2;
	/**
	 * Set once the measure button is tapped, so an empty history no longer opens the guide screen.
	 */
	private boolean isClickMearsure = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_measure_activity);
		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBackAndRightButton("自我监测", R.drawable.icon_health_08,new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		},new TitleView.OnRightClickListener() {
			
			@Override
			public void onRightClick(View v) {
				// The title's right button toggles the menu popup anchored under that button.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				else{
					popupWindow.showAsDropDown(v);
				}
				
			}
		});
		btnMeasure = (Button) findViewById(R.id.btnToMeasure);
		btnMeasure.setOnClickListener(this);
		ansView = (AnsView) findViewById(R.id.ansLayout);
		tpView = (TpView) findViewById(R.id.tpLayout);
		tpView.init(this);
		ansView.init(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		// The adapter shows the signed doctors; imgLeft and imgRight are page arrows whose
		// visibility pageChange and getMyDoctor manage.
		adapter = new MyDoctorViewPagerAdapter(this,viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new pageChange());
		findRecentView();
		findSeriseView();
		initPopupWindow();
		// Only one history load at a time; the field is cleared again in onPostExecute.
		if (getHealthMeasureDataTask==null) {
			getHealthMeasureDataTask = getHealthMeasureData();
		}
		if (getMyDoctorTask==null) {
			getMyDoctorTask = getMyDoctor();
		}
		
		
	}
	/**
	 * 寻找最近一次的view
	 */
	private void findRecentView() {
		// The same asset typeface is applied to the blood pressure and heart rate numbers only.
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
		txtBP = (TextView) findViewById(R.id.txtBP);
		txtHR = (TextView) findViewById(R.id.txtHR);
		txtRecentDate = (TextView) findViewById(R.id.txtRecentDate);
		txtBP.setTypeface(face);
		txtHR.setTypeface(face);
	}
	
	/**
	 * 寻找系列图
	 */
	private void findSeriseView() {
		layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
		layoutPR = (LinearLayout) findViewById(R.id.layoutPR);
		bpLL = (LinearLayout) findViewById(R.id.bpLL);
		prLL = (LinearLayout) findViewById(R.id.prLL);
		// Each chart draws into its container layout; the string array gives its series names.
		chartViewBP = new LineChartView2(HealthMeasureActivity.this, layoutBP, new String[]{"hdp","ldp"});
		chartViewPR = new LineChartView2(HealthMeasureActivity.this, layoutPR, new String[]{"pr"});
	}
	
	
	/**
	 * Shows only the cursor layout whose id matches and hides the other five; an id matching none
	 * of them hides all six.
	 */
	private void setYouBiaoVisible(int id) {
		int[] youBiao = new int[]{R.id.dyLL,R.id.zcLL,R.id.gzLL,R.id.gy1LL,R.id.gy2LL,R.id.gy3LL};
		for (int i = 0; i < youBiao.length; i++) {
			LinearLayout view = (LinearLayout) findViewById(youBiao[i]);
			if (id==youBiao[i]) {
				view.setVisibility(View.VISIBLE);
			}
			else{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 根据收缩压设置游标
	 * @param hbp
	 */
	private void setYouBiaoData(int hbp) {
		// Picks one band by systolic value: below 90, 90–119, 120–139, 140–159, 160–179, and 180
		// or more. For example, 135 selects gzLL. The ranges cover every int, so exactly one
		// cursor is shown.
		if (hbp<90) {
			setYouBiaoVisible(R.id.dyLL);
		}
		else if (hbp>=90&&hbp<120) {
			setYouBiaoVisible(R.id.zcLL);
		}
		else if (hbp >=120&&hbp<140) {
			setYouBiaoVisible(R.id.gzLL);
		}
		else if(hbp>=140&&hbp<160){
			setYouBiaoVisible(R.id.gy1LL);
		}
		else if (hbp>=160&&hbp<180) {
			setYouBiaoVisible(R.id.gy2LL);
		}
		else if(hbp>=180){
			setYouBiaoVisible(R.id.gy3LL);
		}
	}
	
	/**
	 * 设置最近一次测量数据
	 * @param list
	 */
	private void setRecentData(List<MeasureRecord> list) {
		// Takes element 0 as the reading to display, so the caller must pass a non-empty list.
		MeasureRecord measureRecord = list.get(0);
		txtBP.setText(measureRecord.getBpHigh()+"/"+measureRecord.getBpLow());
		txtHR.setText(measureRecord.getHr()+"");
		tpView.setTp(measureRecord.getTp());
		ansView.setAnsData(measureRecord.getAge(),measureRecord.getMeasureAge(),measureRecord.getAnsBal());
		txtRecentDate.setText("最近一次:"+measureRecord.getMeasureTime());
		setYouBiaoData(measureRecord.getBpHigh());
	}
	
	/**
	 * 设置没数据时的最近一次测量结果
	 */
	private void setRecentDataNoData() {
		// Placeholder values; passing 90 below selects the zcLL band, and both chart sections are
		// hidden.
		txtBP.setText("0/0");
		txtHR.setText("0");
		txtRecentDate.setText("你还没有进行测量");
		bpLL.setVisibility(View.GONE);
		prLL.setVisibility(View.GONE);
		setYouBiaoData(90);
	}
	
	private AsyncTask getMyDoctor(){
		AsyncTask<Void, Void, List<PrivateDoctorOrderAbstract>> task = new AsyncTask<Void, Void, List<PrivateDoctorOrderAbstract>>() {
			Exception e;
			@Override
			protected List<PrivateDoctorOrderAbstract> doInBackground(Void... params) {
				List<PrivateDoctorOrderAbstract> dataList = null;
				try {
					// A failure is stored in the field e and reported on the UI thread, where
					// result is then null.
					dataList = getAppClient().getPrivateDoctorOrderAbstract();
				} catch (Exception e) {
					this.e = e;
				}
				return dataList;
			};

			@Override
			protected void onPostExecute(List<PrivateDoctorOrderAbstract> result) {
				// Cleared first so that a later onResume may start a fresh load.
				getMyDoctorTask = null;
				if (e == null) {
					// The right arrow starts hidden and is shown only when more than one signed
					// doctor exists.
					imgRight.setVisibility(View.GONE);
					List<PrivateDoctorOrderAbstract> list = new ArrayList<PrivateDoctorOrderAbstract>();
					for (int i = 0; i < result.size(); i++) {
						// Keeps only entries whose sign status is 1; the adapter's old data is
						// then replaced, not appended to.
						if (result.get(i).getSignStatus()==1) {
							list.add(result.get(i));
						}
					}
					adapter.clearData();
					adapter.appendList(list);
					if (list.size()>1) {
						imgRight.setVisibility(View.VISIBLE);
					}
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		};
		task.execute();
		return task;
	}
	
	private AsyncTask getHealthMeasureData(){
		AsyncTask<Void, Void, List<MeasureRecord>> tasks = new AsyncTask<Void, Void, List<MeasureRecord>>(){
			Exception e;
			@Override
			protected List<MeasureRecord> doInBackground(Void... params) {
				List<MeasureRecord> list = null;
				try {
					list  = getAppClient().searchRecentMeasureRecord();
				} catch (Exception e) {
					this.e = e;
				}
				return list;
			}
			@Override
			protected void onPostExecute(List<MeasureRecord> list) {
				// Cleared so that a later RESULT_OK from the result screen can trigger a reload.
				getHealthMeasureDataTask = null;
				if (e==null) {
					// An empty history shows the placeholder and, unless the user has tapped
					// measure, opens the guide activity.
					if (list.size()==0) {
						setRecentDataNoData();
						if (!isClickMearsure) {
							startActivity(new Intent(HealthMeasureActivity.this,HealthGuideActivity.class));
						}
					}
					else{
						bpLL.setVisibility(View.VISIBLE);
						prLL.setVisibility(View.VISIBLE);
						// Fresh lists are built on every load; the charts either consume them in
						// init or receive them through setNewData.
						values = new ArrayList<Map<String,Object>>();
						values2 = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < list.size(); i++) {
							Map<String ,Object> map1 = new HashMap<String, Object>();
							Map<String ,Object> map2 = new HashMap<String, Object>();
							map1.put("hbp",list.get(i).getBpHigh());
							map1.put("lbp", list.get(i).getBpLow());
							map1.put("time", list.get(i).getMeasureTime());
							map2.put("time", list.get(i).getMeasureTime());
							map2.put("hr", list.get(i).getHr());
							values.add(map1);
							values2.add(map2);
						}
						setRecentData(list);
						 if (chartViewBP!=null) {
							 // The first load creates the chart view with a y range of 40–200 and
							 // a 1 dp line. Later loads only swap in data, so the pan listener is
							 // registered once.
							 if (chartViewBP.getmChartView()==null) {
								 chartViewBP.setYAxisValue(40, 200);
								 chartViewBP.setLineWidth(dp2px(HealthMeasureActivity.this, 1));
								 chartViewBP.init(values);
								 // 两个图表同步平移
								 chartViewBP.getmChartView().addPanListener(new PanListener() {
									
									@Override
									public void panApplied(float oldX, float oldY, float newX, float newY) {
										// Mirrors this chart's pan onto the pulse chart so both x
										// ranges stay aligned.
										chartViewPR.getmChartView().panOther(oldX, oldY, newX, newY);
									}
								});
							}
							else{
								chartViewBP.setNewData(values);
						    }
						}
						if (chartViewPR!=null) {
							if (chartViewPR.getmChartView()==null) {
								// The pulse chart uses a y range of 20–200 and mirrors its pans
								// back to the blood pressure chart.
								chartViewPR.setYAxisValue(20, 200);
								chartViewPR.setLineWidth(dp2px(HealthMeasureActivity.this, 1));
								chartViewPR.init(values2);
								chartViewPR.getmChartView().addPanListener(new PanListener() {
									
									@Override
									public void panApplied(float oldX, float oldY, float newX, float newY) {
										chartViewBP.getmChartView().panOther(oldX, oldY, newX, newY);
									}
								});
							}
							else{
								chartViewPR.setNewData(values2);
						    }
						}
					}
				}
				else{
					toastShortInfo(e.getMessage());
				}
			}
		};
		tasks.execute();
		return tasks;
	}
	
	private void initPopupWindow() {
		// The BitmapDrawable background together with outside-touchable lets a tap outside the
		// popup dismiss it; item taps go to this activity's onClick.
		View view = getLayoutInflater().inflate(R.layout.health_measure_pop, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		TextView item1 = (TextView) view.findViewById(R.id.item1);
		TextView item2 = (TextView) view.findViewById(R.id.item2);
		TextView item3 = (TextView) view.findViewById(R.id.item3);
		item1.setOnClickListener(HealthMeasureActivity.this);
		item2.setOnClickListener(HealthMeasureActivity.this);
		item3.setOnClickListener(HealthMeasureActivity.this);
		// Tapping the popup's root view, rather than an item, just closes it.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the doctor list each time the screen returns, unless a load is still running, as
		// it is right after onCreate.
		if (getMyDoctorTask==null) {
			getMyDoctorTask = getMyDoctor();
		}
	}
	@Override
	public void onClick(View v) {
		// Handles the measure button and the three popup items; each item opens its screen and
		// closes the popup.
		switch (v.getId()) {
		case R.id.btnToMeasure:
			isClickMearsure = true;
			startMeasure();
			break;
		case R.id.item1:
			startActivity(new Intent(HealthMeasureActivity.this,HealthHistoryDataActivity.class));
			popupWindow.dismiss();
			break;
		case R.id.item2:
			startActivity(new Intent(HealthMeasureActivity.this,FamilyNumManagerActivity.class));
			popupWindow.dismiss();
			break;
		case R.id.item3:
			startActivity(new Intent(HealthMeasureActivity.this,FriendsListActivity.class));
			popupWindow.dismiss();
			break;
		}
	}
	
	private void sendDataToWme() {
		// The timestamp uses the device's default time zone and is sent as the "time" extra.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date());
		// Without user info the method does nothing.
		UserInfo2 info = getLoginInfo().getUserInfo();
		if (info != null) {
			// The user's nickname, age, stature, weight, token, time and update URL travel as
			// extras. If no activity handles the action, a download dialog is offered instead.
			if (isInstalled(HealthMeasureActivity.this)) {
				Intent intent = new Intent("com.welvidex.gophar.wme.measure");
				intent.putExtra("resource", "com.welvidex.gophar");
				Bundle bundle = new Bundle();
				bundle.putString("nickname", info.getNickName());
				bundle.putInt("age", info.getAge());
				bundle.putInt("stature", info.getStature());
				bundle.putInt("weight", info.getWeight());
				bundle.putString("tokenid", getLoginInfo().getToken());
				bundle.putString("time", time);
				String updataUrl = getMyApplication().getAppClient().getRootiUpdateUrl();
				bundle.putString("updataUrl", updataUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(HealthMeasureActivity.this);
				builder.setTitle("下载提示");
				builder.setMessage("测量需要安装WME2应用，是否下载?");
				builder.setPositiveButton("下载Wme2", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the download URL with whatever app handles ACTION_VIEW, in a new
						// task.
						Uri uri = Uri.parse(getAppClient().getWme2Url());
						Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				// Back closes the dialog, but touching outside it does not.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	
	private void startMeasure() {
		// No user info means no action. An empty birthday prompts first, and choosing to set it
		// returns through CODE_MEASURE_TO_INFO to onActivityResult.
		if (getLoginInfo().getUserInfo()!=null) {
			if (TextUtils.isEmpty(getLoginInfo().getUserInfo().getBirthday())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HealthMeasureActivity.this);
				builder.setMessage("您还没有设置您的生日信息，为了测量数据的准确，建议设置您的生日");
				builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(HealthMeasureActivity.this,UserArchivesActivity.class), CODE_MEASURE_TO_INFO);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			else{
				sendDataToWme();
			}
		}
	}
	
	/**
	 * 工具类：根据生日判断年龄
	 * @param birth
	 * @return
	 */
	private int getAgeByBirth(String birth){
		// Expects "year-month-day" with numeric parts. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String beginYear = birth.split("-")[0];
		String beginMonth = birth.split("-")[1];
		String beginDay = birth.split("-")[2];
		// Starts from the year difference, then subtracts one if this year's birthday is still
		// ahead. For example, with birth month 8 and current month 3, 3 − 8 < 0, so one year is
		// removed.
		int age = Calendar.getInstance().get(Calendar.YEAR)-Integer.parseInt(beginYear);
		if (Calendar.getInstance().get(Calendar.MONTH)+1-Integer.parseInt(beginMonth)<0) {
			age--;
		}
		else if(Calendar.getInstance().get(Calendar.MONTH)+1-Integer.parseInt(beginMonth)==0){
			if (Calendar.getInstance().get(Calendar.DATE)-Integer.parseInt(beginDay)<0) {
				age--;
			}
		}
		// A birth date in the current or a future year, which gives zero or less, is clamped to 0.
		if (age<=0) {
			age = 0;
		}
		return age;
	}
	
	/**
	 * 判断WME测量应用是否安装
	 * @param context
	 * @return
	 */
	public static boolean isInstalled(Context context) {
		boolean ok = false;
		//通过包管理器检索能响应测量action的activity
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent("com.welvidex.gophar.wme.measure");
		// Counts activities matching the measure action under MATCH_DEFAULT_ONLY, the same intent
		// sendDataToWme starts.
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		ok = apps.size()>0;
		return ok;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each missing extra falls back to −1. The stored age comes from the login profile, not
		// from the intent.
		if (intent != null) {
			MeasureRecord2 measureResult = new MeasureRecord2();
			measureResult.setHr(intent.getIntExtra("hr", -1));
			measureResult.setMeasureAge(intent.getIntExtra("ansAge", -1));
			measureResult.setAge(getLoginInfo().getUserInfo().getAge());
			measureResult.setTime(intent.getStringExtra("time"));
			measureResult.setBdad(intent.getStringExtra("bdad"));
			// The float goes through its decimal string so the Double keeps the float's printed
			// digits.
			measureResult.setAnsBal(Double.valueOf(String.valueOf( intent.getFloatExtra("ansBalance", -1))));
			// Rounds to two decimals with Locale.US so the decimal point is '.', which
			// Double.valueOf parses; 0.456 becomes "0.46".
			measureResult.setVlf(Double.valueOf(String.format(Locale.US, "%.2f",intent.getFloatExtra("vlf", -1))));
			measureResult.setLf(Double.valueOf(String.format(Locale.US, "%.2f",intent.getFloatExtra("lf",-1))));
			measureResult.setHf(Double.valueOf(String.format(Locale.US, "%.2f",intent.getFloatExtra("hf",-1))));
			measureResult.setTp(Double.valueOf(String.format(Locale.US, "%.2f",intent.getFloatExtra("tp", -1))));
			// sdnn arrives as a float and is truncated to an int.
			measureResult.setSdnn((int)intent.getFloatExtra("sdnn", -1));
			// If any of sdnn, vlf, lf or tp is present, incoming pressures are halved by integer
			// division; for example, bpHigh 241 is stored as 120. In that case tps and tpd keep
			// bpLow and bpHigh unchanged.
			if (intent.hasExtra("sdnn")||intent.hasExtra("vlf")||intent.hasExtra("lf")||intent.hasExtra("tp")) {
				measureResult.setTps(intent.getIntExtra("bpLow", -1));
				measureResult.setTpd(intent.getIntExtra("bpHigh", -1));
				measureResult.setBpHigh(intent.getIntExtra("bpHigh", -1)/2);
				measureResult.setBpLow(intent.getIntExtra("bpLow", -1)/2);
			}
			else{
				// Without those extras the pressures are stored as received, and tps and tpd hold
				// twice bpLow and twice bpHigh.
				measureResult.setTps(intent.getIntExtra("bpLow", -1)*2);
				measureResult.setTpd(intent.getIntExtra("bpHigh", -1)*2);
				measureResult.setBpHigh(intent.getIntExtra("bpHigh", -1));
				measureResult.setBpLow(intent.getIntExtra("bpLow", -1));
			}
			String temp = intent.getStringExtra("rawData");
			measureResult.setRawData(temp);
			// Logs the raw intent values, with 0 as the default rather than −1.
			Log.e("measureResult", "bp:"+intent.getIntExtra("bpLow", 0)+"/"+intent.getIntExtra("bpHigh", 0)+",hr:"+intent.getIntExtra("hr", 0));
			Intent intent1 = new Intent(HealthMeasureActivity.this,MeasureResultActivity.class);
			intent1.putExtra("measureResult", measureResult);
			// CODE_HEALTH_MEASURE lets onActivityResult reload history once the result screen
			// returns RESULT_OK.
			startActivityForResult(intent1, CODE_HEALTH_MEASURE);
		}
		else{
			toastShortInfo("接收测量数据失败");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code for a measurement leaves the charts as they are.
		if (requestCode==CODE_HEALTH_MEASURE&&resultCode ==RESULT_OK) {
			if (getHealthMeasureDataTask==null) {
				getHealthMeasureDataTask = getHealthMeasureData();
			}
		}
		else if(requestCode==CODE_MEASURE_TO_INFO){
			// Back from the profile screen, the measurement continues only if a birthday has now
			// been set.
			if (!TextUtils.isEmpty(getLoginInfo().getUserInfo().getBirthday())) {
				sendDataToWme();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels with interruption and clears the fields, so the null guards stay consistent.
		if (getHealthMeasureDataTask != null) {
			getHealthMeasureDataTask.cancel(true);
			getHealthMeasureDataTask = null;
		}
		if (getMyDoctorTask!=null) {
			getMyDoctorTask.cancel(true);
			getMyDoctorTask = null;
		}
	}
	private ImageView imgLeft;
	private ImageView imgRight;
	private MyDoctorViewPagerAdapter adapter;
	private class pageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// With more than one page, the first page shows only the right arrow, the last only
			// the left arrow, and middle pages show both. With one page or none, both arrows are
			// hidden.
			if (adapter.getCount()>1) {
				if (arg0==0) {
					imgLeft.setVisibility(View.GONE);
					imgRight.setVisibility(View.VISIBLE);
				}
				else if(arg0==adapter.getCount()-1){
					imgLeft.setVisibility(View.VISIBLE);
					imgRight.setVisibility(View.GONE);
				}
				else{
					imgLeft.setVisibility(View.VISIBLE);
					imgRight.setVisibility(View.VISIBLE);
				}
			}
			else{
				imgLeft.setVisibility(View.GONE);
				imgRight.setVisibility(View.GONE);
			}
		}
		
	}
}
