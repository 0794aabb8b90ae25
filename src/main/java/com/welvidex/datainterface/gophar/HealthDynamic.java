/*
 * One health-feed entry with an id, a linked data id, a type, text fields and a list of image
 * paths, read from and written to flat JSON. deserialize rebuilds the image list from the images
 * array and serialize writes the list back as an array. dataStr is not part of serialize, so it is
 * lost when an entry is written out and read again.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康动态列表项
 */
public class HealthDynamic implements JsonSerializable {
    private long id;//动态id，也作分页游标
    private long dataId;//关联数据id（测量记录、咨询记录、病历、报告）
    private int type;//动态类型
    private String title;//标题
    private String content;//内容
    private String creatDate;//创建时间
    /**
     * Starts empty, so getImages returns a list and not null even before deserialize.
     */
    private List<String> images = new ArrayList<String>();//图片路径
    // 日期分组标题，由列表在本地设置，不在JSON中传输
    private String dataStr;

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        dataId = jsonObject.optLong("dataId");
        type = jsonObject.optInt("type");
        title = jsonObject.optString("title", "");
        content = jsonObject.optString("content", "");
        creatDate = jsonObject.optString("creatDate", "");
        // A fresh list on each call, so deserializing again replaces the images instead of
        // appending, and a missing array leaves the list empty.
        images = new ArrayList<String>();
        JSONArray array = jsonObject.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Elements for which optString returns null are not added.
                String image = array.optString(i, null);
                if (image != null) {
                    images.add(image);
                }
            }
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("dataId", dataId);
            jsonObject.put("type", type);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("creatDate", creatDate);
            JSONArray array = new JSONArray();
            for (String image : images) {
                array.put(image);
            }
            // An empty list still writes an empty array under images.
            jsonObject.put("images", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public long getDataId() {
        return dataId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatDate() {
        return creatDate;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this entry and what serialize
     * writes.
     */
    public List<String> getImages() {
        return images;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }
}
