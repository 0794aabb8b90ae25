/*
 * Collects a rating, a text comment and photos for each item of an order, uploads the photos and
 * then submits the comments. Items come from a JSON "params" extra; each row of CommentAdapter
 * writes its text into contents and its rating into ratings, keyed by row position, and shows the
 * photos in imageLists.get(position) through a cached ImageGridAdapter. On submit, once every row
 * has text, all photos are flattened into pendingImages and UploadImageTask starts on the one at
 * uploadIndex, or SubmitCommentTask starts at once when there are none. groupImages splits
 * remainingImages back into per-row lists in row order before the submit, and buildComments turns
 * the maps into ProductComment objects.
 */
package com.welvidex.gophar.ui.healthgo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvidex.data.listener.UploadListener;
import com.welvidex.data.model.CommentOrderItem;
import com.welvidex.data.model.ProductComment;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCommentActivity extends BaseActivity implements View.OnClickListener, UploadListener {

	private NoScrollListView commentList;
	private ImageView backButton;
	private Button submitButton;
	private CommentAdapter commentAdapter;
	UploadHelper replyHelper;
	/**
	 * Order item ids in row order; buildComments reads them by row index.
	 */
	private List<Long> itemIds = new ArrayList<Long>();
	/*设置的评论*/
	List<ProductComment> comments = new ArrayList<ProductComment>();
	/*用于存放每个条目的评论图片集合*/
	private List<List<String>> imageLists = new ArrayList<List<String>>();
	/*用于保存图片集合，给界面用*/
	private Map<Integer, ImageGridAdapter> imageAdapters = new LinkedHashMap<Integer, ImageGridAdapter>();
	/*用于存放所有待上传的图片*/
	List<String> pendingImages = new ArrayList<String>();
	/**
	 * Consumed by groupImages, which needs its entries in the same order as pendingImages: row by
	 * row, and within each row as shown.
	 */
	List<String> remainingImages = new ArrayList<String>();
	/*用于存放每个条目图片*/
	private List<List<String>> groupedImages = new ArrayList<List<String>>();


	Long orderId;
	/**
	 * Keyed by row position because rows are rebuilt on every getView and the views keep no state
	 * between calls.
	 */
	Map<Integer,Float> ratings = new HashMap<Integer,Float>();
	Map<Integer,String> contents = new HashMap<Integer,String>();
	/**
	 * Holds only the last per-row list created by loadOrderItems.
	 */
	private List<String> currentTexts;
	/*商品条目数*/
	private int itemCount;
	private WindowManager windowManager;
	private int screenWidth;

	MyProgress progressDialog;
	private Map<Integer,ImageView> imageViews = new HashMap<Integer,ImageView>();
	Boolean submitting = false;


	AsyncTask submitTask;
	AsyncTask uploadTask;
	/**
	 * Index into pendingImages of the image that startUpload sends.
	 */
	int uploadIndex = 0;
	int uploadType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_go_product_comment_layout);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// Measured before the rows are built, because each row's image adapter is given the screen
		// width.
		screenWidth = outMetrics.widthPixels;
		initViews();
		loadOrderItems();
		bindListeners();
		DismissHelper.bind(this, new DismissHelper.OnDismissListener() {

			@Override
			public void onDismiss() {
				ProductsCommentActivity.this.finish();
			}
		});
	}


	private void initViews() {
		submitButton = (Button) findViewById(R.id.btn_submit_comment);
		commentList = (NoScrollListView) findViewById(R.id.comment_list);
		backButton = (ImageView) findViewById(R.id.im_back_comment);
	}

	private void loadOrderItems() {
		List<CommentOrderItem> items = new ArrayList<CommentOrderItem>();
		String params = getIntent().getStringExtra("params");
		// A missing extra leaves the item list empty, so the adapter shows no rows.
		if(params!=null){
			try {
				JSONObject jo = new JSONObject(params);
				orderId = jo.optLong("orderId");
				JSONArray jsonArray = jo.optJSONArray("orderList");
				if (jsonArray != null) {
					itemCount = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						CommentOrderItem merchandise = new CommentOrderItem();
						// A parse failure here exits the whole loop through the outer catch; e.g.
						// with 3 entries and a bad second one, only the first row is shown while
						// imageLists still gets 3 lists.
						merchandise.parse(jsonArray.getJSONObject(i));
						/*将orderItemID保存起来*/
						itemIds.add(merchandise.getOrderItemId());
						items.add(merchandise);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		commentAdapter = new CommentAdapter(items);
		commentList.setAdapter(commentAdapter);
		commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// One photo list per declared item; the row adapters and onActivityResult index into these
		// by position.
		for(int i = 0; i < itemCount;i++){
			currentTexts = new ArrayList<String>();
			imageLists.add(currentTexts);
		}

	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		replyHelper = new UploadHelper(this);
		replyHelper.setOnResetListener(new ResetListener());
		backButton.setOnClickListener(this);
	}

	private class ResetListener implements UploadHelper.OnResetListener{
		@Override
		public void onReset() {
			// Stops the running upload and rewinds uploadIndex and pendingImages, so the next
			// submit starts again from the first image.
			uploadTask.cancel(true);
			uploadTask = null;
			submitting = false;
			pendingImages.clear();
			uploadIndex = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_back_comment:
				this.finish();
				break;

			case R.id.btn_submit_comment:
				if(!submitting){
					// collectImages must run before startUpload, which reads pendingImages;
					// setting submitting first makes repeat taps do nothing while the upload runs.
					if(allCommentsFilled()){
						collectImages();
						submitting = true;
						startUpload();
					}else{
						toastShortInfo("请填写所有商品评价内容");
					}
				}
				break;
			default:
				break;

		}
	}

	class CommentAdapter extends BaseAdapter {
		private List<CommentOrderItem> orderItems = new ArrayList<CommentOrderItem>();
		/*聚焦的哪个条目，评论时获得焦点的只能是一个*/
		int selectedPosition = -1;
		public CommentAdapter(List<CommentOrderItem> items) {
			this.orderItems = items;
		}

		@Override
		public int getCount() {
			return orderItems.size();
		}

		@Override
		public Object getItem(int position) {
			return orderItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored, so all values are
			// restored from the activity's maps below.
			convertView = LayoutInflater.from(ProductsCommentActivity.this).inflate(R.layout.health_go_product_comment_item, null);

			final TextView name = (TextView) convertView.findViewById(R.id.merchandise_name);
			final TextView price = (TextView) convertView.findViewById(R.id.merchandise_price);
			final TextView count = (TextView) convertView.findViewById(R.id.merchandise_num);
			final EditText insert = (EditText) convertView.findViewById(R.id.et_comment);
			final TextView wordsCount = (TextView) convertView.findViewById(R.id.words_count);
			final RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			final ImageView merchandiseImg = (ImageView) convertView.findViewById(R.id.merchandise_img);
			final NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.merchandise_comment_gridView);
			// Keeps the photo grid from taking focus away from the comment field.
			gridView.setFocusable(false);

			// 监听输入的字数
			insert.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (s != null) {
								wordsCount.setText(s.length() + "");
							}
						}
					});
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit, including clearing the field, stores the text, so
					// allCommentsFilled sees the row's latest text.
					contents.put(position, s.toString());
					// The length filter below caps input at 100 characters, so this toast fires
					// once the trimmed text reaches that cap.
					if (s.toString().trim().length() >= 100) {
						toastShortInfo("字数超过限制");
					} else if (s.length() == 0) {
						wordsCount.setText("0");
					}
				}
			});

			/*监听输入字数的最大长度*/
			insert.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			insert.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						selectedPosition = position;
					}
				}
			});
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Also fires when setRating restores a saved value further down, writing the
					// same rating back.
					ratings.put(position,rating);
				}
			});

			final CommentOrderItem orderItem = orderItems.get(position);
			name.setText(orderItem.getName());
			price.setText(PriceFormatter.format(orderItem.getPrice()));
			count.setText("×" + orderItem.getCount());
			if (TextUtils.isEmpty(orderItem.getImageUrl())) {
				merchandiseImg.setImageResource(R.drawable.icon_default_blue);
			} else {
				Picasso.with(ProductsCommentActivity.this).load(orderItem.getImageUrl())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.icon_default_blue).error(R.drawable.icon_default_blue).into(merchandiseImg);
			}

			// The adapter for each position is created once and reused, so a rebuilt row shows the
			// same photo list.
			if(imageAdapters.get(position)==null){
				ImageGridAdapter adapter = new ImageGridAdapter(ProductsCommentActivity.this, imageLists.get(position), gridView, ProductsCommentActivity.this, 6,position,screenWidth);
				imageAdapters.put(position,adapter);
				gridView.setAdapter(adapter);
			}else{
				gridView.setAdapter(imageAdapters.get(position));
			}

			if(imageLists.get(position).size()==6){
			}
			// Focus is cleared on every rebuilt row and given back only to the row recorded in
			// selectedPosition, with the cursor placed at the end.
			insert.clearFocus();
			if(selectedPosition ==  position){
				insert.requestFocus();
				insert.setSelection(insert.getText().length());
			}
			if(ratings.get(position)!=null){
				ratingBar.setRating(ratings.get(position));
			}
			// The text watcher is already attached, so restoring the text runs afterTextChanged
			// and stores the same value in contents again.
			if(contents.get(position)!=null){
				insert.setText(contents.get(position));
				insert.setSelection(insert.getText().length());
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(submitTask!=null){
			submitTask.cancel(true);
			submitTask = null;
		}
		if(uploadTask!=null){
			uploadTask.cancel(true);
			uploadTask = null;
		}
	}

	private boolean allCommentsFilled() {
		int num = 0;
		boolean filled = false;
		// Counts positions with non-blank text; because contents is keyed by position, each row
		// counts at most once.
		for (Map.Entry<Integer, String> entry : contents.entrySet()) {
			if (!TextUtils.isEmpty(entry.getValue().toString().trim())) {
				num++;
			}
		}
		// E.g. 3 rows with one blank gives 2 ≠ 3, so false; with no rows, 0 equals 0 and the check
		// passes.
		if (num == commentAdapter.getCount()) {
			filled = true;
		}
		return filled;
	}

	private void collectImages() {
		pendingImages.clear();
		groupedImages.clear();
		int count = commentList.getCount();
		// Flattens photos in row order; rows holding [a,b], [] and [c] give [a,b,c].
		for (int i = 0; i < count; i++) {
			for(int j = 0;j<imageLists.get(i).size();j++){
				pendingImages.add(imageLists.get(i).get(j));
			}
		}
	}

	private void startUpload(){
		// With no photos the comments are submitted directly; otherwise the upload starts with the
		// image at uploadIndex.
		if(pendingImages.size()==0){
			submitTask = startSubmitComments();
		}else{
			uploadTask = null;
			uploadTask = startUploadTask(pendingImages.get(uploadIndex));
		}
	}

	final void groupImages(){
		// Takes, for each row, as many leading entries of remainingImages as that row has photos,
		// then removes them by value; sizes 2, 0, 1 with [x,y,z] give [x,y], [] and [z].
		for(int i = 0; i < imageLists.size(); i++){
			List<String> temps = new ArrayList<String>();
			for(int j = 0; j < imageLists.get(i).size(); j++){
				temps.add(remainingImages.get(j));
			}
			groupedImages.add(temps);
			remainingImages.removeAll(temps);
		}
		submitTask = startSubmitComments();
	}

	final void buildComments(){
		comments.clear();
		for(int i = 0; i < commentList.getCount(); i++){
			ProductComment comment = new ProductComment();
			// Missing text becomes an empty string, and a row that was never rated gets a score of
			// 5.0.
			comment.setContent(contents.get(i)==null?"":contents.get(i));
			comment.setScore(Double.valueOf(ratings.get(i)==null?5.0f:ratings.get(i).floatValue()));
			comment.setOrderItemId(itemIds.get(i));
			// Images are attached only when any were pending, so groupedImages must already be
			// filled by groupImages for each row index.
			if(pendingImages.size()!=0){
				comment.setImages(groupedImages.get(i));
			}

			comments.add(comment);
		}
	}

	private AsyncTask startUploadTask(String path){
		// Each upload gets its own cached thread pool instead of AsyncTask's shared serial
		// executor.
		return new UploadImageTask(this,path).executeOnExecutor(Executors.newCachedThreadPool());
	}

	private AsyncTask startSubmitComments(){
		return new SubmitCommentTask(this).executeOnExecutor(Executors.newCachedThreadPool());
	}


	final void clearPending(){
		pendingImages.clear();
		groupedImages.clear();
		comments.clear();
	}

	@Override
	public void onProgress(int progress) {
		// Passes the progress value as the index and the pending count as the count, so progress
		// equal to the number of images counts as completion; e.g. 3 images with progress 3
		// finishes the screen.
		onResult(progress,uploadType, pendingImages.size(),"");
	}

	@Override
	public void onResult(final int index, int type, final int count, final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A mismatch only clears the submitting guard, so the user can tap submit again; a
				// match clears the pending state and closes the screen.
				if (count != index) {
					submitting = false;
				}else{
					clearPending();
					toastShortInfo("评价成功！");
					ProductsCommentActivity.this.finish();
				}
			}
		});
	}

	final void showProgress() {
		progressDialog = new MyProgress(this, new MyProgress.MyDialogListner() {
			@Override
			public void OnCancel() {
				// Only a running submit task is cancelled; the pending, grouped and remaining
				// image lists are emptied so that a later submit collects them again.
				if(submitTask!=null){
					submitTask.cancel(true);
					submitTask = null;
					submitting = false;

					groupedImages.clear();
					clearPending();
					remainingImages.clear();
				}
			}
		});
		progressDialog.showDialog("请稍后");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 11111) {
			if (resultCode == RESULT_OK) {
				// The row position comes back in the result, defaulting to 0; the picked paths are
				// appended to that row's list, and both its grid adapter and the row list are
				// refreshed.
				int position = data.getIntExtra("position", 0);
				List<String> s = Arrays.asList(data.getStringArrayExtra("data"));
				this.imageLists.get(position).addAll(s);
				this.imageAdapters.get(position).notifyDataSetChanged();
				this.commentAdapter.notifyDataSetChanged();
			}
		}
	}

}
