/*
 * Holds five name/phone pairs, a low and a high blood-pressure alarm value and an alarm switch,
 * with one flat JSON key per field: name1 to name5, phone1 to phone5, bpLow, bpHigh and
 * alarmSwitch. Callers can change every field through setters and then serialize the object to
 * send it. deserialize fills missing text with "", missing numbers with 0 and a missing switch
 * with false. The digit in each field name matches its key, so slot 3 is always name3 and phone3.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲情号信息：5组称呼/电话，血压报警上下限及报警开关
 */
public class KinshipInfo implements JsonSerializable {
    private String name1;//称呼1
    private String phone1;//电话1
    private String name2;//称呼2
    private String phone2;//电话2
    private String name3;//称呼3
    private String phone3;//电话3
    private String name4;//称呼4
    private String phone4;//电话4
    private String name5;//称呼5
    private String phone5;//电话5
    /**
     * Neither the setters nor deserialize compare bpLow with bpHigh, so their order is whatever
     * the caller or the JSON supplies.
     */
    private int bpLow;//低压报警值
    private int bpHigh;//高压报警值
    private boolean alarmSwitch;//报警开关

    @Override
    public void deserialize(JSONObject jsonObject) {
        name1 = jsonObject.optString("name1", "");
        phone1 = jsonObject.optString("phone1", "");
        name2 = jsonObject.optString("name2", "");
        phone2 = jsonObject.optString("phone2", "");
        name3 = jsonObject.optString("name3", "");
        phone3 = jsonObject.optString("phone3", "");
        name4 = jsonObject.optString("name4", "");
        phone4 = jsonObject.optString("phone4", "");
        name5 = jsonObject.optString("name5", "");
        phone5 = jsonObject.optString("phone5", "");
        // optInt also converts a numeric string, so "90" gives 90; text that is not a number gives
        // 0.
        bpLow = jsonObject.optInt("bpLow");
        bpHigh = jsonObject.optInt("bpHigh");
        // optBoolean without a default gives false for a missing key and also accepts the strings
        // "true" and "false".
        alarmSwitch = jsonObject.optBoolean("alarmSwitch");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // A slot cleared with null is sent as "", so the key is still present in the save request.
        try {
            jsonObject.put("name1", name1 == null ? "" : name1);
            jsonObject.put("phone1", phone1 == null ? "" : phone1);
            jsonObject.put("name2", name2 == null ? "" : name2);
            jsonObject.put("phone2", phone2 == null ? "" : phone2);
            jsonObject.put("name3", name3 == null ? "" : name3);
            jsonObject.put("phone3", phone3 == null ? "" : phone3);
            jsonObject.put("name4", name4 == null ? "" : name4);
            jsonObject.put("phone4", phone4 == null ? "" : phone4);
            jsonObject.put("name5", name5 == null ? "" : name5);
            jsonObject.put("phone5", phone5 == null ? "" : phone5);
            // The int and boolean fields cannot be null, so these three keys are always written.
            jsonObject.put("bpLow", bpLow);
            jsonObject.put("bpHigh", bpHigh);
            jsonObject.put("alarmSwitch", alarmSwitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName1() {
        return name1;
    }

    /**
     * Setters store values as given, null or empty included; serialize turns a null into "".
     */
    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getName4() {
        return name4;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    public String getPhone4() {
        return phone4;
    }

    public void setPhone4(String phone4) {
        this.phone4 = phone4;
    }

    public String getName5() {
        return name5;
    }

    public void setName5(String name5) {
        this.name5 = name5;
    }

    public String getPhone5() {
        return phone5;
    }

    public void setPhone5(String phone5) {
        this.phone5 = phone5;
    }

    public int getBpLow() {
        return bpLow;
    }

    /**
     * No range check: any int, even negative, is stored and later sent.
     */
    public void setBpLow(int bpLow) {
        this.bpLow = bpLow;
    }

    public int getBpHigh() {
        return bpHigh;
    }

    public void setBpHigh(int bpHigh) {
        this.bpHigh = bpHigh;
    }

    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    /**
     * Takes effect only once the object is serialized and sent.
     */
    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }
}
