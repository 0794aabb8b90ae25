/*
 * Sends message-service requests through the inherited postRequest, each with the action name from
 * MSG_ACTION_NAME, a method name and a JSON body keyed by group id and, for deletion, message id.
 * getGroupMessage needs an array reply and turns each element into an AppMessege in server order.
 */
package com.welvidex.datainterface;

import android.content.Context;

import com.welvidex.datainterface.message.AppMessege;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the message push service: the same request path, token and invalid-token handling as
 * GopharClient, under the context given (the app uses "msgPush").
 */
public class MessageClient extends GopharClient {
	/**
	 * Protected, so subclasses can send their own methods under the same action.
	 */
	protected static final String MSG_ACTION_NAME = "msg";

	public MessageClient(String ip, int port, String context, Context con) {
		super(ip, port, context, con);
	}

	public List<AppMessege> getGroupMessage(long groupId) throws Exception {
		JSONObject p = new JSONObject();
		p.put("groupId", groupId);
		Object obj = postRequest("getGroupMessage", MSG_ACTION_NAME, p);
		// A reply that is a JSON object or null fails here with a readable exception instead of a
		// ClassCastException below.
		if (!(obj instanceof JSONArray))
			throw new Exception("解析数据失败");
		JSONArray array = (JSONArray) obj;
		List<AppMessege> list = new ArrayList<AppMessege>();
		for (int i = 0; i < array.length(); i++) {
			AppMessege messege = new AppMessege();
			messege.deserialize(array.getJSONObject(i));
			list.add(messege);
		}
		return list;
	}

	public void clearUnreadCount(long groupId) throws Exception {
		JSONObject p = new JSONObject();
		p.put("groupId", groupId);
		// The value postRequest returns is discarded; only an exception from it marks a failure.
		postRequest("clearUnreadCount", MSG_ACTION_NAME, p);
	}

	public void deleteMessageById(long msgId, long groupId) throws Exception {
		JSONObject p = new JSONObject();
		p.put("msgId", msgId);
		p.put("groupId", groupId);
		postRequest("deleteMessage", MSG_ACTION_NAME, p);
	}
}
