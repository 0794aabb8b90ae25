/*
 * A base Fragment that must be attached to a BaseActivity. It offers toasts, login checks and
 * accessors that reach the shared MyApplication through the host activity.
 */
package com.welvidex.gophar.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.MessageClient;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.common.LoginInfo;
import com.welvidex.gophar.common.NetConfig;
import com.welvidex.gophar.common.NetStatus;

public class BaseFragment extends Fragment {
	private BaseActivity baseActivity;
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // The cast throws ClassCastException if the host activity does not extend
	        // BaseActivity.
	        baseActivity = (BaseActivity)activity;
	    }
	 
	 @Override
	public void onDestroyView(){
	        super.onDestroyView();
	    }

	 
	 public void toastShortInfo(String value) {
	    // getActivity is null before attach and after detach, so these helpers work only while the
	    // fragment is attached.
	    Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
	    }
	    public void toastLongInfo(String value) {
	        Toast.makeText(getActivity(), value, Toast.LENGTH_LONG).show();
	    }
	 
		public boolean isUserLogin() {
			// Stricter than BaseActivity.isUserLogin, because it also requires a non-empty token.
			return getLoginInfo().isUserLogin() && !TextUtils.isEmpty(getLoginInfo().getToken());
		}
		
		public boolean isLogin() {
			// Checks only for a non-empty token, unlike BaseActivity.isLogin, which asks
			// LoginInfo.isLogin.
			return !TextUtils.isEmpty(getLoginInfo().getToken());
		}
		
		public MyApplication getMyApplication() {
			return (MyApplication) getActivity().getApplication();
		}
		
		public MyApplication getGopharApplication() {
			return (MyApplication) getActivity().getApplication();
		}

		public GopharClient getAppClient() {
			return getMyApplication().getAppClient();
		}
		
		public LoginInfo getLoginInfo() {
			return getMyApplication().getLoginInfo();
		}
		
		public NetConfig getNetConfig() {
			return getMyApplication().getNetConfig();
		}
		public boolean isInitialized(){
            return true;
        }
		public NetStatus getNetStatus() {
			return getMyApplication().getNetStatus();
		}
		
		public MessageClient getMessageClient() {
			return getMyApplication().getMessageClient();
		}

}
