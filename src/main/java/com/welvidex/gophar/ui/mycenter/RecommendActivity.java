/*
 * Shows the user's drug recommendation records as a paged list, fetching ROWS records per request
 * on a background AsyncTask and appending them to a RecommendAdapter. loadData is the single entry
 * point for fetches and takes a type code. Type 0 reloads from the first page behind the LoadView,
 * type 1 loads the next page from the pull-up footer, and type 2 reloads the first page from the
 * pull-down header. A long press puts the adapter into edit mode, where a row's delete icon leads
 * through checkDelete to a confirmation dialog and then a progress dialog around the delete task.
 * Back and home leave edit mode before they finish the screen.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.RecommendAbstract2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomDialog;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 用户药品推荐列表界面
 */
public class RecommendActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = RecommendActivity.class.getSimpleName();
	/**
	 * Page size for each request; a reply shorter than this marks the end of the data.
	 */
	private static final int ROWS = 10;

	private TitleView titleView;

	private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    private LoadView loadView;
    private LinearLayout emptyDataLL;
    private Button btnEmpty;

	private RecommendAdapter adapter;
	/**
	 * Non-null while a fetch runs; loadData uses it to allow only one fetch at a time, and
	 * onPostExecute clears it.
	 */
	private AsyncTask getRecommendTask;
	private AsyncTask delRecommendTask;


	private ProgressDialog dlgDelete;
	/**
	 * Set once a page comes back short, so footer loads stop early; cleared whenever the list is
	 * rebuilt from the first page.
	 */
	private boolean noData = false;
	/**
	 * Static flag checked in onResume: when true the list is reloaded from page 0 and the flag is
	 * reset, and it can be set without holding an instance of this activity.
	 */
	static public boolean hasNewData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup is skipped when the base activity reports it is not initialized.
		if (isInitialized()) {
			setContentView(R.layout.mycenter_recommend_activity);
			titleView = (TitleView) findViewById(R.id.title_bar);
			titleView.setTitleWithBack("药品推荐", new TitleView.OnLeftClickListener() {
				@Override
				public void onClick() {
					finish();
				}
			});
			listView = (ListView) findViewById(R.id.listView);
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
			loadView = (LoadView) findViewById(R.id.loadView);
			emptyDataLL = (LinearLayout) findViewById(R.id.empty_data);
			btnEmpty = (Button) findViewById(R.id.btnEmpty);

            loadView.setVisibility(View.GONE);
            loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                @Override
                public void onBtnClick() {
                   // Retry from the LoadView error state repeats a full reload.
                   loadData(0);
                }
            });
            mPullToRefreshView.setOnFooterRefreshListener(this);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
			adapter = new RecommendAdapter(this, listView);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(this);

			loadData(0);
            btnEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendActivity.this.startActivity(new Intent(RecommendActivity.this, ConsultDoctorActivity.class));
                }
            });
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(hasNewData){
			loadData(0);
			hasNewData = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item mirrors the back key: it leaves edit mode first and only finishes when not
		// editing.
		if (item.getItemId() == android.R.id.home) {
			if (adapter.isEditable()) {
				adapter.setEditable(false);
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private AsyncTask getRecommendAsyncTask(final int type){
		return new AsyncTask<Void, Void, List<RecommendAbstract2>>(){
			Exception e;
			// Page index sent to the server; it stays 0 for full and header reloads.
			int page = 0;
			@Override
			protected void onPreExecute() {
				if(type  == 0){
					loadView.startLoad();
				}
				if(type == 1){
					// The next page index follows from how many rows are already shown; for
					// example, 20 rows with ROWS 10 gives page 2.
					page = adapter.getCount()/ROWS  ;
				}
			}
			@Override
			protected List<RecommendAbstract2> doInBackground(Void... voids) {

				try {
					return getAppClient().searchRecommendAbstract2(ROWS, page);
				}catch (Exception e1){
					e =e1;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<RecommendAbstract2> recommendAbstracts) {
				// Cleared first so that a new loadData call is accepted again once the result
				// arrives.
				getRecommendTask = null;
				loadView.completeLoad();
				if(e == null){
					if(type  == 0){
						// The empty placeholder only changes on full reloads; paging and header
						// refresh leave it as it was.
						if(recommendAbstracts.size() == 0){
							emptyDataLL.setVisibility(View.VISIBLE);
						}else{
							emptyDataLL.setVisibility(View.GONE);
						}

					}
					// Both reloads drop the old rows and reset noData before appending, while a
					// footer load keeps the existing rows.
					if(type == 2){
						adapter.clear();
						noData = false;
					}
					if(type  == 0){
						adapter.clear();
						noData = false;
					}
					adapter.appendList(recommendAbstracts);
					if(type == 1){
						mPullToRefreshView.onFooterRefreshComplete();
					}else if(type == 2){
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					// A page shorter than ROWS, for example 7 items, means no later page exists,
					// so later footer loads stop in loadData.
					if(recommendAbstracts.size() < ROWS){
						noData = true;
					}

				}else{
					// Full-load errors show in the LoadView with its retry button; pull errors
					// close the matching indicator and show a crouton instead.
					if(type  == 0){
						loadView.setError(e.getMessage());
					}else{
						if(type == 1){
							mPullToRefreshView.onFooterRefreshComplete();
						}else{
							mPullToRefreshView.onHeaderRefreshComplete();
						}
						showCrouton(e.getMessage(), SHOW_SHORT);
					}

				}
			}
		}.execute();
	}

	private AsyncTask delRecommendAsyncTask(final String id){
		return new AsyncTask<Void, Void, Void>() {
			Exception e;
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					getAppClient().delRecommend(id);
				} catch (Exception e1) {
					e=e1;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// If the progress dialog was cancelled, its listener has already cancelled this
				// task, so onPostExecute does not run in that case.
				dlgDelete.dismiss();
				delRecommendTask = null;
				// Only failures are reported; a successful delete shows no message here.
				if(e!= null){
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();

	}
	/**
	 * Called by the adapter's delete icon with the record's busiId; the dialog cannot be
	 * cancelled, so the user must pick yes or no.
	 */
	public void checkDelete(final long  id){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("确认删除");
		builder.setMessage("是否删除所选择的推荐记录?\n(删除后不可恢复)");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				// After confirming, the delete task starts, edit mode ends and a full reload is
				// requested; the reload goes through loadData, so it is dropped if a fetch is
				// already running.
				dlgDelectRecommend(String.valueOf(id));
				adapter.setEditable(false);
                loadData(0);
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	private void dlgDelectRecommend(final String id){
		// Ignored while a delete is running, so repeated confirmations do not start parallel
		// deletes.
		if(delRecommendTask == null){
			View dlgView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
			((TextView)dlgView.findViewById(R.id.message)).setText("删除记录中,请稍后");
			dlgDelete = new ProgressDialog(this);
			dlgDelete.setCancelable(true);
			dlgDelete.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog with back also cancels the delete task and clears
			// both references.
			dlgDelete.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (delRecommendTask != null) {
						delRecommendTask.cancel(true);
						delRecommendTask = null;
					}
					dlgDelete = null;
				}
			});
			dlgDelete.setProgressStyle(0);
			dlgDelete.show();
			// The custom layout replaces the window content after show(), so the dialog displays
			// the message set above.
			dlgDelete.getWindow().setContentView(dlgView);
			delRecommendTask = delRecommendAsyncTask(id);
		}
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled so that their onPostExecute does not touch views of a
		// destroyed activity.
		if(getRecommendTask != null){
			getRecommendTask.cancel(true);
			getRecommendTask = null;
		}
		if(delRecommendTask != null){
			delRecommendTask.cancel(true);
			delRecommendTask = null;
		}
		if(loadView != null){
			loadView.completeLoad();
		}
		super.onDestroy();
	}

	private void loadData(int type){
		// A footer load after the last short page only closes the footer and shows a toast,
		// without a request.
		if(type == 1 && noData){
			toastShortInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// Only one fetch runs at a time; a request made while one is in flight is dropped and its
		// pull indicator closed.
		if(getRecommendTask == null){
			getRecommendTask = getRecommendAsyncTask(type);
		}else if(type == 1){
			mPullToRefreshView.onFooterRefreshComplete();
		}else if(type == 2){
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(2);
    }

    @Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int i, long l) {
		// The first long press enters edit mode and consumes the event; while editing, returning
		// false leaves the event unhandled.
		if(adapter.isEditable()){
			return false;
		}
		else{
			adapter.setEditable(true);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (adapter.isEditable()) {
				adapter.setEditable(false);
			} else {
				finish();
			}
			return true;
		}
		// Only the back key is consumed here; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
