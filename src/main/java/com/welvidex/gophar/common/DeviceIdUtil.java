/*
 * getDeviceId asks the system first and falls back to getSavedUuid only for a null or empty id, so
 * a device that has an id never creates the preference file.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备号工具：取系统的ANDROID_ID，取不到时使用本地保存的UUID，保证同一台设备得到同一个设备号
 */
public class DeviceIdUtil {

    private static final String KEY_UUID = "uuid";

    /**
     * 获取设备号
     *
     * @param context
     * @return 设备号
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getSavedUuid(context);
        }
        return deviceId;
    }

    /**
     * 读取保存的UUID，第一次调用时生成并保存
     */
    private static String getSavedUuid(Context context) {
        // The preference file is named from the class's toString, so renaming or moving the class
        // starts a new file and a new UUID.
        SharedPreferences preferences = context.getSharedPreferences(DeviceIdUtil.class.toString(), Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            // Removing the dashes leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_UUID, uuid);
            editor.commit();
        }
        return uuid;
    }
}
