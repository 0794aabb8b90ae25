package com.welvidex.gophar.ui.mycenter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.share.qq.QQLogin;

/**
 * The hidden test screen of AboutActivity: QQ login and logout, and the new-order sound.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {
    private QQLogin qqLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        qqLogin = new QQLogin(this);
        findViewById(R.id.btnLoginQQ).setOnClickListener(this);
        findViewById(R.id.btnLogoutQQ).setOnClickListener(this);
        findViewById(R.id.btnPlay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLoginQQ:
                qqLogin.login();
                break;
            case R.id.btnLogoutQQ:
                qqLogin.logout();
                break;
            case R.id.btnPlay:
                MediaPlayer player = MediaPlayer.create(this, R.raw.music_6);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
                break;
        }
    }
}
