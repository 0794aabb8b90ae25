package localservice;

import java.util.Iterator;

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
}
