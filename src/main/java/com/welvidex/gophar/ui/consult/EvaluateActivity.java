/*
 * Lets a user rate and comment on a finished consultation with the pharmacist card passed in the
 * intent, then share the result. onCreate binds the views, shows the card and service time, and
 * reads delivery coordinates from the shared AddOrderData. The submit button runs
 * dlgUpdateComment, which checks the input and starts businessEvaluate in the background. On
 * success the form locks and a share button appears. Sharing builds an image from the card and
 * comment, falling back to the launcher logo, and opens ShareActivity; its outcome comes back
 * through the share broadcast as a toast.
 */
package com.welvidex.gophar.ui.consult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.ShareCanvasUtil;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.order.AddOrderData;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

/**
 * 评价页面
 */
public class EvaluateActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String KEY_PHARMACISTCARD = "PharmacistCard";

	public static final String KEY_TIMELONG = "timeLong";

	private boolean isShow = false;

	private static final String TAG = "EvaluateActivity";

	private TextView txtPharmName;
	private TextView txtDpmt;
	private TextView txtCount;
	private TextView txtOperateHint;
	private TextView txtJobTitle;
	private TextView txtTimeLong;
	private RatingBar ratingBarForCons;
	private Button btnUpdateComment;
	private EditText editComment;

	private TitleView titleView;

	private CircleImageView imgPharmPortraitMark;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;

	/**
	 * Holds the running submission; it is non-null from the start of businessEvaluate until its
	 * result is handled or the progress dialog is cancelled, and dlgUpdateComment uses it to block
	 * a second submission.
	 */
	private AsyncTask updateCommentTask;
	private DoctorDetail doctorCard;
	private DeliveryInfo deliveryInfo;

	private ImageLoader imageLoader;

	private RequestQueue requestQueue;

	/**
	 * Character budget shown by the counter under the comment box.
	 */
	private final static int ADVICE_MAX = 256;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only shows share results while
	 * this screen exists.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.welvidex.gophar.SHARE_ACTION")) {
				// The status code falls back to 0 when absent, which getStatusStr reports as an
				// other error.
				int status = intent.getIntExtra(
						"key_status",
						0);
				intent.getIntExtra(
						"key_type",
						0);
				Toast.makeText(EvaluateActivity.this,
						getStatusStr(status), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is set, so onDestroy can unregister it unconditionally.
		registerBoradcastReceiver();
		setContentView(R.layout.evaluate_activity);
		txtPharmName = (TextView) findViewById(R.id.txtPharmName);
		txtDpmt = (TextView) findViewById(R.id.txtDpmt);
		txtJobTitle = (TextView) findViewById(R.id.txtJobTitle);
		txtTimeLong = (TextView) findViewById(R.id.txtTimeLong);
		txtCount = (TextView) findViewById(R.id.txtCount);
		txtOperateHint = (TextView) findViewById(R.id.txtOperateHint);
		ratingBarForCons = (RatingBar) findViewById(R.id.ratingBarForCons);
		btnUpdateComment = (Button) findViewById(R.id.btnUpdateComment);
		imgPharmPortraitMark = (CircleImageView) findViewById(R.id.imgPharmPortraitMark);
		editComment = (EditText) findViewById(R.id.editComment);

		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack("评价", new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		editComment.addTextChangedListener(createAdviceTextWatcher());

		imgPharmPortraitMark.setBorderColor(getResources().getColor(
				R.color.gray_02));
		imgPharmPortraitMark.setBorderWidth(1);

		requestQueue = Volley
				.newRequestQueue(this);
		// The cache stores nothing and returns null for every URL, so each avatar request goes
		// through the Volley queue.
		imageLoader = new ImageLoader(requestQueue,
				new ImageLoader.ImageCache() {

					@Override
					public void putBitmap(String url, Bitmap bitmap) {

					}

					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}

				});
		// 一进页面就能提交
		btnUpdateComment.setVisibility(View.VISIBLE);
		btnUpdateComment.setOnClickListener(this);
		ratingBarForCons
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Keeps the rating at one star or more; a drag to half a star (0.5) snaps
						// back to 1.
						if (rating < 1) {
							ratingBarForCons.setRating(1f);

						}
					}
				});
		// The card may be absent; then the pharmacist fields keep their layout defaults. Sharing
		// reads this card, so it is only offered after a submission with a card present.
		doctorCard = (DoctorDetail) getIntent()
				.getSerializableExtra(KEY_PHARMACISTCARD);
		if (doctorCard != null) {
			showPharmacist(doctorCard);
		}
		long timeLong = getIntent().getLongExtra(KEY_TIMELONG, 0);

		// The extra is divided by 1000 to get whole seconds and then split into minutes and
		// seconds, e.g. 125000 gives 125 s, shown as "02分05秒"; a missing extra shows "00分00秒".
		timeLong = timeLong / 1000;
		long min = timeLong / 60;
		long ss = timeLong % 60;
		txtTimeLong
				.setText(String.format("服务时长：%02d分%02d秒", min, ss));
		// The consult coordinates sent with the comment come from this shared order data.
		deliveryInfo = AddOrderData.getInstance()
				.getDeliveryInfo();
	}

	private TextWatcher createAdviceTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(
					CharSequence charSequence, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence,
					int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(
					Editable editable) {
				// Remaining count is the budget minus the current length, clamped at zero, e.g.
				// 250 characters gives 6 and 300 gives 0.
				int count = ADVICE_MAX - editable.length();
				if (count < 0) {
					count = 0;
				}
				txtCount.setText("还能输入" + count + "字");
			}
		};
	}

	/**
	 * 商业评论
	 */
	public AsyncTask businessEvaluate(final int grade) {
		// The comment is sent off the UI thread; the server's reply is a relative share URL that
		// the share button uses later.
		return new AsyncTask<Void, Void, String>() {
			Exception e;

			@Override
			protected String doInBackground(Void... params) {
				String shareurl = null;
				try {
					shareurl = getAppClient()
							.updataComment(
									AddOrderData
											.getInstance()
											.getConsId(),
									grade,
									editComment.getText()
											.toString()
											.trim(),
									deliveryInfo
											.getCounsultLongitude(),
									deliveryInfo
											.getCounsultLatitude());
				} catch (Exception exception) {
					// The failure is kept in a field so onPostExecute, on the UI thread, can
					// choose between the success and error paths.
					e = exception;
				}
				return shareurl;
			}

			@Override
			protected void onPostExecute(
					final String shareurl) {
				// Clearing the task re-enables dlgUpdateComment, e.g. for a retry after a failure.
				updateCommentTask = null;
				progressDialog.dismiss();
				// 修改评论成功
				if (e == null) {
					// After success the form is frozen to show the submitted grade and text, and
					// the title bar gains a share button bound to the returned URL.
					btnUpdateComment
							.setVisibility(View.GONE); // 隐藏提交按钮
					ratingBarForCons.setRating(grade); // 显示星级
					ratingBarForCons.setIsIndicator(true); // 不可点击
					editComment.setEnabled(false); // 不可编辑
					editComment.setFocusable(false); // 不会获取焦点
					txtCount.setVisibility(View.GONE); // 隐藏字数
					toastLongInfo("评价提交成功");
					titleView
							.setTitleWithBackAndRightButton(
									"评价",
									R.drawable.share1,
									new TitleView.OnLeftClickListener() {
										@Override
										public void onClick() {
											finish();
										}
									},
									new TitleView.OnRightClickListener() {
										@Override
										public void onRightClick(
												View view) {
											showShare(shareurl);
										}
									});
				} else { // 提交评论失败
					toastLongInfo("提交评价失败,"
							+ e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * 获取Logo的缓存文件，如果不存在则创建
	 * 
	 * @return 返回Logo的文件路径
	 */
	private String getLogo() {
		// Tries external cache first, then internal cache; returns null if neither exists or the
		// temp file cannot be created.
		String result = null;
		File directory = getExternalCacheDir();
		if (directory == null)
			directory = getCacheDir();
		if (directory == null)
			Log.e(TAG, "获取临时目录失败");
		else {
			File screenFile = null;
			try {
				screenFile = File.createTempFile("screen",
						".png", directory);
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			if (screenFile == null)
				Log.e(TAG, "创建截屏文件失败");
			else {
				// Writes the launcher icon into the new temp PNG so the share screen has an image
				// when composing one fails.
				BitmapUtil.setLogoBitmap(this,
						R.drawable.ic_launcher,
						screenFile.getAbsolutePath());
				result = screenFile.getAbsolutePath();
			}
		}
		return result;
	}

	private static View getRootView(Activity context) {
		// The first child of the content frame is the root of the layout set by setContentView.
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// Stops the image queue so pending avatar requests do not deliver into a destroyed
		// activity.
		requestQueue.stop();
		super.onDestroy();
	}

	private void showShare(final String shareurl) {
		// A null path from the composed image falls back to the logo file; both can be null.
		String bitmapPath = getShareBitmapUrl();
		if (bitmapPath == null)
			bitmapPath = getLogo();
		ShareConfig shareConfig = new ShareConfig();
		shareConfig.setContent(getString(R.string.share_content));
		shareConfig.setSummary(getString(R.string.share_summary));
		// Turns the relative share URL from the server into the absolute link the share opens.
		shareConfig.setTargetUrl(getAppClient()
				.getContextAbsoluteUrl(shareurl)); // 设置分享内容跳转 URL
		shareConfig.setTitle(getString(R.string.app_name));
		shareConfig.setImgShare(1);
		shareConfig.setImgUrl(bitmapPath);
		shareConfig.setWbDefaultText(getString(R.string.share_wbDefaultText));
		shareConfig.setAppName(getString(R.string.app_name));
		shareConfig.setLogo(R.drawable.ic_launcher);
		Intent intent = new Intent(EvaluateActivity.this,
				ShareActivity.class);
		intent.putExtra("shareConfig", shareConfig);
		startActivity(intent);
	}

	/**
	 * 展示药剂师信息
	 * 
	 * @param doctorCard
	 */
	public void showPharmacist(DoctorDetail doctorCard) {
		ImageLoader.ImageListener listener = ImageLoader
				.getImageListener(imgPharmPortraitMark,
						R.drawable.img_doctor_default,
						R.drawable.img_doctor_default);
		imageLoader.get(getAppClient()
				.getImageHttpAbsoluteUrl(
						doctorCard.getAvatarUrl(), 0),
				listener);

		txtPharmName.setText(doctorCard.getName());
		txtJobTitle.setText(doctorCard.getJobTitle());

		// The department line is hidden when empty, otherwise shown with its text.
		if (doctorCard.getDpmt().equals("")
				|| doctorCard.getDpmt().length() == 0) {

			txtDpmt.setVisibility(View.GONE);
		} else {
			txtDpmt.setVisibility(View.VISIBLE);
			txtDpmt.setText(doctorCard.getDpmt());
		}
	}

	private String getShareBitmapUrl() {
		ShareCanvasUtil shareCanvasUtil = new ShareCanvasUtil(
				this, R.drawable.bg_share_consult);
		// 绘头像
		Bitmap bitmap = ((BitmapDrawable) imgPharmPortraitMark
				.getDrawable()).getBitmap();
		shareCanvasUtil.drawCircleBitmap(bitmap, 23, 125);
		// 绘名字
		shareCanvasUtil.drawText(doctorCard.getName(),
				16, Color.BLACK, 100, 124);
		// 绘科室和职位
		shareCanvasUtil.drawText(doctorCard.getDpmt() + "  "
				+ doctorCard.getJobTitle(), 12,
				Color.GRAY, 100, 143);
		// 绘单位
		String hospName = doctorCard.getHospName();
		// A missing hospital name is replaced by the platform name.
		if (TextUtils.isEmpty(hospName))
			hospName = "微问诊平台";
		shareCanvasUtil.drawText(hospName, 11,
				Color.parseColor("#2eaedf"), 100, 160);
		// 绘评分
		shareCanvasUtil.drawTextWithAlign(
				"" + doctorCard.getGrade(), 13,
				Color.parseColor("#2eaedf"), 22, 199, 100,
				214, Paint.Align.CENTER);
		// 绘评论数
		String comment = "" + doctorCard.getCommentTimes();
		// The card's count predates this submission, so a non-empty comment adds one, e.g. 4 on
		// the card becomes 5; a rating-only submission keeps 4.
		if (editComment.getText().toString().trim()
				.length() > 0)
			comment = "" + (doctorCard.getCommentTimes() + 1);
		shareCanvasUtil.drawTextWithAlign(comment, 13,
				Color.parseColor("#2eaedf"), 101, 199, 180,
				214, Paint.Align.CENTER);
		// 绘服务次数
		shareCanvasUtil.drawTextWithAlign(
				""
						+ (doctorCard.getServiceTimes() + 1),
				13, Color.parseColor("#2eaedf"), 181, 198,
				260, 214, Paint.Align.CENTER);
		// 绘关注数
		shareCanvasUtil.drawTextWithAlign(
				"" + doctorCard.getFocusNum(), 13,
				Color.parseColor("#2eaedf"), 261, 198,
				340, 214, Paint.Align.CENTER);
		// 绘标题
		shareCanvasUtil.drawText("我咨询了这位医生", 16,
				Color.WHITE, 23, 246);
		// 绘评价内容
		shareCanvasUtil.drawLongText(getCommentStr(),
				14, Color.GRAY, 36, 285, 300);
		// Returns the path of the saved image; showShare treats null as failure.
		return shareCanvasUtil.addGraphToGallery();
	}

	private String getCommentStr() {
		// When no comment was typed, a sentence is built from the rating: above 3 stars, e.g. 4,
		// adds praise for the doctor, while 1 to 3 only states the score.
		String comment = editComment.getText().toString()
				.trim();
		if (TextUtils.isEmpty(comment)) {
			int grade = (int) ratingBarForCons.getRating();
			// The rating bar listener already keeps the rating at 1 or above; this repeats the
			// floor.
			if (grade < 1)
				grade = 1;
			if (grade > 3) {
				comment = "这位医生讲解很专业，我给了Ta "
						+ grade + " 分的评价！";
			} else
				comment = "我给了Ta " + grade
						+ " 分的评价！";
		}
		return comment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnUpdateComment:
			dlgUpdateComment();
			break;
		}
	}

	/**
	 * 提交评论按钮
	 */
	public void dlgUpdateComment() {
		// Ignores taps while a submission is already running.
		if (updateCommentTask == null) {
			View progress = getLayoutInflater()
					.inflate(
							R.layout.common_custom_progress_dialog,
							null);
			TextView txtMsg = (TextView) progress
					.findViewById(R.id.message);
			txtMsg.setText("正在提交评论,请稍后");
			// Cancelling the dialog also cancels the submission and clears both references, so the
			// next tap starts fresh.
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(
								DialogInterface dialogInterface) {
							if (updateCommentTask != null) {
								updateCommentTask
										.cancel(true);
								updateCommentTask = null;
							}
							progressDialog = null;
						}
					});
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// The custom layout is set after show so it replaces the window content of the shown
			// dialog.
			progressDialog.getWindow().setContentView(
					progress);
			// The float rating is truncated, so 3.5 stars are sent as 3, with a floor of 1.
			int grade = (int) ratingBarForCons.getRating();
			if (grade < 1)
				grade = 1; // 小于1星，按1星处理
			// 非空评论至少2个字
			if ((editComment.getText().toString().trim()
					.length() > 0)
					&& (editComment.getText().toString()
							.trim().length() < 2)) {
				toastShortInfo("评论不能少于2个字");
				progressDialog.dismiss();
			} else
				updateCommentTask = businessEvaluate(grade);

		}
	}

	/**
	 * 注册用于分享的广播接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Must match the action checked in the receiver's onReceive.
		myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private String getStatusStr(int status) {
		String str = "";
		// Maps share result codes to messages; 1000 is success, 999 failure, 1001 cancel, 998 a
		// missing or unofficial client, and any other code falls to the generic error.
		switch (status) {
		case 1000:
			str = "分享成功";
			break;
		case 999:
			str = "分享失败";
			break;
		case 1001:
			str = "取消分享";
			break;
		case 998:
			str = "未安装该客户端应用或该客户端是非官方版本。";
			break;
		default:
			str = "其他错误";
			break;
		}
		return str;
	}
}
