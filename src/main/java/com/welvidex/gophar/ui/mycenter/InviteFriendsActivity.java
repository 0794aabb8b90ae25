/*
 * Shows an invite screen whose button opens the shared ShareActivity with the app's share text,
 * link, title and launcher icon. Before sharing, the icon is written to a temporary PNG in the
 * cache directory, and that file path goes into the ShareConfig. A broadcast receiver registered
 * in onCreate listens for the share-result action and shows the result as a toast; onDestroy
 * unregisters it.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

/**
 * 邀请好友页面
 */
public class InviteFriendsActivity extends BaseActivity {
	private TitleView titleView;
	private static final String TAG = "InviteFriendsActivity";
	// 分享结果的广播接受者，接受的广播为发布广播的serviceName，其他不接受
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.welvidex.gophar.SHARE_ACTION")) {
				int status = intent.getIntExtra("key_status", 0);
				intent.getIntExtra("key_type", 0);
				Toast.makeText(InviteFriendsActivity.this, getStatusStr(status), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base activity is not initialized, nothing is registered and titleView stays
		// null; onDestroy relies on this.
		if (!isInitialized()) {
			return;
		}
		registerBoradcastReceiver();

		setContentView(R.layout.invite_friends_activity);


		titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleWithBack(getString(R.string.title_txt_invite_friend), new TitleView.OnLeftClickListener() {

			@Override
			public void onClick() {

				finish();
			}
		});

		Button btnShareToFriend = (Button) findViewById(R.id.btnShareToFriend);
		btnShareToFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tries the external cache, then the internal cache, and creates a new "screen*.png" file
	 * there. The launcher icon is drawn into it, and the path is returned. Returns null when no
	 * directory or file is available, and showShare then aborts.
	 */
	private String getLogo() {

		File file = null;
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		if (dir == null) {
			Log.e(TAG, "获取临时目录失败");
		} else {
			try {
				file = File.createTempFile("screen", ".png", dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file == null) {
				Log.e(TAG, "创建截屏文件失败");
			} else {
				BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher, file.getAbsolutePath());
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	private void showShare() {

		String imgPath = getLogo();
		if (imgPath == null) {
			return;
		}
		ShareConfig shareConfig = new ShareConfig();
		shareConfig.setContent(getString(R.string.share_content));
		shareConfig.setSummary(getString(R.string.share_summary));
		shareConfig.setTargetUrl(getString(R.string.share_targetUrl));
		shareConfig.setTitle(getString(R.string.app_name));
		shareConfig.setImgUrl(imgPath);
		shareConfig.setWbDefaultText(getString(R.string.share_wbDefaultText));
		shareConfig.setAppName(getString(R.string.app_name));
		shareConfig.setLogo(R.drawable.ic_launcher);


		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("shareConfig", shareConfig);
		startActivity(intent);
	}

	/**
	 * 注册广播接受者接受分享状态
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 根据返回状态码获取真假分享返回结果
	 *
	 * @param status
	 * @return
	 */
	private String getStatusStr(int status) {
		// Maps the share status codes to messages: 1000 success, 1001 cancelled, 999 failure, 998
		// client missing or unofficial; any other code gives a generic error.
		String statusStr;
		switch (status) {
			case 999:
				statusStr = "分享失败";
				break;
			case 1000:
				statusStr = "分享成功";
				break;
			case 1001:
				statusStr = "取消分享";
				break;
			case 998:
				statusStr = "未安装该客户端应用或该客户端是非官方版本。";
				break;
			default:
				statusStr = "其他错误";
		}
		return statusStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// titleView is set only after the receiver is registered, so a non-null titleView means
		// there is a registration to undo.
		if (titleView != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
}
