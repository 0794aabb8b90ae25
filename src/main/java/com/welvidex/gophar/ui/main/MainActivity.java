package com.welvidex.gophar.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.message.PushReceiver;

/**
 * The main screen: four tabs (home, health, orders, my center), each a fragment shown in the
 * container; the dot on the my-center tab tells of a new message.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PushReceiver.OnNewMessageListener {
    private static final int[] TAB_IDS = {R.id.btn_main_1, R.id.btn_main_2, R.id.btn_main_3, R.id.btn_main_4};
    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    private View[] tabs = new View[TAB_IDS.length];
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
            tabs[i] = findViewById(TAB_IDS[i]);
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
            tabs[current].setSelected(false);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        tabs[index].setSelected(true);
        current = index;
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
