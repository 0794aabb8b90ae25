/*
 * Remembers a preferred call type, video or audio, separately for Wi-Fi and for other networks,
 * and picks between the two by the network type NetStatus reports at call time. Both values start
 * as audio and are read from shared preferences in the constructor, and every setType writes both
 * back.
 */
package com.welvidex.gophar.ui.consult;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvidex.gophar.common.NetStatus;

/**
 * 云通话配置
 */
public class ConsultConfig {

    /**
     * 视频通话
     */
    public static final int TYPE_VIDEO = 0;
    /**
     * 音频通话
     */
    public static final int TYPE_AUDIO = 1;

    private final Context context;
    private final NetStatus netStatus;
    private int wifiType = TYPE_AUDIO;
    private int mobileType = TYPE_AUDIO;

    public ConsultConfig(Context context, NetStatus netStatus) {
        this.context = context;
        this.netStatus = netStatus;
        load();
    }

    private void load() {
        // The preferences file is named after the class string, so every instance reads and writes
        // the same store.
        SharedPreferences pref = context.getSharedPreferences(getClass().toString(),
                Context.MODE_PRIVATE);
        wifiType = pref.getInt("wifiType", wifiType);
        mobileType = pref.getInt("mobileType", mobileType);
    }

    private void save() {
        SharedPreferences pref = context.getSharedPreferences(getClass().toString(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("wifiType", wifiType);
        editor.putInt("mobileType", mobileType);
        // commit writes synchronously, so the values are stored before setType returns.
        editor.commit();
    }

    /**
     * 获取当前通话类型
     */
    public int getType() {
        // net type 1 is wifi
        return netStatus.getNetType() == NetStatus.NET_WIFI ?
                wifiType : mobileType;
    }

    /**
     * 设置当前通话类型
     *
     * @param type 通话类型
     * @see #TYPE_AUDIO
     * @see #TYPE_VIDEO
     */
    public void setType(int type) {
        // Only the slot for the network active right now changes; the other keeps its value.
        if (netStatus.getNetType() == NetStatus.NET_WIFI) {
            wifiType = type;
        } else {
            mobileType = type;
        }
        save();
    }
}
