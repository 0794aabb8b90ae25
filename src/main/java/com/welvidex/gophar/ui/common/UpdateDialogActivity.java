/*
 * Dialog-style activity that shows the version and change log passed in its intent and reports the
 * user's choice back to UpdateService. The ret extra picks the left button label and decides
 * whether Back can close the dialog. Every exit sends the service a "BUTTON" extra: 11 for the
 * left button, 22 for the right, -1 for a key press.
 */
package com.welvidex.gophar.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.service.UpdateService;

public class UpdateDialogActivity extends BaseActivity  implements View.OnClickListener{
	
	private TextView txtLog;
	private Button btnLeft, btnRight;
	private String log;
	private TextView txtVersion;
	public static final String KEY_RET = "ret";
	public static final String KEY_LOG = "log";
	public static final String KEY_VERSION_CODE = "version";
	private static final int NOTIFICATION_REF = 1001;
	private int ret;
	private String versionCode; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog_layout);
		log = getIntent().getStringExtra(KEY_LOG);
		// A missing ret defaults to 0, which keeps the layout's own button label and lets Back
		// close the dialog.
		ret = getIntent().getIntExtra(KEY_RET, 0);
		versionCode = getIntent().getStringExtra(KEY_VERSION_CODE);
		txtLog =  (TextView) findViewById(R.id.txt_log);
		btnLeft =  (Button) findViewById(R.id.btn_left);
		btnRight =  (Button) findViewById(R.id.btn_right);
		txtVersion =  (TextView) findViewById(R.id.txt_version);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		if (versionCode != null) {
			txtVersion.setText("最新版本:v" + versionCode);
		}
		if (log != null) {
			txtLog.setText("版本特性:\n" + log);
		}
		setBtnStr();
		// Touches outside the window do not close it, so only the buttons or a key press end it.
		setFinishOnTouchOutside(false);
	}
	
	private void setBtnStr(){
		if (ret == 1) {
			btnLeft.setText("退  出");
		} else if (ret == 2){
			btnLeft.setText("取  消");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			setBackValue(11);
			finish();
		} else if (v.getId() == R.id.btn_right) {
			setBackValue(22);
			finish();
		}
	}
	
	/**
	 * Despite the name, this starts UpdateService with the code as the "BUTTON" extra rather than
	 * returning a result to a caller.
	 */
	private void setBackValue(int btnId){
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("BUTTON", btnId);
		startService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With ret 1, Back is swallowed, but any other key still reports -1 and closes the dialog,
		// as does every key for other ret values.
		if (keyCode == KeyEvent.KEYCODE_BACK && ret == 1) {
			return true;
		}
		setBackValue(-1);
		finish();
		return true;
	}
	
	
}
