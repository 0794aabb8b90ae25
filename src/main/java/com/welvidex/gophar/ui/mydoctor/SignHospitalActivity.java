/*
 * Shows HospitalItem rows in a list for picking a hospital. onCreate builds the title bar, hides
 * the empty-state and load views, attaches a HospitalAdapter and starts one background
 * HospitalLoadTask. Tapping a row opens DoctorListActivity for that hospital, and onDestroy
 * cancels any pending load.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.api.model.HospitalItem;
import com.welvidex.gophar.R;
import com.welvidex.gophar.data.SignDataManager;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

/**
 * 【功能描述】医院列表页面
 */
public class SignHospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Holds the running load; null means none is held, and onDestroy resets it.
	 */
	AsyncTask loadTask;
	private TitleView titleBar;
	LinearLayout noDataLayout;
	LoadView loadView;
	SignDataManager dataManager;
	HospitalAdapter adapter;

    final AsyncTask loadHospitals() {
        // execute returns the same task, so the caller can keep it and cancel it later.
        return new HospitalLoadTask(this).execute();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_doctor_sign_hospital_activity);
		initView();
	}
	
	private void initView() {
		titleBar = (TitleView) findViewById(R.id.title_bar);
		noDataLayout = (LinearLayout) findViewById(R.id.noDataLL);
		listView = (ListView) findViewById(R.id.listView);
		loadView = (LoadView) findViewById(R.id.loadView);
		titleBar.initTitle("选择医院",new TitleBarClickListener(this));
		noDataLayout.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
		loadView.addOnBtnClickListener(new LoadViewClickListener(this));
		adapter = new HospitalAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		dataManager = getServiceManager().getSignDataManager();
		// Keeps a task that is already held from being started again.
		if (loadTask == null) {
			loadTask = loadHospitals();
		}		
	}
	
	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// cancel(true) may interrupt the worker, and a cancelled AsyncTask skips
			// onPostExecute, so results never reach a destroyed activity.
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every adapter item is a HospitalItem.
		HospitalItem item = (HospitalItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,DoctorListActivity.class);
		intent.putExtra("key_id", item.getId());
		intent.putExtra("type", 3);
		intent.putExtra("url", item.getUrl());
		startActivity(intent);
	}
}
