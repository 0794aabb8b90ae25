/*
 * Carries a prepay result from the server as eight strings, read from JSON and handed back through
 * the getters to start a payment. It does not compute or check any value, including the signature,
 * but passes each one on as received.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信预下单结果，用于调起微信支付
 */
public class WXPay implements JsonSerializable {
    private String appId;
    private String partnerId;//商户号
    private String prepayId;//预支付交易会话id
    private String packageValue;
    private String noncestr;//随机字符串
    private String timestamp;//时间戳
    private String sign;//签名
    private String outTradeNo;//商户订单号

    @Override
    public void deserialize(JSONObject obj) {
        // Every key falls back to an empty string, so a partial response yields empty values
        // rather than null, and the payment call receives whatever the server sent.
        appId = obj.optString("appId", "");
        partnerId = obj.optString("partnerId", "");
        prepayId = obj.optString("prepayId", "");
        packageValue = obj.optString("packageValue", "");
        noncestr = obj.optString("noncestr", "");
        timestamp = obj.optString("timestamp", "");
        sign = obj.optString("sign", "");
        outTradeNo = obj.optString("outTradeNo", "");
    }

    @Override
    public void serialize(JSONObject obj) {
        try {
            // The keys mirror those read in deserialize, so a serialized object can be stored and
            // read back with the same values.
            obj.put("appId", appId);
            obj.put("partnerId", partnerId);
            obj.put("prepayId", prepayId);
            obj.put("packageValue", packageValue);
            obj.put("noncestr", noncestr);
            obj.put("timestamp", timestamp);
            obj.put("sign", sign);
            obj.put("outTradeNo", outTradeNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
