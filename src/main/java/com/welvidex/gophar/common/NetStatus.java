/*
 * Classifies the active network reported by ConnectivityManager as one of the NET_ constants. It
 * returns NET_NONE when no network is active, and also for a type other than Wi-Fi or mobile. For
 * mobile it picks a generation from the subtype.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStatus {
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_GPRS = 2;
	public static final int NET_3G = 3;
	public static final int NET_4G = 4;

	final ConnectivityManager connectivityManager;

	public NetStatus(Context context) {
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public int getNetType() {
		int netType = NET_NONE;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NET_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// UMTS, HSDPA, EVDO_A and TD_SCDMA give NET_3G, LTE gives NET_4G and GPRS gives
				// NET_GPRS. Any other subtype falls back to NET_3G, so EDGE, for example, yields
				// NET_3G.
				netType = (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
						|| networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
						|| networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_TD_SCDMA ? NET_3G
						: (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? NET_4G
								: (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ? NET_GPRS
										: NET_3G)));

			}
		}
		return netType;
	}
}
