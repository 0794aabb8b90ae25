/*
 * Shows the app's about screen: it binds the text rows, sends each tapped row to its own screen,
 * starts the update service on request, and shows a version line that ends with the channel code.
 * A hidden gesture of quick taps on the logo opens the network settings screen. The fields count
 * and lastClickBack carry that tap state from one logoClick call to the next, and lastCheckTime
 * records when an update check was last started.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.CommonUtil;
import com.welvidex.gophar.common.DataCleanManager;
import com.welvidex.gophar.service.UpdateService;
import com.welvidex.gophar.ui.IndexActivity;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.main.AdsActivity;

import java.io.File;
import java.util.Calendar;

/**
 * @Title: AboutActivity
 * @Description: 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtVersion;
    private TextView txtUserAgreement;
    private TextView txtGuide;
    private TextView txtUpdate;
    private TextView txtContact;
    private TextView txtFocus;
    private TextView txtPartner;
    private TextView txtTest;
    private TitleView titleView;
    private TextView txtCleanData;

    private CommonUtil commonUtil = new CommonUtil();
    // 记录关于页面设置按钮点击次数
    private int count = 0;
    // 记录关于页面设置按钮点击时间
    private long lastClickBack = 0;

    // 记录上一次软件更新检查的时间
    private long lastCheckTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound and listeners set only when the base class reports the activity
        // initialized; otherwise onCreate leaves the screen empty.
        if (isInitialized()) {
            setContentView(R.layout.mycenter_about_activity);

            txtVersion = (TextView) findViewById(R.id.txtVersion);
            txtUserAgreement = (TextView) findViewById(R.id.txtUserAgreement);
            txtGuide = (TextView) findViewById(R.id.txt_guide);
            txtUpdate = (TextView) findViewById(R.id.txt_update);
            txtContact = (TextView) findViewById(R.id.txt_contact);
            txtFocus = (TextView) findViewById(R.id.txt_focus);
            txtPartner = (TextView) findViewById(R.id.partner);
            txtTest = (TextView) findViewById(R.id.txtTest);

            titleView = (TitleView) findViewById(R.id.title_bar);
            titleView.setTitleWithBack("关于微问诊", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    AboutActivity.this.finish();
                }
            });

            txtGuide.setOnClickListener(this);
            txtUserAgreement.setOnClickListener(this);
            txtUpdate.setOnClickListener(this);
            txtContact.setOnClickListener(this);
            txtFocus.setOnClickListener(this);
            txtTest.setOnClickListener(this);
            txtPartner.setOnClickListener(this);


            // The test row gets its click listener first and is then hidden at once, so users
            // cannot tap it on this screen.
            txtTest.setVisibility(View.GONE);

            // 用户协议增加下划线
            txtUserAgreement.setText(Html.fromHtml("<u>用户协议</u>"));

            // The version line is the fixed version text followed by a dash and the channel code
            // from the base class.
            String channelCode = "-" + getChannelCode();
            String version = "版本:" + "2.4.6.1020 " + channelCode;
            txtVersion.setText(version);
        }
    }

    // 用户设置
    public void logoClick(View view) {
        // count goes up before the gap test, and a tap more than 600 ms after lastClickBack resets
        // it to 0 and opens a new window. lastClickBack moves only on such a reset, so the window
        // is timed from its first tap. Taps at 0, 200, 400 and 500 ms give counts 0, 1, 2 and 3,
        // and the fourth tap opens NetConfigActivity; a tap at 700 ms would start over.
        count++;
        long now = SystemClock.uptimeMillis();
        if (now - lastClickBack > 600) {
            count = 0;
            // 间隔超过600毫秒，重新开始计算
            lastClickBack = now;
        } else {
            if (count == 3) {
                Intent intent = new Intent();
                intent.setClass(this, NetConfigActivity.class);
                startActivity(intent);
                // Resetting after the launch means three more taps inside the window are needed
                // before the screen opens again.
                count = 0;
            }
        }
    }

    /**
     * Starts UpdateService with the isShow flag (the update row passes true) and stamps
     * lastCheckTime with wall-clock milliseconds.
     */
    private void startUpdateService(boolean isShow) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("isShow", isShow);
        startService(intent);
        lastCheckTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_guide: {
                Intent intent = new Intent(this, IndexActivity.class);
                // The guide screen is IndexActivity opened with the about_guide extra set to true.
                intent.putExtra("about_guide", true);
                startActivity(intent);
                break;
            }
            case R.id.txt_update: {
                startUpdateService(true);
                break;
            }
            case R.id.txt_contact: {
                startActivity(new Intent(this, ContactInfoActivity.class));
                break;
            }
            case R.id.txt_focus: {
                startActivity(new Intent(this, FocusOnUsActivtity.class));
                break;
            }
            case R.id.txtTest: {
                startActivity(new Intent(this, TestActivity.class));
                break;
            }
            case R.id.partner: {
                // The partner page reuses the advertisement screen. An Advertising object with a
                // title and the absolute URL of partner.jsp goes in as the home_ads extra, and
                // show_share is false.
                Intent intentAds = new Intent(this, AdsActivity.class);

                Advertising advertising = new Advertising();
                advertising.setImgUrl("");
                advertising.setTitle("合作伙伴");
                advertising.setContentUrl(getAppClient().getContextAbsoluteUrl("partner.jsp"));

                intentAds.putExtra("home_ads", advertising);
                intentAds.putExtra("show_share", false);

                startActivity(intentAds);

                break;
            }
            case R.id.txtUserAgreement: {
                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Shows a progress toast and asks DataCleanManager to clean the app's data together with the
     * camera and healthReporter folders under gophar on external storage. It then shows a
     * completion toast.
     */
    private void cleanData() {
        toastShortInfo("正在处理...");

        String path1 = Environment.getExternalStorageDirectory() + File.separator
                + "gophar" + File.separator + "camera";

        String path2 = Environment.getExternalStorageDirectory() + File.separator
                + "gophar" + File.separator + "healthReporter";

        String[] paths = new String[]{path1, path2};

        DataCleanManager.cleanApplicationData(this, paths);

        toastShortInfo("已完成");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item closes the screen, like the title back arrow; any other item
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
