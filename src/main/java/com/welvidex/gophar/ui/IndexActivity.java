/*
 * Entry screen that either pages through four guide images or shows a launch image and then moves
 * on to MainActivity. onCreate picks the path. The "about_guide" extra forces the guide.
 * Otherwise, when isCreated() holds, a hard-coded version string is compared with the one saved in
 * private preferences: the guide appears once per new version, and the launch image appears on
 * later starts. The page listener keeps the circle indicator in step with the pager, and onDestroy
 * drops any pending launch.
 */
package com.welvidex.gophar.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.main.MainActivity;
import com.welvidex.widget.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {

    private View linearLayout;
    private ImageView indexImg;
    private ViewPager viewPager;
    private CircleFlowIndicator circleFlowIndicator;
    /**
     * Holds the delayed switch to MainActivity; kept as a field so onDestroy can remove it.
     */
    private final Handler launchHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);
        linearLayout=findViewById(R.id.ad_layout);
        indexImg=(ImageView)findViewById(R.id.indexImg);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.indicator);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());

        boolean isAboutGuid = getIntent().getBooleanExtra("about_guide", false);
        if (isAboutGuid) {
            showGuid();
        } else if(isCreated()){
            String version = "2.4.6.1020";
            String lastGuidVersion = getLastLoadVersion();
            // A missing saved value (null) never equals the string, so the very first start shows
            // the guide and records the version.
            if (version.equals(lastGuidVersion)) {
                showLaunch();
            } else {
                showGuid();
                // Saved right after the guide is shown, so the next start with the same version
                // takes the launch path.
                setLastLoadVersion(version);
            }
        }
    }

    private void showGuid() {
        List<Integer> pics = new ArrayList<Integer>();
        pics.add(R.drawable.guid_01);
        pics.add(R.drawable.guid_02);
        pics.add(R.drawable.guid_03);
        pics.add(R.drawable.guid_04);
        IndexViewPageAdapter vpa = new IndexViewPageAdapter(this, pics);
        viewPager.setAdapter(vpa);
        // The dot count matches the four pages; onPageSelected moves the active dot.
        circleFlowIndicator.setCount(pics.size());
    }

    private void showLaunch() {
        linearLayout.setVisibility(View.GONE);
        indexImg.setVisibility(View.VISIBLE);
        // After 1200 ms this opens MainActivity and finishes this screen, so back does not return
        // here.
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1200);
    }

    private String getLastLoadVersion() {
        // The store name comes from the class string, the same in both accessors, so they read and
        // write one preferences file.
        SharedPreferences shareInfo = getSharedPreferences(getClass().toString(), MODE_PRIVATE);
        return shareInfo.getString("lastLoadVersion", null);
    }

    private void setLastLoadVersion(String versionName) {
        SharedPreferences shareInfo = getSharedPreferences(getClass().toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shareInfo.edit();
        editor.putString("lastLoadVersion", versionName);
        // commit() writes synchronously, so the version is stored before this method returns.
        editor.commit();
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            circleFlowIndicator.setPosition(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable on this handler, so a destroyed screen never
        // starts MainActivity.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
