/*
 * Base screen that tracks the device's position through the Baidu location client and its compass
 * heading through the accelerometer and magnetic sensors, passing both to empty hooks that
 * subclasses override. onCreate sets everything up only when isInitialized() holds. onResume then
 * registers the sensor and location listeners and asks for a fix, and onPause removes them and
 * stores the last fix. The stored fix becomes the map center read on the next onCreate, so
 * center_longitude and center_latitude start from the previous session's position or from the
 * default constants. Error broadcasts from the location side are shown as short toasts.
 */
package com.welvidex.gophar.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.gophar.ui.common.BaseActivity;

public class BaiduMapActivity extends BaseActivity implements SensorEventListener, BDLocationListener {
    private static final String TAG = "BaiduMapActivity";

    public static final Double DEFAULT_LATITUDE = 39.90960456049752;
    public static final Double DEFAULT_LONGITUDE = 116.3972282409668;

    private SensorManager sensorManager;
    /**
     * Starts along the z axis so the rotation matrix has a gravity input before the first
     * accelerometer event; the magnetic vector starts at zero until its sensor reports.
     */
    private float[] accelerometerValues = new float[]{0, 0, 10};
    private float[] magneticFieldValues = new float[3];

    private BroadcastReceiver receiver = new MyBroadcastReceiver();
    /**
     * Heading in degrees within [0, 360); stays -1 until onSensorChanged accepts its first change
     * of more than 5 degrees.
     */
    private float direction = -1;
    /**
     * Uptime of the last sensor event that was processed, used to limit onSensorChanged to one
     * event per second.
     */
    private long lastDirectionTime;
    private double longitude = 0;
    private double latitude = 0;
    private LocationClient locationClient;
    private String city;
    private String addr;
    /**
     * Set by the first real fix; saveCoordinate checks it, so a session with no fix keeps the
     * stored center.
     */
    protected boolean isLocaled = false;
    // 默认地图中心,北京
    protected double center_longitude;
    protected double center_latitude;

    public boolean isLocaled() {
        return isLocaled;
    }

    public float getDirection() {
        return direction;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddr() {
        return addr;
    }

    public double getCenter_longitude() {
        return center_longitude;
    }

    public void setCenter_longitude(double center_longitude) {
        this.center_longitude = center_longitude;
    }

    public double getCenter_latitude() {
        return center_latitude;
    }

    public void setCenter_latitude(double center_latitude) {
        this.center_latitude = center_latitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below is skipped when isInitialized() is false, which is why onDestroy
        // unregisters the receiver only when locationClient is non-null.
        if (isInitialized()) {
            loadCoordinate();
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            // Registered for the whole span from create to destroy, not just while the activity is
            // resumed.
            registerReceiver(receiver, iFilter);

            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("all");
            // Coordinates come back in the bd09ll system, so latitude, longitude and the saved
            // center all use it.
            option.setCoorType("bd09ll");
            option.setPriority(2);
            // With a scan span of 3000 ms the client keeps delivering fixes while it is started,
            // not only after requestLocation.
            option.setScanSpan(3000);
            option.setPoiNumber(10);
            option.setProdName("Gophar");
            option.disableCache(true);
            locationClient.setLocOption(option);
        }
    }

    private String getAddress() {
        return addr;
    }

    /**
     * Reverses onResume and then stores the last fix as the next map center.
     */
    public void onPause() {
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();

        sensorManager.unregisterListener(this);
        saveCoordinate();
        super.onPause();
    }

    /**
     * Sensor listeners are registered only when both sensors exist, so a device missing either one
     * never gets direction changes and direction stays -1.
     */
    public void onResume() {
        super.onResume();

        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (magneticSensor != null && accelerometerSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
        locationClient.registerLocationListener(this);
        locationClient.start();
        // Asks for an immediate fix rather than waiting for the first periodic one.
        locationClient.requestLocation();
    }

    protected void onDestroy() {
        if (locationClient != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The one-second limit covers events from both sensors together, so a reading that arrives
        // within a second of the last processed event is dropped, not stored.
        long nowTime = SystemClock.uptimeMillis();
        if (nowTime - lastDirectionTime < 1000)
            return;
        lastDirectionTime = nowTime;

        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            System.arraycopy(sensorEvent.values, 0, magneticFieldValues, 0, 3);
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            System.arraycopy(sensorEvent.values, 0, accelerometerValues, 0, 3);

        float[] values = new float[3];
        float[] r = new float[9];
        // getRotationMatrix combines the latest gravity and magnetic vectors; getOrientation then
        // puts the azimuth in radians into values[0].
        SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(r, values);
        // Maps the azimuth from [-180, 180] degrees into [0, 360): -90 becomes (-90 + 360) % 360 =
        // 270, and 90 becomes 450 % 360 = 90.
        float degrees = (float) (Math.toDegrees(values[0]) + 360) % 360;

        // The comparison is plain subtraction, so a move from 359 to 2 counts as a change of 357.
        // Starting from -1, a first heading of 4 or less is not reported.
        if (Math.abs(direction - degrees) > 5) {
            direction = degrees;
            onDirectionChanged(direction);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error"))
                toastShortInfo("抱歉，您还未被授权使用地图");
            else if (action.equals("network error"))
                toastShortInfo("网络出错");
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location or a latitude of Double.MIN_VALUE counts as no fix, and the earlier
        // values and isLocaled stay as they were.
        if (location == null || location.getLatitude() == Double.MIN_VALUE)
            return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        city = location.getCity();
        addr = location.getAddrStr();
        isLocaled = true;
        onLocationChanged(longitude, latitude, location.getRadius());
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }

    /**
     * Hook for subclasses, called on each accepted fix after the fields and isLocaled are updated;
     * longitude comes before latitude.
     */
    public void onLocationChanged(double longitude, double latitude, float radius) {
    }

    /**
     * Hook for subclasses, called when the heading moves by more than 5 degrees.
     */
    public void onDirectionChanged(float direction) {
    }

    /**
     * Results arrive through onReceiveLocation only while the listener is registered, between
     * onResume and onPause.
     */
    public void requestLocation() {
        this.locationClient.requestLocation();
    }

    private void loadCoordinate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Values are stored as strings, and missing keys fall back to the default constants. A
        // malformed stored value makes parseDouble throw NumberFormatException out of onCreate.
        String center_longitude_string = sp.getString("center_longitude", String.valueOf(DEFAULT_LONGITUDE));
        String center_latitude_string = sp.getString("center_latitude", String.valueOf(DEFAULT_LATITUDE));
        center_longitude = Double.parseDouble(center_longitude_string);
        center_latitude = Double.parseDouble(center_latitude_string);
    }
    /**
     * Writes the last device fix (nothing if none arrived) under the center keys that loadCoordinate
     * reads on the next create.
     */
    private void saveCoordinate() {
        if (!isLocaled)
            return;
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("center_longitude", String.valueOf(longitude));
        editor.putString("center_latitude", String.valueOf(latitude));
        //一定要提交saveCoordinate()修改的值
        editor.commit();
    }
}
