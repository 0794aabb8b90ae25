/*
 * Handles push broadcasts from the JPush SDK. Custom messages raise a static new-message flag and
 * either notify a registered listener or post a system notification; received notifications are
 * classified by keys in their JSON extra to raise one of three static flags; opened notifications
 * use the same keys to launch a web page or a health-assessment detail screen. Every broadcast is
 * ignored until isSetAliasSuccess is true. The last handled context and NotificationManager are
 * kept in static fields that showNotification and clearNotification depend on.
 */
package com.welvidex.gophar.ui.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.main.MainActivity;
import com.welvidex.gophar.ui.mydoctor.HealthAssessDetailActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * One fixed id for showNotification and clearNotification, so each new notification replaces
     * the previous one and a single cancel removes it.
     */
    private static final int CODE_NEW_MESSAGE_NOTIFICATION_ID = 111111;

    // 判断是否有新消息
    public static boolean hasNewMessage = true;
    /**
     * Set true here when a matching notification arrives; this class never resets these three.
     */
    public static boolean hasNewHealthMessage = false;
    public static boolean hasNewHealthAssess = false;
    public static boolean hasNewDoctorRec = false;
    /**
     * Checked first in onReceive; while false every broadcast is ignored. Nothing in this class
     * sets it.
     */
    public static boolean isSetAliasSuccess = false;

    /**
     * Overwritten on each handled broadcast; showNotification builds with it, so onReceive must
     * have run at least once before a notification is posted.
     */
    private static Context mContext;
    private static NotificationManager notificationManager;
    public static interface OnNewMessageListener {
        void onNewMessage();
    }

    /**
     * When set, custom messages go to this listener instead of producing a notification.
     */
    private static OnNewMessageListener onNewMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!isSetAliasSuccess){
            return;
        }
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The action decides the path: a custom message, a notification the SDK has shown, or a
        // notification the user tapped.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            setMessagesSign(intent);
        }else if(intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)){
            // Checks run in order and the first match stops the rest, so an extra carrying several
            // keys raises only the first flag.
            if (setHealthChannelSign(intent)){
                return;
            }
            if (setHealthAssessSign(intent)){
                return;
            }
            if (setDoctorRecommendSign(intent)){
            }
        }else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)){
            onNotificationOpened(context, intent);
        }
    }

    /**
     * Shows the message with a null ticker.
     */
    private void analysisData(String extraTitle, String extraMessage) {
        String title = extraTitle;
        String ticker = null;
        showNotification(title, extraMessage, ticker);
    }

    public static void setOnNewMessageListener(OnNewMessageListener onNewMessageListener) {
        PushReceiver.onNewMessageListener = onNewMessageListener;
    }


    /**
     * Each handler returns true when its key is present, even if it then launches nothing, which
     * ends the chain; a missing key makes getString throw, so the handler returns false and the
     * next is tried.
     */
    private void onNotificationOpened(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String extra = extras.getString(JPushInterface.EXTRA_EXTRA);
        if (onOpenHealthChannel(context, extra)){
            return;
        }

        if (onOpenHealthAssess(context, extra)){
            return;
        }
        if (onOpenDoctorRecommend(context, extra)){
            return;
        }
    }

    public static void clearOnNewMessageListener() {
        PushReceiver.onNewMessageListener = null;
    }

    public static void clearNewMessageFlag() {
        hasNewMessage = false;
    }

    /**
     * Does nothing while no broadcast has been handled, because notificationManager is still null.
     */
    public static void clearNotification(){
        if (notificationManager!=null){
            notificationManager.cancel(CODE_NEW_MESSAGE_NOTIFICATION_ID);
        }
    }
    @SuppressWarnings("deprecation")
	public static void showNotification(String title, String content, String ticker) {
    	Notification.Builder builder = new Notification.Builder(mContext);
        builder.setTicker(ticker);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true); // 点击后消失
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL); // requires VIBRATE permission
        //当点击消息时就会向启动一个Activity,为了点击状态栏图标能退回到application的界面
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one; NEW_TASK lets it start from outside an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 111 and creates a
        // new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 111, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.getNotification();
        notificationManager.notify(CODE_NEW_MESSAGE_NOTIFICATION_ID, notification);
    }

    private void setMessagesSign(Intent intent){
        Bundle bundle = intent.getExtras();
        String extraTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
        Log.e("title", String.valueOf(extraTitle));
        String extraMessage = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        
        // Raised before either branch, so the flag is set whether or not a listener is registered.
        hasNewMessage = true;
        if (onNewMessageListener == null) {
            analysisData(extraTitle, extraMessage);
        }else{
            onNewMessageListener.onNewMessage();
        }
    }
    /**
     * True only when param1 in the JSON extra starts with "http". optString returns "" for a
     * missing key, which fails the check; JSON that cannot be parsed is caught and gives false.
     */
    private boolean setHealthChannelSign(Intent intent){
        Bundle bundle = intent.getExtras();
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String url = jsonObject.optString("param1", "");

            if (url != null && url.startsWith("http")) {
                hasNewHealthMessage = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * True when HEALTH_ASSESS parses to a nonzero long. A missing key yields "", whose parse
     * throws and is caught, giving false; "0" also gives false.
     */
    private boolean setHealthAssessSign(Intent intent){
        Bundle bundle = intent.getExtras();
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String id = jsonObject.optString("HEALTH_ASSESS", "");

            if (id != null && Long.parseLong(id) != 0) {
                hasNewHealthAssess = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Same shape as setHealthChannelSign, using the DOCTOR_RECOMMEND key.
     */
    private boolean setDoctorRecommendSign(Intent intent){
        Bundle bundle = intent.getExtras();
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String url = jsonObject.optString("DOCTOR_RECOMMEND", "");

            if (url != null && url.startsWith("http")) {
                hasNewDoctorRec = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }


    private boolean onOpenHealthChannel(Context context, String extra){
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String url = jsonObject.getString("param1");

            if (url != null && url.startsWith("http")) {
                // Opens the URL in CordovaActivity through the web_url extra; NEW_TASK is needed
                // because a receiver's context is not an activity.
                Intent intent2 = new Intent(context, CordovaActivity.class)
                        .putExtra("web_url", url);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }
    private boolean onOpenHealthAssess(Context context, String extra){
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String id = jsonObject.getString("HEALTH_ASSESS");

            // An id of 0 starts nothing but still returns true, ending the chain; a non-numeric id
            // throws and returns false.
            if (id != null && Long.parseLong(id) != 0) {
                Intent intent2 = new Intent(context, HealthAssessDetailActivity.class)
                        .putExtra("origin_id", Long.parseLong(id));
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }
    private boolean onOpenDoctorRecommend(Context context, String extra){
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String url = jsonObject.getString("DOCTOR_RECOMMEND");

            if (url != null && url.startsWith("http")) {
                Intent intent2 = new Intent(context, CordovaActivity.class)
                        .putExtra("web_url", url);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }
}
