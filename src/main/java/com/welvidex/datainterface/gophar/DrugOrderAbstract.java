/*
 * Base drug order shared by the order classes, holding the order id, creation time, status,
 * amount, payment method, delivery person and the list of drugs. It also turns status and payment
 * codes into display labels. deserialize reads the common keys and rebuilds the drug list from the
 * "drugs" array, one DrugToBuy per element. serialize writes the same keys back and emits the list
 * as a freshly built array. DrugOrder calls both methods first and then adds its own keys.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugOrderAbstract implements JsonSerializable, Serializable {
	
	public static final int PAY_METHOD_ONLINE			= 0;				// 线上支付
	public static final int PAY_METHOD_RECEIVE			= 1;				// 货到付款
	public static final int PAY_METHOD_TOSTORE			= 2;				// 到店自取
	
	
	/**
	 * Status codes held in status and read from "orderStatus"; 99 marks an abnormal state.
	 */
	public static final int STATUS_WAIT_PAYMENT   		= 0;				// 未付款
	public static final int STATUS_WAIT_ACCEPT    		= 1;				// 已付款，待接单
	
	public static final int STATUS_WAIT_POST     		= 2;				// 已接单，待发货
	public static final int STATUS_POSTED       		= 3;				// 已发货
	public static final int STATUS_RECEIVED       		= 4;				// 已送达
	public static final int STATUS_COMPLETE       		= 5;				// 已完成交易
	public static final int STATUS_CLIENT_CANCEL		= 6;				// 客户取消
	public static final int STATUS_STORE_CANCEL			= 7;				// 药店拒接单-取消
	public static final int STATUS_OTHER 				= 99; 				// 状态异常
	
	protected long id;									// id
	protected String date;								// 日期
	protected int status; 								// 交易状态
	protected double amount;							// 交易金额
	/**
	 * Returned as is by getDrugs, and deserialize empties and refills this same list instead of
	 * replacing it.
	 */
	protected List<DrugToBuy> drugs = new ArrayList<DrugToBuy>();
	
	private int payMethod;								// 支付方式
	private String deliveryName;						// 配送人
	private String deliveryPhone;						// 配送人电话
	
	
	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * PAY_METHOD_ONLINE and PAY_METHOD_RECEIVE each get their own label; PAY_METHOD_TOSTORE and
	 * any other value fall to the third, generic label.
	 */
	public String getPayMethodStr() {
		return payMethod == PAY_METHOD_ONLINE ? "在线支付" : (payMethod == PAY_METHOD_RECEIVE ? "货到付款" : "其他");
	}
	
	/**
	 * Values outside the listed constants, such as 8 or -1, keep the default "other".
	 */
	public String getStatusStr() {
		String str = "other";
		switch (status) {
		case STATUS_WAIT_ACCEPT:
			str = "待接单";
			break;
		case STATUS_WAIT_POST:
			str = "待发货";
			break;
		case STATUS_POSTED:
			str = "已发货";
			break;
		case STATUS_COMPLETE:
			str = "交易完成";
			break;
		case STATUS_RECEIVED:
			str = "已送达";
			break;
		case STATUS_WAIT_PAYMENT:
			str = "待付款";
			break;
		case STATUS_CLIENT_CANCEL:
			str = "客户取消";
			break;	
		case STATUS_STORE_CANCEL:
			str = "药店取消";					// 药店拒接单
			break;
		case STATUS_OTHER:
			str = "状态异常";
			break;
		}
		
		return str;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Callers receive the live list, so adding or removing drugs through it changes what serialize
	 * writes.
	 */
	public List<DrugToBuy> getDrugs() {
		return drugs;
	}

	@Override
	public void deserialize(JSONObject json) {
		// With no default given, a missing or non-numeric "orderId" yields 0.
		this.id 			= json.optLong("orderId");
		this.date 		= json.optString("generateTime", "");
		// A missing status becomes 0, which reads as STATUS_WAIT_PAYMENT.
		this.status		= json.optInt("orderStatus", 0);
		this.amount 	= json.optDouble("orderAmount", 0);
		this.payMethod	= json.optInt("payMethod", 0);
		this.deliveryName= json.optString("poterName", "");
		this.deliveryPhone= json.optString("posterPhone", "");
		// Clearing first lets one object be deserialized repeatedly without drugs from an earlier
		// message piling up; an absent "drugs" key leaves the list empty.
		drugs.clear();
		JSONArray array = json.optJSONArray("drugs");
		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				DrugToBuy drug = new DrugToBuy();
				drug.deserialize(array.optJSONObject(i));
				drugs.add(drug);
			}
		}
	}

	@Override
	public void serialize(JSONObject json) {
		try {
			json.put("orderId",		this.id);
			json.put("generateTime", 	this.date);
			json.put("orderStatus", 	this.status);
			json.put("orderAmount", 	this.amount);
			json.put("payMethod", 		this.payMethod);
			json.put("poterName", 	this.deliveryName);
			json.put("posterPhone", 	this.deliveryPhone);
			// A fresh array is built on each call, so an empty drug list is written as an empty
			// array rather than left out.
			JSONArray array = new JSONArray();
			for (DrugToBuy drug : drugs) {
				JSONObject o = new JSONObject();
				drug.serialize(o);
				array.put(o);
			}
			json.put("drugs", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
