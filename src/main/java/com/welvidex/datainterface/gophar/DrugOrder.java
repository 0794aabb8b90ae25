/*
 * Holds one drug order, adding store, location, contact, agent, refund and payment-reference
 * fields to the base order in DrugOrderAbstract. Both deserialize and serialize call the base
 * class first. The base class handles the order id, status, amount and drug list, and this class
 * adds only its own keys. The two methods use the same key for each field, so an object written by
 * serialize reads back with the same values. Field names and wire keys often differ:
 * counsultAddress travels as "custAddr", counsultRecordId as "busiId" and zfbPayId as "orderNo".
 */
package com.welvidex.datainterface.gophar;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugOrder extends DrugOrderAbstract {
	
	// 购买者信息
	private long drugStoreId;
	private String drugStoreName;
	private String counsultAddress;					// 会诊地址
	/**
	 * Read with a default of 0, so a store sent without coordinates reports 0.0 here and in
	 * drugStoreLatitude, the same as a real zero.
	 */
	private double drugStoreLongitude;				// 药店经度
	private double drugStoreLatitude;				// 药店纬度
	private String drugStoreAddress;				// 药店地址
	
	private long counsultRecordId;					// 会诊记录ID
	private String contactName;						// 联系人姓名
	private String contactPhone;					// 联系人电话
	private String contactAddress; 					// 配送地址
	
	// 代购者信息
	private long sposterId;							// 代购者id
	private String sposterName;
	
	/**
	 * deserialize sets this to -1 when "refundStatus" is absent, which keeps a missing value apart
	 * from an explicit 0.
	 */
	private int refundStatus;							// 退款状态
	private String refundFail;								// 退款失败提示
	private String refusedReason;						// 拒单原因
	
	private String zfbPayId;							// 支付宝中订单号
	
	public double getDrugStoreLongitude() {
		return drugStoreLongitude;
	}

	public void setDrugStoreLongitude(double drugStoreLongitude) {
		this.drugStoreLongitude = drugStoreLongitude;
	}

	public double getDrugStoreLatitude() {
		return drugStoreLatitude;
	}

	public void setDrugStoreLatitude(double drugStoreLatitude) {
		this.drugStoreLatitude = drugStoreLatitude;
	}

	public String getDrugStoreAddress() {
		return drugStoreAddress;
	}

	public void setDrugStoreAddress(String drugStoreAddress) {
		this.drugStoreAddress = drugStoreAddress;
	}

	public String getZfbPayId() {
		return zfbPayId;
	}

	public void setZfbPayId(String zfbPayId) {
		this.zfbPayId = zfbPayId;
	}

	public String getSposterName() {
		return sposterName;
	}

	public void setSposterName(String sposterName) {
		this.sposterName = sposterName;
	}

	public String getCounsultAddress() {
		return counsultAddress;
	}

	public void setCounsultAddress(String counsultAddress) {
		this.counsultAddress = counsultAddress;
	}

	public long getDrugStoreId() {
		return drugStoreId;
	}

	public void setDrugStoreId(long drugStoreId) {
		this.drugStoreId = drugStoreId;
	}

	public String getDrugStoreName() {
		return drugStoreName;
	}

	public void setDrugStoreName(String drugStoreName) {
		this.drugStoreName = drugStoreName;
	}

	public long getCounsultRecordId() {
		return counsultRecordId;
	}

	public void setCounsultRecordId(long counsultRecordId) {
		this.counsultRecordId = counsultRecordId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public long getSposterId() {
		return sposterId;
	}

	public void setSposterId(long sposterId) {
		this.sposterId = sposterId;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public int getRefundStatus() {
		return refundStatus;
	}
	
	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}
	
	public String getRefundFail() {
		return refundFail;
	}

	public void setRefundFail(String refundFail) {
		this.refundFail = refundFail;
	}

	public String getRefusedReason() {
		return refusedReason;
	}

	public void setRefusedReason(String refusedReason) {
		this.refusedReason = refusedReason;
	}

	@Override
	public void deserialize(JSONObject json) {
		// The base class reads the shared order keys, and none of them overlap the keys below, so
		// each field here has a single source.
		super.deserialize(json);
		// A missing or JSON-null key falls back to the given default, and a non-string value is
		// turned into its text, so a number 13 under "custPhone" becomes "13".
		this.counsultAddress 	= json.optString("custAddr", "");
		this.drugStoreId 		= json.optLong("storeId", 0);
		this.drugStoreName 	= json.optString("storeName", "");
		this.counsultRecordId 	= json.optLong("busiId", 0);
		this.contactName 		= json.optString("receiver", "");
		this.contactPhone 		= json.optString("custPhone", "");
		this.sposterId			= json.optLong("sposterId", 0);
		this.sposterName 		= json.optString("sposterName", "");
		this.contactAddress 	= json.optString("receiveAddr", "");
		
		this.drugStoreAddress	= json.optString("addr", "");
		this.drugStoreLongitude = json.optDouble("longitude", 0);
		this.drugStoreLatitude	= json.optDouble("latitude", 0);
		// -1 is the marker for no refund status, unlike the other numeric fields here, which
		// default to 0.
		this.refundStatus 		= json.optInt("refundStatus", -1);
		this.refundFail 		= json.optString("refundFail", "");
		this.refusedReason 		= json.optString("refusedReason", "");
		this.zfbPayId			= json.optString("orderNo", "");
	}

	@Override
	public void serialize(JSONObject json) {
		try {
			// The base serialize catches its own JSONException, so a failure there does not stop
			// the puts below from running.
			super.serialize(json);
			// With org.json, putting a null value removes the key, so a field never set is left
			// out of the output and reads back as an empty string.
			json.put("custAddr", this.counsultAddress);
			json.put("storeId", this.drugStoreId);
			json.put("storeName", this.drugStoreName);
			json.put("busiId", this.counsultRecordId);
			json.put("receiver", this.contactName);
			json.put("custPhone", this.contactPhone);
			json.put("receiveAddr", this.contactAddress);
			json.put("sposterName", this.sposterName);
			json.put("sposterId", this.sposterId);
			
			json.put("addr", 			this.drugStoreAddress);
			// put throws JSONException for NaN or infinite doubles; the catch below then skips
			// every remaining key, leaving json partly filled.
			json.put("longitude", 	this.drugStoreLongitude);
			json.put("latitude", 	this.drugStoreLatitude);
			json.put("refundStatus", this.refundStatus);
			json.put("refundFail", 	this.refundFail);
			json.put("refusedReason", this.refusedReason);
			json.put("orderNo", 	this.zfbPayId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
