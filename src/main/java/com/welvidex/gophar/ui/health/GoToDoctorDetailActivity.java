/*
 * Shows one medical-visit case, whose id comes from the case_id extra, and reloads it from the
 * server on every onResume and after any edit screen returns RESULT_OK. initView reveals up to
 * five sections (visit info, self-description, diagnosis, images, doctor advice); the first four
 * appear when they have content or when the show_all extra is true, and the advice section appears
 * only when its text is non-empty. The four edit buttons open editors with the current caseDetail
 * under request code 1, and a successful edit both reloads and sets RESULT_OK on this activity.
 * The image grid's adapter reads straight from the caseDetail field, and it owns a Volley request
 * queue that onDestroy stops.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.CaseDetail;
import com.welvidex.datainterface.gophar.CaseImage;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.LoadPictureActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;

import java.lang.reflect.Field;

/**
 * 我的方健中的就医篇详情
 * 
 */
public class GoToDoctorDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleView titleView;
	private boolean dataChange = false;// 数据是否被修改
	private long caseId;// 就医id
	private boolean isShowAllView = false;// 是否全部显示在看过详情页面的部分
	private NoScrollGridView gridView;
	private GridAdapter adapter;
	/**
	 * Cell side length in pixels, computed lazily in GridAdapter.getView; 0 means not yet known.
	 */
	private int squareWidth = 0;
	private View loadView, dataView;
	public static final String KEY_IS_SHOW_ALL = "show_all";
	public static final String KEY_ID = "case_id";
	private AsyncTask getInfoAsyncTask;
	private CaseDetail caseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_go_to_doctor_activity);
		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack("就医详情", new TitleView.OnLeftClickListener() {

					@Override
					public void onClick() {
						finish();
					}
				});
		setOnclick(R.id.img1);
		setOnclick(R.id.img2);
		setOnclick(R.id.img3);
		setOnclick(R.id.img4);
		setOnclick(R.id.btn_consult);
		// A missing extra leaves caseId at 0, which is still sent to getCaseDetail.
		caseId = getIntent().getLongExtra(KEY_ID, 0);
		// Defaults to true, so every section is shown with placeholders unless the caller passes
		// false.
		isShowAllView = getIntent().getBooleanExtra(KEY_IS_SHOW_ALL, true);
		dataView = findViewById(R.id.dataView);
		loadView = findViewById(R.id.loadView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an edit, onActivityResult runs before onResume and starts the load, so this call
		// finds getInfoAsyncTask non-null and skips a second fetch.
		getInfo(caseId);
	}

	private void setOnclick(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		CaseImage image = (CaseImage) parent.getAdapter().getItem(position);
		String url = image.getUrl();
		// The full picture is requested with size argument 0, while grid thumbnails use 1.
		startActivityForResult(
				new Intent(GoToDoctorDetailActivity.this,
						LoadPictureActivity.class).putExtra("PicUrl", getAppClient().getImageHttpAbsoluteUrl(url, 0)), 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
			// Each editor gets the current caseDetail and request code 1, so a RESULT_OK triggers
			// a reload.
			startActivityForResult(new Intent(GoToDoctorDetailActivity.this,
					AddHealthDocActivity.class).putExtra(
					"caseDetail", caseDetail), 1);
			break;
		case R.id.img2:
			startActivityForResult(new Intent(GoToDoctorDetailActivity.this,
					DiseaseDescribActivity.class).putExtra(
					"detail", caseDetail), 1);
			break;
		case R.id.btn_consult:
			// The consult screen receives the origin type and this case id, and it is started
			// without a result, so returning from it does not reload.
			Intent intent = new Intent(this, ConsultDoctorActivity.class);
			intent.putExtra(
					"origin_type",
					4);
			intent.putExtra("origin_id",
					caseId);
			startActivity(intent);
			break;
		case R.id.img3:
			startActivityForResult(new Intent(GoToDoctorDetailActivity.this,
					DiagnosisEditActivity.class).putExtra(
					"case_detail", caseDetail), 1);
			break;
		case R.id.img4:
			startActivityForResult(new Intent(GoToDoctorDetailActivity.this,
					PicEditActivity.class).putExtra("case_detail",
					caseDetail), 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getInfo(caseId);
			// Passes the change on to whoever opened this screen.
			setResult(RESULT_OK);
		}
	}

	/**
	 * 根据数据信息, 设置界面刷新状态.
	 * 
	 * @param navItem
	 *            - 就医详情数据, 为null时不刷新.
	 */
	private void initView(CaseDetail navItem) {

		if (navItem != null) {
			// 初始化就诊信息
			if (!TextUtils.isEmpty(navItem.getDoctorDeparment())
					|| isShowAllView) {
				showView(R.id.guahao_layout);
				// Only the text before the first space of the time is shown; "A B" becomes "A".
				setText(R.id.txt_time, "就医时间: " + navItem.getTime().split(" ")[0]);
				setText(R.id.txt_hospital, "医        院: " + navItem.getHospital());
				setText(R.id.txt_departments,
						"科        室: " + navItem.getDoctorDeparment());
				setText(R.id.txt_doctor_name,
						"医生姓名: " + navItem.getDoctorName());
			}
			// 初始化病情自述
			if (!TextUtils.isEmpty(navItem.getCaseDescribe()) || isShowAllView) {
				showView(R.id.prosecution_layout);
				String textDescribe = navItem.getCaseDescribe();
				TextView txtProsecution = (TextView) findViewById(R.id.txt_prosecution);
				// The red placeholder can only appear when isShowAllView forced an empty section
				// open.
				if (textDescribe == null || textDescribe.equals("")) {
					txtProsecution.setText("请完善病情自述");
					txtProsecution.setTextColor(getResources().getColor(
							R.color.red_06));
				} else {
					txtProsecution.setTextColor(getResources().getColor(
							R.color.gray_24));
					setText(R.id.txt_prosecution, textDescribe);
				}
			}
			// 初始化诊断信息
			if (!TextUtils.isEmpty(navItem.getDiagnose()) || isShowAllView) {
				showView(R.id.diagnose_layout);
				String diagnose = navItem.getDiagnose();
				TextView txtDiagnose = (TextView) findViewById(R.id.txt_disease);
				if (diagnose == null || diagnose.equals("")) {
					txtDiagnose.setText("请完善诊断信息");
					txtDiagnose.setTextColor(getResources().getColor(
							R.color.red_06));
				} else {
					txtDiagnose.setTextColor(getResources().getColor(
							R.color.green_09));
					setText(R.id.txt_disease, diagnose);
				}
			}
			// 初始化图片信息
			if ((navItem.getImages() != null && navItem.getImages().size() > 0) || isShowAllView) {
				showView(R.id.pic_layout);
				gridView = (NoScrollGridView) findViewById(R.id.gridView);
				gridView.setOnItemClickListener(this);
				// The adapter is created once; later loads only notify it, because getCount and
				// getView read from the caseDetail field that onPostExecute replaced.
				if (adapter == null) {
					adapter = new GridAdapter();
					gridView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}
			// 初始化科之友医生建议
			if (!navItem.getFtDoctorAdvice().equals("")) {
				showView(R.id.wwz_advice_layout);
				setText(R.id.txt_name, navItem.getFtDoctorName());
				setText(R.id.txt_type,
						navItem.getFtDpmt() + " " + navItem.getFtJobTitle());
				setText(R.id.txt_wwz_advice, navItem.getFtDoctorAdvice());
				setText(R.id.txt_reply_time, navItem.getReplyTime());
			}

		}
	}

	private void getInfo(long id) {
		if (getInfoAsyncTask == null) {
			// While fetching, the data view is hidden behind the loading view; a running fetch
			// blocks new ones.
			loadView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
			getInfoAsyncTask = getInfoAsyncTask(id);
		}
	}

	private AsyncTask getInfoAsyncTask(final long id) {
		return new AsyncTask<Void, Void, CaseDetail>() {
			private Exception e;

			@Override
			protected CaseDetail doInBackground(Void... voids) {
				CaseDetail caseDetail = null;
				try {
					caseDetail = getAppClient().getCaseDetail(id);
				} catch (Exception e) {
					this.e = e;
				}
				return caseDetail;
			}

			@Override
			protected void onPostExecute(CaseDetail caseDetail) {
				super.onPostExecute(caseDetail);
				// The loading view is hidden on both outcomes, but on error dataView stays hidden
				// and only a toast appears.
				loadView.setVisibility(View.GONE);
				getInfoAsyncTask = null;
				if (e == null) {
					// Assigned before initView because the grid adapter and the edit buttons read
					// this field.
					GoToDoctorDetailActivity.this.caseDetail = caseDetail;
					initView(caseDetail);
					dataView.setVisibility(View.VISIBLE);
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	private void showView(int id) {
		View view = findViewById(id);
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	private void setText(int id, String text) {
		View view = findViewById(id);
		// The instanceof test also skips ids not found, for which findViewById returns null.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getInfoAsyncTask != null) {
			getInfoAsyncTask.cancel(true);
			getInfoAsyncTask = null;
		}
		if (adapter != null) {
			// The adapter, and so its queue, exists only if the images section was ever shown.
			adapter.requestQueue.stop();
		}
	}

	private class GridAdapter extends BaseAdapter {
		private ImageLoader imageLoader;
		private RequestQueue requestQueue;

		public GridAdapter() {
			requestQueue = Volley
					.newRequestQueue(GoToDoctorDetailActivity.this);
			imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
		}

		@Override
		public int getCount() {
			return caseDetail.getImages().size();
		}

		@Override
		public Object getItem(int position) {
			return caseDetail.getImages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The spacing is read from GridView's private mHorizontalSpacing field by reflection,
			// and falls back to 0. With width 300, 3 columns and spacing 15, each cell is (300 −
			// 2·15)/3 = 90. If the grid has no width yet the result is 0, and the <= 0 test makes
			// the next call try again.
			if (squareWidth <= 0) {
				int horizontalSpacing = 0;
				int columnNum = gridView.getNumColumns();
				try {
					Field horizontalSpacingField = GridView.class
							.getDeclaredField("mHorizontalSpacing");
					horizontalSpacingField.setAccessible(true);
					horizontalSpacing = horizontalSpacingField
							.getInt(gridView);
				} catch (Exception e) {
					horizontalSpacing = 0;
				}
				squareWidth = (gridView.getWidth() - (columnNum - 1)
						* horizontalSpacing)
						/ columnNum;
			}
			View imageItem = LayoutInflater.from(
					GoToDoctorDetailActivity.this).inflate(
					R.layout.health_go_to_doctor_grid_item, null);
			imageItem.setLayoutParams(new AbsListView.LayoutParams(squareWidth,
					squareWidth));
			NetworkImageView imageView = (NetworkImageView) imageItem
					.findViewById(R.id.imageView);
			// The same picture is used while loading and on failure.
			imageView.setDefaultImageResId(R.drawable.default_pic);
			imageView.setErrorImageResId(R.drawable.default_pic);
			imageView.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(
					((CaseImage) caseDetail.getImages().get(position)).getUrl(), 1),
					imageLoader);
			return imageItem;
		}
	}

}
