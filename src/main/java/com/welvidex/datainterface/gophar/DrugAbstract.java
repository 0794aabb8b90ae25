/*
 * Holds a drug summary: id, Chinese, display and common names, and company name, read from and
 * written to a JSON object under the same lowercase keys, so the two methods round-trip.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugAbstract implements JsonSerializable {
	private Long id;//药品id
	private String cnName;//药品中文名
	private String showName;//药品显示名
	private String commonName;//药品通用名
	private String companyName;//公司名

	public DrugAbstract() {

	}

	@Override
	public void deserialize(JSONObject obj) {
		// A missing drugid gives 0, boxed into the Long.
		id = obj.optLong("drugid");
		cnName = obj.optString("cnname", "");
		showName = obj.optString("showname", "");
		commonName = obj.optString("commonname", "");
		companyName = obj.optString("cpname", "");
	}

	@Override
	public void serialize(JSONObject obj) {
		// A JSONException is printed and the keys after the failing one are not written.
		try {
			obj.put("drugid", id);
			obj.put("cnname", cnName);
			obj.put("showname", showName);
			obj.put("commonname", commonName);
			obj.put("cpname", companyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

}
