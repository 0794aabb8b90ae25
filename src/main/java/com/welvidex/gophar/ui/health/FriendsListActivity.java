/*
 * Shows the signed-in user's friend list and lets the user open a friend's history screen, delete
 * a friend with a long press, or add one by scanning a QR card. The list is fetched by an
 * AsyncTask whose onPostExecute fills FriendListAdapter and toggles the loading, empty and guide
 * views. A scan result flows through onActivityResult into getPhoneNumber and, if valid and not
 * the user's own account, on to AddFriendActivity. The fields getUserListTask and delFriendTask
 * double as busy flags: non-null while a task runs, cleared in onPostExecute, cancelled in
 * onDestroy. A successful delete, a RESULT_OK from the history or add screens, and the LoadView
 * retry button all reload the list.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户好友列表
 */
public class FriendsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, LoadView.OnBtnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request codes that onActivityResult uses to tell results apart; the history screen uses the
	 * literal 11 instead.
	 */
	public static final int CODE_REQUEST_QR = 100001;// 扫描二维码添加好友请求码
	public static final int CODE_REQUEST_ADD_FR = 100002;// 添加好友请求码
	private TitleView titleView;
	private ListView mListView;// 显示好友列表
	private View emptyView;
	/**
	 * Each holds its running task and is null when idle, which is what the guards in getUserList
	 * and delFriend test.
	 */
	private AsyncTask getUserListTask, delFriendTask;
	private FriendListAdapter adapter;
	private LoadView loadView;
	private View guideLayout;

	public FriendsListActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_friends_list_activity);
		titleView = (TitleView) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.friend_listView);
		loadView = (LoadView) findViewById(R.id.loadView);
		guideLayout = findViewById(R.id.guide_layout);
		emptyView = findViewById(R.id.empty_layout);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		adapter = new FriendListAdapter(this);
		mListView.setAdapter(adapter);
		loadView.addOnBtnClickListener(this);
		titleView
				.setTitleWithBackAndRightButton(
						"关心的人",
						R.drawable.icon_guanxin_add,
						new TitleView.OnLeftClickListener() {

							@Override
							public void onClick() {
								finish();
							}
						}, new TitleView.OnRightClickListener() {

							@Override
							public void onRightClick(View v) {
								// The current network type goes to the scanner as the "netState"
								// extra.
								int netStatus = getNetStatus().getNetType();
								startActivityForResult(
										new Intent(FriendsListActivity.this,
												QRCodeCaptureActivity.class)
												.putExtra("netState", netStatus),
										CODE_REQUEST_QR);
							}
						});
		guideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the guide overlay hides it; onPostExecute shows it at most once, when
				// the list is empty.
				guideLayout.setVisibility(View.GONE);
			}
		});
		getUserList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are UserInfo2, so the cast matches what FriendListAdapter holds.
		UserInfo2 info = (UserInfo2) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, HealthHistoryDataActivity.class);
		intent.putExtra("USER_INFO", info);
		// Request code 11: when the history screen returns RESULT_OK, onActivityResult reloads the
		// list.
		startActivityForResult(intent, 11);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final UserInfo2 info = (UserInfo2) parent.getAdapter().getItem(position);
		// Friends are identified by phone number, which is what delFriend sends to the server.
		final String account = info.getPhone();
		ShowDelDialog(account);
		// Returning true consumes the long press, so onItemClick does not also open the history
		// screen.
		return true;
	}

	@Override
	public void onBtnClick() {
		getUserList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_REQUEST_QR) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				String phone = getPhoneNumber(result);
				if (phone != null) {
					// A scanned card carrying the user's own account is rejected here rather than
					// sent to AddFriendActivity.
					if (phone.equals(getLoginInfo().getAccount())) {
						toastShortInfo("不能将自己添加为好友");
					} else {
						startActivityForResult(
								new Intent(this, AddFriendActivity.class)
										.putExtra(
												"account",
												phone), CODE_REQUEST_ADD_FR);
					}
				} else {
					toastShortInfo("无效的二维码名片");
				}
			}
		} else if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				getUserList();
			}
		}  else if (requestCode == CODE_REQUEST_ADD_FR) {
			if (resultCode == RESULT_OK) {
				getUserList();
			}
		}
	}

	/**
	 * 获取二维码中的手机号码
	 */
	private String getPhoneNumber(String url) {
		// Stays null unless the URL's host equals URL, the PARAM query parameter exists, and its
		// URL-safe Base64 value (no padding, no line wraps) decodes and trims to a valid mobile
		// number; any parse or decode exception is swallowed and also yields null, which the
		// caller reports as an invalid card.
		String number = null;
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				String strMobile = uri.getQueryParameter(PARAM);
				if (host != null && host.equals(URL) && strMobile != null) {
					strMobile = new String(Base64.decode(strMobile.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)).trim();
					if(isMobileNO(strMobile))
						number = strMobile;
				}
			} catch (Exception e) {
			}
		}
		return number;
	}

	/**
	 * 验证手机号码是否合法
	 */
	private boolean isMobileNO(String mobiles) {
		// matches() needs the whole string to fit: 11 digits, a '1', then 3–9, then nine more
		// digits, so an 11-digit string starting "12" or a 10-digit string both fail.
		Pattern p = Pattern.compile("(1[3-9])\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void ShowDelDialog(final String account) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FriendsListActivity.this);
		builder.setTitle("删除");
		builder.setMessage("确认删除该好友?");
		// This button runs delFriend; the other one only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delFriend(account);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void getUserList() {
		// If a load is already running the call is dropped; the running task will refresh the
		// adapter.
		if (getUserListTask == null) {
			getUserListTask = getFriendListAsyncTask();
		}
	}

	private AsyncTask getFriendListAsyncTask() {
		return new AsyncTask<Void, Void, List<UserInfo2>>() {
			private Exception e;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadView.setVisibility(View.VISIBLE);
				loadView.startLoad();
			}

			@Override
			protected List<UserInfo2> doInBackground(Void... params) {
				List<UserInfo2> list = null;
				try {
					list = getAppClient().getFriendsList();

				} catch (Exception e) {
					this.e = e;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<UserInfo2> userInfo2s) {
				super.onPostExecute(userInfo2s);
				// Cleared first so any later getUserList call, such as a retry, can start a new
				// task.
				getUserListTask = null;
				if (e == null) {
					emptyView.setVisibility(View.GONE);
					adapter.replaceData(userInfo2s);
					// An empty result shows the empty view and, the first time only, the guide;
					// the flag is saved so the guide does not reappear.
					if (userInfo2s.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						if (getLoginInfo().isHeathFriendGuideCanShow()) {
							guideLayout.setVisibility(View.VISIBLE);
							getLoginInfo().setHeathFriendGuideCanShow(false);
							getLoginInfo().save();
						}
					}
					loadView.setVisibility(View.GONE);
				} else {
					// LoadView shows the error; its button calls onBtnClick, which retries.
					loadView.setError(e.getMessage());
				}
			}
		}.execute();
	}

	private void delFriend(final String account) {
		if (delFriendTask == null) {
			// Only one deletion runs at a time; confirming again while one is in flight does
			// nothing.
			delFriendTask = delFriendAsyncTask(account);
		}
	}

	private AsyncTask delFriendAsyncTask(final String account) {
		return new AsyncTask<Void, Void, Void>() {
			private Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().delFriend(account);
				} catch (Exception e) {
					this.e = e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				delFriendTask = null;
				if (e == null) {
					toastShortInfo("删除成功");
					// After a successful delete the list is fetched again so the removed friend
					// disappears.
					getUserList();
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		if (getUserListTask != null) {
			// cancel(true) interrupts the task, and AsyncTask then skips onPostExecute, so no
			// views are touched after the activity is destroyed.
			getUserListTask.cancel(true);
			getUserListTask = null;
		}
		if (delFriendTask != null) {
			delFriendTask.cancel(true);
			delFriendTask = null;
		}
		super.onDestroy();
	}

	private final String URL = "app.example";// 匹配二维码中的网址
	private final String PARAM = "gophar";// 匹配二维码中的网址参数
}
