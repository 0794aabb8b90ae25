/*
 * Shows one finished consultation. The record id from the intent is loaded on a background
 * AsyncTask, and setDate then fills the date, symptom, suggestion, doctor, picture and evaluation
 * views. The recorded audio plays through HttpAudioPlayer while a CountDownTimer counts down the
 * shown duration and onPercent drives the circular progress bar. getViewData must bind the views
 * before any load starts, because the task's callbacks use them. getConsultRecordDetailTask is
 * non-null only while a load runs, which stops onCreate, the retry button and the evaluation
 * result from starting a second load. The play checkbox acts as the playback switch: unchecking it
 * releases the player and resets the timer and progress.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.ConsultRecordDetail3;
import com.welvidex.datainterface.gophar.DoctorCard;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.common.HttpAudioPlayer;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.NoScrollGridView;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.DoctorDetailActivity2;
import com.welvidex.widget.CircularProgressBar;
import com.welvidex.widget.LoadView;

import java.util.List;

public class ConsultDetailActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        HttpAudioPlayer.OnStatusListener {

    private static final String TAG = "ConsultDetailActivity";

    private ScrollView scroll;
    private NoScrollGridView myGridView;
    /**
     * Record id read from the consultRecordId extra, 0 if that extra is missing. It is used for
     * every load and is passed on to the evaluation screen.
     */
    private long id;
    private String audioUrl; // 录音地址
    private TextView txtTimeLong;// 录音时长
    private TextView txtDate; // 时间
    private TextView txtPharName; // 医生姓名
    private TextView txtJobTitle; // 医生职称
    private TextView txtDpmt;
    private TextView txtSymptomLong; // 症状描述
    private TextView txtSymptomFlag;// 症状标记
    private TextView txtSuggestion;// 医生建议与咨询
    private TextView txtPicCount; // 照片数目
    private Button btnAgain; // 继续
    private ImageView btnMore; // 详细会话记录
    private CheckBox btnPlay; // 播放
    private CircleImageView pharPic; // 头像

    private NoScrollListView listView;
    private CircularProgressBar circularProgressBar;

    private LinearLayout linearLayout;
    private LinearLayout syptomLL; // 症状描述布局
    private LinearLayout drugsLayout;
    private LinearLayout myPicLL; // 我的照片布局
    private LinearLayout doctorSuggestionLL; // 医生建议布局

    // 加载状态
    private LoadView loadView;
    /**
     * Holds the running load, and is cleared first thing in onPostExecute so that a retry can
     * start a new one.
     */
    private AsyncTask<Void, Void, ConsultRecordDetail3> getConsultRecordDetailTask;

    private ImageLoader.ImageListener listener;
    private ImageLoader imageLoader;
    private RequestQueue mQueue;

    /**
     * A new player is created for each play and set back to null once released, so null means
     * nothing is playing.
     */
    private HttpAudioPlayer player;

    /**
     * Recreated on every setDate and started only from onStarted, so the countdown begins when the
     * audio actually starts.
     */
    private TimeCount time;
    /**
     * Consultation length in milliseconds. It drives the duration text, and a value under 5000
     * blocks playback.
     */
    private int timeLong;

    private String pharAccount; // 医生帐号
    /**
     * Set to 1 when the doctor's department string is empty and to 2 otherwise; it is passed to
     * startConsult when the user consults again.
     */
    private int type; // 咨询类型

    private ConsultDetailPictureAdapter adapter;

    private TitleView titleView;

    private FrameLayout descFL;

    /**
     * Stays null until a load succeeds, which is why the doctor and playback handlers check it
     * before use.
     */
    private ConsultRecordDetail3 consultRecordDetail;

    private TextView txtDocOrigin;// 医生来源

    private View evaluateLayout; // 评价布局
    private TextView txtEvaluate; // 评价内容
    private TextView txtGrade; // 打分
    private TextView txtDocReply; // 医生回复
    private TextView txtGotoEvalute;// 去评价

    /**
     * Read from the health_cosult extra; only when it is true does a finished load fill the
     * recommended drug list.
     */
    private boolean isHealth = false;// 是否为健康随访


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInitialized()) {
            setContentView(R.layout.mycenter_consult_detail_activity2);
            id = getIntent().getLongExtra("consultRecordId", 0);
            isHealth = getIntent().getBooleanExtra("health_cosult", false);
            getViewData();

            // Starts the first load only if none is already running.
            if (getConsultRecordDetailTask == null)
                getConsultRecordDetailTask = getConsultRecordDetailAsyncTask(id);
        }
    }

    /**
     * Shows the recommended drug list when it is not empty and hides the section otherwise. It
     * runs after onPostExecute has stored the same result in consultRecordDetail, so the size
     * check and the list it reads agree.
     */
    private void init(final ConsultRecordDetail3 consultRecordDetail3) {

        if (consultRecordDetail3.getRecommendDrugAbstracts().size() != 0) {
            drugsLayout.setVisibility(View.VISIBLE);
            RecommendDetailAdapter adapter = new RecommendDetailAdapter(
                    this, getAppClient());
            adapter.appendList(consultRecordDetail.getRecommendDrugAbstracts());
            listView.setAdapter(adapter);
        } else {
            drugsLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 获取组件
     */
    private void getViewData() {
        titleView = (TitleView) findViewById(R.id.title_bar);
        drugsLayout = (LinearLayout) findViewById(R.id.drugs_layout);
        // Hidden by default; only init can show this section, and only for health follow-up
        // records.
        drugsLayout.setVisibility(View.GONE);
        titleView.setTitleWithBack("咨询详情", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                ConsultDetailActivity.this.finish();
            }
        });
        linearLayout = (LinearLayout) findViewById(R.id.aa);
        syptomLL = (LinearLayout) findViewById(R.id.syptomLL);
        myPicLL = (LinearLayout) findViewById(R.id.myPicLL);
        doctorSuggestionLL = (LinearLayout) findViewById(R.id.doctorSuggestionLL);
        scroll = (ScrollView) findViewById(R.id.scoll);
        myGridView = (NoScrollGridView) findViewById(R.id.mygridview);
        txtTimeLong = (TextView) findViewById(R.id.txtTimeLong);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtPharName = (TextView) findViewById(R.id.txtPharName);
        txtJobTitle = (TextView) findViewById(R.id.txtJobTitle);
        txtDpmt = (TextView) findViewById(R.id.txtDpmt);
        txtSymptomLong = (TextView) findViewById(R.id.txtSymptomLong);
        txtSymptomFlag = (TextView) findViewById(R.id.txtSymptomFlag);
        txtSuggestion = (TextView) findViewById(R.id.txtSuggestion);
        txtPicCount = (TextView) findViewById(R.id.txtPicCount);
        pharPic = (CircleImageView) findViewById(R.id.pharPic);
        btnAgain = (Button) findViewById(R.id.btnAgain);
        btnMore = (ImageView) findViewById(R.id.btnMore);
        btnPlay = (CheckBox) findViewById(R.id.btnPlay);

        listView = (NoScrollListView) findViewById(R.id.listView);

        circularProgressBar = (CircularProgressBar) findViewById(R.id.circularProgressBar);
        loadView = (LoadView) findViewById(R.id.loadView);

        loadView.setVisibility(View.GONE);

        // Each screen gets its own Volley queue with a BitmapCacheUtil image cache, and onDestroy
        // stops the queue.
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCacheUtil());

        pharPic.setBorderWidth(1);
        pharPic.setBorderColor(this.getResources().getColor(R.color.gray_02));
        pharPic.setImageDrawable(this.getResources().getDrawable(R.drawable.img_doctor_default));

        // The load view's button retries the load, again only when no load is running.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (getConsultRecordDetailTask == null) {
                    getConsultRecordDetailTask = getConsultRecordDetailAsyncTask(id);
                }
            }
        });

        btnAgain.setOnClickListener(this);
        pharPic.setOnClickListener(this);
        txtPharName.setOnClickListener(this);
        scroll.requestChildFocus(linearLayout, null);
        btnPlay.setOnCheckedChangeListener(this);

        txtDocOrigin = (TextView) findViewById(R.id.docSource);

        evaluateLayout = findViewById(R.id.evaluate_layout);
        txtEvaluate = (TextView) findViewById(R.id.txtEvaluate);
        txtDocReply = (TextView) findViewById(R.id.txtEvaluateReply);
        txtGrade = (TextView) findViewById(R.id.txt_grade);
        txtGotoEvalute = (TextView) findViewById(R.id.txtGoToEvaluate);

        txtGotoEvalute.setOnClickListener(this);
    }

    /**
     * Builds the load task and executes it at once, so callers receive a task that is already
     * running. Any exception from the client call is kept in e, and onPostExecute on the UI thread
     * uses it to choose between filling the screen and showing the error message.
     */
    private AsyncTask<Void, Void, ConsultRecordDetail3> getConsultRecordDetailAsyncTask(final long id) {
        return new AsyncTask<Void, Void, ConsultRecordDetail3>() {
            // Written by doInBackground and read by onPostExecute; a non-null value means the load
            // failed and the result is null.
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected ConsultRecordDetail3 doInBackground(Void... params) {
                ConsultRecordDetail3 consultRecordDetail;
                try {
                    consultRecordDetail = getAppClient().getConsultRecordDetail3(id);
                } catch (Exception e) {
                    consultRecordDetail = null;
                    this.e = e;
                }
                return consultRecordDetail;
            }

            @Override
            protected void onPostExecute(ConsultRecordDetail3 result) {
                getConsultRecordDetailTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    consultRecordDetail = result;
                    // setDate runs before init because init reads the consultRecordDetail field
                    // that was just assigned.
                    setDate(consultRecordDetail);

                    if (isHealth) {
                        init(result);
                    }
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    private void setDate(ConsultRecordDetail3 consultRecordDetail) {
        txtDate.setText(consultRecordDetail.getStartTime());

        timeLong = consultRecordDetail.getConsultTime();

        // Cancels the previous timer so that a reload does not leave two countdowns writing to the
        // same text.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(timeLong, 1000);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
        txtTimeLong.setTypeface(typeface);
        // The duration text starts at the full length; for example, 3725000 ms shows 01:02:05.
        txtTimeLong.setText(getTimeString(timeLong));

        // 判断症状和症状标记是否为空
        if (TextUtils.isEmpty(consultRecordDetail.getSymptom()) && TextUtils.isEmpty(consultRecordDetail.getSyptmFlag())) {
            syptomLL.setVisibility(View.GONE);
        } else {
            syptomLL.setVisibility(View.VISIBLE);

            // 判断症状描述是否为空
            if (TextUtils.isEmpty(consultRecordDetail.getSymptom())) {
                txtSymptomLong.setVisibility(View.GONE);
            } else {
                txtSymptomLong.setText(consultRecordDetail.getSymptom());
            }

            // 判断症状标记是否为空
            if (TextUtils.isEmpty(consultRecordDetail.getSyptmFlag())) {
                txtSymptomFlag.setVisibility(View.GONE);
            } else {
                txtSymptomFlag.setText(consultRecordDetail.getSyptmFlag());
            }

        }

        if (TextUtils.isEmpty(consultRecordDetail.getSuggest())) {
            doctorSuggestionLL.setVisibility(View.GONE);
        } else {
            doctorSuggestionLL.setVisibility(View.VISIBLE);
            txtSuggestion.setText(consultRecordDetail.getSuggest());
        }

        setPharInfo(consultRecordDetail.getDoctorCard());

        audioUrl = consultRecordDetail.getAudioUrl();

        // 图片集合
        List<String> pictureUrls = consultRecordDetail.getPictureUrls();

        // The adapter's item count decides whether the picture section appears; 3 pictures give a
        // count label of 共3张.
        adapter = new ConsultDetailPictureAdapter(this, myGridView, pictureUrls, getAppClient());
        myGridView.setAdapter(adapter);
        if (adapter.getCount() == 0) {
            myPicLL.setVisibility(View.GONE);
        } else {
            myPicLL.setVisibility(View.VISIBLE);
            txtPicCount.setText("共" + adapter.getCount() + "张");
        }

        pharAccount = consultRecordDetail.getDoctorCard().getAccount();

        // An empty department gives type 1 and any other department gives 2. gotoDoctorDetail maps
        // the same test to 0 and 1.
        type = consultRecordDetail.getDoctorCard().getDpmt().equals("") ? 1 : 2;

        if (!TextUtils.isEmpty(consultRecordDetail.getDocSource())) {
            txtDocOrigin.setText(consultRecordDetail.getDocSource());
        } else {
            // Falls back to the fixed platform name when the record has no doctor source.
            txtDocOrigin.setText("微问诊平台");
        }

        // 设置评分
        txtGrade.setText("" + consultRecordDetail.getGrade());

        // 是否已经存在评论
        if (!TextUtils.isEmpty(consultRecordDetail.getEvaluate())) {
            evaluateLayout.setVisibility(View.GONE);
            txtEvaluate.setVisibility(View.VISIBLE);
            txtEvaluate.setText(consultRecordDetail.getEvaluate());

            if (TextUtils.isEmpty(consultRecordDetail.getDocReply())) {
                txtDocReply.setVisibility(View.GONE);
            } else {
                txtDocReply.setText(consultRecordDetail.getDocReply());
                txtDocReply.setVisibility(View.VISIBLE);
            }
        } else {
            // With no evaluation yet, only the entry row is shown.
            evaluateLayout.setVisibility(View.VISIBLE);
            txtEvaluate.setVisibility(View.GONE);
            txtDocReply.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a consult-again round trip, this screen reports RESULT_OK to its own caller.
        if (requestCode == CODE_CONSULT_AGAIN) {
            this.setResult(RESULT_OK);
        } else if (requestCode == 111111 && RESULT_OK == resultCode) {
            if (getConsultRecordDetailTask == null)
                getConsultRecordDetailTask = getConsultRecordDetailAsyncTask(id);
        }
    }

    // 继续咨询
    private void gotoConsultAgain(String pharAccount, int type) {
        startConsult(type, pharAccount, true, 0, 0, null);
    }

    private void setPharInfo(DoctorCard doctorCard) {
        txtPharName.setText(doctorCard.getName());
        txtJobTitle.setText(doctorCard.getJobTitle());
        // The department line is hidden when the department string is empty.
        if (doctorCard.getDpmt().equals("") || TextUtils.isEmpty(doctorCard.getDpmt())) {
            txtDpmt.setVisibility(View.GONE);
        } else {
            txtDpmt.setVisibility(View.VISIBLE);
            txtDpmt.setText(doctorCard.getDpmt());
        }
        // The default doctor image is shown both while the avatar loads and if loading fails.
        listener = ImageLoader.getImageListener(pharPic, R.drawable.img_doctor_default, R.drawable.img_doctor_default);
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctorCard.getAvatarUrl(), 0), listener);
    }

    /**
     * Counts down from timeLong in one-second ticks, showing the remaining time, and puts back the
     * full duration when it finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            txtTimeLong.setText(getTimeString(timeLong));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            txtTimeLong.setText(getTimeString((int) millisUntilFinished));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    // 将毫秒数转换成格式 00:00:00
    public String getTimeString(int time) {
        int iM = (time / 1000) / 60;
        int iS = (time / 1000) % 60;

        int iH = iM / 60;
        return String.format("%02d:%02d:%02d", iH, iM % 60, iS);
    }

    public void stopMediaPlayer() {
        // If the box was checked, unchecking it fires onCheckedChanged, which already releases the
        // player and cancels the timer. The null check below then covers the case where the box
        // was already unchecked.
        btnPlay.setChecked(false);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // With the box now unchecked, onPercent resets the progress bar to 0.
        onPercent(0);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnReturn)
            finish();
        if (v.getId() == R.id.btnAgain) {
            // Audio stops before the consult-again flow starts, and that flow runs only once
            // setDate has supplied the doctor account.
            stopMediaPlayer();
            if (pharAccount != null)
                gotoConsultAgain(pharAccount, type);
        }
        if (v.getId() == R.id.pharPic && consultRecordDetail != null) {
            gotoDoctorDetail();
        }

        if (v.getId() == R.id.txtPharName && consultRecordDetail != null) {
            gotoDoctorDetail();
        }

        if (v.getId() == R.id.txtGoToEvaluate) {
            // Opened with request code 111111, which onActivityResult treats as an evaluation that
            // should trigger a reload.
            startActivityForResult(new Intent(this, EvaluateActivity.class).putExtra("consult_id", id), 111111);
        }
    }

    private void gotoDoctorDetail() {
        int iType;
        if (consultRecordDetail.getDoctorCard().getDpmt().equals(""))
            iType = 0;
        else
            iType = 1;
        Intent intent = new Intent(this, DoctorDetailActivity2.class);
        intent.putExtra("account", consultRecordDetail.getDoctorCard().getAccount());
        intent.putExtra("type", iType);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, playback needs a loaded record with an audio URL and at least 5000 ms of
        // length; a 4000 ms recording is refused with a toast. A failed start releases the player
        // and unchecks the box. That uncheck comes back through this listener with player already
        // null and resets the progress and duration text.
        if (buttonView.getId() == R.id.btnPlay) {
            if (btnPlay.isChecked()) {
                if (null != consultRecordDetail && !TextUtils.isEmpty(consultRecordDetail.getAudioUrl())) {
                    if (timeLong < 5000) {
                        btnPlay.setChecked(false);
                        toastShortInfo("录音时间太短，无法播放");
                    } else {
                        player = new HttpAudioPlayer();
                        player.setOnStatusListener(this);

                        if (!player.start(getAppClient().getHttpAbsoluteUrl(consultRecordDetail.getAudioUrl()))) {
                            player.stop();
                            player.release();
                            if (time != null) {
                                time.cancel();
                                txtTimeLong.setText(getTimeString(timeLong));
                            }
                            player = null;
                            btnPlay.setChecked(false);
                        }
                    }
                } else {
                    btnPlay.setChecked(false);
                }

            } else {
                // 取消选中时播放器可能尚未创建
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                onPercent(0);
                if (time != null) {
                    time.cancel();
                }
                txtTimeLong.setText(getTimeString(timeLong));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // loadView is non-null only when onCreate bound the views, so the player and the Volley
        // queue are stopped only in that case.
        if (loadView != null) {
            stopMediaPlayer();
            loadView.completeLoad();
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onStarted() { // 播放开始事件
        // The countdown runs from the moment playback starts, using the timer created in setDate.
        time.start();
    }

    @Override
    public void onError(int what, int extra) { // 播放出错
        time.cancel();
        toastShortInfo("播放失败");
        // Unchecking releases the player through onCheckedChanged; stopMediaPlayer then clears
        // whatever is left and resets the progress.
        if (btnPlay.isChecked())
            btnPlay.setChecked(false);
        stopMediaPlayer();
    }

    @Override
    public void onCompletion() {// 播放完成
        toastShortInfo("播放完成");
        // Unchecking here releases the player and cancels the countdown through onCheckedChanged.
        btnPlay.setChecked(false);
        onPercent(0);
    }

    @Override
    public void onPercent(int percent) {// 播放中
        // Playback percent 0 to 100 is scaled to 0 to 1 for the bar, so 45 becomes 0.45. While the
        // box is unchecked the bar is held at 0.
        if (btnPlay.isChecked()) {
            double p = percent / (double) 100;
            Log.e(TAG, p + "");
            circularProgressBar.setProgress((float) p);
        } else {
            circularProgressBar.setProgress(0);
        }
    }


}
