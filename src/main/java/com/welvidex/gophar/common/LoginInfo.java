/*
 * Holds the session state (account, device id, token, login flag, user profile and two
 * health-related settings) in a private preferences file named after the runtime class. The
 * constructor loads everything. Setters change only memory, and nothing reaches storage until save
 * is called. The profile is stored as JSON written by UserInfo2.serialize and read back through
 * deserialize.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvidex.datainterface.gophar.UserInfo2;

import org.json.JSONObject;

public class LoginInfo {
    private UserInfo2 userInfo;
    private String account;
    private String deviceId;
    private String token;
    private boolean isUserLogin;
    private Context context;
    private boolean heathFriendGuideCanShow;
    private long latestHealthChannelTime;

    public LoginInfo(Context context) {
        this.context = context;
        load();
    }

    public long getLatestHealthChannelTime() {
        return latestHealthChannelTime;
    }

    public void setLatestHealthChannelTime(long latestHealthChannelTime) {
        this.latestHealthChannelTime = latestHealthChannelTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    /**
     * Like every setter here, this is not persisted until save.
     */
    public void setUserLogin(boolean isUserLogin) {
        this.isUserLogin = isUserLogin;
    }

    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAccount(String account) {
        this.account = account;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isHeathFriendGuideCanShow() {
        return heathFriendGuideCanShow;
    }

    public void setHeathFriendGuideCanShow(boolean heathFriendGuideCanShow) {
        this.heathFriendGuideCanShow = heathFriendGuideCanShow;
    }

    private void load() {
        SharedPreferences preferences = context.getSharedPreferences(this.getClass().toString(), Context.MODE_PRIVATE);

        account = preferences.getString("account", null);
        deviceId = preferences.getString("deviceId", null);
        isUserLogin = preferences.getBoolean("isUserLogin", false);
        token = preferences.getString("token", null);
        // The guide flag defaults to true when never saved, and the channel time is stored under
        // the key healthChannel.
        heathFriendGuideCanShow = preferences.getBoolean("heathFriendGuideCanShow", true);
        latestHealthChannelTime = preferences.getLong("healthChannel", 0);
        try {
            String tmp = preferences.getString("userInfo", null);
            if (tmp != null) {
                // The object is assigned before deserialize runs, so malformed JSON leaves
                // userInfo as a new, unfilled UserInfo2 rather than null.
                this.userInfo = new UserInfo2();
                this.userInfo.deserialize(new JSONObject(preferences.getString("userInfo", "")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save() {
        SharedPreferences preferences = context.getSharedPreferences(this.getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // A null string value removes the key, so load reads it back as null.
        edit.putString("account", account);
        edit.putString("deviceId", deviceId);
        edit.putBoolean("isUserLogin", isUserLogin);
        edit.putString("token", token);
        edit.putBoolean("heathFriendGuideCanShow", heathFriendGuideCanShow);
        edit.putLong("healthChannel", latestHealthChannelTime);
        if (userInfo != null) {
            JSONObject jsonObject = new JSONObject();
            userInfo.serialize(jsonObject);
            edit.putString("userInfo", jsonObject.toString());
        } else
            edit.remove("userInfo");
        // commit writes synchronously, and its boolean result is ignored.
        edit.commit();
    }

    public boolean isLogin() {
        // Counts as logged in whenever the token is non-empty, regardless of isUserLogin.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isUserLogin() {
        // Requires both the saved user flag and a non-empty token.
        return isUserLogin && !TextUtils.isEmpty(getToken());
    }
}
