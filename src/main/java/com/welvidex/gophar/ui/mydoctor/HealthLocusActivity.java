/*
 * Shows a HealthFragment inside this activity's container view, passing it a title string through
 * its argument Bundle.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.main.HealthFragment;

public class HealthLocusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that the container view exists when the fragment
        // transaction runs.
        setContentView(R.layout.my_doctor_health_locus_activity);
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        HealthFragment healthFragment = new HealthFragment();
		Bundle args = new Bundle();
		args.putString("title", "健康档案");
		healthFragment.setArguments(args);
        // Using replace rather than add removes any fragment already in the container, such as one
        // the framework restored after the activity was recreated.
        ft.replace(R.id.container, healthFragment);
        ft.commit();
    }
}
