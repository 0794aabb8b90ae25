/*
 * Base class for the app's services, giving them shortcuts to the application's client, login,
 * network and location objects, plus toast helpers. Binding is not supported, since onBind returns
 * null. onCreate stops the service when isInitialized returns false, and a subclass decides that
 * by overriding it.
 */
package com.welvidex.gophar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.common.LocationInfo;
import com.welvidex.gophar.common.LoginInfo;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.common.NetStatus;

public class BaseService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}
	public MyApplication getGopharApplication() {
		return (MyApplication) getApplication();
	}

	public GopharClient getAppClient() {
		return getMyApplication().getAppClient();
	}

	public LoginInfo getLoginInfo() {
		return getGopharApplication().getLoginInfo();
	}

	public NetConfig getNetConfig() {
		return getMyApplication().getNetConfig();
	}

	public NetStatus getNetStatus() {
		return getMyApplication().getNetStatus();
	}

	public LocationInfo getLocationInfo() {
		return getMyApplication().getLocationInfo();
	}

	/**
	 * 是否已经初始化了，如果没有，应该退出
	 */
	public boolean isInitialized() {
		// Always true here, so the stopSelf check in onCreate only takes effect in a subclass that
		// overrides this method.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!isInitialized()) {
			stopSelf();
		}
	}

	/**
	 * 判断是否已经登录并且有token
	 */
	public boolean isUserLogin() {
		// Requires both the login flag and a non-empty token, unlike isLogin, which checks only
		// the token.
		return getLoginInfo().isUserLogin() && !TextUtils.isEmpty(getLoginInfo().getToken());
	}

	/**
	 * 有token就判断为是登录
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(getLoginInfo().getToken());
	}

	public void toastShortInfo(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unused")
	public void toastLongInfo(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}
}
