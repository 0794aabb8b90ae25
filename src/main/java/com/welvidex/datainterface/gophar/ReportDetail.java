/*
 * Extends Report with marriage status, an entry time, two summary texts and a list of picture
 * attachments read from JSON. deserialize first runs Report's own parsing, then reads its extra
 * keys and wraps each string of the "picList" array in a ReportAccessory holding it as the URL.
 * serialize only delegates to Report, so these extra fields are not written.
 */
package com.welvidex.datainterface.gophar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDetail extends Report {
    /**
     * 结婚状态(1-未婚，2-已婚)
     */
    private int isMarried;
    /**
     * 录入日期
     */
    private String createTime;
    /**
     * 用户主诉(描述)
     */
    private String sumrzDoctor;
    /**
     * 检验指标内容(描述)
     */
    private String sumrzContnt;

    /**
     * 图片列表
     */
    private List<ReportAccessory> picList;

    public void deserialize(JSONObject jo) {
        super.deserialize(jo);
        // A missing key gives 0, which getMarriedStr shows as the unknown label.
        this.isMarried = jo.optInt("isMarried");

        this.createTime = jo.optString("createTime");
        this.sumrzDoctor = jo.optString("sumrzDoctor");
        this.sumrzContnt = jo.optString("sumrzContnt");

        // The list is replaced on every call, so parsing twice does not accumulate pictures, and
        // it is never null after deserialize.
        picList = new ArrayList<ReportAccessory>();
        JSONArray jas = jo.optJSONArray("picList");
        if (jas != null) {
            for (int i = 0; i < jas.length(); i++) {
                try {
                    // An element for which getString throws is skipped without logging.
                    String content = jas.getString(i);
                    ReportAccessory ra=new ReportAccessory();
                    ra.setUrl(content);
                    picList.add(ra);
                } catch (Exception ex) {
                }
            }
        }
    }

    public void serialize(JSONObject jo) {
        super.serialize(jo);
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsMarried() {
        return this.isMarried;
    }

    public String getMarriedStr() {
        // Maps 1 and 2 to their labels and any other value to the third, such as 0 when
        // "isMarried" was absent.
        return (this.isMarried == 1 ? "未婚" : (this.isMarried == 2 ? "已婚" : "未知"));
    }

    public void setIsMarried(int isMarried) {
        this.isMarried = isMarried;
    }

    public String getSumrzDoctor() {
        return this.sumrzDoctor;
    }

    public void setSumrzDoctor(String sumrzDoctor) {
        this.sumrzDoctor = sumrzDoctor;
    }

    public String getSumrzContnt() {
        return this.sumrzContnt;
    }

    public void setSumrzContnt(String sumrzContnt) {
        this.sumrzContnt = sumrzContnt;
    }

    public List<ReportAccessory> getPicList() {
        return picList;
    }

    public void setPicList(List<ReportAccessory> picList) {
        this.picList = picList;
    }
}
