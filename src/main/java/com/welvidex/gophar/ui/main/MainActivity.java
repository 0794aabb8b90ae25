package com.welvidex.gophar.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.message.PushReceiver;

/**
 * The main screen: four tabs (home, health, orders, my center), each a fragment shown in the
 * container; the selected tab shows its icon of the b set. The dot on the my-center tab tells of
 * a new message.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PushReceiver.OnNewMessageListener {
    private static final int[] TAB_IDS = {R.id.btn_main_1, R.id.btn_main_2, R.id.btn_main_3, R.id.btn_main_4};
    private static final int[] TAB_ICONS = {R.drawable.main_1a, R.drawable.main_2a, R.drawable.main_3a, R.drawable.main_4a};
    private static final int[] SELECTED_TAB_ICONS = {R.drawable.main_1b, R.drawable.main_2b, R.drawable.main_3b, R.drawable.main_4b};
    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    private TextView[] tabs = new TextView[TAB_IDS.length];
    private View txtNotRead;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isCreated()) {
            return;
        }
        setContentView(R.layout.main_activity);
        txtNotRead = findViewById(R.id.txt_not_read);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            selectTab(current, false);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        selectTab(index, true);
        current = index;
    }

    private void selectTab(int index, boolean selected) {
        tabs[index].setSelected(selected);
        tabs[index].setCompoundDrawablesWithIntrinsicBounds(0, selected ? SELECTED_TAB_ICONS[index] : TAB_ICONS[index], 0, 0);
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new HealthFragment();
            case 2:
                return new OrderFragment();
            default:
                return new MyCenterFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (txtNotRead != null) {
            PushReceiver.setOnNewMessageListener(this);
            loadMessageInfo(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushReceiver.clearOnNewMessageListener();
    }

    @Override
    public void onNewMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMessageInfo(false);
            }
        });
    }

    /**
     * Shows the dot while a message is unread; clearNotification also takes the message off the
     * status bar, as the user is looking at the app.
     */
    public void loadMessageInfo(boolean clearNotification) {
        txtNotRead.setVisibility(PushReceiver.hasNewMessage ? View.VISIBLE : View.GONE);
        if (clearNotification) {
            PushReceiver.clearNotification();
        }
    }
}
