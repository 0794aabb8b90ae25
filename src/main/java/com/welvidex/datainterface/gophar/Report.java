/*
 * Holds one medical report list entry read from and written back to JSON. deserialize fills every
 * field from an object, using empty strings and zero for missing keys, and serialize writes the
 * same seven keys back, so an entry that was read in can be written out with the same values. The
 * fields are read only through the getters.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检报告列表项
 */
public class Report implements JsonSerializable {
    private long id;//报告id
    private String hospital;//体检机构
    private String user;//体检人
    private String sex;//性别
    private int age;//年龄，-1表示没有年龄
    private String num;//报告编号
    private String testTime;//体检时间

    @Override
    public void deserialize(JSONObject obj) {
        // A missing or non-numeric id reads as 0.
        id = obj.optLong("id", 0);
        hospital = obj.optString("hospital", "");
        user = obj.optString("user", "");
        sex = obj.optString("sex", "");
        // A missing age reads as -1, which the list shows as no age.
        age = obj.optInt("age", -1);
        num = obj.optString("num", "");
        testTime = obj.optString("testTime", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            // org.json drops a key whose value is null, so an entry that was never deserialized
            // writes only id and age; a JSONException leaves in place the keys put before it.
            obj.put("id", id);
            obj.put("hospital", hospital);
            obj.put("user", user);
            obj.put("sex", sex);
            obj.put("age", age);
            obj.put("num", num);
            obj.put("testTime", testTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getHospital() {
        return hospital;
    }

    public String getUser() {
        return user;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getNum() {
        return num;
    }

    public String getTestTime() {
        return testTime;
    }
}
