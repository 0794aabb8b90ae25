/*
 * Edits the service address and port, pre-filled from NetConfig, with three preset buttons that
 * fill both fields. The title bar's right button runs checkData, which reads the trimmed field
 * text into serviceAddr and servicePort. Only if that passes does save write the values to
 * NetConfig, log out, restart the application and close the screen. save depends on checkData
 * having filled both fields first.
 */
package com.welvidex.gophar.ui.mycenter;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.welvidex.gophar.R;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

public class NetConfigActivity extends BaseActivity implements OnClickListener {
	/** 标题栏 */
	private TitleView titleView;
	/**
	 * Set only by checkData, which must run before save reads them.
	 */
	private String serviceAddr, servicePort;
	private Button addr1, addr2, addr3;
	private EditText editServiceUrl, editServicePort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isInitialized()) {
			setContentView(R.layout.mycenter_netconfig_activity);
			titleView = (TitleView) findViewById(R.id.title_bar);
			titleView.setTitleWithBackAndRightButton("配置信息",
					R.drawable.commit,
					new TitleView.OnLeftClickListener() {

						@Override
						public void onClick() {
							finish();
						}
					},
					new TitleView.OnRightClickListener() {
						@Override
						public void onRightClick(View v) {
							if (checkData()) {
								save();
								toastShortInfo("修改成功!");
							}
						}
					});
			addr1 = (Button) findViewById(R.id.addr1);
			addr2 = (Button) findViewById(R.id.addr2);
			addr3 = (Button) findViewById(R.id.addr3);
			editServiceUrl = (EditText) findViewById(R.id.editServiceAddr);
			editServicePort = (EditText) findViewById(R.id.editServicePort);
			addr1.setOnClickListener(this);
			addr2.setOnClickListener(this);
			addr3.setOnClickListener(this);
			editServiceUrl.setText(getNetConfig().getServiceAddr());
			// The stored port is an object, shown here through toString.
			editServicePort.setText(getNetConfig().getServicePort().toString());
		}
	}

	private String getEditText(int id) {
		EditText editText = (EditText) findViewById(id);
		return editText.getText().toString().trim();
	}

	private void save() {
		getNetConfig().setServiceAddr(serviceAddr.trim());
		// An unparseable port is saved as 0, because parseInt returns 0 on failure.
		getNetConfig().setServicePort(parseInt(servicePort));
		getNetConfig().save();
		getGopharApplication().processLogout();
		getGopharApplication().restart();
		finish();
	}

	/**
	 * Any text Integer.parseInt rejects, e.g. "80a", or "99999999999" which is out of int range,
	 * gives 0 instead of an exception.
	 */
	int parseInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return i;
	}

	private boolean checkData() {
		boolean isPassed = false;
		serviceAddr = getEditText(R.id.editServiceAddr);
		servicePort = getEditText(R.id.editServicePort);

		// Only empty fields are rejected, with the address checked first; e.g. "80a" as a port
		// passes here.
		if (TextUtils.isEmpty(serviceAddr)) {
			setEditError(R.id.editServiceAddr, "请输入正确的数据服务地址！");
		} else if (TextUtils.isEmpty(servicePort)) {
			setEditError(R.id.editServicePort, "请输入正确的数据服务端口！");
		} else {
			isPassed = true;
		}
		return isPassed;
	}

	private void setEditError(int id, String error) {
		EditText editText = (EditText) findViewById(id);
		// The error text is wrapped in HTML so it shows in a white font.
		editText.setError(Html.fromHtml("<font color='white'>" + error
				+ "</font>"));
		editText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// The presets only fill in the fields; nothing is saved until the title bar's commit
		// button passes checkData.
		if (v.getId() == R.id.addr3) {
			editServiceUrl.setText("consult.example");
			editServicePort.setText(String.valueOf(NetConfig.DEFAULT_SERVICE_PORT));
		} else if (v.getId() == R.id.addr1) {
			editServiceUrl.setText("172.20.2.221");
			editServicePort.setText(String.valueOf(NetConfig.DEBUG_SERVICE_PORT));
		} else if (v.getId() == R.id.addr2) {
			editServiceUrl.setText("203.0.113.98");
			editServicePort.setText("8089");
		}
	}

}
