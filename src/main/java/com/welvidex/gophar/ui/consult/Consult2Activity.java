/*
 * Runs the consultation screen while a ConsultService is active. It binds to the service,
 * registers itself as the status callback, and turns each callback into view updates: title text,
 * pharmacist card, recommended drugs, upload progress and a per-second call timer. It creates the
 * camera capture and GL renderer in onCreate, hands them to the service in openVideo, and releases
 * video in onPause. onResume reopens video when the talk is running in video mode. processFinish
 * ends the talk exactly once, either by returning to a caller named in the launch bundle or by
 * opening the evaluation and purchase screens. The isClick flag blocks background taps while a
 * panel animation is running.
 */
package com.welvidex.gophar.ui.consult;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.common.HandlerTimer;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.album.PhotoAlbumActivity;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.main.HealthFragment;
import com.welvidex.gophar.ui.mycenter.ConsultHistoryActivity;
import com.welvidex.gophar.ui.order.AddOrderData;
import com.welvidex.gophar.ui.order.DrugToBuyActivity;
import com.welvidex.talker.VideoCapture;
import com.welvidex.talker.VideoRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Consult2Activity extends BaseActivity implements ServiceConnection,
        ConsultService.StatusCallback, HandlerTimer.Callback, View.OnClickListener,
        VideoCapture.ErrorCallback {

    private static final String TAG = Consult2Activity.class.getSimpleName();
    /**
     * Key inside the launch bundle whose string becomes the action of the intent started when the
     * consultation finishes.
     */
    public static final String KEY_CALLBACK_CLASS = "call_back_class";
    public static final String KEY_CHAIN_ID = "chain_id";
    public static final String KEY_VERSION_CODE = "version_code";
    /**
     * Intent extra that carries that bundle; when it is absent, finishing goes to the evaluation
     * flow instead.
     */
    public static final String KEY_BUNDLE = "bundle";

    private FrameLayout frameVideo;
    private LinearLayout layoutBtn;
    private RelativeLayout layoutCtrl;
    private GLSurfaceView viewDecoder;
    private SurfaceView viewEncoder;
    private CircleImageView imgPharmacist;

    private TextView txtType, txtName, txtTitle, txtRecommend;
    private CheckBox btnMute, btnVideo;
    private Button btnPrescription, btnRecommend;
    private ImageView iconNetStatus;

    /**
     * Video or non-video mode of the screen; btnVideoClick rewrites its type, and onResume and
     * onLaunchTask read it to decide whether to open video.
     */
    private ConsultConfig config;
    /**
     * Null until onServiceConnected, so most handlers check it before use.
     */
    private ConsultService service;
    private HandlerTimer handlerTimer;
    private VideoRenderer videoRenderer;
    private VideoCapture videoCapture;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private ImageLoader.ImageListener listener;

    private Bundle bundle;
    /**
     * Starts true so callbacks that arrive before the first onResume neither open video nor run
     * processFinish; onResume clears it and onPause sets it again.
     */
    private boolean isPaused = true;
    /**
     * Guards processFinish, which the finish button, onFinishTask and onResume can all reach, so
     * the talk is ended and the service stopped only once.
     */
    private boolean processFinished = false;

    /**
     * True while a panel slide animation runs; onClick ignores background taps while it is set,
     * and showRecommend uses it to choose which animation to play.
     */
    private boolean isClick = false;

    /**
     * Lets the window lay out under the status bar, then shifts content down by the bar height.
     * layoutView's top margin is replaced, while surfaceFL's existing margin is increased.
     */
    private void setWidows() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        RelativeLayout layoutView = (RelativeLayout) findViewById(R.id.layoutView);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) layoutView.getLayoutParams();
        lp1.topMargin = getStatusBarHeight();
        layoutView.setLayoutParams(lp1);
        LinearLayout surfaceFL = (LinearLayout) findViewById(R.id.surfaceFL);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceFL.getLayoutParams();
        lp.topMargin += getStatusBarHeight();
        surfaceFL.setLayoutParams(lp);
    }

    /**
     * Looks up the platform's internal status_bar_height dimen id by reflection and converts it to
     * pixels. Any reflection failure, or a result of zero or less, falls back to 38 pixels.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field holds a resource id, read here through its string form.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = 38;
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports it is not initialized, all setup is skipped and every view
        // field stays null; the null checks in onDestroy cover that case.
        if (isInitialized()) {
            Log.e(TAG, "onCreate");

            // 禁止屏幕自动关闭
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.consult2_activity);
            // Mode is seeded from the current network status.
            config = new ConsultConfig(this, getNetStatus());

            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageBitmap(BitmapUtil.readBitMap(this, R.drawable.bg_consult));

            frameVideo = (FrameLayout) findViewById(R.id.frameVideo);
            layoutBtn = (LinearLayout) findViewById(R.id.layoutBtn);
            layoutCtrl = (RelativeLayout) findViewById(R.id.layoutCtrl);
            viewEncoder = (SurfaceView) findViewById(R.id.viewEncoder);
            viewDecoder = (GLSurfaceView) findViewById(R.id.viewDecoder);
            imgPharmacist = (CircleImageView) findViewById(R.id.imgPharmacist);
            txtName = (TextView) findViewById(R.id.txtName);
            txtName.setText("");
            txtType = (TextView) findViewById(R.id.txtType);
            txtType.setText("");
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText("");
            txtRecommend = (TextView) findViewById(R.id.txtRecommend);
            txtRecommend.setText("");
            txtRecommend.setOnClickListener(this);

            btnVideo = (CheckBox) findViewById(R.id.btnVideo);
            btnMute = (CheckBox) findViewById(R.id.btnMute);
            btnPrescription = (Button) findViewById(R.id.btnPrescription);
            btnRecommend = (Button) findViewById(R.id.btnRecommend);
            iconNetStatus = (ImageView) findViewById(R.id.iconNetStatus);
            findViewById(R.id.layoutView).setOnClickListener(this);

            iconNetStatus.setEnabled(true);
            frameVideo.setVisibility(View.GONE);
            imgPharmacist.setBorderWidth(1);
            imgPharmacist.setBorderColor(getResources().getColor(R.color.gray_02));
            // Puts the local camera preview above the GL surface that shows the remote video.
            viewEncoder.setZOrderOnTop(true);
            // GLSurfaceView requires the client version to be set before setRenderer.
            viewDecoder.setEGLContextClientVersion(2);
            videoRenderer = new VideoRenderer(viewDecoder);
            viewDecoder.setRenderer(videoRenderer);
            // Capture draws into the encoder surface; its errors come back through OnErrorCallback
            // as a toast.
            videoCapture = new VideoCapture(viewEncoder.getHolder());
            videoCapture.setOnErrorCallback(this);
            bundle = getIntent().getBundleExtra(KEY_BUNDLE);
            setWidows();
            // Buttons and pharmacist name stay hidden until the talk starts or a card arrives.
            hideView();
            // Creates the service if needed; the binder comes back in onServiceConnected.
            bindService(new Intent(this, ConsultService.class), this, BIND_AUTO_CREATE);
            // Calls onTimer every 1000 ms once started.
            handlerTimer = new HandlerTimer(1000, this);
            requestQueue = Volley.newRequestQueue(this);
            // The cache never returns a bitmap and keeps nothing, so there is never a memory cache
            // hit and each get issues a request through the queue.
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return null;
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {

                }
            });
            imgPharmacist.setImageDrawable(getResources().getDrawable(R.drawable.img_doctor_default));

        }
    }

    @Override
    protected void onDestroy() {
        if (handlerTimer != null) {
            handlerTimer.stop();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (service != null) {
            service.unregisterCallback();
            unbindService(this);
        }
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (CODE_ALBUM == requestCode && resultCode == RESULT_OK) {
            if (service.getStatus() == ConsultService.STATUS_TALKING) {
                String[] picPaths = intent.getStringArrayExtra("data");
                service.uploadPictures(picPaths);
            }
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
        // app进入后台
        if (null != service) {
            if (service.getStatus() != ConsultService.STATUS_FINISH) {
                service.showNotify();
            }
            closeVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        isPaused = false;
        if (service != null) {
            service.hideNotify();
            // 如果咨询已开始, 并且咨询页配置为视频, 并且用户没有主动关闭视频, 则打开视频
            if (service.getStatus() == ConsultService.STATUS_TALKING && config.getType() == ConsultConfig.TYPE_VIDEO) {
                openVideo();
            }
            // onFinishTask skips processFinish while paused, so a talk that ended in the
            // background is completed here.
            if (service.getStatus() == ConsultService.STATUS_FINISH) {
                processFinish();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.e(TAG, "onServiceConnected");
        service = ((ConsultService.ServiceBinder) binder).getService();
        if (!service.isCreated()) {
            finish();
        } else {
            service.registerCallback(this);
            service.setContext(Consult2Activity.this);
            videoCapture.setResolution(service.getVideoWidth(), service.getVideoHeigth());
            videoCapture.setOrientation(service.getVideoOrientation());
            videoCapture.setFrameRate(15);
            videoCapture.setFrontCamera(service.isFrontCamera());
            if (service.getStatus() == ConsultService.STATUS_WAITING) {
                txtTitle.setText(service.getMessage());
                if (service.getPharmacistCard() != null) {
                    onShowPharmacist(service.getPharmacistCard());
                }
            } else if (service.getStatus() == ConsultService.STATUS_TALKING) {
                btnMute.setChecked(service.isMute());
                onShowRecommend();
                if (service.getPharmacistCard() != null) {
                    onShowPharmacist(service.getPharmacistCard());
                }
                onLaunchTask();
            } else if (service.getStatus() == ConsultService.STATUS_FINISH) {
                onFinishTask();
            }
            // onResume may have run while service was still null, so the notification is hidden
            // here as well.
            if (!isPaused) {
                service.hideNotify();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @Override
    public void onMessage(String message) {
        txtTitle.setText(message);
    }

    @Override
    public void onOffline() {
        iconNetStatus.setEnabled(false);
        txtTitle.setText("连接已断开...");
        handlerTimer.stop();
        if (layoutBtn.getVisibility() == View.GONE) {
            showBtnOption();
        }
    }

    @Override
    public void onLaunchTask() {
        showView();
        if (!isPaused && config.getType() == ConsultConfig.TYPE_VIDEO) {
            openVideo();
        }
        handlerTimer.start(true);
    }

    @Override
    public void onFinishTask() {
        if (!isPaused) {
            processFinish();
        }
        finishActivity(CODE_ALBUM);
    }

    @Override
    public void onShowPharmacist(DoctorDetail doctorCard) {
        findViewById(R.id.txtName).setVisibility(View.VISIBLE);
        findViewById(R.id.txtType).setVisibility(View.VISIBLE);
        txtName.setText(doctorCard.getName());
        txtType.setText(doctorCard.getJobTitle());
        listener = ImageLoader.getImageListener(imgPharmacist, R.drawable.img_doctor_default,
                R.drawable.img_doctor_default);
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctorCard.getAvatarUrl(), 0),
                listener);
    }

    @Override
    public void onShowRecommend() {
        ArrayList<DrugToBuy> list = AddOrderData.getInstance().getDrugToBuyList();
        if (list != null && list.size() > 0) {
            btnRecommend.setText(list.size() + "");
            String txt = "";
            for (DrugToBuy item : list) {
                if (txt.length() > 0) {
                    txt += "\n\t";
                } else {
                    txt += "\t";
                }
                txt += item.getCnName() + "(x" + item.getCount() + ")";
            }
            txtRecommend.setText(txt);
            showRecommend();
        }
    }

    @Override
    public void onUpdatePercent(int percent) {
        if (percent < 0) {
            toastLongInfo("上传处方失败");
            btnPrescription.setText("");
        } else if (percent >= 100) {
            toastLongInfo("上传处方完成");
            btnPrescription.setText("");
        } else {
            btnPrescription.setText(percent + "%");
        }
    }

    @Override
    public void onTimer(HandlerTimer handlerTimer) {
        long timeLong = service.getCurrentTimeLong();
        long min = (timeLong / 1000) / 60;
        long sec = (timeLong / 1000) % 60;
        txtTitle.setText(String.format("%02d:%02d", min, sec));
    }

    private void showRecommend() {
        // Does nothing while the recommendation text is empty.
        if (!TextUtils.isEmpty(txtRecommend.getText())) {
            final Animation in = AnimationUtils.loadAnimation(this,
                    R.anim.push_bottom_in);
            final Animation rcdin = AnimationUtils.loadAnimation(this,
                    R.anim.push_bottom_right_in);
            // When both panels are hidden and no animation is running, the panels slide in and the
            // text appears when they finish; otherwise only the text animates in.
            if (layoutBtn.getVisibility() == View.GONE
                    && layoutCtrl.getVisibility() == View.GONE
                    && isClick == false) {
                layoutBtn.startAnimation(in);
                layoutCtrl.startAnimation(in);
            } else {
                txtRecommend.startAnimation(rcdin);
            }

            in.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    isClick = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    layoutBtn.setVisibility(View.VISIBLE);
                    layoutCtrl.setVisibility(View.VISIBLE);
                    isClick = false;
                    txtRecommend.setVisibility(View.VISIBLE);
                }
            });
            rcdin.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    isClick = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    txtRecommend.setVisibility(View.VISIBLE);
                    isClick = false;
                }
            });
        }
    }


    private void hideRecommend() {
        txtRecommend.setVisibility(View.GONE);
    }

    /**
     * The service gets the capture and renderer objects; the button is checked to match the open
     * state.
     */
    private void openVideo() {
        frameVideo.setVisibility(View.VISIBLE);
        service.openVideo(videoCapture, videoRenderer);
        viewEncoder.setVisibility(View.VISIBLE);
        btnVideo.setChecked(true);
    }

    /**
     * Reverse of openVideo; onPause calls it whenever the service is bound.
     */
    private void closeVideo() {
        service.closeVideo();
        frameVideo.setVisibility(View.GONE);
        viewEncoder.setVisibility(View.GONE);
        btnVideo.setChecked(false);
    }

    private void hideView() {
        findViewById(R.id.btnMute).setVisibility(View.GONE);
        findViewById(R.id.btnVideo).setVisibility(View.GONE);
        findViewById(R.id.btnPrescription).setVisibility(View.GONE);
        findViewById(R.id.btnRecommend).setVisibility(View.GONE);
        findViewById(R.id.txtName).setVisibility(View.GONE);
        findViewById(R.id.txtType).setVisibility(View.GONE);
    }

    /**
     * Name and title are left alone; onShowPharmacist makes them visible.
     */
    private void showView() {
        findViewById(R.id.btnMute).setVisibility(View.VISIBLE);
        findViewById(R.id.btnVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.btnPrescription).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRecommend).setVisibility(View.VISIBLE);
    }

    private void processFinish() {
        if (!processFinished) {
            processFinished = true;
            service.finishTalk();

            // The service is stopped only after finishTalk has run on it.
            stopService(new Intent(Consult2Activity.this, ConsultService.class));
            // 返回调用方指定的页面, 并带回推荐药品.
            if (bundle != null) {
                // Returns to the caller: its action string comes from the bundle, and the
                // recommended drugs are sent as a JSON array string under "recommend".
                Intent intent2 = new Intent(bundle.getString(KEY_CALLBACK_CLASS));
                JSONArray json = new JSONArray();
                List<DrugToBuy> list = AddOrderData.getInstance().getDrugToBuyList();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject obj = new JSONObject();
                    list.get(i).serialize(obj);
                    json.put(obj);
                }
                intent2.putExtra("recommend", json.toString());
                intent2.putExtra("versionCode", 1);
                // CLEAR_TOP finishes activities above an existing instance of the target, and
                // SINGLE_TOP delivers the intent to that instance instead of creating a new one.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    // finish is called here only when the launch throws.
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                // Only a talk with recorded time sets the refresh flags and opens evaluation; in
                // every case the screen finishes afterwards.
                if (service.getTimeLong() > 0) {
                    // 记录咨询新记录(用于判断首页咨询历史是否需要刷新数据)
                    HealthFragment.hasNewRecord = true;
                    // 咨询历史中的数据是否需要刷新
                    ConsultHistoryActivity.hasNewData = true;
                    // Evaluation receives the talk duration and the pharmacist card.
                    startActivity(new Intent(this, EvaluateActivity.class)
                            .putExtra("timeLong", service.getTimeLong())
                            .putExtra("PharmacistCard", service.getPharmacistCard()));
                    // 有推荐药品时, 显示购药页面.
                    if (AddOrderData.getInstance().getDrugToBuyList() != null
                            && AddOrderData.getInstance().getDrugToBuyList().size() > 0) {
                        Intent intent = new Intent(this, DrugToBuyActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                }
                finish();
            }
        }
    }

    /**
     * 上传处方(图片)
     */
    public void btnPrescriptionClick(View v) {
        if (null != service && !service.isUpload()) {
            startActivityForResult(new Intent(this, PhotoAlbumActivity.class),
                    CODE_ALBUM);
        }
    }

    /**
     * 显示/隐藏推荐药品
     */
    public void btnRecommendClick(View v) {
        // Toggles the recommendation text.
        if (null != service) {
            if (txtRecommend.getVisibility() == View.VISIBLE) {
                hideRecommend();
            } else {
                showRecommend();
            }
        }
    }

    /**
     * 开启/关闭静音
     */
    public void btnMuteClick(View v) {
        // The CheckBox has already toggled when the click runs, so isChecked is the new mute state
        // passed to the service.
        if (null != service) {
            if (btnMute.isChecked()) {
                toastShortInfo("启动静音");
            } else {
                toastShortInfo("取消静音");
            }
            service.setMute(btnMute.isChecked());
        }
    }

    /**
     * 完成咨询
     */
    public void btnFinishClick(View v) {
        // Finish button path into processFinish; the processFinished guard makes repeated taps
        // harmless.
        if (null != service) {
            processFinish();
        }
    }

    /**
     * Back does nothing, so the screen is left through processFinish or the closing check in
     * onServiceConnected.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 开启/关闭摄像头
     */
    public void btnVideoClick(View v) {
        // Opens or closes video to match the already-toggled box, and writes type 0 or 1 to
        // config, which onResume and onLaunchTask compare with TYPE_VIDEO.
        if (null != service) {
            if (btnVideo.isChecked()) {
                toastShortInfo("开启摄像头");
                openVideo();
                config.setType(0);
            } else {
                toastShortInfo("关闭摄像头");
                closeVideo();
                config.setType(1);
            }
        }
    }

    /**
     * Both panels share one animation and become visible only when it ends; isClick stays true
     * meanwhile.
     */
    private void showBtnOption() {
        final Animation in = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_in);
        layoutBtn.startAnimation(in);
        layoutCtrl.startAnimation(in);

        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                isClick = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                layoutBtn.setVisibility(View.VISIBLE);
                layoutCtrl.setVisibility(View.VISIBLE);
                isClick = false;
            }
        });
    }

    /**
     * The recommendation text is hidden as the slide starts, and the panels are set to GONE when
     * it ends.
     */
    private void hideBtnOption() {
        final Animation out = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_out);
        layoutBtn.startAnimation(out);
        layoutCtrl.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                hideRecommend();
                isClick = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                layoutBtn.setVisibility(View.GONE);
                layoutCtrl.setVisibility(View.GONE);
                isClick = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutView) {
            if (service != null && service.getStatus() == ConsultService.STATUS_TALKING) {
                if (isClick == false) {
                    if (layoutBtn.getVisibility() == View.GONE) {
                        showBtnOption();
                    } else {
                        hideBtnOption();
                    }
                }
            }
        } else if (v.getId() == R.id.txtRecommend) {
            hideRecommend();
        }
    }

    @Override
    public void OnErrorCallback(String error) {
        toastLongInfo(error);
    }
}
