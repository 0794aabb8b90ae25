/*
 * Shows the details of one drug recommendation from a consultation record. onCreate reads the
 * record id from the launching intent, wires the views and starts a background fetch through the
 * app client. The fetch result fills the header texts, picks which action buttons appear from the
 * recommendation's type, and hands the drugs to RecommendDetailAdapter. The getRecommendDetailTask
 * field is non-null only while a fetch runs, so the first load and the LoadView retry button can
 * never start two fetches at once. Button and row clicks open other screens keyed by the loaded
 * recommendation id or the drug id.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.RecommendDetail2;
import com.welvidex.datainterface.gophar.RecommendDrug;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.medicine.MedicineDetailActivity;
import com.welvidex.gophar.ui.order.DrugToBuyActivity;
import com.welvidex.widget.LoadView;

/**
 * 用于显示咨询记录里面推荐药品的详细信息
 */
public class RecommendDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String KEY_RECOMMENDID = "recommendId";
	public static final String KEY_STOREID = "storeId";

	private static final String TAG = "RecommendDetailActivity";
	private TitleView titleView;

	/**
	 * Guard shared by both load triggers and onDestroy; null means no fetch is in flight.
	 */
	private AsyncTask getRecommendDetailTask;

	private ScrollView scrollView;
	private LinearLayout linearLayout;

	private LinearLayout optionLL;
	private Button btnConsRecord;
	private Button btnToOrder;
	private NoScrollListView listView;

	private RecommendDetailAdapter adapter;

	/**
	 * Record id read from the "consultRecordId" extra, 0 when the extra is absent; it is the only
	 * input to the fetch.
	 */
	private long busiId;
	/**
	 * Set only when a fetch succeeds; the buttons that send it stay hidden until then.
	 */
	private long consId;
	private LoadView loadView;//载入动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class is not initialized, nothing is inflated and no fetch starts.
		if (!isInitialized()) {
			return;
		}

		setContentView(R.layout.mycenter_recommend_detail_activity);

		titleView = (TitleView) findViewById(R.id.title_bar);
		//带返回键的标题
		titleView.setTitleWithBack("推荐详情", new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				RecommendDetailActivity.this.finish();
			}
		});
		//实现对推荐记录编号Id的传递
		busiId = getIntent().getLongExtra("consultRecordId", 0);
		listView = (NoScrollListView) findViewById(R.id.listView);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		linearLayout = (LinearLayout) findViewById(R.id.ad_layout);
		optionLL = (LinearLayout) findViewById(R.id.optionLL);
		btnConsRecord = (Button) findViewById(R.id.btnConsRecord);
		btnToOrder = (Button) findViewById(R.id.btnToOrder);
		//加载动画loadView
		loadView = (LoadView) findViewById(R.id.loadView);
		
		// Everything stays hidden until a fetch succeeds; onPostExecute reveals optionLL and
		// chooses the buttons.
		loadView.setVisibility(View.GONE);
		optionLL.setVisibility(View.GONE);
		btnConsRecord.setVisibility(View.GONE);
		btnToOrder.setVisibility(View.GONE);

		btnConsRecord.setOnClickListener(this);
		btnToOrder.setOnClickListener(this);
		// 让ScrollView聚焦到顶部布局
		scrollView.requestChildFocus(linearLayout, linearLayout);

		adapter = new RecommendDetailAdapter(this, getAppClient());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Retry starts a new fetch only if none is running, using the same id as the first load.
		loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
			@Override
			public void onBtnClick() {
				if (getRecommendDetailTask == null) {
					getRecommendDetailTask = getRecommendDetailAsyncTask(busiId);
				}
			}
		});

			if (getRecommendDetailTask == null) {
				getRecommendDetailTask = getRecommendDetailAsyncTask(busiId);
			}

	}

	private void setButtonAction(int buttonId) {
		Button button = (Button) findViewById(buttonId);
		button.setOnClickListener(this);
	}

	/**
	 * Looks the view up on every call, so the id must name a TextView in the inflated layout.
	 */
	private void setTextViewString(int id, String str) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(str);
	}

	/**
	 * Runs the fetch off the UI thread and returns the task already started; a failure is kept in
	 * e and reported on the UI thread.
	 */
	private AsyncTask getRecommendDetailAsyncTask(final long busiId) {
		AsyncTask<Void, Void, RecommendDetail2> task = new AsyncTask<Void, Void, RecommendDetail2>() {
			// Written in doInBackground and read in onPostExecute; null means the call succeeded.
			Exception e;

			@Override
			protected void onPreExecute() {
				loadView.startLoad();
			}

			@Override
			protected RecommendDetail2 doInBackground(Void... params) {
				RecommendDetail2 recommendDetail = null;
				try {
					recommendDetail = getAppClient().getRecommendDetail2(busiId);
				} catch (Exception e1) {
					e = e1;
				}
				return recommendDetail;
			}

			@Override
			protected void onPostExecute(RecommendDetail2 recommendDetail) {
				// Cleared before branching so that after either success or error a retry can start
				// again.
				getRecommendDetailTask = null;
				if (e == null) {
					loadView.completeLoad();
					optionLL.setVisibility(View.VISIBLE);
					// id 类型
					consId = recommendDetail.getId();
					// Types 0 and 2 show only the consult record button, type 1 shows both, and
					// any other type leaves both hidden under a visible option bar.
					if (recommendDetail.getType() == 0
							|| recommendDetail.getType() == 2) {
						btnConsRecord.setVisibility(View.VISIBLE);
						btnToOrder.setVisibility(View.GONE);
					} else if (recommendDetail.getType() == 1) {
						btnToOrder.setVisibility(View.VISIBLE);
						btnConsRecord.setVisibility(View.VISIBLE);
					}
					// An empty getDmpt labels the name as a pharmacist, any other value as a
					// doctor.
					if (recommendDetail.getDmpt().equals("") || recommendDetail.getDmpt().length() == 0) {
						setTextViewString(R.id.txtPharName, "推荐药师：" + recommendDetail.getPharmacistName());
					} else {
						setTextViewString(R.id.txtPharName, "推荐医生：" + recommendDetail.getPharmacistName());
					}
					setTextViewString(R.id.txtJobTitle, recommendDetail.getJobTitle());
					setTextViewString(R.id.txtCurrentAddress, "咨询定位：" + showConsultAddress(recommendDetail));
					setTextViewString(R.id.txtDrugStoreName, "配送药店：" + recommendDetail.getDrugStoreName());
					setTextViewString(R.id.txtConsultTime, "推荐时间：" + recommendDetail.getDate());
					// Appends rather than replaces, so each successful fetch adds its drugs after
					// any rows already shown.
					adapter.appendList(recommendDetail.getDrugs());

				} else {
					// LoadView shows the exception message, and its button lets the user retry.
					loadView.setError(e.getMessage());
				}

			}
		};

		return task.execute();
	}

	/**
	 * Returns the placeholder text when the address is null or empty, else the address itself.
	 */
	private String showConsultAddress(RecommendDetail2 recommendDetail) {
		String address = "暂无定位地址";
		if (recommendDetail.getConsultAddress() != null && !recommendDetail.getConsultAddress().equals("")) {
			address = recommendDetail.getConsultAddress();
		}
		return address;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home action closes the screen like the title back button; other items go to the base
		// class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancelling means onPostExecute will not run, so views are not filled after the activity
		// is destroyed.
		if (getRecommendDetailTask != null) {
			getRecommendDetailTask.cancel(true);
			getRecommendDetailTask = null;
		}
		if (loadView != null) {
			loadView.completeLoad();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Both checks run, but a view id matches at most one; the consult screen gets consId under
		// the same key this screen reads its id from.
		if (view.getId() ==R.id.btnConsRecord) {
			Intent intent = new Intent(this,ConsultDetailActivity.class);
			intent.putExtra("consultRecordId", consId);
			startActivity(intent);
		}
		if(view.getId() ==R.id.btnToOrder){
			Intent intent= new Intent(this , DrugToBuyActivity.class);
			// The order screen receives the fixed type value 2 together with the recommendation
			// id.
			intent.putExtra("type", 2);
			intent.putExtra("consId", consId);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// getItem returns the RecommendDrug at that index, and its id is sent to the medicine
		// screen under "id".
		RecommendDrug recommendDrug = (RecommendDrug) adapterView.getAdapter().getItem(position);
		long medicineID = recommendDrug.getId();
		Intent intent = new Intent();
		intent.setClass(RecommendDetailActivity.this, MedicineDetailActivity.class);
		intent.putExtra("id", medicineID);
		startActivity(intent);
	}
}
