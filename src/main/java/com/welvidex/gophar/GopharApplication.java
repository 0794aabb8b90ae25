/*
 * Builds the process-wide network client and login state, and keeps the push alias registered.
 * onCreate only initializes the map SDK, starts JPush and prepares a retry runnable. initialize
 * must run afterwards, because it creates loginInfo, netConfig and appClient, which onLogin,
 * onLoginOut, setAlias and the getters depend on. Login stores the token in loginInfo and the
 * client and then registers it as the push alias; a failed registration is retried every 10
 * seconds until the next login or uninitialize cancels the pending retry. An invalid token
 * reported by either client logs the user out and restarts the process.
 */
package com.welvidex.gophar;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.baidu.mapapi.SDKInitializer;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.MessageClient;
import com.welvidex.datainterface.OnInvalidTokenListener;
import com.welvidex.datainterface.gophar.ServerAddress;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.common.DeviceIdUtil;
import com.welvidex.gophar.common.LoginInfo;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.common.NetStatus;
import com.welvidex.gophar.service.UpdateService;
import com.welvidex.gophar.ui.IndexActivity;
import com.welvidex.gophar.ui.common.PushActivity;
import com.welvidex.gophar.ui.message.PushReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

public class GopharApplication extends Application implements OnInvalidTokenListener {
    private static final String TAG = "GopharApplication";
    private GopharClient appClient;
    private LoginInfo loginInfo;
    private NetConfig netConfig;
    private Handler handler;
    private Runnable runnable;
    private boolean isInitialized;
    private MessageClient messageClient;
    private NetStatus netStatus;

    public GopharClient getAppClient() {
        return appClient;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public NetConfig getNetConfig() {
        return netConfig;
    }

    public boolean isInitialized() {
        return this.isInitialized;
    }

    public MessageClient getMessageClient() {
        return messageClient;
    }

    public void setMessageClient(MessageClient messageClient) {
        this.messageClient = messageClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Class.forName runs AsyncTask's static initialization now, on the thread running
            // onCreate; a failure is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        SDKInitializer.initialize(this);
        jpushInit();
        // The Handler is created inside onCreate, so it posts to the main thread's looper; the
        // alias retry is scheduled on it.
        handler = new Handler();
        initRunnable();
    }

    /**
     * Returns false only when no device id can be stored or obtained. In that case appClient stays
     * null and isInitialized stays false, so callers must check the result before using
     * getAppClient.
     */
    public boolean initialize() {
        boolean succ = true;
        netStatus = new NetStatus(this);
        loginInfo = new LoginInfo(this);
        netConfig = new NetConfig(this);
        // A device id saved by an earlier run is reused; DeviceIdUtil is asked, and its result
        // persisted, only when no id is stored yet.
        if (TextUtils.isEmpty(loginInfo.getDeviceId())) {
            loginInfo.setDeviceId(DeviceIdUtil.getDeviceId(this));
            loginInfo.save();
        }
        Log.e(TAG, "initialize:" + loginInfo.getDeviceId());
        // The id is re-checked after the lookup, and an empty result here stops start-up with a
        // long toast.
        if (TextUtils.isEmpty(loginInfo.getDeviceId())) {
            Toast.makeText(this, "无法获取手机imei号，无法启动app", Toast.LENGTH_LONG).show();
            succ = false;
        } else {
            // The client picks up the stored token, so a session saved by an earlier run continues
            // without a new login; when the server rejects the token, the client calls back
            // onInvalidToken.
            appClient = new GopharClient(netConfig.getServiceAddr(), netConfig.getServicePort(), this);
            appClient.setToken(loginInfo.getToken());
            appClient.setOnInvalidTokenListener(this);
            this.isInitialized = true;
        }
        return succ;
    }

    /**
     * Replaces any existing messageClient unconditionally and needs loginInfo from initialize.
     * Registering this class as listener means a token rejection here also ends in onInvalidToken.
     */
    public void initMessageClient(ServerAddress address) {
        messageClient = new MessageClient(address.getAddress(),
                address.getPort(), "msgPush", this);
        messageClient.setToken(loginInfo.getToken());
        //设置token失败监听器
        messageClient.setOnInvalidTokenListener(this);
    }

    //初始化Jpush
    public void jpushInit() {
        // A push service stopped earlier, for example by stopPush in uninitialize, is resumed
        // before init so the app receives pushes again.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // Keeps only the most recent notification in the tray.
        JPushInterface.setLatestNotificationNumber(this, 1);
    }

    //设置b极光别名
    public void setAlias() {
        // Uses the login token as the alias. A non-zero result code posts runnable, which calls
        // setAlias again 10 seconds later, so failures keep retrying until removeCallbacks cancels
        // them. Success sets the shared PushReceiver flag.
        JPushInterface.setAlias(this, getLoginInfo().getToken(), new
                TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        if (i != 0) {
                            handler.postDelayed(runnable, 10 * 1000);
                        } else {
                            PushReceiver.isSetAliasSuccess = true;
                        }
                    }
                });
    }

    /**
     * The runnable is created once, so removeCallbacks in onLogin and uninitialize can find and
     * cancel the same pending retry instance.
     */
    private void initRunnable() {
        runnable = new Runnable() {
            @Override
            public void run() {
                setAlias();
            }
        };
    }

    /**
     * Order matters here. Pending alias retries for the old token are cancelled first, then the
     * token and profile are saved, and only then is the new alias set. A null userName keeps the
     * previously stored account, and a user login also deletes the cached QR image file.
     */
    public void onLogin(String token, boolean isUserLogin, UserInfo2 userInfo2, String userName) {
        handler.removeCallbacks(runnable);
        getAppClient().setToken(token);
        loginInfo.setToken(token);
        loginInfo.setUserInfo(userInfo2);
        if (userName != null) {
            loginInfo.setAccount(userName);
        }
        if (isUserLogin) {
            loginInfo.setUserLogin(true);
            //清除原来的二维码
            initQRCodeImage();
        } else {
            loginInfo.setUserLogin(false);
        }
        loginInfo.save();
        setAlias();
    }

    /**
     * Clears and persists the session but leaves appClient's token and any pending alias retry
     * untouched; onInvalidToken follows it with restart.
     */
    public void onLoginOut() {
        loginInfo.setUserInfo(null);
        loginInfo.setUserLogin(false);
        loginInfo.setToken(null);
        loginInfo.save();
        PushReceiver.isSetAliasSuccess = false;
    }

    private void initQRCodeImage() {
        String filePath = getExternalFilesDir(null) + "userInfo.png";
        File file = new File(filePath);
        // The file is deleted only if it exists, and the result of delete is ignored.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stops analytics, cancels the alias retry, stops push and both services, and clears
     * notifications. The clients and state objects are kept; only isInitialized is reset.
     */
    public void uninitialize() {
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
        this.isInitialized = false;
    }

    public void restart() {
        uninitialize();
        // NEW_TASK together with CLEAR_TASK launches IndexActivity as a fresh task from the
        // application context. The process is then killed, so static and application state is
        // rebuilt when the new process starts the activity.
        startActivity(new Intent(this, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void shutdown() {
        // Unlike restart, this neither uninitializes nor kills the process; it only replaces the
        // task stack with PushActivity.
        startActivity(new Intent(this, PushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    @Override
    public void onInvalidToken() {
        onLoginOut();
        restart();
    }
}
