/*
 * Lists the drug stores that sell a given drug once the device location is known, ordered by
 * StoreInfo's own comparison. onCreate reads the drug id and the scanned barcode from the intent,
 * registers for location results and starts locating. onLocate then starts a background task that
 * asks the app client for stores near those coordinates. A non-empty result replaces the stores
 * list that the inner ListAdapter reads directly, and tapping a row opens that store's info
 * screen. The load view's button retries by locating again, and the task field keeps a second
 * location fix from starting a parallel request.
 */
package com.welvidex.gophar.ui.medicine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.drugstore.DrugStoreInfoActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrugStoresOnSaleActivity extends BaseActivity implements LoadView.OnBtnClickListener, TitleView.OnLeftClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Intent key for the drug id; a missing extra gives 0.
	 */
	public static final String DRUG_ID = "drug_id";
	private ListView listView;
	private TitleView titleView;
	private TextView txtEmpty;
	/**
	 * Starts empty so the adapter reports 0 rows before the first result arrives.
	 */
	private List<StoreInfo> stores = new ArrayList<StoreInfo>();
	private ListAdapter adapter = new ListAdapter();
	private LoadView loadView; // 加载页面
	/**
	 * Non-null while a store request is running; cleared when it finishes or when the activity is
	 * destroyed.
	 */
	private AsyncTask task;// /后台任务类
	private long drugId;
	private String barcode;// 从Intent里取出的条码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_drugstores_onsale_activity);
		// 把传进来的Intent里的数据分别取出来
		drugId = getIntent().getLongExtra(DRUG_ID, 0);
		barcode = getIntent().getStringExtra("scanId");
		titleView = (TitleView) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.listView);
		loadView = (LoadView) findViewById(R.id.loadView);
		txtEmpty = (TextView) findViewById(R.id.empty_txt);
		titleView.setTitleWithBack("返回", this);
		registerLocateReceiver();
		startLocateService();
		loadView.startLoad();
		loadView.addOnBtnClickListener(this);
		listView.setAdapter(adapter);
		// 为listView设置item的点击事件
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onBtnClick()
	{
		startLocateService(); // 开始定位服务，定位后执行回调
		loadView.startLoad();
	}

	@Override
	public void onLocate(double longitude, double latitude, String address)
	{
		super.onLocate(longitude, latitude, address);
		// Invalid coordinates show an error and start no request; the load view's button can then
		// retry.
		if (!isValid(longitude, latitude))
		{
			loadView.setError("定位失败");
		} else
		{
			// 创建后台任务
			if (task == null)
			{
				// Fixes that arrive while a request is running are ignored.
				task = getStoreInfoAsyncTask(longitude, latitude);
			}
		}
	}

	public boolean isValid(double longitude, double latitude)
	{
		// A coordinate of 0 or Double.MIN_VALUE (the smallest positive double) on either axis
		// counts as no fix, e.g. (116.4, 0) is rejected.
		return !(longitude == 0 || longitude == Double.MIN_VALUE) && !(latitude == 0 || latitude == Double.MIN_VALUE);
	}

	// 列表的item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 获得点击的数据
		StoreInfo storeInfo = (StoreInfo) parent.getAdapter().getItem(position);
		// 跳转到DrugStoreInfoActivity，并传入最终目的地的店面信息
		startActivity(new Intent(this, DrugStoreInfoActivity.class).putExtra("destStoreInfo", storeInfo));
	}

	// 关闭当前页面
	@Override
	public void onClick()
	{
		finish();
	}

	// 获取药店列表信息
	private AsyncTask getStoreInfoAsyncTask(final double longitude, final double latitude)
	{
		return new AsyncTask<Void, Void, List<StoreInfo>>()
		{
			Exception e;

			// 获取所有的药店信息
			@Override
			protected List<StoreInfo> doInBackground(Void... params)
			{
				// 调用API获取该类药的所有药店
				List<StoreInfo> tmps = null;
				try
				{
					tmps = getAppClient().getStoresOnsale(drugId, barcode, longitude, latitude);
				} catch (Exception e)
				{
					this.e = e;
				}
				return tmps;
			}

			@Override
			protected void onPostExecute(List<StoreInfo> result)
			{
				super.onPostExecute(result);
				// 执行完后任务变为null
				task = null;
				if (e == null)
				{
					// An empty result only shows the empty text; stores shown from an earlier
					// result are kept.
					if (result.size() == 0)
					{
						txtEmpty.setVisibility(View.VISIBLE);
					} else
					{
						// Sorted in place before it becomes the adapter's data, so the rows appear
						// in order.
						sortByDistanceASC(result);
						stores = result;
						adapter.notifyDataSetChanged();
						txtEmpty.setVisibility(View.GONE);
					}
					loadView.completeLoad();
				} else
				{
					loadView.setError(e.getMessage());
				}
			}
		}.execute();
	}

	// 对店铺信息进行升序排列
	private void sortByDistanceASC(List<StoreInfo> lists)
	{
		Collections.sort(lists, new Comparator<StoreInfo>()
		{
			@Override
			public int compare(StoreInfo store1, StoreInfo store2)
			{
				// The order comes entirely from StoreInfo.compareTo.
				return store1.compareTo(store2);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterLocateReceiver();
		// Cancels a request still running so its onPostExecute does not touch this finished
		// screen.
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
	}

	// 类容适配器
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return stores.size();
		}

		@Override
		public Object getItem(int position)
		{
			return stores.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse their inflated layout, so every field below is set on each call
			// to avoid showing an earlier store's values.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.drug_store_list_item_layout, null);
			}
			TextView txtName = (TextView) convertView.findViewById(R.id.name);
			TextView txtFavCount = (TextView) convertView.findViewById(R.id.txtFav);
			TextView txtAddress = (TextView) convertView.findViewById(R.id.address);
			TextView txtContent = (TextView) convertView.findViewById(R.id.content);
			TextView txtDistance = (TextView) convertView.findViewById(R.id.distance);
			ImageView imgDeliver = (ImageView) convertView.findViewById(R.id.img_deliver);
			ImageView imgAct = (ImageView) convertView.findViewById(R.id.img_activity);

			StoreInfo storeInfo = stores.get(position);
			if (!storeInfo.getOrgName().equals(""))
			{
				txtName.setText(storeInfo.getStoreName());

			} else
			{
				txtName.setText(storeInfo.getStoreName());
			}
			txtFavCount.setText(storeInfo.getFavCount() + "人关注");
			// Distance is shown as the raw number followed by the metre unit.
			txtDistance.setText(storeInfo.getDistance() + "米");
			txtAddress.setText(storeInfo.getStoreAddr());
			// The ad title and activity icon appear only when the store has a non-empty ad URL;
			// otherwise both are cleared.
			if (!TextUtils.isEmpty(storeInfo.getAdUrl()))
			{
				txtContent.setText(storeInfo.getAdTitile());
				imgAct.setVisibility(View.VISIBLE);
			} else
			{
				txtContent.setText("");
				imgAct.setVisibility(View.GONE);
			}
			// 店铺类型1、2显示送药图标
			if (storeInfo.getStoreType() == 1 || storeInfo.getStoreType() == 2)
			{
				imgDeliver.setVisibility(View.VISIBLE);
			} else
			{
				imgDeliver.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
