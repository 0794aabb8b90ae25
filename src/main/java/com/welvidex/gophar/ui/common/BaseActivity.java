/*
 * A base Activity that locks screens to portrait and uses onCreate to check whether an entry
 * screen has already run in this process; if none has, it finishes and restarts the app. Optional
 * receivers for connectivity changes and location results call the overridable hooks onNetRecovery
 * and onLocate. It also gives subclasses toasts, Crouton messages, fragment replacement, channel
 * metadata and the start of a consultation. Its static constants are Intent extra keys and request
 * codes. The accessors reach the single MyApplication instance, so every screen sees the same
 * client, login and network state.
 */
package com.welvidex.gophar.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.MessageClient;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.LoginInfo;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.common.NetStatus;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.service.LocateService;
import com.welvidex.gophar.ui.consult.Consult2Activity;
import com.welvidex.widget.crouton.Crouton;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	/**
	 * Static, so it is shared by every activity in the process and is false again only in a new
	 * process. onCreate sets it once an entry screen is accepted.
	 */
	private static boolean indexInited = false;//app是否初始化过
	/**
	 * Per-instance result of the onCreate checks. It stays false when the activity is opened from
	 * the about guide.
	 */
	private boolean isCreated = false;
    public static final int SHOW_SHORT = 1000;	// The Crouton is shown for a short duration.
    public static final int SHOW_LONG = 5000;	// The Crouton is shown for a long duration.
    public static final int SHOW_INFINITE = -1;
    public static final String KEY_ORDERNUM = "orderNum"; // 订单号码
    public static final String KEY_PAYTYPE = "payType"; // 付款方式
	public static final String KEY_ORDERPAY = "orderPay"; // 订单金额
	public static final String KEY_USER_DISEASE = "userDisease"; //疾病id
	public static final String KEY_USER_DISEASE_NAME = "userDiseaseName"; //疾病名称
	public static final String KEY_SIGN_ID = "signId";
	public static final String KEY_PHONENUM = "phoneNum";
    public static final String KEY_ABOUT_GUIDE = "about_guide";
    public static final String KEY_ID = "key_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NUMBER_PICKER = "number_picker";
    public static final String KEY_NUMBER_PICKER_VALUE = "number_picker_value";
    public static final String KEY_NUMBER_PICKER_VALUE2 = "number_picker_value2";
	public static final String KEY_RESULT_CODE = "result_code";
    public static final String KEY_EDIT_TYPE = "edit_type";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_USER_INFO = "USER_INFO";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_CONSULTRECORDID = "consultRecordId";
    public static final String KEY_SCANID = "scanId";
	public static final String KEY_DOCTOR_DETAIL_SOURSE = "detail_sourse";//去往医生详情时的来源
	/**
	 * KEY_TYPE and this key both hold "type", so one Intent can carry only one of them, and a
	 * second putExtra replaces the first.
	 */
	public static final String KEY_DOCTOR_PHAR_TYPE = "type"; // 医生（药剂师）类型

	public static final String KEY_CONSULT_TYPE = "ConsultType";//咨询类型
	public static final String PRESCRIPTIONS = "Prescriptions";//处方
	public static final String KEY_MEDICINE_ID = "id";

    public static final String KEY_HEALTH_CONSULT = "health_cosult";//健康咨询
    public static final String KEY_HEALTH_MEASURE = "health_measure";//健康计量

    public static final String KEY_SHOW_SHARE = "show_share";

	public static final String KEY_ISSCAN = "isScan";//是否是扫码入口
	public static final String KEY_ISSPOSTER = "isSposter";//是否是宣传海报入口
	public static final String KEY_ORIGIN_TYPE = "origin_type";//商户类型
	public static final String KEY_ORIGIN_ID = "origin_id";//商户id
	/**
	 * Request codes for startActivityForResult. Each value in this list is distinct.
	 */
	public static final int CODE_LOGIN = 1001; //登录
    public static final int CODE_ADD_ADDRESS = 1002; //添加地址
    public static final int CODE_EDIT_ADDRESS = 1003; //编辑地址
    public static final int CODE_DEL_ADDRESS = 1004;//删除地址
    public static final int CODE_ALBUM = 1005; //相册
    public static final int CODE_NOTHING = 1006; //无反应
    public static final int CODE_SCAN = 1007; //扫码
    public static final int CODE_SIMPLE = 1008; //非处方
    public static final int CODE_BARCODE = 1009; //补码反馈
    public static final int CODE_CHOSE_ADDRESS = 1010; //选择地址
    public static final int CODE_ORDER_SUCCESS = 1011; //下单成功
    public static final int CODE_CONSULT_AGAIN = 1012; //咨询任务结束做下一次咨询
    public static final int CODE_CONSULT_RECORD = 1013; //咨询记录
    public static final int CODE_INFO_NICKNAME = 1014; //资料页修改昵称
    public static final int CODE_INFO_SEX = 1015; //资料页修改性别
    public static final int CODE_INFO_HEIGHT = 1016; //资料页修改身高
    public static final int CODE_INFO_WEIGHT = 1017; //资料页修改体重
    public static final int CODE_HEALTH_LBP = 1018;
    public static final int CODE_HEALTH_HBP = 1019;
    public static final int CODE_HEALTH_FRIEND = 1020;
    public static final int CODE_HEALTH_MEASURE = 1021;
    public static final int CODE_MEASURE_TO_INFO = 1022;
    public static final int CODE_EDIT_MEDICAL_HOSTORY = 1023; //健康档案编辑个人史
    public static final int CODE_EDIT_HABIT = 1024; //健康档案编辑生活习惯
    public static final int CODE_DOCTOR_LIST = 1025; //全部医生列表
    public static final int CODE_CONSULT_RESULT_USER_LOGIN = 1234566; //咨询结束后的登录
	public static final int CODE_FAST_CONSULT_RESULT_USER_LOGIN = 1234567;

    public boolean isCreated() {
		return isCreated;
	}
    /**
     * Returns the same value as isCreated(). BaseFragment has its own isInitialized, which always
     * returns true.
     */
    public boolean isInitialized(){
        return isCreated();
    }
    /**
     * Every call applies a fresh default Configuration to the Resources, so settings such as the
     * system font scale are reset before any resource is read.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Portrait is requested only when it is not already the requested orientation.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Returning here leaves isCreated false and skips the static flag check entirely.
        if(getIntent().getBooleanExtra(KEY_ABOUT_GUIDE, false)) {
            return;//关于界面进入
        }
		// A screen opened by ACTION_VIEW counts as an entry point. It is accepted and sets the
		// static flag, so later screens of other kinds pass the check below.
		if(getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            //通过ACTION_VIEW启动
            isCreated = true;
            indexInited = true;
        } else if(getLocalClassName().endsWith("IndexActivity")) {
            //IndexActivity: 首次创建或位于任务栈底时有效，否则finish
			isCreated = !indexInited || isTaskRoot();
			if(isCreated) {
				indexInited = true;
			} else {
				finish();
			}
        } else {
            // Any other screen is accepted only after an entry screen has set the static flag. A
            // screen created in a fresh process, such as one the system restores, sees false,
            // finishes, and restarts the application.
            isCreated = indexInited ? true : false;
            if(!isCreated)
            {//若是IndexActivity还未初始化,finish()并重启应用
                finish();
                getMyApplication().restart();
            }
        }
		// Logged at error level on every creation, including rejected ones.
		Log.e(TAG, getLocalClassName()+" isCreated:" + isCreated);

	}

	/**
	 * Non-null exactly while the receiver is registered. Both register and unregister rely on
	 * this, so repeated calls do nothing extra.
	 */
	private BroadcastReceiver netChangedReceiver;

	public void registerNetReceiver() {
		if(netChangedReceiver == null) {
			netChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each connectivity broadcast is checked against the current NetStatus, so the
					// hook runs on every change that leaves some network up, not only on a switch
					// from none to connected.
					if(getNetStatus().getNetType()!= NetStatus.NET_NONE) {
						onNetRecovery();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			// Nothing in this class unregisters it automatically. Subclasses must call
			// unregisterNetReceiver before the activity is destroyed.
			registerReceiver(netChangedReceiver, filter);
		}
	}
	
	public void unregisterNetReceiver() {
		if(netChangedReceiver != null) {
			unregisterReceiver(netChangedReceiver);
			netChangedReceiver = null;
		}
	}
	
	public void onNetRecovery() {
		
	}

	private BroadcastReceiver locateReceiver;
	
	public void registerLocateReceiver() {
		if(locateReceiver == null) {
			locateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Missing coordinates read as 0 and a missing address as null, and the hook
					// receives them unchanged.
					double longitude = intent.getDoubleExtra("longitude", 0);
					double latitude = intent.getDoubleExtra("latitude", 0);
					String address = intent.getStringExtra("address");
					onLocate(longitude, latitude, address);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.welvidex.gophar.LOCATE_RESULT");
			registerReceiver(locateReceiver, filter);
		}
	}
	
	public void unregisterLocateReceiver() {
		if(locateReceiver != null) {
			unregisterReceiver(locateReceiver);
			locateReceiver = null;
		}
	}
	
	public void onLocate(double longitude, double latitude,String address) {
		
	}
	
	/**
	 * Only starts the service. Results arrive through locateReceiver, so onLocate runs only if
	 * registerLocateReceiver was called.
	 */
	public void startLocateService() {
		Intent service = new Intent(this, LocateService.class);
		startService(service);
	}
	
	public boolean isUserLogin() {
		// Delegates to LoginInfo only. BaseFragment's version also requires a non-empty token, so
		// the two can disagree.
		return getLoginInfo().isUserLogin();
	}

	public boolean isLogin() {
		return getLoginInfo().isLogin();
	}
	
    public void toastShortInfo(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }
    public void toastLongInfo(String value) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show();
    }

    protected void onResume() {
    	super.onResume();
    	// The analytics onResume and onPause calls are paired here, so subclasses that override
    	// these methods must call super.
    	MobclickAgent.onResume(this);
    }
    
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    /**
     * Shows a Crouton with a custom view containing the given text
     * for the given duration.
     *
     * @param errorText
     */
    public void showCrouton(String errorText, int duration) {
        // Inflate the custom view and set the text
        LayoutInflater inflater = getLayoutInflater();
        // The Crouton is anchored to the view with id title_bar, so the current layout must
        // contain that id. Any shown Crouton is cleared first, so only the newest message stays
        // visible.
        View customView = inflater.inflate(R.layout.crouton_custom_view, null);
        TextView txtErrorText = (TextView) customView.findViewById(R.id.txtErrorText);
        txtErrorText.setText(errorText);

        // Initialize the Configuration
        com.welvidex.widget.crouton.Configuration.Builder builder = new com.welvidex.widget.crouton.Configuration.Builder();
        builder.setInAnimation(R.anim.zoom_out_enter);
        builder.setOutAnimation(R.anim.zoom_out_exit);
        builder.setDuration(duration);
        com.welvidex.widget.crouton.Configuration croutonConfiguration = builder.build();

        // Create the Crouton
        final Crouton crouton = Crouton.make(this, customView, R.id.title_bar);

        // Clear shown crouton
        Crouton.clearShownCrouton();

        // Add the Configuration and show!
        crouton.setConfiguration(croutonConfiguration).show();
    }
    /**
     * dp 转 px
     * @param context
     * @param dpValue
     * @return
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public String getChannelCode(){
        String code= getMetaData("UMENG_CHANNEL");
        if(code==null){
            // Fallback marker used when no such meta-data entry exists or reading it failed.
            code="channel_get_error";
        }
        return code;
    }
    private String getMetaData(String key){
        try{
            // Every exception is swallowed and yields null. This includes an application with no
            // meta-data, where metaData is null and the get call throws.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object value=appInfo.metaData.get(key);
            if(value!=null){
                return value.toString();
            }
        }catch(Exception e){

        }
        return null;
    }
	public void startConsult(int type, String account, boolean isAgain, int originType, long originId, Bundle bundle) {
		try {
			// All three native libraries must load first. If one cannot be loaded, the user sees a
			// toast and no service or screen is started.
			System.loadLibrary("fdk-aac.0");
			System.loadLibrary("vpx");
			System.loadLibrary("ftcodec");
		} catch (UnsatisfiedLinkError error) {
			toastShortInfo("你的手机型号暂不支持使用咨询功能...");
			return;
		}
		// The account extra is added only when account is non-null. The other extras are the same
		// in both branches.
		if (account == null)
			startService(new Intent(this, ConsultService.class).putExtra(KEY_CONSULT_TYPE, type)
					.putExtra(KEY_ORIGIN_TYPE, originType)
					.putExtra(KEY_ORIGIN_ID, originId)
					.putExtra("bundle", bundle));
		else
			startService(new Intent(this, ConsultService.class).putExtra(KEY_CONSULT_TYPE, type)
					.putExtra(KEY_ACCOUNT, account)
					.putExtra(KEY_ORIGIN_TYPE, originType)
					.putExtra(KEY_ORIGIN_ID, originId)
					.putExtra("bundle", bundle));
		// The repeat path waits for a result under CODE_CONSULT_AGAIN and passes no bundle to
		// Consult2Activity. The first-time path passes the bundle and does not wait.
		if (isAgain) {
			startActivityForResult(new Intent(this,
					Consult2Activity.class),CODE_CONSULT_AGAIN);
		} else {
			startActivity(new Intent(this,
					Consult2Activity.class).putExtra("bundle", bundle));
		}
	}

    public void replaceFragment(int contentId, Fragment fragment) {
    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	transaction.replace(contentId, fragment);
    	// commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change can
    	// be lost if the activity is later restored.
    	transaction.commitAllowingStateLoss();
    }

	public void replaceFragment(int contentId, Fragment fragment, String tag) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(contentId, fragment);
		// The transaction is pushed under tag, so Back reverses this replacement.
		transaction.addToBackStack(tag);
		transaction.commitAllowingStateLoss();
	}

    public Fragment findFragment(int contentId) {
    	return getFragmentManager().findFragmentById(contentId);
    }
	/*
	 * 销毁时取消所有Crouton
	 */
	  @Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	        Crouton.cancelAllCroutons();
	    }  
		
	
	public MyApplication getMyApplication() {
		// The Application subclass must be MyApplication, or this cast throws ClassCastException.
		// The getters below reach their shared objects through it.
		return (MyApplication) getApplication();
	}
	
	public MyApplication getGopharApplication() {
		return (MyApplication) getApplication();
	}

	public GopharClient getAppClient() {
		return getMyApplication().getAppClient();
	}
	
	public LoginInfo getLoginInfo() {
		return getMyApplication().getLoginInfo();
	}
	
	public NetConfig getNetConfig() {
		return getMyApplication().getNetConfig();
	}
	
	public NetStatus getNetStatus() {
		return getMyApplication().getNetStatus();
	}
	
	public MessageClient getMessageClient() {
		return getMyApplication().getMessageClient();
	}

}
