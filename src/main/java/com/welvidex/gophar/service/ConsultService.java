/*
 * Runs one video consultation as an Android service. On the first start command it sets up the
 * video talker, a location client and the network command client, then fetches server addresses in
 * the background and logs in to the dispatch server. Network callbacks are posted to
 * clientHandler, so processRecvStats and processSendStats move status from STATUS_WAITING to
 * STATUS_TALKING to STATUS_FINISH on that handler's thread. A bound UI reaches the service through
 * ServiceBinder and gets progress through StatusCallback. A HandlerTimer sends heartbeats and ends
 * the session when replies stop, and finishTalk tears down media and the client.
 */
package com.welvidex.gophar.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.datainterface.gophar.ServerAddress;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.HandlerTimer;
import com.welvidex.gophar.ui.common.CustomDialog;
import com.welvidex.gophar.ui.consult.Consult2Activity;
import com.welvidex.gophar.ui.main.AdsActivity;
import com.welvidex.gophar.ui.mycenter.RecommendActivity;
import com.welvidex.gophar.ui.order.AddOrderData;
import com.welvidex.netclient.ClientCommand;
import com.welvidex.netclient.NetClientCallback;
import com.welvidex.talker.VideoCapture;
import com.welvidex.talker.VideoRenderer;
import com.welvidex.talker.VideoTalker2;
import com.welvidex.talker.net.PenetrationStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 视频会话的服务类
 */
public class ConsultService extends BaseService implements NetClientCallback, BDLocationListener, HandlerTimer.Callback, PenetrationStream.OnConnectListener {

    /**
     * Static flag, set true in onCreate only when isInitialized() holds and set false in
     * onDestroy, so other classes can check it without binding.
     */
    public static boolean isStart = false;

    /**
     * Intent extra naming a requested pharmacist or doctor account; it may be absent, and
     * updataPharmacistInfo can later replace it with an account reported by the server.
     */
    public static final String KEY_ACCOUNT="account";

    /**
     * Intent extra read once in onStartCommand; the value 2 makes command 4105 use doctor wording,
     * and any other value uses pharmacist wording.
     */
    public static final String KEY_CONSULT_TYPE = "ConsultType";

    /**
     * Session states. status is set to WAITING on the first start command, to TALKING in
     * launchTalk and to FINISH in finishTalk; nothing in this class moves it back.
     */
    public static final int STATUS_WAITING = 0;

    public static final int STATUS_TALKING = 1;

    public static final int STATUS_FINISH = 2;

    public static final String TAG = "ConsultService";

    /**
     * Same id on every startForeground call, so each showNotify replaces the previous notification
     * instead of adding one.
     */
    public static final int NOTIFICATION_REF = 1000;

    private ClientCommand client;

    private VideoTalker2 talker;

    private SoundPool soundPool;

    private int music;

    /**
     * Set on the first onStartCommand, so later start commands only refresh bundle and do not
     * rebuild the session; onDestroy calls finishTalk only when it is true, because before that
     * talker and client do not exist.
     */
    private boolean created = false;


    /**
     * Passed to VideoCapture.getFitResolution in initTalker; no code here changes it.
     */
    private boolean frontCamera = true;

    /**
     * Width, height and orientation come from getFitResolution in initTalker and stay 0 if that
     * lookup fails.
     */
    private int videoWidth;

    private int videoHeigth;

    private int videoOrientation;

    private int status;

    /**
     * True from uploadPictures until command 3003 reports the end, cancelUploadPictures runs, or
     * finishTalk's delayed cleanup clears it; it allows only one batch at a time.
     */
    private boolean isUpload;

    /**
     * Last upload progress value from command 3003.
     */
    private int percent;

    /**
     * Last status text, kept so a UI that registers later can read it through getMessage.
     */
    private String message = "连接中.";

    /**
     * Talk length in milliseconds, frozen by finishTalk; getCurrentTimeLong returns it whenever no
     * talk is running.
     */
    private long timeLong;

    /**
     * Whether the foreground notification is shown; on state changes processRecvStats calls
     * showNotify again only when this is true, to refresh its text.
     */
    private boolean isShowNotify;

    private AudioManager audioManager;

    /**
     * Refreshed on every start command; when present, launchTalk sends its chain_id with zero
     * coordinates instead of a location fix.
     */
    private Bundle bundle;

    private String account;

    /**
     * Heartbeat timer created in onCreate, started when command 5000 succeeds and stopped in
     * finishTalk.
     */
    private HandlerTimer timer;

    /**
     * Talk id returned by client.startTalk and handed to startProxyStream when command 5023
     * arrives.
     */
    private int clientId = 0;
    /**
     * UI context set through setContext; dlgNoVoice builds its dialog and starts the help activity
     * with it.
     */
    private Context context;
    private String proxyIp;
    private int proxyPort;
    /**
     * Set by registerCallback and cleared by unregisterCallback; every use checks it for null
     * first.
     */
    private StatusCallback statusCallback;
    /**
     * Dispatch, penetration and proxy endpoints filled by getAddressAsync from address types 1, 4
     * and 5.
     */
    private String dispatchIp;
    private int dispatchPort;
    private String penetrationIp;
    private int penetrationPort;
    private int originType;
    /**
     * origin_type and origin_id extras, passed unchanged to client.login.
     */
    private long originId;
    /**
     * Running address lookup; onPostExecute clears it and finishTalk cancels it if it is still
     * set.
     */
    private AsyncTask getAddressTask;
    private AsyncTask getPharmacistInfoTask;
    /**
     * Built while the service is created, so runnables posted from the network callbacks run on
     * that thread, one after another.
     */
    private Handler clientHandler = new Handler();
    /**
     * Target id, the fourth field of the command 4006 data; the talk starts only when it is
     * non-empty.
     */
    private String tagetId;
    /**
     * Limits coordinate sending to once per session; reset on the first start command and set by
     * sendCoordinate.
     */
    private boolean sendedCoordinate = false;
    private LocationClient locationClient;
    /**
     * These flags make the location toast and the no-voice dialog appear at most once each.
     */
    private boolean isShowDlgLocation = false;
    private boolean isShowDlgVoice = false;
    /**
     * Set when launchTalk begins the talk; getCurrentTimeLong measures from it.
     */
    private Date startTime;
    private int consultType;

    /**获取Service创建情况*/
    public boolean isCreated() {
        return created;
    }

    /**注册界面的回调*/
    public void registerCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**反注册界面的回调*/
    public void unregisterCallback() {
        this.statusCallback = null;
    }

    /**获取视频的显示宽度*/
    public int getVideoWidth() {
        return videoWidth;
    }

    /**获取视频的显示高度*/
    public int getVideoHeigth() {
        return videoHeigth;
    }

    /**获取视频方向*/
    public int getVideoOrientation() {
        return videoOrientation;
    }

    /**获取当前的摄像头的朝向*/
    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**获取当前咨询医生的名片*/
    public DoctorDetail getPharmacistCard() {
        return doctorCard;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isUpload() {
        return isUpload;
    }

    /**
     * Card loaded by getPharmacistInfoAsync; null until a load succeeds.
     */
    private DoctorDetail doctorCard;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Time of the last heartbeat reply (command 100), or of the first timer tick; 0 means neither
     * has happened yet.
     */
    private long recvHeartTime;
    /**
     * Starts as the inverse of isMusicActive, so focus is requested only when other audio is
     * playing; abandonAudioFocus acts only while it is true.
     */
    private boolean mAudioFocus = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener only logs focus changes; losing focus does not mute or pause the call.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                    default:
                        Log.i(TAG, "AudioFocusChange focus = " + focusChange);
                        break;
                }
            }
        };
        // When isInitialized() is false, audioManager and timer stay null and isStart stays false.
        if (isInitialized()) {
            isStart = true;
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // When music is playing, mAudioFocus becomes false, so requestAudioFocus asks for
            // transient focus; otherwise no request is made.
            mAudioFocus = !audioManager.isMusicActive();
            requestAudioFocus();
            timer = new HandlerTimer(HEART_TIME, this);
            // Lifts every StrictMode check on the current thread, so blocking calls made from it
            // are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    private void playMusic() {
        // Creates the ringtone pool once per wait; it is skipped after the session has finished or
        // while a pool already exists.
        if (soundPool == null && status != STATUS_FINISH) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            music = soundPool.load(this, R.raw.music_6, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Playback waits for the load to finish; a loop count of -1 repeats the sound
                    // until stopMusic stops it.
                    if (sampleId == music && soundPool != null) {
                        soundPool.play(music, 1, 1, 0, -1, 1);
                    }
                }
            });
        }
    }

    private void stopMusic() {
        // Releasing and nulling the pool lets a later playMusic call build a new one.
        if (soundPool != null) {
            soundPool.stop(music);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start command, even after the session exists.
        bundle = intent.getBundleExtra("bundle");
        if (!created) {
            created = true;
            status = STATUS_WAITING;
            consultType = intent.getIntExtra(KEY_CONSULT_TYPE, 0);
            account = intent.getStringExtra(KEY_ACCOUNT);
            originType = intent.getIntExtra("origin_type", 0);
            originId = intent.getLongExtra("origin_id", 0);
            // Releases the shared AddOrderData instance before this session writes location,
            // consult id and recommendations into it through getInstance.
            AddOrderData.releaseInstance();
            sendedCoordinate=false;
            // The talker comes first because launchTalk needs its resolution, and the client comes
            // last because initClient starts the address lookup that leads to login.
            initTalker();
            initLocationClient();
            initClient();
        }
        // Not sticky: if the process is killed, the system does not restart the service, and the
        // session is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service.
        return new ServiceBinder();
    }


    @Override
    public void onDestroy() {
        // finishTalk runs only after the first start command, because before that talker and
        // client do not exist.
        if (created) {
            finishTalk();
        }
        clearLocation();
        if (getPharmacistInfoTask != null) {
            getPharmacistInfoTask.cancel(true);
            getPharmacistInfoTask = null;
        }
        hideNotify();
        abandonAudioFocus();
        isStart = false;
        super.onDestroy();
    }

    /**
     * Heartbeat period of 8000 ms; onTimer ends the talk when no reply has come for 8000 * 3 +
     * 6000 = 30000 ms.
     */
    static final int HEART_TIME = 8 * 1000;

    @Override
    public void onTimer(HandlerTimer handlerTimer) {
        if (status != STATUS_FINISH) {
            // Sends a heartbeat on each tick until the session has finished.
            client.Heart();
            long now = GregorianCalendar.getInstance().getTimeInMillis();
            // If no reply time is recorded yet, or the clock has gone back, the current time seeds
            // recvHeartTime so this tick cannot count as a timeout.
            if (recvHeartTime != 0 && now >= recvHeartTime) {
                // Example: the last reply came at t; at the tick at t + 32000 the gap is 32000 >
                // 30000, so the talk ends and the UI is told it is offline.
                if (now - recvHeartTime > HEART_TIME * 3 + 1000 * 6) {
                    Log.e(TAG, "调度服务返回心跳超时");
                    toastLongInfo("连接已断开...");
                    finishTalk();
                    if (statusCallback != null) {
                        statusCallback.onOffline();
                    }
                }
            } else {
                recvHeartTime = now;
            }
            // Checks VideoTalker2.HAS_VOICE on each tick and opens the no-voice dialog only if it
            // has not been shown yet.
            if (!VideoTalker2.HAS_VOICE && !isShowDlgVoice) {
                dlgNoVoice();
            }
        }

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            // A latitude or longitude equal to Double.MIN_VALUE is treated as no fix and leads to
            // the one-time permission toast instead.
            if (bdLocation.getLatitude() != Double.MIN_VALUE
                    && bdLocation.getLongitude() != Double.MIN_VALUE) {
                // Until coordinates have been sent, each fix overwrites the consult position in
                // the shared delivery info.
                if (!sendedCoordinate) {
                    DeliveryInfo info = AddOrderData.getInstance().getDeliveryInfo();
                    info.setCounsultLatitude(bdLocation.getLatitude());
                    info.setCounsultLongitude(bdLocation.getLongitude());
                    info.setCounsultAddress(bdLocation.getAddrStr());
                }
                // sendCoordinate acts only while talking; a fix received earlier stays stored
                // until launchTalk calls it.
                sendCoordinate();
            } else {
                if (!isShowDlgLocation) {
                    isShowDlgLocation = true;
                    toastLongInfo("无法定位到附近的药店，请尝试在手机“全部设置-系统设置-系统/安全-应用-微问诊-权限-定位”中开启权限。");
                }
            }
        }
    }

    /**
     * Must be called before dlgNoVoice can run, because the dialog and the help activity use this
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return this.context;
    }

    public void dlgNoVoice() {
        // The flag is set first so the timer does not open a second dialog while this one is
        // showing.
        isShowDlgVoice = true;
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage("您的麦克风未打开，请尝试开启录音权限，具体操作方法请点击查看详情。");
        builder.setPositiveButton("查看详情",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The details button ends the session and reports offline, then opens a
                        // help page in AdsActivity.
                        finishTalk();
                        if (statusCallback != null) {
                            statusCallback.onOffline();
                        }
                        Intent intent = new Intent(context, AdsActivity.class);
                        Advertising advertising = new Advertising();
                        advertising.setContentUrl("http://www.vendor.example/ad/20150525-01.html");
                        advertising.setTitle("听不到声音怎么办?");
                        advertising.setImgUrl("");
                        intent.putExtra("home_ads", advertising);
                        intent.putExtra("show_share", true);
                        context.startActivity(intent);
                    }
                });
        builder.setNegativeButton("知道了",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }

    @Override
    public void onRecvCallback(final int command, final String data, final int value) {
        // Network callbacks are posted to clientHandler, so status changes happen on its thread in
        // arrival order.
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processRecvStats(command, data, value);
            }
        });
    }

    @Override
    public void onSendCallback(final int command, final boolean sucess, final int value) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processSendStats(command, sucess);
            }
        });
    }

    /**
     * A failed penetration stream connection is handled on clientHandler's thread by
     * processStreamFail.
     */
    @Override
    public void onFail(int code) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processStreamFail();
            }
        });
    }


    private void initTalker() {
        talker = new VideoTalker2();
        // 15 frames per second, 128 << 10 = 131072 bps video, a 16000 Hz sample rate and 20 << 10
        // = 20480 bps audio.
        talker.setFrameRate(15);
        int videobit = 128 << 10;
        talker.setVideoBitRate(videobit);
        talker.setSampleRate(16000);
        int audiobit = 20 << 10;
        talker.setAudioBitRate(audiobit);
        int[] s = null;
        try {
            // Asks for the supported resolution closest to 352x288; the result holds width, height
            // and orientation, in that order.
            s = VideoCapture.getFitResolution(frontCamera, 352, 288);
        } catch (Exception e) {
            Log.e(TAG, "获取摄像头参数失败", e);
        }
        // If the lookup throws or returns null, the talker keeps its own default resolution and
        // the three video fields stay 0.
        if (s != null) {
            videoWidth = s[0];
            videoHeigth = s[1];
            videoOrientation = s[2];
            talker.setResolution(videoWidth, videoHeigth);
        }
    }

    private void initClient() {
        client = new ClientCommand();
        client.SetCallBack(this);
        client.Init();
        // Login waits for the server addresses: onPostExecute of this task calls login once all
        // three endpoints are valid.
        getAddressTask = getAddressAsync();
    }

    private void login() {
        String temp = null;
        // The customer is identified by the account when logged in and by the device id otherwise;
        // if neither is available, login is not attempted.
        if (isUserLogin()) {
            temp = getLoginInfo().getAccount();
        } else {
            temp = getLoginInfo().getDeviceId();
        }
        if (temp != null) {
            client.login(dispatchIp, dispatchPort, consultType, temp, account, originType, originId);
            // The card is fetched now only when a specific account was requested; otherwise
            // commands 4003 and 4006 supply the account later.
            if (!TextUtils.isEmpty(account)) {
                getPharmacistInfoTask = getPharmacistInfoAsync(account);
            }
        } else {
            onMessage("无法获取用户账户信息");
        }
    }

    private void initLocationClient() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setPriority(2);
        // Requests a fix every 3000 ms, with GPS, full address text and bd09ll coordinates, until
        // sendCoordinate or onDestroy stops the client.
        option.setScanSpan(3000);
        option.setPoiNumber(10);
        option.setProdName("Gophar");
        option.disableCache(false);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void clearLocation() {
        // The null check lets sendCoordinate and onDestroy both call this; the second call does
        // nothing.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * talker exists only after the first start command.
     */
    public void setMute(boolean bMute) {
        talker.setMute(bMute);
    }

    public boolean isMute() {
        return talker.isMute();
    }

    public void openVideo(VideoCapture capture, VideoRenderer render) {
        // Only while talking: the capture and renderer are attached before both the server side
        // and the talker open video.
        if (status == STATUS_TALKING) {
            talker.setVideoCapture(capture);
            talker.setVideoRenderer(render);
            client.openVideo();
            talker.openVideo();
        }
    }

    public void closeVideo() {
        if (status == STATUS_TALKING) {
            client.closeVideo();
            talker.closeVideo();
            // Detaching after closing leaves the talker without the capture and renderer that
            // openVideo passed in.
            talker.setVideoRenderer(null);
            talker.setVideoCapture(null);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wmManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        wmManager.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    private void launchTalk() {
        // Guards against a repeated command 4006 starting a second talk.
        if (status != STATUS_TALKING) {
            stopMusic();
            startTime = GregorianCalendar.getInstance().getTime();
            // The talk starts with video closed; openVideo enables it later from the UI.
            client.closeVideo();
            DisplayMetrics metric = getDisplayMetrics();
            // Sends the orientation from initTalker, the screen size and the opus codec; the
            // returned id is used later for the proxy stream.
            clientId = client.startTalk(videoOrientation, metric.widthPixels, metric.heightPixels, 1, "opus");
            talker.openAudio();
            if (!talker.openAudio() && !isShowDlgVoice ) {
                dlgNoVoice();
            }
            // The proxy request is answered by command 5023, which starts the proxy stream.
            client.requestProxy();
            Log.e(TAG, "startPenetrationStream tagetId:" + tagetId);
            // status must be TALKING before the coordinate step below, because sendCoordinate
            // sends nothing in any other state.
            status = STATUS_TALKING;
            // Without a bundle, the stored location fix is sent if there is one; with a bundle,
            // zero coordinates are sent with its chain_id.
            if (bundle == null) {
                sendCoordinate();
            } else {
                client.sendCoordinate(0, 0, "", bundle.getString("chain_id"));
            }
        }
    }

    public void finishTalk() {
        // Runs its teardown once; later calls find STATUS_FINISH and do nothing.
        if (status != STATUS_FINISH) {
            if (getAddressTask != null) {
                getAddressTask.cancel(true);
                getAddressTask = null;
            }
            // The duration is frozen while status is still TALKING, because getCurrentTimeLong
            // measures live time only in that state.
            timeLong = getCurrentTimeLong();
            talker.stopStream();
            talker.closeVideo();
            talker.closeAudio();
            client.stopTalk();
            status = STATUS_FINISH;
            client.logout();
            timer.stop();
            // client is uninitialised and nulled 2000 ms after logout rather than at once;
            // isUpload is cleared at the same moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    client.UnInit();
                    client = null;
                    isUpload = false;
                }
            }, 2 * 1000);
            stopMusic();
        }

    }

    public void showNotify() {
        isShowNotify = true;
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, Consult2Activity.class);
        // With these flags and FLAG_CANCEL_CURRENT, tapping the notification brings back an
        // existing Consult2Activity rather than stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name) + "正在咨询")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + "咨询正在运行")
                .setContentInfo("")
                .setLargeIcon((Bitmap) null)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        // The content info shows the current status; showNotify is called again after status
        // changes to refresh it.
        if (status == STATUS_WAITING) {
            builder.setContentInfo("等待中...");
        } else if (status == STATUS_TALKING) {
            builder.setContentInfo("咨询中...");
        } else if (status == STATUS_FINISH) {
            builder.setContentInfo("咨询结束.");
        }
        startForeground(NOTIFICATION_REF, builder.getNotification());
    }

    public void hideNotify() {
        isShowNotify = false;
        // Passing true also removes the notification.
        stopForeground(true);
    }

    public void uploadPictures(String[] pictures) {
        // Starts a batch only when none is running; command 3003 then reports its progress.
        if (!isUpload) {
            client.uploadPictures(Arrays.asList(pictures));
            isUpload = true;
            percent = 0;
        }
    }

    public void cancelUploadPictures() {
        if (isUpload) {
            client.cancelUploadPictures();
            isUpload = false;
            percent = 0;
        }
    }

    public long getTimeLong() {
        return timeLong;
    }

    public long getCurrentTimeLong() {
        long timeLong;
        // Outside a talk it returns the frozen value (0 before any talk); while talking, e.g.
        // start 10:00:00 and now 10:02:30 gives 150000 ms.
        if (status != STATUS_TALKING) {
            timeLong = this.timeLong;
        } else {
            Date nowTime = GregorianCalendar.getInstance().getTime();
            timeLong = nowTime.getTime() - startTime.getTime();
        }
        return timeLong;
    }

    /**
     * Returns the text before the first '|': "acc|cid|x|tid" gives "acc"; input without '|', or
     * empty input, gives null.
     */
    private String getAccount(String recommand) {
        String account = null;
        if (!TextUtils.isEmpty(recommand)) {
            int index = recommand.indexOf("|");
            if (index != -1) {
                account = recommand.substring(0, index);
            }
        }
        return account;
    }

    /**
     * Returns the second '|' field: "acc|cid|x|tid" gives "cid"; fewer than two fields gives null.
     */
    private String getConsultId(String recommand) {
        String consultId = null;
        if (!TextUtils.isEmpty(recommand)) {
            String[] ms = recommand.split("\\|");
            if (ms != null && ms.length >= 2) {
                consultId = ms[1];
            }
        }
        return consultId;
    }

    /**
     * Returns the fourth '|' field: "acc|cid|x|tid" gives "tid"; with only three fields the result
     * is null and the talk will not start.
     */
    private String getTargetId(String recommand) {
        String targetId = null;
        if (!TextUtils.isEmpty(recommand)) {
            String[] ms = recommand.split("\\|");
            if (ms != null && ms.length >= 4) {
                targetId = ms[3];
            }
        }
        return targetId;
    }

    /**
     * The first line is the delivery info and each further line is one drug; three lines give
     * delivery info plus two drugs, and fewer than two lines leave the order data unchanged.
     */
    private void deserializeRecommend(String data) {
        if (data != null && data.length() != 0) {
            String[] tokens = data.split("\n");
            if (tokens != null && tokens.length >= 2) {
                AddOrderData.getInstance().getDeliveryInfo().deserialize(tokens[0]);
                ArrayList<DrugToBuy> drugToBuyList = new ArrayList<>();
                for (int i = 1; i < tokens.length; i++) {
                    DrugToBuy drugToBuy = new DrugToBuy();
                    drugToBuy.deserialize(tokens[i]);
                    drugToBuyList.add(drugToBuy);
                }
                AddOrderData.getInstance().setDrugToBuyList(drugToBuyList);
            }
        }
    }

    /**
     * The card is fetched again only for a new, non-empty account; a fetch still in flight is
     * cancelled first, so an older result cannot overwrite the newer card.
     */
    private void updataPharmacistInfo(String newAccont) {
        if (!TextUtils.isEmpty(newAccont)) {
            if (!TextUtils.equals(account, newAccont)) {
                account = newAccont;
                if (getPharmacistInfoTask != null) {
                    getPharmacistInfoTask.cancel(true);
                    getPharmacistInfoTask = null;
                }
                getPharmacistInfoTask = getPharmacistInfoAsync(account);
            }
        }
    }

    private void onMessage(String msg) {
        // Stored before it is forwarded, so getMessage matches what the UI was last told.
        message = msg;
        if (statusCallback != null) {
            statusCallback.onMessage(message);
        }

    }

    private void processRecvStats(int command, String data, int value) {
        // clientStatus only names the command in the log, except for 4105, where it is also shown
        // to the user.
        String clientStatus = "other";

        if (command == 2003) {
            clientStatus = "视频对讲开始";
        } else if (command == 2004) {
            clientStatus = "视频对讲结束";
        } else if (command == 4003) {
            // 4003: waiting to be answered; the ringtone starts, and the data is treated as the
            // pharmacist account.
            clientStatus = "等待执业药师接收任务";
            playMusic();
            onMessage("等待接听");
            updataPharmacistInfo(data);
        } else if (command == 4004) {
            clientStatus = "等待执业药师";
        } else if (command == 4005) {
            clientStatus = "重新分配执业药师";
        } else if (command == 4006) {
            clientStatus = "药剂师已经接收任务";
            // 4006 is acted on only while waiting; its data is split on '|' into account, consult
            // id and target id.
            if (status == STATUS_WAITING) {
                AddOrderData.getInstance().setConsId(getConsultId(data));
                String pharmacistAccount = getAccount(data);
                updataPharmacistInfo(pharmacistAccount);
                tagetId = getTargetId(data);
                if (TextUtils.isEmpty(tagetId)) {
                    toastLongInfo("没有接收到tagetId，可能是药剂师端和调度服务不是最新版本");
                }
                // Without both an account and a target id the session stays in WAITING.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tagetId)) {
                    launchTalk();
                    if (isShowNotify) {
                        showNotify();
                    }
                    if (statusCallback != null) {
                        statusCallback.onLaunchTask();
                    }
                }
            }
        } else if (command == 4007) {
            clientStatus = "等待的客户数量";
            // 4007: e.g. value 3 shows "您排在第3位".
            onMessage("您排在第"+String.valueOf(value)+"位");
        } else if (command == 4010) {
            clientStatus = "业务结束";
            // 4010 ends the session, refreshes the notification to show it finished, and tells the
            // UI.
            if (status != STATUS_FINISH) {
                finishTalk();
                if (isShowNotify) {
                    showNotify();
                }
                if (statusCallback != null) {
                    statusCallback.onFinishTask();
                }
            }
        } else if (command == 4011) {
            clientStatus = "执业药师接收对讲";
        } else if (command == 4105) {
            // 4105 chooses doctor or pharmacist wording from consultType, and a named-person or
            // nobody-online message from whether an account is set.
            if (consultType == 2) {
                if (!TextUtils.isEmpty(account) && !account.equals("")) {
                    clientStatus = "医生不在线";
                } else {
                    clientStatus = "没有在线医生";
                }
            } else {
                if (!TextUtils.isEmpty(account) && !account.equals("")) {
                    clientStatus = "药剂师不在线";
                } else {
                    clientStatus = "没有在线药剂师";
                }
            }
            onMessage(clientStatus);
        } else if (command == 3003) {
            clientStatus = "上传文件";
            // 3003: the UI is updated only when data is null; a value below 0 or at least 100
            // clears isUpload so another batch may start.
            percent = value;
            if (statusCallback != null && data == null) {
                statusCallback.onUpdatePercent(percent);
            }
            if (percent < 0 || percent >= 100) {
                isUpload = false;
            }
        } else if (5019 == command) {
            clientStatus = "接收到推荐药品";
            // 5019: sets RecommendActivity's static flag, loads the recommendation into
            // AddOrderData, then asks the UI to show it.
            RecommendActivity.hasNewData = true;
            deserializeRecommend(data);
            if (statusCallback != null) {
                statusCallback.onShowRecommend();
            }
        } else if (command == 5023) {
            clientStatus = "开始代理对讲";
            // 5023 starts the proxy stream with the endpoint from the address lookup and the talk
            // id, but only while talking.
            if (status == STATUS_TALKING) {
                talker.startProxyStream(proxyIp, proxyPort, clientId);
            }
        } else if (command == 100) {
            clientStatus = "心跳返回";
            // 100 is a heartbeat reply; onTimer compares against this time.
            recvHeartTime = GregorianCalendar.getInstance().getTimeInMillis();
        }
        Log.e(TAG, String.format("clientStatus:%s command:%d data:%s value:%d", clientStatus, command, data, value));
    }

    public void processSendStats(int command, boolean success) {
        // 5000: on success the heartbeat timer starts; on failure only the message changes.
        if (command == 5000) {
            if (success) {
                onMessage("连接中...");
                timer.start();
            } else {
                onMessage("连接失败...");
            }
        } else if (command == 1001) {
            // A failed 1001 send during an active session ends it and reports offline.
            if (!success) {
                if (status != STATUS_FINISH) {
                    finishTalk();
                    if (statusCallback != null) {
                        statusCallback.onOffline();
                    }
                }
            }
        }
    }

    private void processStreamFail() {
        // The stream is stopped; while talking a new proxy is requested, and its 5023 reply
        // restarts the stream.
        talker.stopStream();
        if (status == STATUS_TALKING) {
            client.requestProxy();
        }
    }

    private void sendCoordinate() {
        DeliveryInfo info = AddOrderData.getInstance().getDeliveryInfo();
        // Sends only while talking, only once, and only after a fix with an address text has been
        // stored.
        if (status == STATUS_TALKING && !sendedCoordinate && !TextUtils.isEmpty(info.getCounsultAddress())) {
            // Coordinates must both exceed 1.0, so zero values from an empty delivery info are not
            // sent.
            if (info.getCounsultLatitude() > 1.0 && info.getCounsultLongitude() > 1.0) {
                client.sendCoordinate(info.getCounsultLongitude(), info.getCounsultLatitude(), info.getCounsultAddress());
                Log.e(TAG, "发送坐标信息：" + info.getCounsultLongitude() + ","
                        + info.getCounsultLatitude() + "," + info.getCounsultAddress());
                sendedCoordinate = true;
            }
            // Location updates stop once an address is present during the talk, even if the
            // coordinates failed the check above.
            clearLocation();
        }
    }

    /**
     * Loads the card on a background thread; an exception is kept and reported as a toast in
     * onPostExecute on the main thread.
     */
    private AsyncTask getPharmacistInfoAsync(final String account) {
        return new AsyncTask<Void, Void, DoctorDetail>() {
            Exception e;

            @Override
            protected DoctorDetail doInBackground(Void... voids) {
                DoctorDetail card = null;
                try {
                    card = getAppClient().getDoctorDetail(account);
                } catch (Exception e) {
                    this.e = e;
                    e.printStackTrace();
                }
                return card;
            }

            @Override
            protected void onPostExecute(DoctorDetail card) {
                // Clearing the field here lets updataPharmacistInfo start a new fetch without
                // cancelling this finished one.
                getPharmacistInfoTask = null;
                if (e == null) {
                    doctorCard = card;
                    if (statusCallback != null) {
                        statusCallback.onShowPharmacist(doctorCard);
                    }
                } else {
                    Toast.makeText(ConsultService.this, "获取药剂师信息:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }.execute();
    }

    private AsyncTask getAddressAsync() {
        return new AsyncTask<Void, Void, List<ServerAddress>>() {
            // Holds an exception from doInBackground so that onPostExecute can report it.
            Exception e;

            @Override
            protected List<ServerAddress> doInBackground(Void... voids) {
                List<ServerAddress> results = null;
                try {
                    results = getAppClient().getServerAddress();
                } catch (Exception e) {
                    this.e = e;
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<ServerAddress> list) {
                getAddressTask = null;
                if (e != null) {
                    onMessage("连接失败");
                    toastLongInfo(e.getMessage());
                } else {
                    // Type 1 is dispatch, 4 is penetration and 5 is proxy; a later entry of the
                    // same type overwrites an earlier one.
                    for (ServerAddress address : list) {
                        if (address.getType() == 1) {
                            dispatchIp = address.getAddress();
                            dispatchPort = address.getPort();
                        } else if (address.getType() == 4) {
                            penetrationIp = address.getAddress();
                            penetrationPort = address.getPort();
                        } else if (address.getType() == 5) {
                            proxyIp = address.getAddress();
                            proxyPort = address.getPort();
                        }
                    }
                    // Login starts only when all three addresses are non-empty and all three ports
                    // are positive.
                    if (!TextUtils.isEmpty(dispatchIp) && !TextUtils.isEmpty(penetrationIp) && !TextUtils.isEmpty(proxyIp) &&
                            dispatchPort > 0 && penetrationPort > 0 && proxyPort > 0) {
                        Log.e(TAG, String.format("dispatchIp:%s,dispatchPort:%d,penetrationIp:%s,penetrationPort:%d ,proxyIp:%s,proxyPort:%d", dispatchIp, dispatchPort, penetrationIp, penetrationPort, proxyIp, proxyPort));
                        login();
                    } else {
                        onMessage("连接失败");
                        toastLongInfo("无法获取正确的对讲地址");
                    }
                }
            }
        }.execute();
    }

    /**
     * Returned by onBind; gives a bound UI direct access to this running service.
     */
    public class ServiceBinder extends Binder {
        public ConsultService getService() {
            return ConsultService.this;
        }
    }

    /**
     * Implemented by the UI and registered through registerCallback; every call site checks it for
     * null first.
     */
    public interface StatusCallback {
        void onFinishTask();

        void onLaunchTask();

        void onShowPharmacist(DoctorDetail doctorCard);

        void onMessage(String msg);

        void onShowRecommend();

        void onUpdatePercent(int percent);

        void onOffline();
    }

    private void requestAudioFocus() {
        // Asks only when focus is not already held; it requests transient focus on STREAM_MUSIC
        // and sets mAudioFocus on grant.
        if (!mAudioFocus) {
            int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
                Log.e(TAG, "AudioManager request Audio Focus resultOKKK = " + result);
            } else {
                Log.e(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    private void abandonAudioFocus() {
        Log.e(TAG, "abandonAudioFocus destroy");
        // Called from onDestroy; it acts only while focus is marked held and audioManager exists,
        // which needs onCreate's initialised branch.
        if (mAudioFocus && audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }

}
