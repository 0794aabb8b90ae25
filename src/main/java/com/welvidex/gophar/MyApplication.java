/*
 * Owns the app's shared state (login, network config, location and network status), its HTTP
 * client, its message-push client and the push alias, all built once in onCreate. On each
 * HandlerTimer tick, when the network is up and at least one activity is resumed, a background
 * task does two things: it logs the device in while nobody is logged in, and it refreshes the
 * server addresses at most once an hour. onPostExecute applies the results on the main thread.
 * Token changes from device login, user login or logout flow into loginInfo, both clients and the
 * push alias, and an invalid token from either client triggers logout and a process restart.
 */
package com.welvidex.gophar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.MessageClient;
import com.welvidex.datainterface.OnInvalidTokenListener;
import com.welvidex.datainterface.gophar.ServerAddress;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.common.DeviceIdUtil;
import com.welvidex.gophar.common.HandlerTimer;
import com.welvidex.gophar.common.LocationInfo;
import com.welvidex.gophar.common.LoginInfo;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.common.NetStatus;
import com.welvidex.gophar.service.UpdateService;
import com.welvidex.gophar.ui.IndexActivity;
import com.welvidex.gophar.ui.common.PushActivity;
import com.welvidex.gophar.ui.message.PushReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application implements OnInvalidTokenListener, HandlerTimer.Callback{
    private static final String TAG = "MyApplication";

    private GopharClient appClient;
    private LoginInfo loginInfo;
    private NetConfig netConfig;
    private LocationInfo locationInfo;
    private Runnable runnable;
    /**
     * The field initializer runs on the thread that constructs the Application, so alias retries
     * post to the main looper.
     */
    private Handler handler = new Handler();
    private MessageClient messageClient;
    private NetStatus netStatus;
    private String channelId;
    /**
     * Incremented on every resume and decremented on every pause by the lifecycle callbacks. A
     * value above zero means some activity is in the foreground, which onTimer requires before
     * doing any network work.
     */
    private int resumeActivityCount = 0;
    private HandlerTimer timer;
    /**
     * Wall-clock time of the last successful address refresh. The initial 0 makes the first
     * eligible tick due for a refresh.
     */
    private long lastUpdateAddressTime = 0;
    /**
     * Non-null while a background task is running. onTimer starts no new task until onPostExecute
     * clears it, so at most one task runs at a time.
     */
    AsyncTask backTask = null;
    private RequestQueue requestQueue;

    public GopharClient getAppClient() {
        return appClient;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public NetConfig getNetConfig() {
        return netConfig;
    }

    public MessageClient getMessageClient() {
        // Returns null while nobody is logged in, even though the client may already exist, so
        // callers must handle null.
        return !loginInfo.isLogin() ? null : messageClient;
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /** The Volley queue that the lists' image loaders share; it lives as long as the app. */
    public synchronized RequestQueue getRequestQueue() {
        // The method is synchronized, so concurrent first calls create only one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before initialize, so the resumed-activity count is tracked from the very
        // first activity.
        registerActivityLifecycleCallbacks(createActivityLifecycleCallbacks());
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // loginInfo, netConfig and appClient are non-null once onCreate returns; messageClient can
        // stay null if no server address is configured.
        initialize();
    }

    private void initMessageClient()
    {
        // Takes the address that getServerAddresse returns for 3. The client is rebuilt only when
        // none exists yet or the IP or port has changed, so an address refresh that leaves this
        // server unchanged keeps the existing client. If no address is found, any previous client
        // is kept.
        ServerAddress serverAddress = getNetConfig().getServerAddresse(3);
        if(serverAddress != null) {
            if (messageClient == null
                    || !TextUtils.equals(messageClient.getIp(), serverAddress.getAddress())
                    || messageClient.getPort() != serverAddress.getPort()) {
                Log.e(TAG, "initMessageClient ip:" + serverAddress.getAddress() + ",port" + serverAddress.getPort());
                messageClient = new MessageClient(serverAddress.getAddress(),
                        serverAddress.getPort(), "msgPush", this);
                messageClient.setToken(loginInfo.getToken());
                messageClient.setOnInvalidTokenListener(this);
            }
        }
    }
    private void initJpush() {
        // The runnable is built before any setAlias call, so a failed alias callback always has a
        // non-null retry to post.
        runnable = new Runnable() {
            @Override
            public void run() {
                setAlias();
            }
        };
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        JPushInterface.setLatestNotificationNumber(this, 1);
        // An alias is registered at start-up only for a session that is already logged in;
        // otherwise the first alias is set after a device or user login.
        if(getLoginInfo().isLogin()) {
            setAlias();
        }
    }
    private void initialize() {
        netStatus = new NetStatus(this);
        loginInfo = new LoginInfo(this);
        netConfig = new NetConfig(this);
        locationInfo = new LocationInfo(this);

        // A device id saved by an earlier run is reused; DeviceIdUtil is asked only when none is
        // stored, and the result is persisted.
        if (TextUtils.isEmpty(loginInfo.getDeviceId())) {
            loginInfo.setDeviceId(DeviceIdUtil.getDeviceId(this));
            loginInfo.save();
        }

        Log.e(TAG, "initialize:" + loginInfo.getDeviceId());

        // An empty id only triggers a warning and start-up continues, but onTimer will then never
        // attempt a device login.
        if (TextUtils.isEmpty(loginInfo.getDeviceId())) {
            Toast.makeText(this, "无法获取手机imei号,请注册使用", Toast.LENGTH_LONG).show();
        }

        // Null if the meta-data key is absent or the lookup fails; the value is passed as-is to
        // the device login call.
        channelId = getMetaData("UMENG_CHANNEL");
        appClient = new GopharClient(netConfig.getServiceAddr(), netConfig.getServicePort(), this);
        appClient.setToken(loginInfo.getToken());
        appClient.setOnInvalidTokenListener(this);
        initMessageClient();


        SDKInitializer.initialize(this);
        initJpush();
        timer = new HandlerTimer(10000, this);
        // From here on, timer ticks drive the device login and the address refresh in onTimer.
        timer.start(true);
    }

    public void uninitialize() {
        // The timer is stopped first, so no new background task starts while the rest is being
        // torn down.
        if(timer != null){
            timer.stop();
            timer = null;
        }
        try {
            MobclickAgent.onKillProcess(this);
        } catch (NullPointerException e) {
            //忽略友盟统计关闭时的空指针异常
        }
        handler.removeCallbacks(runnable);
        JPushInterface.stopPush(this);
        stopService(new Intent(this, UpdateService.class));
        stopService(new Intent(this, PushService.class));
        PushReceiver.clearNotification();
        PushReceiver.isSetAliasSuccess = false;
    }

    private String getMetaData(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. The resulting exception, like a
            // missing package, is swallowed and the method returns null.
            Object object = appInfo.metaData.get(key);
            if (object != null)
                value = object.toString();
        } catch (Exception e) {
        }
        return value;
    }

    public void restart() {
        uninitialize();
        // NEW_TASK together with CLEAR_TASK relaunches IndexActivity as a fresh task, and killing
        // the process afterwards makes the next start rebuild all static and application state.
        startActivity(new Intent(this, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void shutdown() {
        // Tears down push and services before showing PushActivity, but keeps the process alive.
        uninitialize();
        startActivity(new Intent(this, PushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }


    //设置b极光别名
    private void setAlias() {
        String alias;
        // A user login uses the stored profile's flegId as the alias, so it needs non-null user
        // info. Device logins and the logged-out state share the fixed "welvidex" alias.
        if(loginInfo.isUserLogin()){
            alias = loginInfo.getUserInfo().getFlegId();
        }else {
            alias = "welvidex";
        }
        JPushInterface.setAlias(this, alias, new
                TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        // A failure reposts runnable after 10 seconds, retrying until a login or
                        // logout calls removeCallbacks; success sets the shared PushReceiver flag.
                        if (i != 0) {
                            Log.e(TAG, "setAlias fail");
                            handler.postDelayed(runnable, 10 * 1000);
                        } else {
                            Log.e(TAG, "setAlias sucess");
                            PushReceiver.isSetAliasSuccess = true;
                        }
                    }
                });
    }

    private void processAddressUpdate(List<ServerAddress> addressList){
        // A null or empty list leaves the saved addresses and the message client untouched.
        // Otherwise the list is replaced wholesale and persisted, and the message client is
        // rebuilt only if its address changed.
        if(addressList != null && addressList.size() > 0){
            netConfig.getServerAddresses().clear();
            netConfig.getServerAddresses().addAll(addressList);
            netConfig.save();

            initMessageClient();
        }
    }
    private void processDeviceLogin(String token){
        // Ignored while a user is logged in, so a device token that arrives late from the
        // background task never overwrites a user session.
        if(!getLoginInfo().isUserLogin()) {
            // Any pending alias retry for the previous identity is cancelled before the new alias
            // is set.
            handler.removeCallbacks(runnable);
            loginInfo.setToken(token);
            loginInfo.setUserLogin(false);
            loginInfo.setUserInfo(null);
            loginInfo.save();
            if (appClient != null) {
                appClient.setToken(loginInfo.getToken());
            }
            if (messageClient != null) {
                messageClient.setToken(loginInfo.getToken());
            }
            PushReceiver.hasNewMessage = true;
            setAlias();
        }
    }
    public void processUserLogin(String token, UserInfo2 userInfo2, String userName) {
        handler.removeCallbacks(runnable);
        loginInfo.setToken(token);
        loginInfo.setUserLogin(true);
        // A null userInfo2 keeps the previously stored profile, which setAlias then reads for the
        // alias.
        if(userInfo2 != null){
            loginInfo.setUserInfo(userInfo2);
        }
        loginInfo.setAccount(userName);
        loginInfo.save();
        if (appClient != null) {
            appClient.setToken(loginInfo.getToken());
        }
        if (messageClient != null) {
            messageClient.setToken(loginInfo.getToken());
        }
        PushReceiver.hasNewMessage = true;
        setAlias();

        //清除原来的二维码
        String filePath = getCacheDir() + "userInfo.png";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

    }

    public void processLogout() {
        // The session is cleared before setAlias, so the alias falls back to the fixed device
        // alias. The success flag is then reset, pending retries are removed, and the saved server
        // addresses are cleared and persisted.
        loginInfo.setUserInfo(null);
        loginInfo.setUserLogin(false);
        loginInfo.setToken(null);
        loginInfo.save();
        setAlias();
        PushReceiver.isSetAliasSuccess = false;
        handler.removeCallbacks(runnable);
        netConfig.getServerAddresses().clear();
        netConfig.save();
    }

    private ActivityLifecycleCallbacks createActivityLifecycleCallbacks() {
        return new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume and pause are counted; all other callbacks do nothing.
                resumeActivityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumeActivityCount--;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    @Override
    public void onInvalidToken() {
        // Logout clears the stored token before restart, so the next start does not reuse the
        // rejected token.
        processLogout();
        restart();
    }

    @Override
    public void onTimer(HandlerTimer timer) {
        // A tick does nothing when there is no network, no resumed activity, or a task is already
        // running.
        if(netStatus.getNetType() != NetStatus.NET_NONE) {
            assert resumeActivityCount >= 0;
            if(resumeActivityCount > 0
                    && backTask == null){

                boolean updateAddress = false;
                long millis = System.currentTimeMillis();
                // A refresh is due when more than an hour has passed since the last success. If
                // the clock moved backwards, the stamp is reset to now so the next refresh waits
                // one hour. For example, with last=5,000,000 and a clock jump to 1,000,000, last
                // becomes 1,000,000 and the refresh waits until after 4,600,000.
                if(millis - lastUpdateAddressTime > 60 * 60 * 1000){
                    updateAddress = true;
                }else if(millis < lastUpdateAddressTime){
                    lastUpdateAddressTime = millis;
                }
                boolean deviceLogin = false;
                // A device login is attempted on every eligible tick while logged out with a
                // device id, so it keeps retrying until a token is obtained.
                if(!loginInfo.isLogin() && !TextUtils.isEmpty(loginInfo.getDeviceId())){
                    deviceLogin = true;
                }
                if(deviceLogin || updateAddress) {
                    // Copied into final locals so the anonymous task can read them.
                    final boolean deviceLogin1 = deviceLogin;
                    final boolean updateAddress1 = updateAddress;
                    // The network calls run in doInBackground, and their results go into the
                    // task's own fields. onPostExecute applies them on the main thread, so
                    // loginInfo and the clients are changed only there.
                    backTask = new AsyncTask(){
                        List<ServerAddress> serverAddresses;
                        String token;
                        @Override
                        protected Object doInBackground(Object[] params) {
                            if(deviceLogin1){
                                // Each call is wrapped on its own, so a failed device login still
                                // lets the address fetch run; a failure leaves that result null.
                                try {
                                    token = appClient.saveMobileImeiInfoAndLogin(getLoginInfo().getDeviceId(), BuildConfig.VERSION_NAME, channelId);
                                    assert !TextUtils.isEmpty(token);
                                    Log.e(TAG, "saveMobileImeiInfoAndLogin sucess");
                                } catch (Exception e) {
                                    Log.e(TAG, "saveMobileImeiInfoAndLogin fail" + e.getMessage());
                                }

                            }
                            if(updateAddress1){
                                try {
                                    serverAddresses = appClient.getServerAddress();
                                    Log.e(TAG, "getServerAddress sucess");
                                } catch (Exception e) {
                                    Log.e(TAG, "getServerAddress faile", e);
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {

                            // Cleared first, so the next tick may start another task.
                            backTask=null;
                            if(!TextUtils.isEmpty(token)){
                                processDeviceLogin(token);
                            }
                            if(serverAddresses != null && serverAddresses.size() > 0){
                                processAddressUpdate(serverAddresses);
                                // The timestamp advances only after a non-empty result, so a
                                // failed or empty fetch is retried on the next eligible tick.
                                lastUpdateAddressTime = System.currentTimeMillis();
                            }
                        }
                    }.execute();
                }
            }
        }
    }
}
