/*
 * One service plan with a text id, name, description, two prices and a day count, mapped to JSON
 * keys equal to the field names in both directions. deserialize gives "" for missing text and 0
 * for missing prices and days; there are no setters.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生服务套餐。也从 PrivateDoctorOrderDetail 的同一个JSON对象中读取
 */
public class PrivateDoctorPlan implements JsonSerializable {
    /**
     * Read with optString, so a numeric id such as 12 becomes "12".
     */
    private String id;//套餐编号，下单时作为contractCode提交
    private String name;//套餐名称
    private String serviceContent;//服务内容
    private double price;//原价
    private double actualPrice;//实际支付价格
    private int expires;//服务天数

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optString("id", "");
        name = jsonObject.optString("name", "");
        serviceContent = jsonObject.optString("serviceContent", "");
        // Prices are doubles, so 9.9 is held as the nearest double and sums or comparisons of
        // prices can differ by tiny amounts.
        price = jsonObject.optDouble("price", 0);
        actualPrice = jsonObject.optDouble("actualPrice", 0);
        // A missing or non-numeric expires reads as 0.
        expires = jsonObject.optInt("expires");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("serviceContent", serviceContent);
            jsonObject.put("price", price);
            jsonObject.put("actualPrice", actualPrice);
            jsonObject.put("expires", expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public double getPrice() {
        return price;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public int getExpires() {
        return expires;
    }
}
