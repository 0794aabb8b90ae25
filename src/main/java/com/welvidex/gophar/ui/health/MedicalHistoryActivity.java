/*
 * Shows the user's or a relative's disease history as a list, where the relation comes from the
 * "type" extra and picks both the title and what `getAppClient().getDiseaseHistory` loads. Loading
 * runs in an `AsyncTask` that drives `loadView` through start, complete or error. Tapping a row
 * opens `EditMedicalHistoryActivity` with that record, and tapping the footer opens it with no
 * record. Either way it is opened for result, and a `RESULT_OK` return reloads the list and passes
 * `RESULT_OK` on to this activity's caller. The `getDiseaseListTask` field is the single handle on
 * the load in flight, and every start and cancel goes through it.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class MedicalHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Relation codes passed as the "type" extra, to the adapter and to the server call;
	 * `setThisTitle` maps each one to a title, and an unknown code leaves the title null.
	 */
	public static final int TYPE_OWN = 0;
	public static final int TYPE_F = 1;
	public static final int TYPE_M = 2;
	public static final int TYPE_B = 3;
	public static final int TYPE_FP = 4;
	public static final int TYPE_MP = 5;
	private int type;
	private TitleView titleView;
	private ListView listView;
	private MedicalHistoryAdapter adapter;
	private LoadView loadView;
	/**
	 * Null whenever no load is running; it is set when a load starts and cleared by
	 * `onPostExecute`, `onActivityResult` or `onDestroy`.
	 */
	private AsyncTask getDiseaseListTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_medical_history_activity);
		type = getIntent().getIntExtra("type", TYPE_OWN);
		titleView = (TitleView) findViewById(R.id.title_bar);
		setThisTitle(titleView, type);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MedicalHistoryAdapter(this, type);
		loadView = (LoadView) findViewById(R.id.loadView);
		loadView.setVisibility(View.GONE);
		loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
			@Override
			public void onBtnClick() {
				// The retry button starts a load only if none is pending, so repeated taps cannot
				// append the same records twice.
				if (getDiseaseListTask == null) {
					getDiseaseListTask = getDiseaseList(type);
				}
			}
		});
		// The footer is inflated without a parent and added before `setAdapter`, which older
		// `ListView` versions require for footer views to appear.
		View footView = getLayoutInflater().inflate(R.layout.health_medical_history_foot_layout, null);
		LinearLayout addLL = (LinearLayout) footView.findViewById(R.id.addLL);
		addLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(MedicalHistoryActivity.this, EditMedicalHistoryActivity.class).putExtra("type", type), CODE_EDIT_MEDICAL_HOSTORY);
			}
		});
		listView.addFooterView(footView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		if (getDiseaseListTask == null) {
			getDiseaseListTask = getDiseaseList(type);
		}
	}

	private void setThisTitle(TitleView view, int type) {
		String title = null;
		switch (type) {
		case TYPE_OWN:
			title = "既往病史";
			break;
		case TYPE_F:
			title = "父亲病史";
			break;
		case TYPE_M:
			title = "母亲病史";
			break;
		case TYPE_B:
			title = "兄妹病史";
			break;
		case TYPE_FP:
			title = "父亲的父母病史";
			break;
		case TYPE_MP:
			title = "母亲的父母病史";
			break;
		default:
			break;
		}
		view.setTitleWithBack(title, new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, EditMedicalHistoryActivity.class);
		intent.putExtra("userDisease", (UserDisease) arg0.getAdapter().getItem(arg2));
		intent.putExtra("type", type);
		startActivityForResult(intent, CODE_EDIT_MEDICAL_HOSTORY);
	}

	/**
	 * Starts the task at once and returns it; an exception thrown on the background thread is kept
	 * in the field `e` and only read in `onPostExecute` on the UI thread.
	 */
	private AsyncTask getDiseaseList(final int type) {
		return new AsyncTask<Void, Void, List<UserDisease>>() {
			Exception e;
			@Override
			protected void onPreExecute() {
				loadView.startLoad();
			}
			@Override
			protected List<UserDisease> doInBackground(Void... params) {
				List<UserDisease> userDiseases = null;
				try {
					userDiseases = getAppClient().getDiseaseHistory(type);
				} catch (Exception e) {
					this.e = e;
				}
				return userDiseases;
			}
			@Override
			protected void onPostExecute(List<UserDisease> userDiseases) {
				// Cleared first, on both success and error, so the retry button can start a fresh
				// load afterwards.
				getDiseaseListTask = null;
				if (e == null) {
					loadView.completeLoad();
					adapter.appendList(userDiseases);
				} else {
					loadView.setError(e.getMessage());
				}
			}
		}.execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_EDIT_MEDICAL_HOSTORY && resultCode == RESULT_OK) {
			// Any pending load is cancelled before the reload starts, so only one task ever writes
			// into the adapter.
			if (getDiseaseListTask != null) {
				getDiseaseListTask.cancel(true);
				getDiseaseListTask = null;
			}
			getDiseaseListTask = getDiseaseList(type);
			// Tells the caller that records changed while this screen was open.
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes `AsyncTask` skip `onPostExecute`, so no callback touches `loadView` or
		// the adapter after the activity is gone.
		if (getDiseaseListTask != null) {
			getDiseaseListTask.cancel(true);
			getDiseaseListTask = null;
		}
		loadView.completeLoad();
		super.onDestroy();
	}
}
