/*
 * Shows drug categories in a two-level expandable list that MedicineAdapter fills. The adapter is
 * given this activity, the list view and the app client, and its background thread is started
 * right after it is bound to the list. The title bar's left button closes the screen and its right
 * button opens SearchMedicineActivity. onDestroy cancels the adapter's thread before the activity
 * is torn down.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class MedicineActivity extends BaseActivity
{
	private MedicineAdapter mAdapter; // 药品二级菜单的适配器
	private ExpandableListView mDrugCategoryListView; // 显示二级分类菜单的ListView
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_activity);
		mDrugCategoryListView = (ExpandableListView) findViewById(R.id.drugCategoryList);
		titleView = (TitleView) findViewById(R.id.title_bar);
		// 创建适配器
		mAdapter = new MedicineAdapter(this, mDrugCategoryListView, getAppClient());
		// 绑定适配器
		mDrugCategoryListView.setAdapter(mAdapter);
		// 启动线程
		mAdapter.startThread();

		titleView.setTitleWithBackAndRightButton("药品分类", R.drawable.icon_fdj, new TitleView.OnLeftClickListener()
		{

			@Override
			public void onClick()
			{

				finish();
			}
		}, new TitleView.OnRightClickListener()
		{
			@Override
			public void onRightClick(View view)
			{
				startActivity(new Intent(MedicineActivity.this, SearchMedicineActivity.class));
			}

		});
	}

	// 停止后台线程
	@Override
	public void onDestroy()
	{
		// Cancelled before super.onDestroy so that the adapter's thread does not outlive the
		// activity it fills.
		mAdapter.cancelThread();
		super.onDestroy();
	}

}
