/*
 * Shows a doctor's profile in a list header, with a paged list of patient comments below it,
 * loading both through getAppClient() in AsyncTasks. onCreate reads the intent extras and builds
 * the header, which starts the detail fetch and sets the bottom button by source, then starts the
 * first comment page. Scrolling to the footer requests the next page. Each task field is cleared
 * in its own onPostExecute, and callers only start a task while its field is null, so at most one
 * request of each kind runs at once. The loaded detail is kept in mDoctorDetail, which the follow,
 * sign and change actions read; follow toggles also update the shown counts and the activity
 * result.
 */
package com.welvidex.gophar.ui.consult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClientException;
import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.mycenter.LoginActivity;
import com.welvidex.gophar.ui.mydoctor.ChangeDoctorActivity;
import com.welvidex.gophar.ui.mydoctor.PrivateDoctorActivity;
import com.welvidex.gophar.ui.mydoctor.PrivateDoctorOrderActivity;
import com.welvidex.widget.CustomTextView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.LoadView.OnBtnClickListener;

import java.util.List;

public class DoctorDetailActivity2 extends BaseActivity implements OnClickListener {
	/**
	 * Fields without a suffix live in the list header; the "2" fields are looked up by the same
	 * ids in the activity layout's top bar, so setData and the follow handler write both copies to
	 * keep them in step.
	 */
	private TextView txtDepartmentType, txtTitle, txtCommentCount,txtCommentCount2, txtGrade,txtGrade2, txtDoctorName, txtServiceCount,txtServiceCount2;
	private TextView txtFocus,txtFocus2;
	private CustomTextView txtDoctorProfile;// 个人简介
	private CustomTextView txtDoctorSkill;// 擅长
	private TextView txtHospital;
	private TextView btnFocus; // 关注
	private CircleImageView imgPharmacist;
	private ListView detailList;
	private LoadView loadView;
	private LinearLayout optionLL, titleBar;
	private LinearLayout cardLL;// 医生卡片
	private LinearLayout backLL;
	private TextView txt_title;
	private Button button;

	private View headView, footView;
	/**
	 * Page size for every comment request; a page with fewer items than this marks the comments as
	 * fully loaded.
	 */
	private int PAGE_COUNT = 5;
	/**
	 * The footer is only attached on the first scroll-state change, not during setup.
	 */
	private boolean hasAddFoot = false;// 是否已添加底部视图
	private ProgressBar loadProgress;
	/**
	 * Set when a short page arrives and cleared by each successful page; while set, touch
	 * scrolling shows no hint and reaching the footer starts no request.
	 */
	private boolean loadfinish = false;
	/**
	 * List position of the last visible row, counting the header, written by onScroll and compared
	 * with the footer position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private TextView textView;

	private DoctorDetailCommentAdapter adapter;

	/**
	 * A non-null handle means a request of that kind is in flight; each task nulls its own field
	 * when it finishes, successful or not.
	 */
	private AsyncTask getDoctorDetailTask;
	private AsyncTask getDoctorCommentTask;
	private AsyncTask changeDoctorTask;
	private AsyncTask signFreeDoctorAsyncTask, focusDoctorTask;

	private String account;
	private long id;
	/**
	 * Origin type from the intent, passed as context to startConsult; gotoConsult declares a local
	 * with the same name, hence this.type there.
	 */
	private int type;// 咨询选项
	private ImageListener listener;
	private ImageLoader imageLoader;
	/**
	 * mType chooses whether the department label shows and which consult kind starts; sourse picks
	 * the bottom button's label and action.
	 */
	private int mType, sourse;
	private DoctorDetail mDoctorDetail;
	private Bundle bundle;
	private PrivateDoctorOrderDetail privateDoctorOrderDetail;
	private ProgressDialog progressDialog, progressDialog2;

	public static final String KEY_DOCTOR_ACCOUNT = "ACCOUNT";
	public static final String KEY_ROOTI_ID = "ROOTI_ID";
	public static final String KEY_IS_FREE_SIGN = "FREE";

	private boolean isFreeSign = false;
	private AlertDialog signFreeDoctorDailog;
	private long signId;
	private DisplayMetrics dm;
	private String rootiId;
	private AlertDialog alertDialog;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_activity2);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Missing extras fall back to defaults: origin_type and origin_id 0, type 1, detail_sourse
		// 0 (the consult button), free sign false.
		type = getIntent().getIntExtra("origin_type", 0);
		id = getIntent().getLongExtra("origin_id", 0);
		account = getIntent().getStringExtra("account");
		mType = getIntent().getIntExtra("type", 1);
		sourse = getIntent().getIntExtra("detail_sourse", 0);
		isFreeSign = getIntent().getBooleanExtra(KEY_IS_FREE_SIGN, false);
		rootiId = getIntent().getStringExtra(KEY_ROOTI_ID);
		signId = getIntent().getLongExtra("signId", 0);
		bundle = getIntent().getBundleExtra("bundle");
		privateDoctorOrderDetail = (PrivateDoctorOrderDetail) getIntent().getSerializableExtra("PRIVATE_DOCTOR_DETAIL");
		requestQueue = Volley.newRequestQueue(this);

		// The cache stores nothing and always misses, so each avatar request goes through the
		// Volley queue.
		imageLoader = new ImageLoader(requestQueue, new ImageCache() {
			@Override
			public void putBitmap(String arg0, Bitmap arg1) {
			}

			@Override
			public Bitmap getBitmap(String arg0) {
				return null;
			}
		});

		optionLL = (LinearLayout) findViewById(R.id.optionLL);
		titleBar = (LinearLayout) findViewById(R.id.titleBar);
		backLL = (LinearLayout) findViewById(R.id.backLL);
		loadView = (LoadView) findViewById(R.id.loadView);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txtGrade2 = (TextView) findViewById(R.id.txtGrade);
		txtFocus2 = (TextView) findViewById(R.id.txtFocus);
		txtCommentCount2 = (TextView) findViewById(R.id.txtCommentCount);
		txtServiceCount2 = (TextView) findViewById(R.id.txtServiceCount);
		// Hidden until getDoctorDetail's onPreExecute calls startLoad.
		loadView.setVisibility(View.GONE);
		button = (Button) findViewById(R.id.btnFastConsult);

		// The retry button restarts only the detail or comment request that is not already
		// running; the null checks stop duplicates.
		loadView.addOnBtnClickListener(new OnBtnClickListener() {
			@Override
			public void onBtnClick() {
				if (getDoctorDetailTask == null) {
					getDoctorDetailTask = getDoctorDetail(account);
				}
				if (getDoctorCommentTask == null) {
					getDoctorCommentTask = getDoctorComment(account, 0, PAGE_COUNT);
				}
			}
		});
		// The bar stays transparent while the header card is on screen; onScroll colours it once
		// the card scrolls away.
		titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		backLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The header is built after button is looked up because setBtnOption needs it, and the
		// footer before the first comment request because its onPreExecute writes textView and
		// loadProgress.
		getHeadViewData();
		getFootViewData();
		detailList = (ListView) findViewById(R.id.detailList);
		// Added before setAdapter, which older Android versions require for header views.
		detailList.addHeaderView(headView);
		adapter = new DoctorDetailCommentAdapter(this);
		detailList.setOnScrollListener(new commentListScrollListener());
		detailList.setAdapter(adapter);
		// An id of 0 asks for the first page, which also clears the adapter on success.
		if (getDoctorCommentTask == null) {
			getDoctorCommentTask = getDoctorComment(account, 0, PAGE_COUNT);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the Volley dispatchers so pending avatar responses are not delivered after the
		// activity is gone.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnFocus:
				// Without a login the user goes to LoginActivity with request code 1000, and
				// onActivityResult carries out the toggle. With a login, an already followed
				// doctor gets type 2 and any other gets type 1.
				if (!isUserLogin()) {
					startActivityForResult(new Intent(DoctorDetailActivity2.this, LoginActivity.class), 1000);
				} else if (mDoctorDetail == null) {
					toastShortInfo("获取医生信息失败");
				} else {
					if (mDoctorDetail.getIsFocus()) {
						if (focusDoctorTask == null) {
							focusDoctorTask = focusDoctor(2, mDoctorDetail.getAccount());
						}
					} else {
						if (focusDoctorTask == null) {
							focusDoctorTask = focusDoctor(1, mDoctorDetail.getAccount());
						}
					}
				}
				break;
		}
	}

	/**
	 * Estimates how far the list has scrolled. If row 0 starts 120px above the top, the result is
	 * 120. If row 2 is first, 200px tall and starts 30px above, the result is 30 + 400 + the list
	 * height. Adding the list height once past the first row makes the result clear the card
	 * height quickly.
	 */
	public int getScrollY() {
		int top = 0;
		View c = detailList.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = detailList.getFirstVisiblePosition();
			top = -c.getTop() + firstVisiblePosition * c.getHeight() + (firstVisiblePosition >= 1 ? detailList.getHeight() : 0);
		}
		return top;
	}

	/**
	 * Builds the list header: finds its views, shows the default avatar and the "not followed"
	 * state, hides the department when mType is not 1, then starts the detail fetch and sets up
	 * the bottom button.
	 */
	private void getHeadViewData() {

		headView = getLayoutInflater().inflate(R.layout.doctor_detail_item_head, null);

		cardLL = (LinearLayout) headView.findViewById(R.id.cardLL);
		txtDoctorName = (TextView) headView.findViewById(R.id.txtDoctorName);
		txtServiceCount = (TextView) headView.findViewById(R.id.txtServiceCount);
		txtDepartmentType = (TextView) headView.findViewById(R.id.txtDepartmentType);
		txtTitle = (TextView) headView.findViewById(R.id.txtTitle);
		txtCommentCount = (TextView) headView.findViewById(R.id.txtCommentCount);
		txtGrade = (TextView) headView.findViewById(R.id.txtGrade);
		btnFocus = (TextView) headView.findViewById(R.id.btnFocus);
		txtFocus = (TextView) headView.findViewById(R.id.txtFocus);
		txtDoctorProfile = (CustomTextView) headView.findViewById(R.id.txtDoctorProfile);
		txtDoctorSkill = (CustomTextView) headView.findViewById(R.id.txtDoctorSkill);
		txtHospital = (TextView) headView.findViewById(R.id.txtHospital);
		imgPharmacist = (CircleImageView) headView.findViewById(R.id.imgPharmacist);
		imgPharmacist.setBorderWidth(1);
		imgPharmacist.setBorderColor(getResources().getColor(R.color.gray_02));
		imgPharmacist.setImageDrawable(getResources().getDrawable(R.drawable.img_doctor_default));
		if (mType != 1) {
			txtDepartmentType.setVisibility(View.GONE);
		}
		btnFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_321), null, null, null);
		btnFocus.setText("关注我");
		btnFocus.setOnClickListener(this);

		// The detail request starts here, before the list and adapter exist, so the header fields
		// must already be found.
		if (getDoctorDetailTask == null) {
			getDoctorDetailTask = getDoctorDetail(account);
		}
		setBtnOption(sourse);

	}

	private void getFootViewData() {
		footView = getLayoutInflater().inflate(R.layout.doctor_detail_item_foot, null);
		textView = (TextView) footView.findViewById(R.id.txtLoad);
		loadProgress = (ProgressBar) footView.findViewById(R.id.loadProgress);
		loadProgress.setVisibility(View.GONE);
	}

	/**
	 * Fills the header and the top-bar copies from a loaded detail. An empty hospital name falls
	 * back to a fixed label. Grade uses one decimal in the default locale, so 4.56 shows as "
	 * 4.6". Skill and profile are indented with two full-width spaces. The avatar URL is made
	 * absolute, and the default drawable shows while loading and on error.
	 */
	private void setData(DoctorDetail arg) {
		txtDoctorName.setText(arg.getName());
		txtDepartmentType.setText(arg.getDpmt());
		txtCommentCount.setText(arg.getCommentTimes() + "");
		txtCommentCount2.setText(arg.getCommentTimes() + "");
		String hostital = "";
		if (TextUtils.isEmpty(arg.getHospName())) {
			hostital = "微问诊平台";
			txtHospital.setText(hostital);
		} else {
			hostital = arg.getHospName();
			txtHospital.setText(hostital);
		}
		txtGrade.setText(" " + String.format("%.1f", arg.getGrade()));
		txtGrade2.setText(" " + String.format("%.1f", arg.getGrade()));
		txtTitle.setText(arg.getJobTitle());
		txtDoctorSkill.setViewText("　　" + arg.getSkilled().trim());
		txtDoctorProfile.setViewText("　　" + arg.getUserprofile().trim());

		listener = ImageLoader.getImageListener(imgPharmacist, R.drawable.img_doctor_default, R.drawable.img_doctor_default);
		imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(arg.getAvatarUrl(), 0), listener);
		txtServiceCount.setText(arg.getServiceTimes() + "");
		txtServiceCount2.setText(arg.getServiceTimes() + "");
		if (arg.getIsFocus()) {
			btnFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_322), null, null, null);
			btnFocus.setText("已关注");
		} else {
			btnFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_321), null, null, null);
			btnFocus.setText("关注我");
		}
		txtFocus.setText(arg.getFocusNum() + "");
		txtFocus2.setText(arg.getFocusNum() + "");
	}

	/**
	 * The parameter shadows the field of the same name but carries the same value. Source 0 starts
	 * a consult. Source 1 either confirms a free signing or opens the order screen. Any other
	 * value opens the change-doctor screen with the order and the loaded detail.
	 */
	private void setBtnOption(final int sourse) {
		String txt = "";
		if (sourse == 0) {
			txt = "免费咨询";
		} else if (sourse == 1) {
			if (!isFreeSign) {
				txt = "签约医生";
			} else {
				txt = "免费签约";
			}
		} else {
			txt = "更换";
		}
		button.setText(txt);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sourse == 0) {

					// A static flag on ConsultService blocks a second consult while one is
					// running.
					if (ConsultService.isStart == false) {

						gotoConsult();
					} else {

						toastShortInfo("有一笔业务正在咨询中...");
					}

				} else if (sourse == 1) {
					if (isFreeSign) {
						showSignDoctorDialog();
					} else {
						startActivity(new Intent(DoctorDetailActivity2.this, PrivateDoctorOrderActivity.class).putExtra("account", account));
					}
				} else {
					Intent intent = new Intent(DoctorDetailActivity2.this, ChangeDoctorActivity.class);
					intent.putExtra("PRIVATE_DOCTOR_DETAIL", privateDoctorOrderDetail);
					intent.putExtra("DOCTOR_DETAIL", mDoctorDetail);
					startActivity(intent);
				}
			}
		});

	}

	private void gotoConsult() {
		// 网络状态，0 无网，2 gprs
		int type = 0;
		int status = 0;
		// Status 0 and 2 are refused with a toast. Any other status starts the consult, as type 2
		// when mType is 1 and type 1 otherwise.
		status = getNetStatus().getNetType();
		if (status == 0) {
			// 无网
			toastLongInfo("网络异常,无法启用咨询");
		} else if (status == 2) {
			// gprs
			toastLongInfo("当前使用gprs网络无法使用咨询");
		} else {
			if (mType == 1) {
				type = 2;
			} else {
				type = 1;
			}
			startConsult(type, account, false, this.type, id, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a login started for a consult retries the consult.
		if (requestCode == CODE_CONSULT_RESULT_USER_LOGIN && resultCode == RESULT_OK) {
			gotoConsult();
		}
		// After a successful login, once the doctor detail has loaded, the follow toggle the user
		// tapped before login is carried out.
		if (requestCode == 1000 && resultCode == RESULT_OK && mDoctorDetail != null) {
			if (mDoctorDetail.getIsFocus()) {
				if (focusDoctorTask == null) {
					focusDoctorTask = focusDoctor(2, mDoctorDetail.getAccount());
				}
			} else {
				if (focusDoctorTask == null) {
					focusDoctorTask = focusDoctor(1, mDoctorDetail.getAccount());
				}
			}
		}
	}

	/**
	 * Drives comment paging and switches the top bar between the transparent and coloured states
	 * as the header card scrolls out of view.
	 */
	private class commentListScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!hasAddFoot) {
				// Once added, rows are: header at 0, comments at 1..n, footer at n+1.
				detailList.addFooterView(footView);
				hasAddFoot = true;
			}

			if (adapter.getCount() > 0) {
				// With 5 comments: itemsLastIndex is 4, the last comment sits at list position 5
				// after the header, and the footer is at 6. The next page starts only when
				// scrolling stops with the footer as the last visible row. The position-5 value
				// goes to getMoreDataId, and its result becomes the next request's id.
				int itemsLastIndex = adapter.getCount() - 1;
				int itemHeadLastIndex = itemsLastIndex + 1;
				// 最后一项位置
				int lastIndex = itemsLastIndex + 2;

				// The pull-up hint appears only while more pages may remain.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (!loadfinish) {
						textView.setVisibility(View.VISIBLE);
						textView.setText("上拉加载更多");
					}
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loadfinish) {
					// 如果评论没加载完毕，继续加载
					if (getDoctorCommentTask == null) {
						getDoctorCommentTask = getDoctorComment(account, adapter.getMoreDataId(itemHeadLastIndex), PAGE_COUNT);
					}

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, first visible 3 with 4 visible rows gives 6.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			// Past the card height the option bar and coloured title with the doctor's name
			// appear; below it they are undone. The visibility checks make each switch run once
			// per crossing, not on every scroll event.
			if (getScrollY() >= cardLL.getHeight()) {
				if (optionLL.getVisibility() == View.GONE) {
					optionLL.setVisibility(View.VISIBLE);
					titleBar.setBackgroundColor(getResources().getColor(R.color.blue_07));
					if (mDoctorDetail != null) {
						txt_title.setText(mDoctorDetail.getName());
					}
					backLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
			if (getScrollY() < cardLL.getHeight()) {
				if (optionLL.getVisibility() == View.VISIBLE) {
					optionLL.setVisibility(View.GONE);
					titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
					txt_title.setText("");
					backLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
		}
	}

	// 签约免费医生
	private void signFreeDoctor() {
		// Ignores repeat confirmations while a signing request is still running.
		if (signFreeDoctorAsyncTask == null) {
			signFreeDoctorAsyncTask = addPrivateDoctorFreeOrderAsyncTask();
		}
	}


	// 显示签约确认框
	private void showSignDoctorDialog() {
		// Needs the loaded detail for the message; the positive button starts the signing, and the
		// negative button dismisses through the stored dialog field.
		if (mDoctorDetail == null) {
			toastShortInfo("获取医生信息失败");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("签约确认");
			builder.setMessage("您选择了私人医生?\n" + mDoctorDetail.getName() + "(" + mDoctorDetail.getDpmt() + "," + mDoctorDetail.getJobTitle() + ")");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					signFreeDoctorDailog.dismiss();
				}
			});

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					signFreeDoctor();
				}
			});
			signFreeDoctorDailog = builder.create();
			signFreeDoctorDailog.show();
		}

	}

	/**
	 * Non-cancelable by outside touch. Cancelling it with back finishes the whole activity. The
	 * custom layout is set on the window after show().
	 */
	private void showLoadDialog() {

		View loadView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
		TextView message = (TextView) loadView.findViewById(R.id.message);
		message.setText("处理中,请稍后");
		progressDialog2 = new ProgressDialog(DoctorDetailActivity2.this);
		progressDialog2.setCanceledOnTouchOutside(false);
		progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		progressDialog2.show();
		progressDialog2.getWindow().setContentView(loadView);

	}

	// 关注或取消关注医生
	private AsyncTask focusDoctor(final int type, final String account) {
		return new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					getAppClient().focusDoctor(type, account);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Cleared before checking the error so the user can retry after a failure.
				focusDoctorTask =null;
				if (e == null) {
					if (type == 1) {
						// 主界面
						btnFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_322), null, null, null);
						btnFocus.setText("已关注");
						// 医生实体
						mDoctorDetail.setIsFocus(1);
						// 关注数加一
						mDoctorDetail.setFocusNum(mDoctorDetail.getFocusNum() + 1);
						setResult(RESULT_OK, new Intent().putExtra("isFocus", 1));
					} else {
						// 主界面
						btnFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_321), null, null, null);
						btnFocus.setText("关注我");
						// 医生实体
						mDoctorDetail.setIsFocus(2);
						// 关注数减一
						mDoctorDetail.setFocusNum(mDoctorDetail.getFocusNum() - 1);
						setResult(RESULT_OK, new Intent().putExtra("isFocus", 0));
					}
					txtFocus.setText(mDoctorDetail.getFocusNum() + "");
					txtFocus2.setText(mDoctorDetail.getFocusNum() + "");
				} else {
					// Failures are reported as a toast with the exception message; the shown state
					// and counts stay as they were.
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	// 签约医生
	private AsyncTask addPrivateDoctorFreeOrderAsyncTask() {
		return new AsyncTask<Void, Void, Void>() {
			private Exception e;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().addPrivateDoctorFreeOrder(account, rootiId);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				signFreeDoctorAsyncTask = null;
				// Dismissed before any branch so the dialog never outlives the request.
				progressDialog2.dismiss();
				if (e == null) {
					// 用户签约成功
					if (isFreeSign) {
						setResult(RESULT_OK);
						finish();
					} else {
						startActivity(new Intent(DoctorDetailActivity2.this, PrivateDoctorActivity.class));
					}
					toastShortInfo("签约成功!");
				} else {
					if (e instanceof GopharClientException) {
						GopharClientException e1 = (GopharClientException) e;
						// This error code shows the explanatory dialog instead of a toast.
						if (e1.getError() == -31) {

							showConfirmDialog();

						} else {
							toastShortInfo(e.getMessage());
						}
					} else {
						toastShortInfo(e.getMessage());
					}

				}
			}
		}.execute();
	}


	/**
	 * Information-only dialog whose single button dismisses it through the alertDialog field.
	 */
	private void showConfirmDialog() {
		String content = "1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。";
		AlertDialog.Builder builder = new AlertDialog.Builder(DoctorDetailActivity2.this);
		builder.setTitle("无法重复签约私人医生");
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shows loadView progress while the detail loads. On success it completes the load and fills
	 * the views before storing mDoctorDetail; on failure the message goes to loadView, whose retry
	 * button calls this again.
	 */
	private AsyncTask getDoctorDetail(final String account) {
		return new AsyncTask<Void, Void, DoctorDetail>() {
			Exception e;

			@Override
			protected void onPreExecute() {
				loadView.startLoad();
			}

			@Override
			protected DoctorDetail doInBackground(Void... voids) {
				DoctorDetail result = null;
				try {
					result = getAppClient().getDoctorDetail(account);
				} catch (Exception e) {
					this.e = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(DoctorDetail arg) {
				getDoctorDetailTask = null;
				if (e == null) {
					loadView.completeLoad();
					// 设置页面初始信息
					setData(arg);
					mDoctorDetail = arg;
				} else {
					loadView.setError(e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * id 0 requests the first page and count the page size. The footer shows a loading text and
	 * spinner until the request ends.
	 */
	private AsyncTask getDoctorComment(final String account, final long id, final int count) {
		return new AsyncTask<Void, Void, List<DoctorComment>>() {
			Exception e;

			@Override
			protected List<DoctorComment> doInBackground(Void... voids) {
				List<DoctorComment> result = null;
				try {
					result = getAppClient().searchDoctorComment(account, id, count);
				} catch (Exception e) {
					this.e = e;
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				textView.setVisibility(View.VISIBLE);
				textView.setText("评论加载中...");
				loadProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(List<DoctorComment> result) {
				getDoctorCommentTask = null;
				loadProgress.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				if (e == null) {
					// A first-page load replaces the list, so a retry does not duplicate comments.
					if (id == 0) {
						adapter.clearData();
					}
					loadfinish = false;
					// With a page size of 5, a page of 3 marks the end. A last page of exactly 5
					// needs one more request returning fewer items before the end is marked.
					if (result.size() < PAGE_COUNT) {
						loadfinish = true;
						textView.setVisibility(View.VISIBLE);
						textView.setText("评论加载完了");
					}
					adapter.spendList(result);
				} else {
					textView.setText(e.getMessage());
				}
			}
		}.execute();
	}

}
