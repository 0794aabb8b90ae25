/*
 * Holds one feedback entry and its reply as four strings, read from and written to JSON under the
 * field names.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈及回复
 */
public class Suggestion implements JsonSerializable {
    private String suggest;//反馈内容
    private String suggestTime;//反馈时间
    private String reply;//回复内容
    private String replyTime;//回复时间

    @Override
    public void deserialize(JSONObject obj) {
        suggest = obj.optString("suggest", "");
        suggestTime = obj.optString("suggestTime", "");
        // A suggestion with no reply yet reads its reply and replyTime as empty strings, not null,
        // so callers test for emptiness rather than for null.
        reply = obj.optString("reply", "");
        replyTime = obj.optString("replyTime", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            // The puts run in order, so a JSONException leaves only the keys written before it.
            obj.put("suggest", suggest);
            obj.put("suggestTime", suggestTime);
            obj.put("reply", reply);
            obj.put("replyTime", replyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSuggestTime() {
        return suggestTime;
    }

    public String getReply() {
        return reply;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
