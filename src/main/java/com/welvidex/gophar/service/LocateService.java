/*
 * Runs a one-shot location lookup with the Baidu location client and publishes the result.
 * onCreate starts the client, and each fix arrives in onReceiveLocation. Once a usable fix or the
 * third failed one arrives, it updates the shared LocationInfo and broadcasts LOCATE_ACTION with
 * longitude, latitude and address. It then stops both the client and the service. onStartCommand
 * does no work, so only the service's creation triggers a lookup.
 */
package com.welvidex.gophar.service;

import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocateService extends BaseService implements BDLocationListener {
	private static final String TAG = "LocateService";

	private LocationClient mLocationClient;

	/**
	 * 位置更新广播
	 */
	public static final String LOCATE_ACTION = "com.welvidex.gophar.LOCATE_RESULT";
	/**
	 * 纬度key
	 */
	public static final String KEY_LATITUDE = "latitude";
	/**
	 * 经度key
	 */
	public static final String KEY_LONGITUDE = "longitude";
	/**
	 * 地址key
	 */
	public static final String KEY_ADDRESS = "address";

	/**
	 * Counts fixes that came without coordinates, across the whole lifetime of the service.
	 */
	private int failCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		Log.e(LocateService.TAG, String.format("onReceiveLocation longitude:%e latitude:%e address:%s",
				bdLocation.getLongitude(), bdLocation.getLatitude(), bdLocation.getAddrStr()));
		// Callbacks that arrive after stop has nulled the client are ignored.
		if (mLocationClient != null) {
			boolean found;
			// Double.MIN_VALUE marks a missing coordinate. After two such fixes the third is
			// accepted anyway, and its missing values are published as 0.
			if (bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE) {
				found = true;
			} else {
				failCount++;
				found = failCount >= 3;
			}

			if (found) {
				double longitude = bdLocation.getLongitude();
				double latitude = bdLocation.getLatitude();
				String address = bdLocation.getAddrStr();
				if (longitude == Double.MIN_VALUE) {
					longitude = 0;
				}
				if (latitude == Double.MIN_VALUE) {
					latitude = 0;
				}
				getLocationInfo().update(longitude, latitude, address);

				Intent intent = new Intent(LOCATE_ACTION).putExtra(KEY_LONGITUDE, longitude).putExtra(KEY_LATITUDE, latitude).putExtra(KEY_ADDRESS, address);
				sendBroadcast(intent);

				stop();
				stopSelf();
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation bdLocation) {

	}

	private void start() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setPriority(2);
			// Requests a fix every 5000 ms until one is accepted and stop is called.
			option.setScanSpan(5000);
			option.setPoiNumber(10);
			option.setProdName("Gophar");
			option.disableCache(false);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(this);
			mLocationClient.start();
			mLocationClient.requestLocation();
			Log.e(LocateService.TAG, "start");
		}
	}

	private void stop() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();
			mLocationClient = null;
			Log.e(LocateService.TAG, "stop");
		}
	}
}
