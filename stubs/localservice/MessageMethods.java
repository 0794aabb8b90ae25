/*
 * Part of the stand-in for the app's HTTP service (see AppService): the message push service that
 * MessageClient reaches under the context "msgPush", action "msg". Each user has groups of
 * messages; a group is listed newest first, its unread count is cleared when the user opens it,
 * and a message is deleted from its group. A web message's action and a message's picture are
 * answered as URLs of this service.
 */
package localservice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageMethods {
    private final AppService service;

    MessageMethods(final AppService service) {
        this.service = service;
        service.register("getGroupMessage", r -> messages(r));
        service.register("clearUnreadCount", r -> {
            group(r, true).put("unreadCount", 0);
            return null;
        });
        service.register("deleteMessage", r -> delete(r));
    }

    /** The user's group of the request's groupId; null, or a refusal when it must exist. */
    private JSONObject group(AppService.Request r, boolean mustExist) throws Exception {
        JSONObject byUser = service.data.optJSONObject("messageGroups");
        JSONArray groups = byUser == null ? null : byUser.optJSONArray(r.user().getString("phoneNum"));
        long groupId = r.body.optLong("groupId");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (groups.getJSONObject(i).getLong("groupId") == groupId) {
                return groups.getJSONObject(i);
            }
        }
        if (mustExist) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        return null;
    }

    private JSONArray messages(AppService.Request r) throws Exception {
        JSONObject group = group(r, false);
        JSONArray list = new JSONArray();
        if (group == null) {
            return list;
        }
        List<JSONObject> messages = TabMethods.sorted(group.getJSONArray("messages"), "time");
        for (JSONObject message : messages) {
            JSONObject answer = new JSONObject(message.toString());
            answer.remove("page");
            answer.remove("img");
            if (message.has("page")) {
                answer.put("action", r.baseUrl() + "/appService/" + message.getString("page"));
            }
            answer.put("pic", message.has("img") ? r.baseUrl() + "/appService/" + message.getString("img") : "");
            list.put(answer);
        }
        return list;
    }

    private Object delete(AppService.Request r) throws Exception {
        JSONArray messages = group(r, true).getJSONArray("messages");
        long msgId = r.body.optLong("msgId");
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getLong("msgId") == msgId) {
                messages.remove(i);
                return null;
            }
        }
        throw new AppService.Refusal(AppService.IS_NULL);
    }
}
