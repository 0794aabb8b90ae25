/*
 * Lets the user pick a video or audio call and starts a quick consult without naming a pharmacist.
 * onCreate builds a ConsultConfig from the current network status and uses its stored type to
 * preselect a radio button. A click first rejects a running consult and unusable networks, then
 * stores the chosen type in the config. It then either calls gotoConsult at once or opens
 * LoginActivity first. onActivityResult resumes through gotoConsult only after a successful login.
 */
package com.welvidex.gophar.ui.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvidex.gophar.R;
import com.welvidex.gophar.service.ConsultService;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.mycenter.LoginActivity;

/**
 * 快速咨询: 选择视频或语音咨询, 不指定药剂师, 由调度分配在线的执业药师.
 */
public class SimpleConsultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 咨询来源：医生为2，药师为1
     */
    private static final int CONSULT_TYPE_PHARMACIST = 1;

    private TitleView titleView;
    private RadioGroup radioGroup;
    private RadioButton radioVideo, radioAudio;
    private Button btnConsult;
    private ConsultConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_simple_activity);
        // The config must exist before the radio preselection below, which reads its type.
        config = new ConsultConfig(this, getNetStatus());

        titleView = (TitleView) findViewById(R.id.title_bar);
        // The back arrow finishes the screen without touching the stored call type.
        titleView.setTitleWithBack("快速咨询", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioVideo = (RadioButton) findViewById(R.id.radio_1);
        radioAudio = (RadioButton) findViewById(R.id.radio_2);
        radioVideo.setText("视频咨询");
        radioAudio.setText("语音咨询");
        // The last choice made for the current network is preselected.
        if (config.getType() == ConsultConfig.TYPE_VIDEO) {
            radioGroup.check(R.id.radio_1);
        } else {
            radioGroup.check(R.id.radio_2);
        }

        btnConsult = (Button) findViewById(R.id.btnConsult);
        btnConsult.setText("开始咨询");
        btnConsult.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConsult) {
            // A static flag allows only one consult at a time.
            if (ConsultService.isStart) {
                // Returning here, before the network checks, leaves the config's stored type
                // unchanged while the other consult runs.
                toastShortInfo("有一笔业务正在咨询中...");
                return;
            }
            // 网络状态，0 无网，2 gprs
            int status = getNetStatus().getNetType();
            // Any network type other than 0 or 2 falls through to the consult branch below.
            if (status == 0) {
                toastLongInfo("网络异常,无法启用咨询");
            } else if (status == 2) {
                toastLongInfo("当前使用gprs网络无法使用咨询");
            } else {
                // Consult2Activity reads the call type from ConsultConfig, so the choice is
                // stored there before the consult starts.
                config.setType(radioGroup.getCheckedRadioButtonId() == R.id.radio_1
                        ? ConsultConfig.TYPE_VIDEO : ConsultConfig.TYPE_AUDIO);
                // The type is saved before this login check, so the choice stays stored even if
                // the user cancels the login.
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class),
                            CODE_FAST_CONSULT_RESULT_USER_LOGIN);
                } else {
                    gotoConsult();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后继续咨询
        if (requestCode == CODE_FAST_CONSULT_RESULT_USER_LOGIN && resultCode == RESULT_OK) {
            // A cancelled login or any other request code does nothing, leaving the user on this
            // screen.
            gotoConsult();
        }
    }

    /**
     * No account is given, so the dispatch picks an online pharmacist.
     */
    private void gotoConsult() {
        startConsult(CONSULT_TYPE_PHARMACIST, null, false, 0, 0, null);
    }
}
