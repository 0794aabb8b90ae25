/*
 * Shows three tabs, for doctors, hospitals and drug stores, each backed by its own fragment in one
 * container. Each fragment is looked up by its class-name tag so that instances the
 * FragmentManager kept are reused rather than duplicated. onCreate hides any that are already
 * added, then selects tab 0. selectTab marks the chosen label and line as enabled and calls
 * showFragment. showFragment tracks the visible fragment in nowFragment, hides it, and then adds
 * or shows the new one.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class MyFocusActivity extends BaseActivity implements OnClickListener {
	/** 标题栏 */
	private TitleView titleView;
	private FragmentManager fm;
	private DrugStoreAttentionFragment storeFragment;
	private HospitalAttentionFragment hospitalAttentionFragment;
	private DoctorFragment doctorFragment;
	/**
	 * The fragment now shown; it is null until the first showFragment call, including after the
	 * screen is recreated.
	 */
	private Fragment nowFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_focus_activity);
		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack("我的关注", new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		fm = this.getFragmentManager();
		findViewById(R.id.focusDocLL).setOnClickListener(this);
		findViewById(R.id.focusHospitalLL).setOnClickListener(this);
		findViewById(R.id.focusStoreLL).setOnClickListener(this);
		// The tag is the class name, the same tag showFragment uses when adding, so a recreated
		// screen finds the earlier instance.
		storeFragment = (DrugStoreAttentionFragment) fm.findFragmentByTag(DrugStoreAttentionFragment.class.getName());
		if (storeFragment == null) {
			storeFragment = new DrugStoreAttentionFragment();
		}
		hospitalAttentionFragment = (HospitalAttentionFragment) fm.findFragmentByTag(HospitalAttentionFragment.class.getName());
		if (hospitalAttentionFragment == null) {
			hospitalAttentionFragment = new HospitalAttentionFragment();
		}
		doctorFragment = (DoctorFragment) fm.findFragmentByTag(DoctorFragment.class.getName());
		if (doctorFragment == null) {
			doctorFragment = new DoctorFragment();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Because nowFragment starts out null, showFragment would not hide fragments restored from
		// a previous instance, so all of them are hidden here first.
		for (Fragment fragment : new Fragment[] { doctorFragment, hospitalAttentionFragment, storeFragment }) {
			if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		selectTab(0);
	}

	/**
	 * 设置选中哪一项
	 *
	 * @param index
	 *            0-医生 1-医院 2-药店
	 */
	private void selectTab(int index) {
		// Exactly one label and line pair is enabled, marking the selected tab; an index outside
		// 0–2 changes nothing.
		switch (index) {
			case 0:
				findViewById(R.id.txtDoc).setEnabled(true);
				findViewById(R.id.lineView1).setEnabled(true);
				findViewById(R.id.txtHospital).setEnabled(false);
				findViewById(R.id.lineView2).setEnabled(false);
				findViewById(R.id.txtStore).setEnabled(false);
				findViewById(R.id.lineView3).setEnabled(false);
				showFragment(doctorFragment);
				break;
			case 1:
				findViewById(R.id.txtDoc).setEnabled(false);
				findViewById(R.id.lineView1).setEnabled(false);
				findViewById(R.id.txtHospital).setEnabled(true);
				findViewById(R.id.lineView2).setEnabled(true);
				findViewById(R.id.txtStore).setEnabled(false);
				findViewById(R.id.lineView3).setEnabled(false);
				showFragment(hospitalAttentionFragment);
				break;
			case 2:
				findViewById(R.id.txtDoc).setEnabled(false);
				findViewById(R.id.lineView1).setEnabled(false);
				findViewById(R.id.txtHospital).setEnabled(false);
				findViewById(R.id.lineView2).setEnabled(false);
				findViewById(R.id.txtStore).setEnabled(true);
				findViewById(R.id.lineView3).setEnabled(true);
				showFragment(storeFragment);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.focusDocLL:
				selectTab(0);
				break;
			case R.id.focusHospitalLL:
				selectTab(1);
				break;
			case R.id.focusStoreLL:
				selectTab(2);
				break;
		}
	}

	private void showFragment(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		// Choosing the tab that is already shown returns without changing anything.
		if (fragment == nowFragment) {
			return;
		}
		if (nowFragment != null) {
			ft.hide(nowFragment);
		}
		nowFragment = fragment;
		// A first visit adds the fragment to the container under its class-name tag; later visits
		// only show it again.
		if (!fragment.isAdded()) {
			ft.add(R.id.container, fragment, fragment.getClass().getName());
		} else {
			ft.show(fragment);
		}
		// The commit is allowed even after the state has been saved, so a switch at that point is
		// not kept if the screen is restored.
		ft.commitAllowingStateLoss();
	}
}
