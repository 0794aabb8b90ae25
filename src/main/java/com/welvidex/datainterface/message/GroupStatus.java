/*
 * Carries the summary of one group conversation (id, icon, unread count, last message date and
 * content, and title) and converts it to and from JSON under keys that match the field names.
 */
package com.welvidex.datainterface.message;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

/**
 * Description:群消息状态
 */

public class GroupStatus implements JsonSerializable {

    private long groupId;
    private String groupIcon;
    private long unreadCount;
    private String lastDate;
    private String lastContent;
    private String groupTitle;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        // Missing keys give 0 for the two numeric fields and an empty string for the text fields,
        // so after deserialize none of the String fields is null.
        groupId = jsonObject.optLong("groupId",0);
        groupIcon = jsonObject.optString("groupIcon","");
        unreadCount = jsonObject.optLong("unreadCount",0);
        lastDate = jsonObject.optString("lastDate","");
        lastContent = jsonObject.optString("lastContent","");
        groupTitle = jsonObject.optString("groupTitle","");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // Any exception while writing is printed and swallowed. With org.json, putting a null
        // value removes the key rather than writing null, so a String field left null by a setter
        // is simply absent from the output.
        try {
            jsonObject.put("groupId",groupId);
            jsonObject.put("groupIcon",groupIcon);
            jsonObject.put("unreadCount",unreadCount);
            jsonObject.put("lastDate",lastDate);
            jsonObject.put("lastContent",lastContent);
            jsonObject.put("groupTitle",groupTitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
