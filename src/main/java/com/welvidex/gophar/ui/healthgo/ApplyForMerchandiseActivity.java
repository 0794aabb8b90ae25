/*
 * Builds a return-goods or refund request screen from a JSON "params" intent extra, which gives
 * the order id, the request type and the items shown in a non-scrolling list. The type picks the
 * title, the spinner's reason array and whether the photo section is visible. Picked photos come
 * back through onActivityResult into imagePaths, a list that the grid adapter reads directly.
 * Submitting starts a SubmitReturnTask held in submitTask, so that dialog cancel, reset and
 * destroy can cancel it. onResult closes the dialog and finishes the screen only when the reported
 * code equals the index.
 */
package com.welvidex.gophar.ui.healthgo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvidex.data.listener.UploadListener;
import com.welvidex.data.model.ReturnOrderItem;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.textchat.UploadHelper;
import com.welvidex.gophar.util.PriceFormatter;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForMerchandiseActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemSelectedListener, UploadListener, UploadHelper.OnResetListener {

	private ScrollView scrollView;
	private Button submitButton;

	private DisplayMetrics displayMetrics;
	private float density;

	private NoScrollListView merchandiseList;
	private MerchandiseAdapter merchandiseAdapter;

	private TextView titleView;
	private TextView reasonTitle;

	private ImageView spinnerArrow;
	private ImageView backButton;

	private Spinner reasonSpinner;
	private String[] reasons;

	private NoScrollGridView goodsGrid;
	private ImageGridAdapter imageAdapter;
	private LinearLayout uploadLayout;
	/**
	 * The same list instance is handed to ImageGridAdapter, so appending here and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	List<String> imagePaths = new ArrayList<String>();
	UploadHelper uploadHelper;

	private EditText remarkInput;
	TextView inputCount;

	long orderId;

	/**
	 * String forms of each parsed item's order item id, refilled on every initData call.
	 */
	List<String> orderItemIds = new ArrayList<String>();
	/**
	 * 1 shows the return-goods layout with photo upload and 0 the refund layout; initData
	 * overwrites this default from the JSON.
	 */
	private int returnType = 1;

	String selectedReason;
	String remark;

	/**
	 * Checked before a submit starts and set back to false on each cancel path.
	 */
	boolean submitting = false;
	MyProgress progressDialog;

	private int screenWidth;

	AsyncTask submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_for_return_merchandise_activity);
		// initViews must run first, because initData fills views and the image adapter that it
		// creates, and bindListeners then attaches to the spinner once its adapter is set.
		initViews();
		initData();
		bindListeners();
		DismissHelper.bind(this, new DismissHelper.OnDismissListener() {

			@Override
			public void onDismiss() {
				ApplyForMerchandiseActivity.this.finish();
			}
		});
	}

	private void initViews() {
		displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;

		merchandiseList = (NoScrollListView) findViewById(R.id.merchandise_list);
		backButton = (ImageView) findViewById(R.id.im_back_comment);
		titleView = (TextView) findViewById(R.id.return_order_title);
		submitButton = (Button) findViewById(R.id.btn_submit_return);
		reasonTitle = (TextView) findViewById(R.id.reason_title);

		remarkInput = (EditText) findViewById(R.id.et_info);
		inputCount = (TextView) findViewById(R.id.txt_inputnum);

		reasonSpinner = (Spinner) findViewById(R.id.reason_spinner);
		goodsGrid = (NoScrollGridView) findViewById(R.id.goods_return_gridView);
		spinnerArrow = (ImageView) findViewById(R.id.spinner_arrow);

		uploadLayout = (LinearLayout) findViewById(R.id.upload_img_LL);

		// Built before initData so that goodsGrid can receive it there.
		imageAdapter = new ImageGridAdapter(this, imagePaths, goodsGrid, this, 5, 0,
				screenWidth);
		uploadHelper = new UploadHelper(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	private void initData() {
		Intent intent = getIntent();
		orderItemIds.clear();
		String params = intent.getStringExtra("params");
		List<ReturnOrderItem> items = new ArrayList<ReturnOrderItem>();
		// If the top-level JSON fails to parse, the catch leaves items empty or partial and the
		// screen is still built from whatever was collected.
		try {
			JSONObject jo = new JSONObject(params);
			orderId = jo.optLong("orderId");
			// optInt returns 0 when "type" is absent, so a missing type gives the refund layout,
			// not the field's default of 1.
			returnType = jo.optInt("type");
			JSONArray jsonArray = jo.optJSONArray("orderList");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ReturnOrderItem merchandise = new ReturnOrderItem();
					// A bad entry is caught per item, so a partly parsed ReturnOrderItem is still
					// listed and its id still recorded.
					try {
						merchandise.parse(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					orderItemIds.add(merchandise.getOrderItemId() + "");
					items.add(merchandise);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		merchandiseAdapter = new MerchandiseAdapter(items);
		merchandiseList.setAdapter(merchandiseAdapter);
		// Only types 1 and 0 set a title, a reason array and the photo-section visibility.
		if (returnType == 1) {
			titleView.setText("申请退货");
			reasonTitle.setText("退货原因");
			reasons = getResources().getStringArray(R.array.reasons_return_goods);
			uploadLayout.setVisibility(View.VISIBLE);
		} else if (returnType == 0) {
			titleView.setText("申请退款");
			reasonTitle.setText("退款原因");
			reasons = getResources().getStringArray(R.array.reasons_return_money);
			uploadLayout.setVisibility(View.GONE);
		}

		goodsGrid.setAdapter(imageAdapter);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_txt_layout, reasons);
		adapter.setDropDownViewResource(R.layout.spinner_item_layout);
		reasonSpinner.setAdapter(adapter);
	}

	private void bindListeners() {
		reasonSpinner.setOnItemSelectedListener(this);
		remarkInput.addTextChangedListener(this);
		submitButton.setOnClickListener(this);
		uploadHelper.setOnResetListener(this);
		spinnerArrow.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 11111 marks the photo-picker result; the chosen paths arrive as the
		// string-array extra "data" and are appended after the photos already present.
		if (requestCode == 11111) {
			if (resultCode == RESULT_OK) {
				imagePaths.addAll(Arrays.asList(data.getStringArrayExtra("data")));
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		// Shows the untrimmed length, e.g. "ab " displays 3.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (s != null) {
					inputCount.setText(s.length() + "");
				}

			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The limit check uses the trimmed text, so trailing spaces do not count toward 100, while
		// the counter above does count them.
		if (s.toString().trim().length() >= 100) {
			toastShortInfo("字数超过限制");
		} else if (s.length() == 0) {
			inputCount.setText("0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back_comment:
			finish();
			break;
		case R.id.btn_submit_return:
			// Clicks on the spinner arrow also reach this switch but match no case.
			if (!submitting) {
				// The remark is trimmed here, so a remark made only of spaces reaches submit as an
				// empty string.
				remark = remarkInput.getText().toString().trim();
				submit(remark);
			}
			break;
		}
	}

	@Override
	public void onReset() {
		// Cancels only a task that was started, then clears both the reference and the submitting
		// guard.
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
			submitting = false;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same array given to the spinner's adapter, so the stored reason is
		// the displayed text.
		selectedReason = reasons[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void submit(String remark) {
		// The "other" reason is accepted only with a non-empty remark; every other reason submits
		// at once.
		if (selectedReason.equals("其它：请在备注处注明原因")) {
			if (TextUtils.isEmpty(remark)) {
				toastShortInfo("请输入备注信息");
			} else {
				submitTask = startSubmitTask();
			}
		} else {
			submitTask = startSubmitTask();
		}

	}

	private AsyncTask startSubmitTask() {
		// Each submission runs on a fresh cached thread pool rather than AsyncTask's shared serial
		// executor.
		return new SubmitReturnTask(this).executeOnExecutor(Executors.newCachedThreadPool());

	}

	final void showProgress() {
		// Cancelling the dialog stops a running submit and allows a new one.
		progressDialog = new MyProgress(this, new MyProgress.MyDialogListner() {
			@Override
			public void OnCancel() {
				if (submitTask != null) {
					submitTask.cancel(true);
					submitTask = null;
					submitting = false;
				}
			}
		});
		progressDialog.showDialog("请稍后");
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled before super.onDestroy so that it is stopped while the activity is
		// going away.
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
			submitting = false;
		}
		super.onDestroy();
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onResult(final int index, final int type, final int code, final String info) {
		// Posted to the main thread because it touches the dialog and shows toasts, whatever
		// thread delivers the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Equal code and index mean success; otherwise the message in info is shown and
				// the screen stays open for another try.
				if (code == index) {
					toastShortInfo("申请成功");
					finish();
				} else {
					toastShortInfo(info);
				}
			}
		});
	}

	/**
	 * Has the public (View) signature that android:onClick layout attributes require.
	 */
	public void onBackClick(View v) {
		this.finish();
	}

	private class MerchandiseAdapter extends BaseAdapter {

		private List<ReturnOrderItem> items = new ArrayList<ReturnOrderItem>();

		public MerchandiseAdapter(List<ReturnOrderItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list so that an empty adapter can be shown.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and their holder attached only when no recycled row is supplied;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(ApplyForMerchandiseActivity.this, R.layout.apply_for_return_order_item, null);
				MerchandiseViewHolder holder = new MerchandiseViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img_merchandise);
				holder.name = (TextView) convertView.findViewById(R.id.merchandise_name);
				holder.price = (TextView) convertView.findViewById(R.id.merchandise_price);
				holder.count = (TextView) convertView.findViewById(R.id.merchandise_num);
				convertView.setTag(holder);
			}

			MerchandiseViewHolder holder = (MerchandiseViewHolder) convertView.getTag();
			// An empty URL skips Picasso and shows the default icon, which also serves as its
			// placeholder and error image.
			if (TextUtils.isEmpty(items.get(position).getImageUrl())) {
				holder.image.setImageResource(R.drawable.icon_default_blue);
			} else {
				Picasso.with(ApplyForMerchandiseActivity.this).load(items.get(position).getImageUrl())
						.placeholder(R.drawable.icon_default_blue).error(R.drawable.icon_default_blue).into(holder.image);
			}

			holder.name.setText(items.get(position).getName());
			holder.price.setText(PriceFormatter.format(items.get(position).getPrice()));
			// A count of 3 displays as "×3".
			holder.count.setText("×" + items.get(position).getCount());

			return convertView;
		}

		private class MerchandiseViewHolder {
			ImageView image;
			TextView name;
			TextView price;
			TextView count;
		}

	}

}
