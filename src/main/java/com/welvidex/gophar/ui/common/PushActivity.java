/*
 * Shows its layout, then finishes at once and kills the app's own process, so every launch of this
 * activity ends the whole process.
 */
package com.welvidex.gophar.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.welvidex.gophar.R;

public class PushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_activity);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
