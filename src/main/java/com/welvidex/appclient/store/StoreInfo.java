/*
 * Holds one store's listing data (names, address, coordinates, two phone numbers, an ad title and
 * link) and converts it to and from a JSONObject. deserialize and serialize use the same key for
 * each field, and neither touches showId, which changes only through its setter.
 */
package com.welvidex.appclient.store;

import com.welvidex.appclient.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo implements JsonSerializable, Serializable {
	private String storeName = "";  //药店名
	private String storeAddr = "";  //地址
	private String orgName = "";    //机构名
	private double longitude;
	private double latitude;
	private String telPhone = "";  //座机
	private String cellPhone = "";  //手机
	/**
	 * Not part of the JSON mapping; stays 0 until setShowId is called.
	 */
	private int showId;
	/**
	 * Unlike the other strings these start as null, until deserialize or a setter assigns them.
	 */
	private String adTitile;
	private String adUrl;

	@Override
	public void deserialize(JSONObject jsonObject) {
		// Every missing key becomes "" for strings and 0 for coordinates, so after this call no
		// string field is null. The cell phone comes from the "tel" key and the ad fields from
		// "actTitle" and "actUrl", not from keys matching the field names.
		storeName = jsonObject.optString("storeName", "");
		storeAddr = jsonObject.optString("storeAddr", "");
		orgName = jsonObject.optString("orgName", "");
		longitude = jsonObject.optDouble("longitude", 0);
		latitude = jsonObject.optDouble("latitude", 0);
		telPhone = jsonObject.optString("telPhone", "");
		cellPhone = jsonObject.optString("tel", "");
		adTitile = jsonObject.optString("actTitle", "");
		adUrl = jsonObject.optString("actUrl", "");
	}

	@Override
	public void serialize(JSONObject jsonObject) {
		// A failed put, such as a NaN coordinate that JSONObject rejects, is only printed; keys
		// put before it stay in jsonObject and the rest are left out.
		try {
			jsonObject.put("storeName", storeName);
			jsonObject.put("storeAddr", storeAddr);
			jsonObject.put("orgName", orgName);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("telPhone", telPhone);
			jsonObject.put("tel", cellPhone);
			jsonObject.put("actTitle", adTitile);
			jsonObject.put("actUrl", adUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAdTitile() {
		return adTitile;
	}

	public void setAdTitile(String adTitile) {
		this.adTitile = adTitile;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public int getShowId() {
		return showId;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAddr() {
		return storeAddr;
	}

	public void setStoreAddr(String storeAddr) {
		this.storeAddr = storeAddr;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
