/*
 * Shows drugstores near the device on a map, merging stores from the app's server with nearby map
 * POI results into one list that appears both as numbered markers and as a list view. Location
 * callbacks from the base class update the location layer and start a new nearby search once the
 * fix is more than 50 m from the last search point while searching is allowed. Tapping a marker
 * sets destStoreInfo, which the route view uses to plan walking, transit or driving routes whose
 * steps can be stepped through. All map updates (location mode, map status, location data) are
 * posted through a Handler to handleMessage, so they run on the main looper after the current
 * callback returns. When launched with a StoreInfo extra, searching is turned off and only that
 * store is shown.
 */
package com.welvidex.gophar.ui.drugstore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BaiduMapActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近药店界面
 * 
 */
public class DrugStoreActivity extends BaiduMapActivity implements TitleView.OnLeftClickListener,
		 TitleView.OnRightClickListener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, BaiduMap.OnMapStatusChangeListener,Handler.Callback {
	
	public static final String TAG = "DrugStoreActivity";
	/**
	 * Intent extra key read in onCreate; when a StoreInfo is passed under it, the screen shows
	 * only that store and never searches.
	 */
	public static final String KEY_STORE_INFO = "store_info";
	
	/**
	 * Keyword given to every nearby POI search in searchStoreInfo.
	 */
	public static final String DEFAULT_MAP_SEARCH_INFO = "药店";
	/**
	 * Zoom used for the initial map status built in initMapInfo.
	 */
	private static final Float DEFAULT_ZOOM_LEVEL = 16f;
	//各类变量
	private final int DISPLAY_TYPE_MAP = 1;		//地图视图
	private final int DISPLAY_TYPE_ROUTE = 2;	//路线视图
	/**
	 * nowDisplayType holds one of these three; displayType() only switches to MAP or ROUTE, while
	 * LIST is set only by onRightClick, which lays the list panel over the map view.
	 */
	private final int DISPLAY_TYPE_LIST = 3;	//列表视图
	/**
	 * These constants are used only by GetShortDistance; DEF_R is in metres, so its result is in
	 * metres.
	 */
	private final double DEF_PI = 3.14159265359; // PI
	private final double DEF_2PI= 6.28318530712; // 2*PI
	private final double DEF_PI180= 0.01745329252; // PI/180.0
	private final double DEF_R =6370693.5; // radius of earth
	/**
	 * Makes the usage-log call in the background task happen at most once per activity instance.
	 */
	private boolean setUsed = false;
	/**
	 * Set whenever the map centre drifts more than 0.0001 degrees from the current location;
	 * changeLocMode uses it to decide whether the locate button recentres the map or cycles the
	 * location mode.
	 */
	private boolean isMoved = false;		//是否移动地图
	/**
	 * True while the map animates back to the device location, so onMapStatusChange does not treat
	 * that animation as a user move.
	 */
	private boolean isMovingToLocal = false;//是否从移动位置移回本地
	private boolean isPassParam = false;	//是否有传参进入，非直接查询
	/**
	 * While false, onDirectionChanged ignores headings; cleared by changeLocMode and by the
	 * first-fix zoom for a passed store, and set again when a map status change finishes.
	 */
	private boolean isRunDirect = true;		//是否执行
	/**
	 * True between a status-change start and its finish, so onMapStatusChangeStart only checks
	 * drift when a new change starts before the previous one has finished.
	 */
	private boolean isMapChangeStart = false;	//是否手动启动MapStatusChange
	/**
	 * Message codes dispatched by handleMessage: apply locMode, animate to a map status, or set
	 * location data.
	 */
	private final int HANDLER_WHAT_CONFIG = 101;
	private final int HANDLER_WHAT_STATUS = 102;
	private final int HANDLER_WHAT_LOCAL = 103;
	/**
	 * Nearby POI search radius in metres.
	 */
	private int searchRaduis =1000;
	/**
	 * Marker-to-data maps that let MarkerClickListener tell POI markers from server-store markers;
	 * showPoiInfo and showStoreInfo recycle and remove their markers before redrawing.
	 */
	private Map<Marker, PoiInfo> mapPoiMarker = new HashMap<Marker, PoiInfo>();
	private Map<Marker, StoreInfo> mapStoreMarker = new HashMap<Marker,StoreInfo>();
	/**
	 * True until the first location fix reaches onLocationChanged; that fix centres the map and
	 * then clears it.
	 */
	private boolean setStatus = true;	//是否首次定位
	private int nowDisplayType;			//当前显示状态
	/**
	 * -2 means no route yet, so showNodeInfo does nothing; each route result sets -1 (before the
	 * first step), and the step buttons move it within 0 to steps-1.
	 */
	private int nodeIndex = -2;			//节点索引,供路线图使用
	/**
	 * While false the route overlay subclasses return null for their start and terminal markers.
	 */
	private boolean useDefaultIcon = false;				//是否使用默认图标
	/**
	 * Location updates only start new store searches while this is true; it is off for a passed
	 * store and in the route view.
	 */
	private boolean runSearch = true;	//是否允许搜索药店
	private Handler handler;
    //箭头图标
    private float direction;
	// UI相关
	private TitleView titleView;								//标题栏
	private MapView mapView;									//地图控件 
	private ImageButton btnLocate;								//定位模式
	private Button btnDetail;									//查看药店信息
	private TextView txtMapInfoTitle;							//药店标题
	private TextView txtMapInfo;								//药店描述
	private LinearLayout markHintLayout;						//图标说明
	private RelativeLayout mapBotton;							//地图info面板
	private LinearLayout routeTitle;							//路线title
	private LinearLayout routeBotton;							//路线info面板
	private View activitieLayout;								//活动信息
	private TextView txtActivityDescription;					//活动描述
	private Button btnGoTo;										//路线规划
	private ImageView btnDriveTo;									//驾车路线图
	private ImageView btnTransitTo;									//公交路线图
	private ImageView btnWalkTo;									//步行路线图
	private Button btnPreNode;									//路线上一节点
	private Button btnNextNode;									//路线下一节点
	private TextView txtRouteMapTitle;							//路线title
	private TextView txtRouteMapInfo;							//路线details
	private ListView listView;									//普通列表视图
	private View listLayout;									//列表面板
	private View imgNothing;									//没有药店
	/**
	 * Name colour set by showStoreDetailInfo and passed on to the detail screen.
	 */
	private int storeNameColor;
/**
 * Latest fix, used to work out each store's distance for the list.
 */
private double locaLatitude;
private double localLongitude;
	private BaiduMap baiduMap;					
	//搜索
	private PoiSearch poiSearch;									//百度搜索实例
	//路线与路线搜索
	private OverlayManager routeOverlay;						//路线管理器
	private RoutePlanSearch routePlanSearch;					//线路查询
	/**
	 * First route line of the last successful route search; its steps are browsed through
	 * nodeIndex.
	 */
	private RouteLine mRoute;									//路线
	private ListAdapter adapter;								//普通列表适配器

	//其它,需求、业务相关
	private AsyncTask<Void, Void, List<StoreInfo>> storeInfoAsyncTask;
	/**
	 * Current location mode, applied to the map by setConfiguration.
	 */
	private MyLocationConfiguration.LocationMode locMode;
	/**
	 * Backing list of the adapter: server results are put at the front and POI results appended,
	 * and searchStoreInfo empties it.
	 */
	private List<StoreInfo> stores = new ArrayList<StoreInfo>();

	/**
	 * Route destination and detail-screen target, taken from the intent, a tapped store marker, or
	 * a POI converted to a StoreInfo.
	 */
	private StoreInfo destStoreInfo;			// 从地图上选中的药店信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below runs only when the base class reports it is initialized; otherwise no
		// layout or map is set up.
		if (isInitialized()) {
			setContentView(R.layout.drugstore_drug_store_activity);
			
			// 初始化控件
			mapView = (MapView) findViewById(R.id.bmapView);
			btnLocate = (ImageButton) findViewById(R.id.btnLocate);
			btnDetail = (Button)findViewById(R.id.btnDetail);
			txtMapInfoTitle = (TextView) findViewById(R.id.txt_store_name);
			txtMapInfo = (TextView) findViewById(R.id.txt_store_address);
			mapBotton = (RelativeLayout) findViewById(R.id.relativeLayoutMapInfo);
			routeTitle = (LinearLayout) findViewById(R.id.route_title);
			routeBotton = (LinearLayout) findViewById(R.id.route_botton);
			activitieLayout = findViewById(R.id.protation_layout);
			txtActivityDescription = (TextView)findViewById(R.id.activy_description);
			markHintLayout = (LinearLayout) findViewById(R.id.mark_des_layout);//图标显示说明
			btnGoTo = (Button)findViewById(R.id.btnGoTo);
			btnDriveTo = (ImageView)findViewById(R.id.btnDriveTo);
			btnTransitTo = (ImageView)findViewById(R.id.btnTransitTo);
			btnWalkTo = (ImageView)findViewById(R.id.btnWalkTo);
			btnPreNode = (Button)findViewById(R.id.btnPreNode);
			btnNextNode = (Button)findViewById(R.id.btnNextNode);
			txtRouteMapTitle = (TextView)findViewById(R.id.txtRouteMapTitle);
			txtRouteMapInfo = (TextView)findViewById(R.id.txtRouteMapInfo);
			listView = (ListView)findViewById(R.id.listView);
			listLayout = findViewById(R.id.list_layout);
			imgNothing = findViewById(R.id.imgNothing);
			titleView = (TitleView)findViewById(R.id.title_bar);
			
			btnLocate.setOnClickListener(this);
			btnDetail.setOnClickListener(this);
			btnLocate.setOnClickListener(this);
			btnDriveTo.setOnClickListener(this);
			btnTransitTo.setOnClickListener(this);
			btnWalkTo.setOnClickListener(this);
			btnPreNode.setOnClickListener(this);
			btnNextNode.setOnClickListener(this);
			btnGoTo.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			adapter=new ListAdapter();
			listView.setAdapter(adapter);
			
	        titleView.setTitleWithBackAndRightButton("返回", R.drawable.icon_title_list,this, this);
	        // The handler must exist before initMapInfo, which posts messages to it.
	        handler = new Handler(this);
	        
	        // isPassParam has to be known before initMapInfo, because the first map centre depends
	        // on it.
	        destStoreInfo = (StoreInfo) getIntent().getSerializableExtra(KEY_STORE_INFO);
	        if(destStoreInfo!=null){
	        	isPassParam = true;
	        }
	        //初始化地图相关控件
	        initMapInfo();
	        // With a passed store, searching is switched off and only its marker and info panel
	        // are shown; otherwise the map view is entered with searching on.
	        if (isPassParam) {
	        	runSearch =false;
				//如果传参，直接显示该药店
	        	showStoreInfo(destStoreInfo);
	        	showStoreDetailInfo("storeInfo", destStoreInfo.getStoreName(), destStoreInfo.getStoreAddr(),
						destStoreInfo.getOrgName(), destStoreInfo.getAdTitile());
			}
	        else {	            
				displayType(DISPLAY_TYPE_MAP);
			}		
		}
	}
	
	//处理列表项点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes stores directly, the same list the adapter reads.
		StoreInfo storeInfo = stores.get(position);
		startActivity(new Intent(this, DrugStoreInfoActivity.class).putExtra("destStoreInfo", storeInfo));
	}
	
	//左侧按钮，路线规划中为返回按钮，其它为（Title）返回按钮	
	@Override
	public void onClick() {		
		// In the route view the title's back button returns to the map instead of closing. The
		// marker listener is set again because a route result replaced it with the route overlay.
		// Without a passed store the destination is dropped and stores are searched again at the
		// current location; with one, only that store is redrawn.
		if (nowDisplayType==DISPLAY_TYPE_ROUTE){
			if (!isPassParam) {			    
				displayType(DISPLAY_TYPE_MAP);
				destStoreInfo = null;
				baiduMap.setOnMarkerClickListener(new MarkerClickListener());
				searchStoreInfo(getLongitude(), getLatitude());
			}else{
				displayType(DISPLAY_TYPE_MAP);
				showStoreInfo(destStoreInfo);
				showStoreDetailInfo("storeInfo", destStoreInfo.getStoreName(), destStoreInfo.getStoreAddr(),
						destStoreInfo.getOrgName(), destStoreInfo.getAdTitile());
				baiduMap.setOnMarkerClickListener(new MarkerClickListener());
			}
		}else {
			finish();
		}

	}
	
	//右侧按钮，切换地图/列表
	@Override
	public void onRightClick(View view) {
		// Toggles the list panel over the map; the list is only reachable from the map view, and
		// the route view just shows a toast.
		if (nowDisplayType ==DISPLAY_TYPE_MAP){
			titleView.setTitleWithBackAndRightButton("返回", R.drawable.icon_title_map,this, this);
			listLayout.setVisibility(View.VISIBLE);
			nowDisplayType = DISPLAY_TYPE_LIST;
			// The placeholder image is shown only when no store has arrived yet.
			if (stores.size()==0){
				imgNothing.setVisibility(View.VISIBLE);
			}
			else {
				imgNothing.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		else if (nowDisplayType==DISPLAY_TYPE_LIST){
		 	titleView.setTitleWithBackAndRightButton("返回", R.drawable.icon_title_list,this, this);
		 	nowDisplayType = DISPLAY_TYPE_MAP;
		 	listLayout.setVisibility(View.GONE);
		}
		else {
			toastShortInfo("当前不可用");
		}
	}
	
	//添加自定义定位（修改图标、精度圈等），自定义地图中心（地图视角）
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the handler's looper; returning false lets the Handler's own handleMessage run
		// afterwards, which for a plain Handler does nothing.
		switch (msg.what) {
		case HANDLER_WHAT_CONFIG:
			setConfiguration();
			break;
		case HANDLER_WHAT_STATUS:
			setStatus((MapStatusUpdate) msg.obj);
			break;
		case HANDLER_WHAT_LOCAL:
			setLocalData((MyLocationData) msg.obj);
		default:
			break;
		}		
		return false;
	}
	
	private void setConfiguration(){
		// Applies locMode with direction shown and a null custom marker, so the SDK's default
		// location icon is used.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locMode, true, null));		
	}	
	private void setStatus(MapStatusUpdate mapStatusUpdate){
		// Animates to the new status over 1300 ms.
		baiduMap.animateMapStatus(mapStatusUpdate,1300);
	}	
	private void setLocalData(MyLocationData myLocationData){
		baiduMap.setMyLocationData(myLocationData);
	}
	
	/**
	 * Builds a message with only a code, used for HANDLER_WHAT_CONFIG.
	 */
	private Message getMessage(int what){
		Message msg = new Message();
		msg.what = what;
		return msg;
	}
	/**
	 * Carries location data for HANDLER_WHAT_LOCAL.
	 */
	private Message getMessage(int what,MyLocationData myLocationData){
		Message msg = new Message();
		msg.what = what;
		msg.obj =myLocationData;
		return msg;
	}
	/**
	 * Carries a map status update for HANDLER_WHAT_STATUS.
	 */
	private Message getMessage(int what,MapStatusUpdate mapStatusUpdate){
		Message msg = new Message();
		msg.what = what;
		msg.obj =mapStatusUpdate;
		return msg;
	}
	
	/**
	 * Listeners are registered before the location layer is enabled, and the mode and first centre
	 * are posted, so they take effect after onCreate returns. The map starts centred on the base
	 * class's centre point, or on the passed store.
	 */
	protected void initMapInfo() {
		baiduMap = mapView.getMap();
		poiSearch = PoiSearch.newInstance();
		baiduMap.setOnMarkerClickListener(new MarkerClickListener());
		poiSearch.setOnGetPoiSearchResultListener(new MapPoiListener());
		baiduMap.setOnMapStatusChangeListener(this);
		baiduMap.setMyLocationEnabled(true);
		
		locMode = MyLocationConfiguration.LocationMode.FOLLOWING;//定位模式
		handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
		com.baidu.mapapi.map.MapStatusUpdate mapStatusUpdate;
		if (!isPassParam) {
			com.baidu.mapapi.map.MapStatus ms = new com.baidu.mapapi.map.MapStatus.Builder().target(
					new LatLng(getCenter_latitude(), getCenter_longitude())).zoom(DEFAULT_ZOOM_LEVEL).build();
			mapStatusUpdate=MapStatusUpdateFactory.newMapStatus(ms);
		}
		else{
			com.baidu.mapapi.map.MapStatus ms = new com.baidu.mapapi.map.MapStatus.Builder().target(
					new LatLng(destStoreInfo.getLatitude(), destStoreInfo.getLongitude())).zoom(DEFAULT_ZOOM_LEVEL).build();
			mapStatusUpdate=MapStatusUpdateFactory.newMapStatus(ms);
		}
		handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,mapStatusUpdate));//改变地图中心
	}
/**
 * @param displayType	地图、列表或路线显示
 */
	private void displayType(int displayType) {
		// DISPLAY_TYPE_LIST is not handled here and falls through to the error toast.
		switch (displayType) {
		case DISPLAY_TYPE_MAP:
			showMapView();
			break;
		case DISPLAY_TYPE_ROUTE:
			showRouteView();
			break;
		default:
			toastShortInfo("错误");
			break;
		}
	}
	private void showMapView() {
		// clear removes every overlay, but the marker maps keep their entries until the next
		// showPoiInfo or showStoreInfo empties them.
		baiduMap.clear();
		// Searching resumes on the map view unless a store was passed in.
		runSearch = !isPassParam;
		markHintLayout.setVisibility(View.VISIBLE);
		mapBotton.setVisibility(View.GONE);
		routeTitle.setVisibility(View.GONE);
		routeBotton.setVisibility(View.GONE);
		nowDisplayType = DISPLAY_TYPE_MAP;
	}
	
	private void showRouteView() {
		baiduMap.clear();
		// Search is off so location updates do not redraw store markers over the route.
		runSearch = false;
		routeTitle.setVisibility(View.VISIBLE);
		routeBotton.setVisibility(View.VISIBLE);
		markHintLayout.setVisibility(View.GONE);
		mapBotton.setVisibility(View.GONE);
		nowDisplayType = DISPLAY_TYPE_ROUTE;
	}
	
	@Override
	public void onPause() {
		// MapView needs these lifecycle calls forwarded to pause and resume rendering.
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 关闭定位图层
		if (mapView != null) {
			baiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			mapView = null;
			poiSearch.destroy();
		}
		if (routePlanSearch != null)
			routePlanSearch.destroy();
		// cancel(true) interrupts the worker thread, and a cancelled AsyncTask does not call
		// onPostExecute.
		if (storeInfoAsyncTask != null && storeInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			storeInfoAsyncTask.cancel(true);//尝试中断执行此任务的线程
			storeInfoAsyncTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Called when the detail screen returns RESULT_OK for request code 1111, the code used in
	 * gotoDrugstoreDetailInfo.
	 */
	private void reLoadStoreInfo() {
		searchStoreInfo(getLongitude(), getLatitude());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1111) {
			reLoadStoreInfo();
		}
	}

	/**
	 * Needs a destination from the intent or a tapped marker. Each call destroys any previous
	 * RoutePlanSearch and builds a new one with its listener, then starts with a walking route.
	 */
	private void beginRoutePlan() {
		if (destStoreInfo == null) {
			toastShortInfo("信息错误");
		} else {
			displayType(DISPLAY_TYPE_ROUTE);
			if (routePlanSearch != null)
				routePlanSearch.destroy();
			routePlanSearch = RoutePlanSearch.newInstance();
			routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
			gotoDestination(R.id.btnWalkTo);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the title's back button and is always consumed; other keys go to
		// the superclass.
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//回退键
			if (nowDisplayType == DISPLAY_TYPE_ROUTE && !isPassParam) {			    
				displayType(DISPLAY_TYPE_MAP);
				destStoreInfo = null;
				baiduMap.setOnMarkerClickListener(new MarkerClickListener());
				searchStoreInfo(getLongitude(), getLatitude());
			}
			else if (nowDisplayType == DISPLAY_TYPE_ROUTE && isPassParam) {
					displayType(DISPLAY_TYPE_MAP);
					showStoreInfo(destStoreInfo);
					showStoreDetailInfo("storeInfo", destStoreInfo.getStoreName(), destStoreInfo.getStoreAddr(),
							destStoreInfo.getOrgName(), destStoreInfo.getAdTitile());
				  baiduMap.setOnMarkerClickListener(new MarkerClickListener());
			} 
			else
				finish();
			processed=true;
		}
		else processed = super.onKeyDown(keyCode, event);
		return processed;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGoTo) {
			// Route planning and the locate button both need a location fix from the base class
			// first.
			if (isLocaled()) {
				beginRoutePlan();
			} else {
				toastShortInfo("正在定位，请稍后再试...");
			}
		} else if (v.getId() == R.id.img_cancle) {
			mapBotton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btnDetail) {
			gotoDrugstoreDetailInfo();
		}else if (v.getId() == R.id.btnLocate) {
			if (!isLocaled()) {
				toastShortInfo("正在定位，请稍后");
			} else {
				changeLocMode();
			}
		} else if (v.getId() == R.id.btnWalkTo) {
			  gotoDestination(R.id.btnWalkTo);
		} else if (v.getId() == R.id.btnTransitTo) {
			gotoDestination(R.id.btnTransitTo);
		} else if (v.getId() == R.id.btnDriveTo) {
		    gotoDestination(R.id.btnDriveTo);
		} else if (v.getId() == R.id.btnPreNode) {
			// At index 0, Prev disables itself and shows step 0 again. From -1 it only disables
			// itself, since showNodeInfo shows nothing for -1.
			if(nodeIndex >0){
				--nodeIndex;
				btnNextNode.setEnabled(true);
			}
			else btnPreNode.setEnabled(false);
			showNodeInfo();
		}else if (v.getId() == R.id.btnNextNode) {
			// With 5 steps the indices run 0 to 4; at 4, Next disables itself. mRoute is set
			// before Next is first enabled by a route result.
			if(nodeIndex <mRoute.getAllStep().size()-1){
				++nodeIndex;
				btnPreNode.setEnabled(true);
			}else btnNextNode.setEnabled(false);
			showNodeInfo();
		}
	}
	
	/**
	 * Both branches build the start node from the base class's current latitude and longitude; the
	 * end node is destStoreInfo.
	 */
	private void gotoDestination(int id){
		double currentLatitude = getLatitude();
		double currentLongitude = getLongitude();
		PlanNode stNode;
		if(currentLatitude != 0.0 && currentLongitude != 0.0){
			stNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
		}
		else {
			stNode = PlanNode.withLocation(new LatLng(getLatitude(), getLongitude()));
		}
	PlanNode enNode = PlanNode
				.withLocation(new LatLng(destStoreInfo.getLatitude(), destStoreInfo.getLongitude()));
		// Both step buttons stay disabled until a route result arrives and enables Next.
		btnPreNode.setEnabled(false);
		btnNextNode.setEnabled(false);
		if(id == R.id.btnDriveTo){// go to drug store of choice 
			routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
			txtRouteMapTitle.setText("驾车路线分段：");
		} else if(id == R.id.btnTransitTo){
			// A transit search needs a city; when getCity is empty no search is made and only the
			// title changes.
			if(!TextUtils.isEmpty(getCity())){
				routePlanSearch.transitSearch(new TransitRoutePlanOption().city(getCity()).from(stNode).to(enNode));
			}
			txtRouteMapTitle.setText("乘车路线分段：");
		} else if(id == R.id.btnWalkTo){
			routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
			txtRouteMapTitle.setText("步行路线分段：");
		}
		// Shows the current address until a step is chosen.
		txtRouteMapInfo.setText("当前位置："+getAddr());
		txtRouteMapInfo.setVisibility(View.VISIBLE);
	}
	
	 public void showNodeInfo(){
	        // Returns when there is no route or the index is out of range; -1 passes the guard but
	        // shows nothing.
	        if(nodeIndex<-1 ||mRoute == null
	                || mRoute.getAllStep()==null
	                || nodeIndex > mRoute.getAllStep().size()
	                ){
	            return;
	        }
		if (nodeIndex >= 0 && nodeIndex < mRoute.getAllStep().size()) {
			LatLng nodeLocation = null;
			String nodeTitle = null;
			// The step type depends on which search produced mRoute; each type gives an entrance
			// location and instruction text.
			Object step = mRoute.getAllStep().get(nodeIndex);
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
				nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
				nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
				nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
			}

			if (nodeLocation != null && nodeTitle != null) {
				// Jumps to the step without animation and keeps the zoom.
				baiduMap.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(nodeLocation));
				txtRouteMapInfo.setText(nodeTitle);
			}
		}
	    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the store info panel when the finger lifts; returning true consumes every touch
		// event given to this listener.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			mapBotton.setVisibility(View.GONE);
			break;
		}
		return true;
	}
	//地图状态更改监听器//手动操作地图再返回到本地位置
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		// The first start callback after a finish skips this check, as does any start before the
		// first fix. Drifting more than 0.0001 degrees switches to NORMAL mode so the location
		// layer stops pulling the map back.
		if(isMapChangeStart && !setStatus){
			if(Math.abs(mapStatus.target.latitude-getLatitude()) >0.0001||
					Math.abs(mapStatus.target.longitude-getLongitude())>0.0001){
				isMoved = true;
				locMode = MyLocationConfiguration.LocationMode.NORMAL;
				btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.custom_loc));
				handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
			}
		}
			
		isMapChangeStart = true;
	}
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {	
		// Skipped while animating back to the device location, so the recentring itself does not
		// count as a user move.
		if(!isMovingToLocal){
		 if(Math.abs(mapStatus.target.latitude-getLatitude()) >0.0001
					|| Math.abs(mapStatus.target.longitude-getLongitude())>0.0001){
				isMoved = true;
				locMode = MyLocationConfiguration.LocationMode.NORMAL;
				btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.custom_loc));
				handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
			}
		}
	}
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// Re-enables heading updates and ends recentring before the drift check, so an animation
		// that ends off-centre still counts as moved.
		isRunDirect = true;
		isMapChangeStart = false;
		if(isMovingToLocal)
			isMovingToLocal = false;
		if(Math.abs(mapStatus.target.latitude-getLatitude()) >0.0001
				|| Math.abs(mapStatus.target.longitude-getLongitude())>0.0001){
			isMoved = true;
			locMode = MyLocationConfiguration.LocationMode.NORMAL;
			btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.custom_loc));
			handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
		}
	
	}
	
	/**
	 * Acts as a three-way toggle: after the map has been moved it recentres in FOLLOWING mode;
	 * otherwise COMPASS goes to FOLLOWING with a flat, unrotated view, and FOLLOWING goes to
	 * COMPASS tilted -45 and rotated to the last heading. Heading updates are paused until the
	 * resulting animation finishes.
	 */
	private void changeLocMode() {
		isRunDirect = false;
		//从查看其它位置返回本地位置
		if (isMoved) {
			isMoved = false;
			isMovingToLocal = true;
			LatLng latLng =new LatLng(getLatitude(), getLongitude());
			// newLatLng only moves the centre and keeps the current zoom.
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
			locMode = MyLocationConfiguration.LocationMode.FOLLOWING;
			btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.follow));
			handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
			handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,update));
		}
		//指南针和定位跟随模式切换
		else {
			switch (locMode) {
			case COMPASS:
				locMode = MyLocationConfiguration.LocationMode.FOLLOWING;
				btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.follow));				
				MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(0)
				.rotate(0).build();			
				MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
				handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
				isMovingToLocal = false;
				handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,update));
				break;
			case FOLLOWING:
				locMode = MyLocationConfiguration.LocationMode.COMPASS;
				btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.compass));
				isMovingToLocal = false;
				mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(-45)
				.rotate(direction).build();			
				update = MapStatusUpdateFactory.newMapStatus(mapStatus);
				handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
				handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,update));
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Records the search point for the 50 m check in onLocationChanged. The POI search runs
     * asynchronously, and a server query starts only when none is running, so a search made during
     * a running query gets only the POI results.
     */
    private void searchStoreInfo(double longitude, double latitude) {
    	// Emptied here because both the server results and the POI results are added to stores
    	// rather than replacing it, and every caller searches anew.
    	stores.clear();
    	adapter.notifyDataSetChanged();
    	searchLongitude = longitude;
    	searchLatitude = latitude;
		LatLng latLng = new LatLng(latitude, longitude);
		poiSearch.searchNearby(new PoiNearbySearchOption().keyword(DEFAULT_MAP_SEARCH_INFO).location(latLng)
				.radius(searchRaduis));
		if (storeInfoAsyncTask == null) {
			storeInfoAsyncTask = getStoreInfoAsyncTask(longitude, latitude);
		}
	}
	//自定义下标覆盖物
	private BitmapDescriptor createMark(int id,int num){
		float density = getResources().getDisplayMetrics().density;
		Bitmap bitmap =BitmapFactory.decodeResource(getResources(), id);
		Bitmap memBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(memBitmap);
		TextPaint textPaint =new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(16*density);
		textPaint.setColor(Color.WHITE);
		StaticLayout sl =new StaticLayout(String.valueOf(num), textPaint, memBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		canvas.translate(0, 3*density);
		sl.draw(canvas);
		bitmap.recycle();
		return BitmapDescriptorFactory.fromBitmap(memBitmap);
	}

    /**
     * Both start at 0.0, so the first fix is well over 50 m away and starts a search when
     * searching is allowed.
     */
    private double searchLongitude;
    private double searchLatitude;
    // 定位位置变化回调
    @Override
	public void onLocationChanged(double longitude, double latitude,
			float radius) {
    	// Fixes that arrive after onDestroy are ignored.
    	if(mapView!=null){

            localLongitude =longitude;
            locaLatitude =latitude;

    		if(setStatus){
    			 btnLocate.setImageDrawable(getResources().getDrawable(R.drawable.follow));
    			 isMovingToLocal = true;
    		}
    		//如果本地位置发生改变
	    	MyLocationData old = baiduMap.getLocationData();
	    	// The location layer is updated only when the fix differs from what it already shows;
	    	// a heading is included only when the base class reports one above 0.
	    	if (old ==null || longitude != old.longitude || latitude != old.latitude){
					com.baidu.mapapi.map.MyLocationData myLocationData;
					if (getDirection() > 0) {
						myLocationData = new MyLocationData.Builder().accuracy(radius)
							.direction(getDirection()).latitude(latitude)
							.longitude(longitude).build();
					} else {
						myLocationData = new MyLocationData.Builder().accuracy(radius)
							.latitude(latitude).longitude(longitude).build();
					}
					handler.sendMessage(getMessage(HANDLER_WHAT_LOCAL, myLocationData));

        		// The first fix centres the map on the device. For a passed store it also zooms to
        		// fit the distance to the store and pauses heading updates until that animation
        		// finishes.
        		if(setStatus){
						setStatus = false;
        			if(!isPassParam){
        				MapStatus ms = new com.baidu.mapapi.map.MapStatus.Builder().target(
        						new LatLng(latitude, longitude)).build();
						com.baidu.mapapi.map.MapStatusUpdate mapStatusUpdate=MapStatusUpdateFactory.newMapStatus(ms);
						handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,mapStatusUpdate));
        			}else {
        				isRunDirect = false;
        				float level = getLevel(latitude, longitude, destStoreInfo.getLatitude(), destStoreInfo.getLongitude());
        				MapStatus ms = new com.baidu.mapapi.map.MapStatus.Builder().target(
        						new LatLng(latitude, longitude)).zoom(level).build();
						com.baidu.mapapi.map.MapStatusUpdate mapStatusUpdate=MapStatusUpdateFactory.newMapStatus(ms);
						handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,mapStatusUpdate));
					}
        		}

        		// A new search starts only when the fix is more than 50 m from the last search
        		// point and searching is allowed.
        		if(getDistance(latitude, longitude, searchLatitude, searchLongitude)>50&&runSearch){
        			searchStoreInfo(longitude, latitude);
        		}
	    	}
    	}
	}

    /**
     * LatLng takes latitude first, so callers pass the latitude of each point as the first value
     * of its pair; DistanceUtil returns metres.
     */
    private double getDistance(double longitude1,double latitude1,double longitude2,double latitude2){
		LatLng beforeLatLng =new LatLng(longitude1, latitude1);
    	LatLng nowLatLng =new LatLng(longitude2, latitude2);
    	return DistanceUtil.getDistance(beforeLatLng, nowLatLng);
    }

    /**
     * The table lists metres in falling order, and the level is the index of the first entry below
     * the distance plus 3. For 3000 m the first smaller entry is 2000 at index 10, giving 13; for
     * 1500 m it is 1000 at index 11, giving 14; for 0 m none is smaller, giving 20.
     */
    private float getLevel(double longitude1,double latitude1,double longitude2,double latitude2){
		int[] zoomLevel = { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
				10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
		int distance = (int) getDistance(longitude1, latitude1, longitude2, latitude2);
		int i;
		for (i = 0; i < zoomLevel.length; i++) {// 找到第一个小于两点距离的比例尺，确定地图级别
			if (zoomLevel[i] < distance) {
				break;
			}
		}
		return i + 3;
    }
    
	@Override
	public void onDirectionChanged(float direction) {
		// Negative headings, calls after destroy, and paused periods are ignored.
		if (mapView == null || direction < 0||!isRunDirect)
			return;
		// 更新箭头图标
		this.direction = direction;
		// Keeps the layer's position and accuracy and changes only the heading, so nothing is
		// drawn before the first fix sets location data.
		MyLocationData old = baiduMap.getLocationData();
		if(old !=null &&old.direction != direction){
			com.baidu.mapapi.map.MyLocationData myLocationData = new MyLocationData.Builder().accuracy(old.accuracy)
					.direction(direction).latitude(old.latitude).longitude(old.longitude).build();
			handler.sendMessage(getMessage(HANDLER_WHAT_LOCAL,myLocationData));
		}
		
	}

    /**
     * Builds the task and executes it at once. The base class's client fetches stores on a worker
     * thread; any exception is kept in field e and shown as a toast on the main thread.
     */
    private AsyncTask<Void, Void, List<StoreInfo>> getStoreInfoAsyncTask(final double longitude, final double latitude) {
        return new AsyncTask<Void, Void, List<StoreInfo>>() {
            Exception e;

			@Override
			protected List<StoreInfo> doInBackground(Void... params) {
				try {
					if (isCancelled()) {
						return null;
					} else {
						List<StoreInfo> result = getAppClient().getStoreInfo(longitude, latitude);
						if (!setUsed) {
							getAppClient().addUseDrugStoreLog(longitude, latitude);
							setUsed = true;
						}
						return result;
					}
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

            @Override
            protected void onPostExecute(List<StoreInfo> listResult) {
                // Cleared first so the next searchStoreInfo can start another query.
                storeInfoAsyncTask = null;
                if (e==null){
                	if (listResult.size() > 0) {
                		// Markers are drawn in server order before sorting, so marker numbers
                		// follow the server's order rather than the list order.
                		showStoreInfo(listResult);
						for (int i = 0; i < listResult.size(); i++) {
							StoreInfo storeIn = listResult.get(i);
		    		        // Distance from the latest fix, truncated to whole metres, set before
		    		        // sorting with StoreInfo's own compareTo.
		    		        storeIn.setDistance((int) GetShortDistance(storeIn.getLongitude(), storeIn.getLatitude(),
		    					localLongitude, locaLatitude));
		    	        }
						Collections.sort(listResult, new Comparator<StoreInfo>() {
	    		        	public int compare(StoreInfo store1, StoreInfo store2) {
	    		        		return store1.compareTo(store2);
	    		        	}
            	        	});
						// Put at the front so server stores come before POI entries whichever
						// result arrives first.
						stores.addAll(0, listResult);
						adapter.notifyDataSetChanged();
                	}
                	else Log.i(TAG, "附近没有可提供咨询服务的药店");

                }else {toastShortInfo(e.getMessage());}
            }}.execute();
    	}

    // 显示百度地图上的POI
	private void showPoiInfo(List<PoiInfo> poiInfos) {
        // 清除掉上次的信息
		 for (Marker m : mapPoiMarker.keySet()) {
			 m.getIcon().recycle();
	         m.remove();
	     }
		 mapPoiMarker.clear();
	     // 显示新的
	     if (poiInfos != null) {
	    	 // Numbers start at 1 in result order; green POI markers use zIndex 0, beneath store
	    	 // markers at 10.
	    	 int i = 0;
	     for (PoiInfo poiInfo : poiInfos) {
	           i++;
			OverlayOptions oo = new MarkerOptions().position(poiInfo.location)
					.icon(createMark(R.drawable.mark_green1, i)).perspective(false).zIndex(0);
	           Marker poiMarker = (Marker) baiduMap.addOverlay(oo);
	           mapPoiMarker.put(poiMarker, poiInfo);
	     }
	  }
	}
		
    // 显示服务器上药店的信息，有活动的药店用黄色图标
    private void showStoreInfo(List<StoreInfo> storeInfos) {
        // 清除掉上次的信息
    	
    	for (Marker m : mapStoreMarker.keySet()) {
    		// Same clearing as for POI markers, but only for server-store markers.
    		m.getIcon().recycle();
	         m.remove();
	     }
    	mapStoreMarker.clear();
    	//显示新的
	     if (storeInfos != null) {
	    	 int i = 0;
	     for (StoreInfo storeInfo : storeInfos) {
	    	 i++;
				LatLng latLng = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
				OverlayOptions oo;
				// Stores with a non-empty ad title get the yellow icon, others the blue one.
				if (!TextUtils.isEmpty(storeInfo.getAdTitile())) {
					oo = new MarkerOptions().position(latLng).icon(createMark(R.drawable.icon_local_yellow, i))
							.perspective(false).zIndex(10);
				} else {
					oo = new MarkerOptions().position(latLng).icon(createMark(R.drawable.mark_blue, i))
							.perspective(false).zIndex(10);
				}
	           Marker storeMarker = (Marker) baiduMap.addOverlay(oo);
	           mapStoreMarker.put(storeMarker, storeInfo);
	     	}
     }
    }
    
    /**
     * Adds a single marker numbered 1 without clearing existing ones.
     */
    private void showStoreInfo(StoreInfo storeInfo) {
    	if (storeInfo != null) {
			LatLng latLng = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
			OverlayOptions oo = new MarkerOptions().position(latLng).icon(createMark(R.drawable.mark_blue, 1))
					.perspective(false).zIndex(10);
	           Marker storeMarker = (Marker) baiduMap.addOverlay(oo);
	           mapStoreMarker.put(storeMarker, storeInfo);
     }
    }
    
	/**
	 * The activity row is shown only for the "storeInfo" flag with a non-empty ad title. The
	 * colour is set only for that flag, otherwise the previous colour stays. chainName must not be
	 * null, and a non-empty one is appended as "name-chain".
	 */
	private void showStoreDetailInfo(String markFlag,String name,String address,String chainName,String adTitle) {
		activitieLayout.setVisibility(View.GONE);
		if(markFlag.equals("storeInfo")){
			if (!TextUtils.isEmpty(adTitle)) {
				activitieLayout.setVisibility(View.VISIBLE);
				txtActivityDescription.setText(adTitle);
			}
			storeNameColor =getResources().getColor(R.color.gray_04);
		}
		if (!chainName.equals("")) {
			txtMapInfoTitle.setText(name +"-"+chainName);
		}
		else txtMapInfoTitle.setText(name);
		txtMapInfoTitle.setTextColor(getStoreNameColor());
		txtMapInfo.setText(address);
        mapBotton.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Variant for POI markers, which have no chain name or activity.
	 */
	private void showStoreDetailInfo(String markFlag,String name,String address) {
		activitieLayout.setVisibility(View.GONE);
		storeNameColor =getResources().getColor(R.color.gray_04);
		txtMapInfoTitle.setText(name);
		txtMapInfoTitle.setTextColor(getStoreNameColor());
		txtMapInfo.setText(address);
        mapBotton.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Request code 1111 matches onActivityResult, so a RESULT_OK return reloads the stores.
	 */
	public void gotoDrugstoreDetailInfo() {
		Intent intent = new Intent(this, DrugStoreInfoActivity.class);
		intent.putExtra("destStoreInfo", destStoreInfo);
		intent.putExtra("storeNameColor", getStoreNameColor());
		startActivityForResult(intent, 1111);
	}
	
	public int getStoreNameColor() {
		return storeNameColor;
	}
	
	//获取两点之间的距离
	public double GetShortDistance(double lon1, double lat1, double lon2, double lat2)
	  {
	  double ew1, ns1, ew2, ns2;
	  double dx, dy, dew;
	  double distance;
	  // 角度转换为弧度
	  ew1 = lon1 * DEF_PI180;
	  ns1 = lat1 * DEF_PI180;
	  ew2 = lon2 * DEF_PI180;
	  ns2 = lat2 * DEF_PI180;
	  // 经度差
	  dew = ew1 - ew2;
	  // 若跨东经和西经180 度，进行调整
	  if (dew > DEF_PI)
	  dew = DEF_2PI - dew;//2π-dew
	  else if (dew < -DEF_PI)
	  dew = DEF_2PI + dew;
	  dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
	  dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
	  // 勾股定理求斜边长
	  distance = Math.sqrt(dx * dx + dy * dy);
	  return distance;
	  }
	
	/**
	 * Reads the activity's stores list directly; the item id is the position.
	 */
	class ListAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		return stores.size();
	}
	
	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		if(convertView==null){ 
            // Reuses convertView when given, but looks up the child views on every call.
            convertView=getLayoutInflater().inflate(R.layout.drug_store_list_item_layout, null);
    }
	    TextView txtName =(TextView)convertView.findViewById(R.id.name);
	    TextView txtFavCount =(TextView)convertView.findViewById(R.id.txtFav);
	    TextView txtAddress =(TextView)convertView.findViewById(R.id.address);
	    TextView txtContent =(TextView)convertView.findViewById(R.id.content);
	    TextView txtDistance =(TextView)convertView.findViewById(R.id.distance);
	    ImageView imgDeliver =(ImageView)convertView.findViewById(R.id.img_deliver);
	    ImageView imgAct =(ImageView)convertView.findViewById(R.id.img_activity);
        StoreInfo storeInfo =stores.get(position);
			if (!storeInfo.getOrgName().equals("")) {
        	txtName.setText(storeInfo.getStoreName());
			} else {
				txtName.setText(storeInfo.getStoreName());
			}
	    txtFavCount.setText(storeInfo.getFavCount()+"人关注");
	    txtDistance.setText(storeInfo.getDistance()+"米");
	    txtAddress.setText(storeInfo.getStoreAddr());
			// The activity icon and text depend on a non-empty ad URL, while the text shown is the
			// ad title.
			if (!TextUtils.isEmpty(storeInfo.getAdUrl())) {
	    	txtContent.setText(storeInfo.getAdTitile());
	    	imgAct.setVisibility(View.VISIBLE);
			} else {
	    	txtContent.setText("");
	    	imgAct.setVisibility(View.GONE);
	    }
	    // The delivery icon is shown for store type 1 or 2.
	    if(storeInfo.getStoreType()==1||storeInfo.getStoreType()==2)
	    	imgDeliver.setVisibility(View.VISIBLE);
	    else imgDeliver.setVisibility(View.GONE);
		return convertView;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////* all listeners */////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 定义所有监听器
	 *
	 */
	private class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
	@Override
	public boolean onMarkerClick(Marker marker) {
		StoreInfo storeInfo = mapStoreMarker.get(marker);
		PoiInfo poiInfo = mapPoiMarker.get(marker);
        boolean processed = false;
        if (null != storeInfo) 
        {
        	String markFlag ="storeInfo";
        	showStoreDetailInfo(markFlag,storeInfo.getStoreName(),storeInfo.getStoreAddr(),storeInfo.getOrgName(),storeInfo.getAdTitile());
        	destStoreInfo = storeInfo;
            processed = true;
        }
        else if (null != poiInfo) {
            String markFlag ="poiInfo";
            showStoreDetailInfo(markFlag,poiInfo.name, poiInfo.address);
        	destStoreInfo = new StoreInfo();
        	destStoreInfo.setStoreName(poiInfo.name);
        	destStoreInfo.setLatitude(poiInfo.location.latitude);
        	destStoreInfo.setLongitude(poiInfo.location.longitude);
        	destStoreInfo.setStoreAddr(poiInfo.address);
        	destStoreInfo.setCellPhone(poiInfo.phoneNum);
            processed = true;
        	}
        return processed;
    	}
	}

	/**
	 *地图上POI查询
	 *
	 */
private class MapPoiListener  implements OnGetPoiSearchResultListener{
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Only a NO_ERROR result is used; it redraws the POI markers and appends StoreInfo copies
		// sorted after their distances from the latest fix are set.
		if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			showPoiInfo(result.getAllPoi());
			List<StoreInfo> storeInfoList = new ArrayList<StoreInfo>();
			for(int i =0; i < result.getAllPoi().size(); i++) {
				StoreInfo storeInfo = new StoreInfo();
				storeInfo.setStoreName(result.getAllPoi().get(i).name);
				storeInfo.setStoreAddr(result.getAllPoi().get(i).address);
				storeInfo.setTelPhone(result.getAllPoi().get(i).phoneNum);
				storeInfo.setLongitude(result.getAllPoi().get(i).location.longitude);
				storeInfo.setLatitude(result.getAllPoi().get(i).location.latitude);
		        storeInfo.setDistance((int) GetShortDistance(storeInfo.getLongitude(), storeInfo.getLatitude(),
						localLongitude, locaLatitude));
		        storeInfoList.add(storeInfo);
			}
			Collections.sort(storeInfoList, new Comparator<StoreInfo>() {
		        	public int compare(StoreInfo store1, StoreInfo store2) {
		        		return store1.compareTo(store2);
		        	}
        	});
			// Appended after the server entries already in stores.
			stores.addAll(storeInfoList);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Only reports failure; nothing is shown on success.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			toastShortInfo("抱歉，未找到结果");
		}
	}	
}

	//路线规划结果监听器
	private class RoutePlanResultListener  implements OnGetRoutePlanResultListener{
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Null or failed results toast; an ambiguous address returns without drawing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toastShortInfo("抱歉，未找到公交路线");
		}		
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			result.getSuggestAddrInfo();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// On success the previous route overlay is removed and the first route line becomes
			// mRoute with nodeIndex -1, so the first Next shows step 0. The overlay also takes
			// over marker clicks, which is why returning to the map sets MarkerClickListener
			// again.
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			btnNextNode.setEnabled(true);
			TransitRouteOverlay overlay = new MyTransitRouteOverlay(baiduMap);
			nodeIndex = -1;
			mRoute = result.getRouteLines().get(0);
			routeOverlay = overlay;
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Same flow as the transit result, for driving routes.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    toastShortInfo("抱歉，未找到驾车路线");
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			btnNextNode.setEnabled(true);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
			nodeIndex = -1;
			mRoute = result.getRouteLines().get(0);
			routeOverlay = overlay;
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();		          
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same flow as the transit result, and also resets the info text to the current address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toastShortInfo("抱歉，未找到步行路线");
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			btnNextNode.setEnabled(true);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(baiduMap);
			nodeIndex = -1;
			mRoute = result.getRouteLines().get(0);
			routeOverlay = overlay;
			txtRouteMapInfo.setText("当前位置:"+getAddr());
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		      
		}
	}
	}
	//自定义地图路线图标，使用资源ID替换
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }
        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }
        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    private class MyTransitRouteOverlay extends TransitRouteOverlay {
        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }
        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
}
