/*
 * Shows a screen with two tappable rows. One copies a fixed account name to the clipboard and
 * confirms with a toast; the other opens a fixed web address through an ACTION_VIEW intent. The
 * action bar is hidden before the layout is set.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;

public class FocusOnUsActivtity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       ActionBar actionBar= getActionBar();
        // getActionBar() returns null when the theme has no action bar, hence the check.
        if (actionBar!=null){
            actionBar.hide();
        }


        setContentView(R.layout.mycenter_focus_us_activity);

        LinearLayout wxFocusLinearLayout= (LinearLayout) findViewById(R.id.wxFocus);
        LinearLayout wbFocusLinearLayout= (LinearLayout) findViewById(R.id.wbFocus);


        // Fetched once and captured by the first row's click handler.
        final ClipboardManager cmb = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);


        wxFocusLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastShortInfo("复制微信公众号成功");
                cmb.setText("ExampleAccount");
            }
        });

        wbFocusLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW ,
                        Uri.parse("http://weibo.com/exampleaccount")));
            }
        });

    }

}
