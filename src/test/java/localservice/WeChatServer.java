package localservice;

import java.util.Iterator;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Plays WeChat's payment server for a test: it reports every WeChat trade of the service paid. */
public class WeChatServer {
	public static void payAll(AppService service) throws Exception {
		synchronized (service) {
			JSONObject trades = service.data.getJSONObject("wxTrades");
			Iterator<String> keys = trades.keys();
			while (keys.hasNext()) {
				trades.getJSONObject(keys.next()).put("paid", true);
			}
		}
	}

	/**
	 * Reports every trade paid, then answers the paying app as WeChat does after a payment: the
	 * app's WXPayEntryActivity with errCode 0 (the stand-in SDK's extra wx_errcode).
	 */
	public static Intent payAndAnswer(AppService service, Context app) throws Exception {
		payAll(service);
		return new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra("wx_errcode", 0);
	}
}
