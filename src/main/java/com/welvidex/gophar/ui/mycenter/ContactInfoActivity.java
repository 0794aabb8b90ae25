/*
 * Shows a static contact screen. Its title bar gets a back arrow whose click finishes the
 * activity. The action-bar home item does the same, so either back control closes the screen.
 */
package com.welvidex.gophar.ui.mycenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class ContactInfoActivity extends BaseActivity {

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycenter_contact_info_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);

        titleView.setTitleWithBack("联系我们", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the home item is consumed here; any other menu item falls through to BaseActivity's
        // handling and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
