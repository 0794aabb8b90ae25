/*
 * Shows a finished measurement passed in under "measureResult": blood pressure and heart rate with
 * a range marker, an ECG chart built from the raw data, a collapsible table of
 * heart-rate-variability values, and the tp and ans views. onCreate registers the location and
 * share-result receivers and starts location; the first onLocate call writes the position into the
 * record and starts the one upload task. The upload's result decides the bottom button (retry,
 * free doctor sign-up or consultation) and enables a share button that draws an image from the
 * record and launches ShareActivity, whose outcome comes back as a broadcast and is shown as a
 * toast. The uploadMeasureData field marks an upload in flight and holds the title back button
 * behind a progress dialog until it ends; onDestroy unregisters both receivers and cancels the
 * task.
 */
package com.welvidex.gophar.ui.health;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DoctorCard;
import com.welvidex.datainterface.gophar.MeasureRecord2;
import com.welvidex.datainterface.gophar.SubmitMeasureResult;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapUtil;
import com.welvidex.gophar.ui.common.AnsView;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomScrollView;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.ShareCanvasUtil;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.common.TpView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;
import com.welvidex.gophar.ui.main.HealthFragment;
import com.welvidex.gophar.ui.mydoctor.DoctorListActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.HeartChartView;
import org.json.JSONArray;
import org.json.JSONException;

// 测量结果页面
public class MeasureResultActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * The record received from the caller; onLocate writes coordinates and address into this same
     * object before it is uploaded, and the display and share code reads from it.
     */
    private MeasureRecord2 measureRecord2;
    private TitleView titleView;
    // 获取位置
    private double mLongitude;
    private double mLatitude;
    private String mLocalAddress;
    private NoScrollListView listView;
    private TextView txtAddr;
    private TextView txtBP;
    private TextView txtHR;
    /**
     * Created by showLoadDialog; cancelling that dialog finishes the whole activity.
     */
    private ProgressDialog progressDialog;
    private DoctorCard mDoctorCard;
    private Button btnSign;
    private View signADoctorLayout;
    private View btnLayout;
    private AsyncTask getMyDoctorAsyncTask;
    private HeartChartView chartView;
    /**
     * Non-null while an upload task is running: set in onLocate or by the retry button, cleared in
     * onPostExecute and onDestroy. Both start paths check it for null, so at most one upload runs
     * at a time.
     */
    private AsyncTask uploadMeasureData;
    /**
     * Stays true after the first location fix, so later fixes never start another upload even
     * after the first one finished and cleared uploadMeasureData; retries then go only through the
     * button.
     */
    private boolean locateUploadStarted;
    private ImageView ecgIcon;
    private TpView tpView;
    private AnsView ansView;
    private EcgDataAdapter dataAdapter;
    /**
     * Shown when the user presses back during an upload; dismissed by onPostExecute or onDestroy.
     */
    private ProgressDialog dlgSava;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_measure_result_activity);
        // Both receivers registered here are unregistered in onDestroy, so the two lists must stay
        // paired.
        registerLocateReceiver();
        registerBoradcastReceiver();


        startLocateService();
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueLTPro-Th.otf");
        // The rest of onCreate dereferences this record without a null check, so the caller must
        // always supply the extra.
        measureRecord2 = (MeasureRecord2) getIntent().getSerializableExtra(
                "measureResult");
        titleView = (TitleView) findViewById(R.id.title_bar);

        // While an upload is running, back shows a non-cancelable dialog instead of finishing;
        // onPostExecute only dismisses it, so the user presses back again to leave.
        titleView.setTitleWithBack("测量结果", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                if(uploadMeasureData !=null){
                    showProgressDlg();
                }else {
                    finish();
                }
            }
        });
        LinearLayout chart = (LinearLayout) findViewById(R.id.chart);

        txtBP = (TextView) findViewById(R.id.txtBP);
        txtHR = (TextView) findViewById(R.id.txtHR);
        txtAddr = (TextView) findViewById(R.id.txtAddr);
        signADoctorLayout = findViewById(R.id.sign_a_doctor_layout);
        btnLayout = findViewById(R.id.btn_layout);
        btnSign = (Button) findViewById(R.id.btn_sign);
        ansView = (AnsView) findViewById(R.id.ansLayout);
        tpView = (TpView) findViewById(R.id.tpLayout);
        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);
        listView = (NoScrollListView) findViewById(R.id.listView);

        ansView.init(this);
        tpView.init(this);
        tpView.setTp(measureRecord2.getTp());
        // The user's own age comes from the login info, or 0 when no user info exists, and is
        // passed alongside the measured age and balance.
        ansView.setAnsData(getLoginInfo().getUserInfo() != null ? getLoginInfo()
                .getUserInfo().getAge()
                : 0, measureRecord2.getMeasureAge(),
                measureRecord2.getAnsBal());
        // Must run after listView is looked up, because it sets the list adapter.
        setEcgData(measureRecord2);
        txtBP.setTypeface(face);
        txtHR.setTypeface(face);

        btnSign.setOnClickListener(this);

        // 初始化心电图
        chartView = new HeartChartView(this, chart);

        CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.scroll);
        LinearLayout numBp = (LinearLayout) findViewById(R.id.numBp);
        // Asks the scroll view to bring the blood-pressure block into focus when the page opens.
        scrollView.requestChildFocus(numBp, null);

        setMeasureData(measureRecord2);
        LinearLayout ecgLL = (LinearLayout) findViewById(R.id.ecgLL);
        ecgLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ECG header toggles the value table, and the icon's enabled state
                // follows the table's visibility.
                if (listView.getVisibility() == View.VISIBLE) {
                    ecgIcon.setEnabled(false);
                    listView.setVisibility(View.GONE);
                } else {
                    ecgIcon.setEnabled(true);
                    listView.setVisibility(View.VISIBLE);

                }

            }
        });
    }
    /**
     * Not cancelable by back or outside touch, so only onPostExecute or onDestroy close it.
     */
    private  void  showProgressDlg(){
        View view =getLayoutInflater().inflate(R.layout.common_custom_progress_dialog,null);
        TextView tv =(TextView)view.findViewById(R.id.message);
        tv.setText("上传数据中,请稍后");
        dlgSava =new ProgressDialog(this);
        dlgSava.setCancelable(false);
        dlgSava.setCanceledOnTouchOutside(false);
        dlgSava.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgSava.show();
        // The custom layout is set after show(), so the dialog's own layout, set up when it is
        // first shown, does not replace it.
        dlgSava.getWindow().setContentView(view);
    }

    // 跳转咨询医生
    private void getMyDoctor() {
        Intent intent = new Intent(this, ConsultDoctorActivity.class);
        intent.putExtra("origin_type", 3);
        // The consultation screen gets this record's id as its origin, with origin type 3.
        intent.putExtra("origin_id", measureRecord2.getId());
        startActivity(intent);
    }

    // 初始化心电数据
    private void setEcgData(MeasureRecord2 measureRecord2) {
        // Rows are label/value pairs; getValueStr turns any negative value into "--".
        List<Pair<String, String>> datas = new ArrayList<Pair<String, String>>();
        datas.add(new Pair<String, String>("AGE",
                getValueStr(measureRecord2.getAge())));
        datas.add(new Pair<String, String>("SDNN", getValueStr(measureRecord2.getSdnn())));
        datas.add(new Pair<String, String>("HR", getValueStr(measureRecord2.getHr())));
        datas.add(new Pair<String, String>("Ans Age", getValueStr(measureRecord2.getMeasureAge())));
        datas.add(new Pair<String, String>("VLF",getValueStr(measureRecord2.getVlf())));
        datas.add(new Pair<String, String>("LF",  getValueStr(measureRecord2.getLf())));
        datas.add(new Pair<String, String>("HF", getValueStr(measureRecord2.getHf())));
        // A -1 in LF or HF shows "--"; otherwise the ratio is printed with two decimals, e.g. LF
        // 300 and HF 150 give "2.00".
        if (measureRecord2.getLf() == -1 || measureRecord2.getHf() == -1) {
            datas.add(new Pair<String, String>("LF/HF",  "--"));
        } else {
            datas.add(new Pair<String, String>("LF/HF",
                    String.format("%.2f", measureRecord2.getLf()
                            / measureRecord2.getHf())));
        }
        datas.add(new Pair<String, String>("TP", getValueStr(measureRecord2.getTp())));

        dataAdapter = new EcgDataAdapter(this, datas);
        listView.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by the button's current label, which initView, onPostExecute and
        // onActivityResult change, so the labels here must match the texts set there exactly.
        switch (v.getId()) {
            case R.id.btn_sign:

                Button btn = ((Button) v);
                if (btn.getText().toString().equals("免费签约医生")) {
                    Intent intent = new Intent(this, DoctorListActivity.class);
                    intent.putExtra("FREE", true);
                    intent.putExtra("type", 1);
                    intent.putExtra("ROOTI_ID", measureRecord2.getBdad());
                    // Request code 333 is the one onActivityResult checks.
                    startActivityForResult(intent, 333);
                } else if (btn.getText().toString().equals("咨询医生")) {
                    getMyDoctor();
                } else if (btn.getText().toString().equals("重试上传")) {
                    // A retry is ignored while an upload is still running.
                    if (uploadMeasureData == null) {
                        uploadMeasureData = uploadMeasure(measureRecord2);
                    }
                }
                break;
        }
    }

    // 签约成功后切换为咨询医生
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from the doctor list without a "finish" extra, the sign-up block is hidden
        // and the button relabelled, so the next tap opens consultation instead.
        if (requestCode == 333 && resultCode == RESULT_OK) {
            if (data == null || data.getStringExtra("finish") == null) {
                signADoctorLayout.setVisibility(View.GONE);
                btnSign.setText("咨询医生");

            }
        }
    }

    /**
     * Location arrives here, and this is what starts the upload; only the first fix starts it, so
     * repeated fixes never start a second upload. An empty address still gets stored and uploaded, and
     * only the label changes.
     */
    @Override
    public void onLocate(double longitude, double latitude, String address) {
        if (TextUtils.isEmpty(address)) {
            txtAddr.setText("定位失败");
        } else {
            txtAddr.setText(address);
        }
        // Coordinates go into the record itself, the same object the upload task sends.
        measureRecord2.setLongitude(longitude);
        measureRecord2.setLatitude(latitude);

        measureRecord2.setAddress(address);
        if (uploadMeasureData == null && !locateUploadStarted) {
            locateUploadStarted = true;
            uploadMeasureData = uploadMeasure(measureRecord2);
        }
    }

    // 显示右边血压游标
    private void setYouBiaoVisible(int id) {
        // Exactly one of the six marker layouts is shown; an id not in this list hides them all.
        int[] youBiao = new int[]{
                R.id.dyLL,
                R.id.zcLL,
                R.id.gzLL,
                R.id.gy1LL,
                R.id.gy2LL,
                R.id.gy3LL

        };
        for (int i = 0; i < youBiao.length; i++) {
            LinearLayout linearLayout = (LinearLayout) (this.findViewById(youBiao[i]));
            if (id == youBiao[i]) {
                linearLayout.setVisibility(View.VISIBLE);

            } else {
                linearLayout.setVisibility(View.GONE);

            }

        }
    }

    private void showLoadDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.common_custom_progress_dialog, null);

        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText("正在获取医生信息");
        progressDialog = new ProgressDialog(this);
        // Touching outside does not close it, but a back press cancels it and the cancel listener
        // finishes the activity.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        progressDialog.show();
        progressDialog.getWindow().setContentView(view);

    }

    // 设置右边血压颜色
    private void setYouBiaoData(int value) {
        // Any int falls in exactly one branch, e.g. 135 lands in 120..139 and shows gzLL; a
        // negative (missing) reading shows the low marker.
        if (value < 90) {
            // 低压
            setYouBiaoVisible(R.id.dyLL);
        } else if (value >= 90 && value < 120) {
            // 正常
            setYouBiaoVisible(R.id.zcLL);
        } else if (value >= 120 && value < 140) {
            // 轻、高血压警戒值
            setYouBiaoVisible(R.id.gzLL);
        } else if (value >= 140 && value < 160) {
            // 中度高血压
            setYouBiaoVisible(R.id.gy1LL);
        } else if (value >= 160 && value < 180) {
            // 高度高血压
            setYouBiaoVisible(R.id.gy2LL);
        } else if (value >= 180) {
            // 重度高血压
            setYouBiaoVisible(R.id.gy3LL);
        }
    }

    /**
     * Never returns null: empty or null input gives an empty list, a bare "12,15" is wrapped to
     * "[12,15]", non-numeric elements become 0, and malformed JSON leaves the list empty.
     */
    public List<Integer> getData(String data) {
        List<Integer> list = null;

        if (TextUtils.isEmpty(data)) {

            list = new ArrayList<Integer>();
        } else {
            if (!data.startsWith("[")) {
                data = String.format("[%s]", data);
            }
            list = new ArrayList<Integer>();
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {

                    list.add(jsonArray.optInt(i, 0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    private void setMeasureData(MeasureRecord2 measureData) {
        // A null record leaves all views untouched.
        if (measureData != null) {
            txtBP.setText(getValueStr(measureData.getBpHigh()) + "/"
                    + getValueStr(measureData.getBpLow()));
            txtHR.setText(getValueStr(measureData.getHr()));
            setYouBiaoData((measureData.getBpHigh()));

            String temp = measureData.getRawData();
            List<Integer> list = getData(temp);
            // With no ECG data a toast is shown, but the chart is still initialised with the empty
            // list.
            if (list.size() == 0) {
                toastShortInfo("无心电图数据");
            }
            if (chartView != null) {
                chartView.init(list);
            }

            // Placeholder text until onLocate replaces it with the address or the failure text.
            txtAddr.setText("定位中...");
        }
    }

    private String getValueStr(Number value) {
        String temp;
        // Negative values mean missing and show "--"; others use the number's own text, e.g. 72
        // gives "72".
        if (value.doubleValue() < 0) {
            temp = "--";
        } else {
            temp = "" + value;
        }

        return temp;
    }

    // 上传测量值
    private AsyncTask uploadMeasure(final MeasureRecord2 measureRecord2) {
        return new AsyncTask<Void, Void, SubmitMeasureResult>() {
            // Holds the exception from the background thread; onPostExecute reads it on the main
            // thread to tell failure from success, since the result is null on failure.
            Exception e;

            @Override
            protected SubmitMeasureResult doInBackground(Void... params) {
                SubmitMeasureResult   result=null;
                try {
                     result = getAppClient().submitMeasure(measureRecord2);
                } catch (Exception e) {
                    this.e=e;
                }

                return result;
            }

            @Override
            protected void onPostExecute(final SubmitMeasureResult submitMeasureResult) {
                // Cleared first so the back button finishes again and a retry can start.
                uploadMeasureData=null;
                if(dlgSava!=null){
                    dlgSava.dismiss();
                }
                // On failure the share button is not added; the button row is shown with the retry
                // label and the error message is toasted.
                if (e != null) {
                    btnLayout.setVisibility(View.VISIBLE);
                    toastShortInfo(e.getMessage() + "");
                    btnSign.setText("重试上传");

                } else {
                    // On success the title gains a share button whose handler uses the share url
                    // returned by the server; the back handler is set again with the same upload
                    // check.
                    titleView.setTitleWithBackAndRightButton("测量结果",
                            R.drawable.icon_share_3, new TitleView.OnLeftClickListener() {
                                @Override
                                public void onClick() {
                                    if(uploadMeasureData !=null){
                                        showProgressDlg();
                                    }else {
                                        finish();
                                    }
                                }
                            }, new TitleView.OnRightClickListener() {
                                @Override
                                public void onRightClick(View view) {
                                    showShare(submitMeasureResult.getShareUrl());
                                }
                            });
                    initView(submitMeasureResult.isDeviceRegistered());
                    // A static flag on HealthFragment plus RESULT_OK tell other screens that a new
                    // record exists.
                    HealthFragment.hasNewRecord = true;
                    setResult(RESULT_OK);
                }
            }
        }.execute();
    }


    /**
     * A registered device gets the free doctor sign-up offer; otherwise the sign-up block is
     * hidden and the button opens consultation.
     */
    private void initView(boolean isRegistered) {
        btnLayout.setVisibility(View.VISIBLE);
        if (isRegistered) {
            signADoctorLayout.setVisibility(View.VISIBLE);
            btnSign.setText("免费签约医生");
        } else {
            signADoctorLayout.setVisibility(View.GONE);
            btnSign.setText("咨询医生");
        }
    }

    // 生成图片,返回url
    private String getBitmapUrl() {
        // Draws the values onto the share background at fixed pixel positions; showShare falls
        // back to the launcher logo when this returns null.
        ShareCanvasUtil   shareCanvasUtil = new ShareCanvasUtil(this, R.drawable.bg_share_measure);

        // 画测量值
        shareCanvasUtil.drawText("" + measureRecord2.getHr(), 32.0F,
                Color.parseColor("#ff5245"), 281.0F, 131.0F);
        shareCanvasUtil.drawText(
                (measureRecord2.getBpHigh()) + "/" + (getValueStr((measureRecord2.getBpLow()))), 32.0F,
                Color.parseColor("#339c00"), 71.0F, 131.0F);

        // 画趋势等级
        shareCanvasUtil.drawTextWithAlign(measureRecord2.getTp() + "", 18.0F, Color.WHITE,
                35f, 258f, 129f, 274f, Paint.Align.CENTER);
        shareCanvasUtil.drawTextWithAlign(getTpLevelStr(), 18.0F, Color.WHITE,
                232f, 258f, 326f, 274f, Paint.Align.CENTER);

        shareCanvasUtil.drawTextWithAlign(measureRecord2.getMeasureAge() + "岁", 18.0F, Color.WHITE,
                35f, 316f, 129f, 332f, Paint.Align.CENTER);
        shareCanvasUtil.drawTextWithAlign(getAnsStatus(), 18.0F, Color.WHITE,
                232f, 316f, 326f, 332f, Paint.Align.CENTER);

        // 画趋势状态图片
        shareCanvasUtil.drawBitmap(getTpStatusImg(), 147f, 254f);
        shareCanvasUtil.drawBitmap(getTpStatusTxt(), 0f, 64f);

        return shareCanvasUtil.addGraphToGallery();
    }

    //画自律神经的文字
    private String getAnsStatus() {
        String str="";
        // Levels 1 to 5 map to a status text; any other level yields an empty string.
        switch (ansView.getAnsLevel()){
            case 1:
                str="平和";
                break;
            case 2:
                str="疲劳";
                break;
            case 3:
                str="超疲惫";
                break;
            case 4:
                str="亢奋";
                break;
            case 5:
                str="超兴奋";
                break;

        }

        return str;
    }

    // 画趋势等级图片
    private int getTpStatusImg() {
        int id = 0;
        // Levels 1 to 5 map to a drawable; any other level returns 0.
        switch (tpView.getTpLevel()) {
            case 1:
                id = R.drawable.icon_share_measure_1;
                break;
            case 2:
                id = R.drawable.icon_share_measure_2;
                break;
            case 3:
                id = R.drawable.icon_share_measure_3;
                break;
            case 4:
                id = R.drawable.icon_share_measure_4;
                break;
            case 5:
                id = R.drawable.icon_share_measure_5;
                break;
            default:

                break;
        }

        return id;
    }

    // 画趋势等级文字图片
    private int getTpStatusTxt() {
        int id=0;
        // Same level-to-drawable mapping as getTpStatusImg, for the text images; other levels
        // return 0.
        switch (tpView.getTpLevel()) {
            case 1:
                id = R.drawable.txt_share_measure_1;
                break;
            case 2:
                id = R.drawable.txt_share_measure_2;
                break;
            case 3:
                id = R.drawable.txt_share_measure_3;
                break;
            case 4:
                id = R.drawable.txt_share_measure_4;
                break;
            case 5:
                id = R.drawable.txt_share_measure_5;
                break;
            default:

                break;
        }

        return id;
    }

    //获取趋势等级文字
    private String getTpLevelStr() {
        String str = "";
        // Levels 1 to 5 map to a label; any other level yields an empty string.
        switch (tpView.getTpLevel()) {
            case 1:
                str = "虚弱";
                break;
            case 2:
                str = "健康";
                break;
            case 3:
                str = "运动达人";
                break;
            case 4:
                str = "钢铁侠";
                break;
            case 5:
                str = "超人";
                break;
        }

        return str;

    }



    //分享
    private void showShare(String url) {
        // Without a drawn image the launcher icon file from getLogo is used, which may itself be
        // null.
        String imgUrl = getBitmapUrl();
        if (imgUrl == null) {
            imgUrl = getLogo();
        }
        ShareConfig shareConfig = new ShareConfig();
        // A positive tp shares the tp tip; otherwise the ans balance tip is used, and the same
        // text fills content, summary and WbDefaultText.
        if(measureRecord2.getTp()>0){
            shareConfig.setContent(tpView.getTpLevelTip());
            shareConfig.setSummary(tpView.getTpLevelTip());
            shareConfig.setWbDefaultText(tpView.getTpLevelTip());
        }else{
            shareConfig.setContent(ansView.getAnsBalLevelTip());
            shareConfig.setSummary(ansView.getAnsBalLevelTip());
            shareConfig.setWbDefaultText(ansView.getAnsBalLevelTip());

        }

        // The server returns a share url that the app client turns into an absolute one.
        shareConfig.setTargetUrl(getAppClient().getContextAbsoluteUrl(url));
        shareConfig.setTitle("我正在使用FT-HEALTH");

        shareConfig.setImgShare(1);
        shareConfig.setImgUrl(imgUrl);
        shareConfig.setAppName(getString(R.string.app_name));
        shareConfig.setLogo(R.drawable.ic_launcher);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("shareConfig", shareConfig);
        startActivity(intent);
    }
    // 注册分享结果广播
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action must match the string checked in mBroadcastReceiver.
        myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welvidex.gophar.SHARE_ACTION")) {
                // Missing extras default to 0, which getStatusStr reports under the default
                // branch.
                int shareStatus = intent.getIntExtra("key_status", 0);//分享结果状态码
                int shareType = intent.getIntExtra("key_type", 0);//分享类型

                String statusStr = getStatusStr(shareStatus);
                toastShortInfo(statusStr);

            }
        }
    };

    private String getStatusStr(int shareStatus) {
        String statusString = "";
        // Four known codes map to messages; every other code, including the default 0, gives the
        // generic error text.
        switch (shareStatus) {
            case 1000:
                statusString = "分享成功";
                break;
            case 999:
                statusString = "分享失败";
                break;
            case 1001:
                statusString = "取消分享";
                break;
            case 998:
                statusString = "未安装该客户端应用或该客户端是非官方版本。";
                break;
            default:
                statusString = "其他错误";
                break;
        }

        return statusString;
    }

    /**
     * Tries the external cache dir, then the internal one, writes the launcher icon into a new
     * temp png, and returns its path; it returns null when no dir or file is available.
     */
    private String getLogo() {

        String imgUrl = null;
        File file = null;
        File dir = getExternalCacheDir();

        if (dir == null) {
            dir = getCacheDir();
        }
        if (dir == null) {
            Log.e("ads", "获取临时目录失败");
        } else {
            try {
                file = File.createTempFile("screen", ".png", dir);
            } catch (IOException e) {
                e.printStackTrace();

            }
            if (file == null) {
                Log.e("ads", "创建截屏文件失败");
            } else {

                BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher,
                        file.getAbsolutePath());

                imgUrl = file.getAbsolutePath();

            }

        }
        return imgUrl;
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are removed here.
        unregisterLocateReceiver();
        unregisterReceiver(mBroadcastReceiver);
        if(uploadMeasureData !=null){
            // Cancelling means onPostExecute is not run, so it never touches views after the
            // activity is destroyed.
            uploadMeasureData.cancel(true);
            uploadMeasureData=null;
        }
        if(dlgSava !=null){
            // Dismissed here so the dialog window does not outlive the activity.
            dlgSava.dismiss();
        }
        if(getMyDoctorAsyncTask !=null){
            getMyDoctorAsyncTask.cancel(true);
            getMyDoctorAsyncTask=null;
        }

        super.onDestroy();
    }
}
