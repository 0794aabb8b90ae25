/*
 * Shows the logged-in user's order summaries in a pull-to-refresh list, fetched page by page from
 * the app client in a background task. Every load goes through searchdrugOrderAbstractSync with a
 * type: 0 is a full reload that shows the loading view, 1 appends the next page from the footer,
 * and 2 replaces the list from the header. All triggers share the asyncTask field, and each one
 * checks it first, so only one load runs at a time; the task clears it when it finishes. loadOver
 * records that the last page came back short, which blocks footer loads until a type 0 or 2 reload
 * resets it. Tapping a row opens one of two detail screens for result, and a RESULT_OK return
 * reloads the list.
 */
package com.welvidex.gophar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DrugOrderAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseFragment;
import com.welvidex.gophar.ui.common.NoTouchListView;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.mycenter.OrderAdapter;
import com.welvidex.gophar.ui.order.OrderDetail_0_Activity;
import com.welvidex.gophar.ui.order.OrderDetail_1_Activity;
import com.welvidex.widget.LoadView;

import java.util.List;

public class OrderFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "OrderFragment";
	private ImageView btnImg;
	private TextView txtTitleName;
	private Button btnReturn;
	/**
	 * Static flag read by refreshOrderData on resume or when the fragment is shown again; when
	 * true it triggers one full reload and is reset to false.
	 */
	public static boolean hasNewOrder = false;
	private NoTouchListView listView;
	private LoadView loadView;
	private TextView txtNoData;// 用来在没有数据时的显示
	private OrderAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Non-null while a load is running; onPostExecute sets it back to null, so a trigger that
	 * finds it set does nothing.
	 */
	private AsyncTask asyncTask = null;
	/**
	 * Page size: it is passed to the client, used to work out the next page index and used to
	 * detect the last page.
	 */
	private static final int ROW_COUNT = 10;
	/**
	 * Becomes true when a page returns fewer than ROW_COUNT rows, and becomes false again when a
	 * type 0 or type 2 load succeeds.
	 */
	private boolean loadOver = false; // 判断没有新数据
	private SoundPool soundPool; // android提供用来播放音乐的类
	/**
	 * Sample id returned by SoundPool.load, matched in the load-complete listener to set
	 * isComplete.
	 */
	private int music;
	private boolean isComplete = false; // 判断音乐是否已经完全加载完成

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.main_order_fragment, container, false);
		btnImg = (ImageView) root.findViewById(R.id.btn_image);
		txtTitleName = (TextView) root.findViewById(R.id.txtTitleName);
		txtNoData = (TextView) root.findViewById(R.id.txtNoData);
		btnReturn = (Button) root.findViewById(R.id.btnReturn);
		listView = (NoTouchListView) root.findViewById(R.id.order_listview);
		loadView = (LoadView) root.findViewById(R.id.loadView);
		loadView.setVisibility(View.GONE);
		pullToRefreshView = (PullToRefreshView) root.findViewById(R.id.order_list_refresh);
		txtTitleName.setVisibility(View.VISIBLE);
		txtTitleName.setText("我的订单");
		btnImg.setVisibility(View.VISIBLE);
		btnReturn.setVisibility(View.GONE);
		btnImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.fresh));
		btnImg.setOnClickListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before initData runs, because initData reads adapter.getCount().
		adapter = new OrderAdapter(getParentActivity(), listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		initData();
	}

	private AsyncTask searchdrugOrderAbstractSync(final int type)
	{
		return new AsyncTask<Void, Integer, List<DrugOrderAbstract>>()
		{
			Exception e = null;
			// Stays 0 for types 0 and 2, so both fetch the first page again.
			int page = 0;

			@Override
			protected void onPreExecute()
			{
				if (type == 0)
					loadView.startLoad();
				if (type == 1)
					page = adapter.getCount() / ROW_COUNT;
			};

			@Override
			protected List<DrugOrderAbstract> doInBackground(Void... params)
			{
				List<DrugOrderAbstract> result = null;
				try
				{
					// Runs on a worker thread; the exception is stored rather than thrown so that
					// onPostExecute can report it on the UI thread.
					result = getAppClient().searchdrugOrderAbstract(ROW_COUNT, page);
				} catch (Exception e)
				{
					this.e = e;
				}
				return result;
			}

			protected void onPostExecute(List<DrugOrderAbstract> result)
			{
				// Cleared before any other step, including on error, so that the next refresh or
				// retry can start a new load.
				asyncTask = null;
				if (e != null)
				{
					// On failure the list and loadOver stay unchanged and only the pull indicator
					// is closed; type 0 goes through the header branch.
					loadView.setError(e.getMessage());
					if (type == 1)
					{
						pullToRefreshView.onFooterRefreshComplete();
					} else
					{
						pullToRefreshView.onHeaderRefreshComplete();
					}
					return;
				}
				loadView.completeLoad();
				// The empty-state text is only updated by a type 0 load; a header refresh that
				// returns nothing leaves it as it was.
				if (type == 0)
				{
					if (result.size() == 0)
					{
						txtNoData.setVisibility(View.VISIBLE);
					} else
					{
						txtNoData.setVisibility(View.GONE);
					}
				}

				// Types 0 and 2 replace the list and re-enable footer paging; type 1 only appends.
				if (type == 2)
				{
					adapter.clearData();
					loadOver = false;
				}
				if (type == 0)
				{
					adapter.clearData();
					loadOver = false;
				}
				adapter.addData(result);

				if (type == 1)
				{
					pullToRefreshView.onFooterRefreshComplete();
				} else if (type == 2)
				{
					pullToRefreshView.onHeaderRefreshComplete();
				}
				// A short page marks the end: 7 rows < 10 sets loadOver, so the next footer pull
				// shows a toast instead of loading. An exact page of 10 leaves it false until a
				// later page returns fewer.
				if (result.size() < ROW_COUNT)
				{
					loadOver = true;
				}
			}
		}.execute();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// initData loads only if the list is empty; if it starts a task, refreshOrderData skips
		// its own load but still clears hasNewOrder.
		initData();
		refreshOrderData();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		if (!hidden)
		{
			// Runs before initData here, so a pending new order reloads the list and initData then
			// finds the task already running.
			refreshOrderData();
			initData();
		}
	}

	private void refreshOrderData()
	{
		if (hasNewOrder)
		{
			if (asyncTask == null)
			{
				asyncTask = searchdrugOrderAbstractSync(0);
			}
			hasNewOrder = false;
		}
	}

	// 播放音频
	public void playMusic()
	{
		// Plays only once the sample has finished loading and the pool has not been released by
		// stopMusic.
		if (soundPool != null && isComplete)
		{
			soundPool.play(music, 1, 1, 0, 0, 1);
		}
	}

	// 用来加载音频文件
	private void loadMusic()
	{

		if (soundPool == null)
		{
			// Up to 10 simultaneous streams on the system audio stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = soundPool.load(getParentActivity(), R.raw.notification, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
			{
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					if (sampleId == music)
					{
						isComplete = true;
					}
				}
			});
		}
	}

	// 停止播放音乐
	private void stopMusic()
	{
		if (soundPool != null)
		{
			soundPool.stop(music);
			soundPool.release();
			// Nulled so that loadMusic creates a fresh pool next time.
			soundPool = null;
		}
	}

	// 使用MediaPlayer类播放音频
	private void soundsPlay()
	{
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				MediaPlayer mp = MediaPlayer.create(getParentActivity(), R.raw.music_6);
				mp.start();
				return null;
			}

		}.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		if (asyncTask == null)
		{
			asyncTask = searchdrugOrderAbstractSync(2);
		} else
		{
			// A load is already running, so the header indicator is just closed.
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Once a short page has been seen, the footer pull only shows a toast and closes.
		if (loadOver)
		{
			getParentActivity().toastLongInfo("没有数据了");
			pullToRefreshView.onFooterRefreshComplete();
		} else
		{
			if (asyncTask == null)
			{
				asyncTask = searchdrugOrderAbstractSync(1);
			} else
			{
				pullToRefreshView.onFooterRefreshComplete();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_image:
			if (!isLogin())
			{
				// Refresh button: it only loads when the user is logged in and no load is in
				// progress.
				loadView.setError("您还没有登录，请登录使用...");
			} else
			{
				if (asyncTask == null)
				{
					asyncTask = searchdrugOrderAbstractSync(0);
				}
			}
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A detail screen that returns RESULT_OK causes a full reload, so changes made there show
		// up in the list.
		if (resultCode == Activity.RESULT_OK)
		{
			if (asyncTask == null)
			{
				asyncTask = searchdrugOrderAbstractSync(0);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops a load that is still running so its result is not delivered to this destroyed
		// fragment.
		if (asyncTask != null)
			asyncTask.cancel(true);
		loadView.completeLoad();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		long orderID = parent.getAdapter().getItemId(position);
		int getStauts = ((DrugOrderAbstract) parent.getAdapter().getItem(position)).getStatus();

		// The order's status decides the cancelable flag passed to the detail screen.
		boolean isCancelable = adapter.checkCancelable(getStauts);
		Intent intent = new Intent();
		intent.putExtra("order_id", orderID);
		intent.putExtra("is_cancelable", isCancelable);
		// PAY_METHOD_TOSTORE selects OrderDetail_1_Activity, and any other pay method selects
		// OrderDetail_0_Activity; both are started with request code 0.
		if (((DrugOrderAbstract) parent.getAdapter().getItem(position)).getPayMethod() == DrugOrderAbstract.PAY_METHOD_TOSTORE)
		{
			// 跳转到在线支付
			intent.setClass(getParentActivity(), OrderDetail_1_Activity.class);
		} else
		{
			// 跳转到货到付款
			intent.setClass(getParentActivity(), OrderDetail_0_Activity.class);
		}
		startActivityForResult(intent, 0);
	}

	public void initData()
	{
		if (!isLogin())
		{
			loadView.setError("您还没有登录，请登录使用...");
		} else
		{
			// Loads only into an empty list with no task running, so repeated calls from onResume
			// and onHiddenChanged do not refetch rows already shown.
			if (adapter.getCount() == 0 && asyncTask == null)
			{
				asyncTask = searchdrugOrderAbstractSync(0);
			}
		}
	}

	private MainActivity getParentActivity()
	{
		// Casts the host; a host that is not MainActivity makes this throw ClassCastException.
		return (MainActivity) getActivity();
	}

}
