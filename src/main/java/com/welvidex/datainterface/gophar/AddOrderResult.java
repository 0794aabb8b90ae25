package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of adding an order: the order id, the amount to pay and the Alipay trade number. The
 * keys are the ones the drug order response uses.
 */
public class AddOrderResult implements JsonSerializable {
    private long orderId;//订单id
    private double price;//订单金额
    private String zfbPayId;//支付宝交易凭证号

    @Override
    public void deserialize(JSONObject jsonObject) {
        orderId = jsonObject.optLong("orderId", 0);
        price = jsonObject.optDouble("orderAmount", 0);
        zfbPayId = jsonObject.optString("orderNo", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("orderAmount", price);
            jsonObject.put("orderNo", zfbPayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getOrderId() {
        return orderId;
    }

    public double getPrice() {
        return price;
    }

    public String getZfbPayId() {
        return zfbPayId;
    }
}
