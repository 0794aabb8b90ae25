package com.welvidex.gophar.ui.drugstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.mycenter.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 药店信息: 名称、地址、距离、电话, 关注药店, 查看地图路线.
 * Opened with the extra "destStoreInfo" (StoreInfo) and, from the map, "storeNameColor". The
 * result is RESULT_OK once the store has been followed or unfollowed, so the caller reloads.
 */
public class DrugStoreInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String KEY_DEST_STORE_INFO = "destStoreInfo";
	private static final String KEY_STORE_NAME_COLOR = "storeNameColor";
	/**
	 * focusStore types: 1 follows, 2 unfollows.
	 */
	private static final int TYPE_FOCUS = 1;
	private static final int TYPE_UNFOCUS = 2;

	private TitleView titleView;
	private TextView txtStoreName;
	private TextView txtStoreAddr;
	private TextView txtDistance;
	private TextView txtTelephone;
	private ImageView imgTel;
	private TextView txtDetailMap;
	private TextView btnFocus;
	private TextView txtFav;

	private StoreInfo storeInfo;
	/**
	 * The store's non-empty numbers: the telephone first, then the cell phone.
	 */
	private List<String> phones = new ArrayList<String>();

	private AsyncTask focusStoreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isInitialized()) {
			return;
		}
		setContentView(R.layout.drugstore_info_activity);
		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack("药店信息", new TitleView.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		txtStoreName = (TextView) findViewById(R.id.txtStoreName);
		txtStoreAddr = (TextView) findViewById(R.id.txtStoreAddr);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtTelephone = (TextView) findViewById(R.id.txtTelephone);
		imgTel = (ImageView) findViewById(R.id.img_tel);
		txtDetailMap = (TextView) findViewById(R.id.txt_detail_map);
		btnFocus = (TextView) findViewById(R.id.btnFocus);
		txtFav = (TextView) findViewById(R.id.fav_txt);

		txtTelephone.setOnClickListener(this);
		imgTel.setOnClickListener(this);
		txtDetailMap.setOnClickListener(this);
		btnFocus.setOnClickListener(this);

		// 获取上一个界面所传药店信息
		storeInfo = (StoreInfo) getIntent().getSerializableExtra(KEY_DEST_STORE_INFO);
		showStoreInfo();
	}

	/**
	 * 显示药店信息
	 */
	private void showStoreInfo() {
		// Same naming as the map: "name-chain" when the store belongs to a chain.
		if (!TextUtils.isEmpty(storeInfo.getOrgName())) {
			txtStoreName.setText(storeInfo.getStoreName() + "-" + storeInfo.getOrgName());
		} else {
			txtStoreName.setText(storeInfo.getStoreName());
		}
		// The map passes the colour its info panel used for the name; other callers pass none
		// and the layout's colour stays.
		if (getIntent().hasExtra(KEY_STORE_NAME_COLOR)) {
			txtStoreName.setTextColor(getIntent().getIntExtra(KEY_STORE_NAME_COLOR, 0));
		}
		txtStoreAddr.setText(storeInfo.getStoreAddr());
		// A distance of 0 means the caller had none to give.
		if (storeInfo.getDistance() > 0) {
			txtDistance.setVisibility(View.VISIBLE);
			txtDistance.setText("距离" + storeInfo.getDistance() + "米");
		} else {
			txtDistance.setVisibility(View.GONE);
		}

		phones.clear();
		if (!TextUtils.isEmpty(storeInfo.getTelPhone())) {
			phones.add(storeInfo.getTelPhone());
		}
		if (!TextUtils.isEmpty(storeInfo.getCellPhone())
				&& !storeInfo.getCellPhone().equals(storeInfo.getTelPhone())) {
			phones.add(storeInfo.getCellPhone());
		}
		if (phones.size() == 0) {
			txtTelephone.setText("暂无电话");
			imgTel.setVisibility(View.GONE);
		} else {
			txtTelephone.setText(TextUtils.join("  ", phones));
			imgTel.setVisibility(View.VISIBLE);
		}

		// Stores found only on the map have no id on the server and cannot be followed.
		if (storeInfo.getId() == 0) {
			btnFocus.setVisibility(View.GONE);
			txtFav.setVisibility(View.GONE);
		} else {
			btnFocus.setVisibility(View.VISIBLE);
			txtFav.setVisibility(View.VISIBLE);
			showFocus();
		}
	}

	private void showFocus() {
		if (isFocused()) {
			btnFocus.setText("已关注");
		} else {
			btnFocus.setText("关注");
		}
		txtFav.setText("粉丝  " + storeInfo.getFavCount());
	}

	private boolean isFocused() {
		return storeInfo.getStoreFocused() == 1;
	}

	/**
	 * 拨打药店电话; with two numbers the user picks one first.
	 */
	private void callStore() {
		if (phones.size() == 0) {
			toastShortInfo("该药店暂无电话");
		} else if (phones.size() == 1) {
			dial(phones.get(0));
		} else {
			final String[] items = phones.toArray(new String[phones.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("拨打电话");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dial(items[which]);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	private void dial(String phone) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * 在地图上查看药店及路线
	 */
	private void gotoMap() {
		Intent intent = new Intent(this, DrugStoreActivity.class);
		intent.putExtra(DrugStoreActivity.KEY_STORE_INFO, storeInfo);
		startActivity(intent);
	}

	/**
	 * Follows an unfollowed store and unfollows a followed one. Only one request runs at a time.
	 */
	private void changeFocus() {
		if (focusStoreTask == null) {
			focusStoreTask = focusStoreAsyncTask(isFocused() ? TYPE_UNFOCUS : TYPE_FOCUS);
		}
	}

	// 关注或取消关注药店
	private AsyncTask focusStoreAsyncTask(final int type) {
		return new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().focusStore(type, storeInfo.getId());
				} catch (Exception tmp) {
					e = tmp;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				focusStoreTask = null;
				if (e == null) {
					// The fan count is changed locally by one instead of reloading the store.
					if (type == TYPE_FOCUS) {
						storeInfo.setStoreFocused(1);
						storeInfo.setFavCount(storeInfo.getFavCount() + 1);
						toastShortInfo("关注成功");
					} else {
						storeInfo.setStoreFocused(0);
						storeInfo.setFavCount(storeInfo.getFavCount() - 1);
						toastShortInfo("已取消关注");
					}
					showFocus();
					// 通知上一个界面刷新药店列表
					setResult(RESULT_OK);
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtTelephone || v.getId() == R.id.img_tel) {
			callStore();
		} else if (v.getId() == R.id.txt_detail_map) {
			gotoMap();
		} else if (v.getId() == R.id.btnFocus) {
			if (!isUserLogin()) {
				startActivityForResult(new Intent(this, LoginActivity.class), CODE_LOGIN);
			} else {
				changeFocus();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After logging in, the follow the user tapped is carried out.
		if (requestCode == CODE_LOGIN && resultCode == RESULT_OK) {
			changeFocus();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (focusStoreTask != null) {
			focusStoreTask.cancel(true);
			focusStoreTask = null;
		}
	}
}
