/*
 * Holds one hospital as read from JSON: id, name, rank code, address, picture, follower count and
 * three service flags. deserialize fills each field from its key, using 0 or an empty string when
 * a key is missing. getHospitalRankStr turns the rank code into a display label. Each flag becomes
 * a boolean through its is method, which is true only for the value 1.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class Hospital implements JsonSerializable {

	private long id;						// ID
	private String name; 					// 名称
	/**
	 * Filled from "grade"; getHospitalRankStr labels only 0 and 7 through 19.
	 */
	private int rank; 						// 等级	
	private String address; 				// 地址
	private String picUrl; 					// 图片
	private int favCount; 					// 关注数
	/**
	 * Filled from the "status" key, not from a key carrying this field's name.
	 */
	private int consultEnable;				// 在线咨询是否有效，0表示无效，1表示有效
	private int reportEnable;				// 检测报告是否有效，0表示无效，1表示有效
	private int appointEnable;				// 预约挂号是否有效，0表示无效，1表示有效
	
	public Hospital() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String product_pic) {
		this.picUrl = product_pic;
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public int getConsultEnable() {
		return consultEnable;
	}

	public void setConsultEnable(int consultEnable) {
		this.consultEnable = consultEnable;
	}

	public int getReportEnable() {
		return reportEnable;
	}

	public void setReportEnable(int reportEnable) {
		this.reportEnable = reportEnable;
	}

	public int getAppointEnable() {
		return appointEnable;
	}

	public void setAppointEnable(int appointEnable) {
		this.appointEnable = appointEnable;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Codes 10 to 19 are tiered grades, 7 to 9 are hospital types and 0 is the no-grade label; any
	 * other code, such as 3 or 20, returns an empty string.
	 */
	public String getHospitalRankStr() {
		String rankStr = "";
		switch (rank) {
		case 0:
			rankStr = "无等级";
			break;
		case 7:
			rankStr = "社区医院";
			break;
		case 8:
			rankStr = "专科医院";
			break;
		case 9:
			rankStr = "综合医院";
			break;
		case 10:
			rankStr = "一级丙等";
			break;
		case 11:
			rankStr = "一级乙等";
			break;
		case 12:
			rankStr = "一级甲等";
			break;
		case 13:
			rankStr = "二级丙等";
			break;
		case 14:
			rankStr = "二级乙等";
			break;
		case 15:
			rankStr = "二级甲等";
			break;
		case 16:
			rankStr = "三级丙等";
			break;
		case 17:
			rankStr = "三级乙等";
			break;
		case 18:
			rankStr = "三级甲等";
			break;
		case 19:
			rankStr = "三级特等";
			break;
		}

		return rankStr;
	}
	
	/**
	 * Only exactly 1 counts as enabled, so 0, 2 and -1 all give false; the same rule holds for the
	 * two methods below.
	 */
	public boolean isConsultEnable() {
		return consultEnable == 1;
	}
	
	public boolean isReportEnable() {
		return reportEnable == 1;
	}
	
	public boolean isAppointEnable() {
		return appointEnable == 1;
	}
	
	@Override
	public void deserialize(JSONObject json) {
		// Several keys differ from the field names: "cnName", "titlePic", "focusNum" and
		// "apotEnabled" fill name, picUrl, favCount and appointEnable.
		this.name 			= json.optString("cnName", "");
		this.rank			= json.optInt("grade", 0);
		this.address 		= json.optString("addr", "");
		this.picUrl 		= json.optString("titlePic", "");
		this.favCount 		= json.optInt("focusNum", 0);
		this.consultEnable 	= json.optInt("status", 0);
		this.reportEnable	= json.optInt("reportEnabled", 0);
		this.appointEnable	= json.optInt("apotEnabled", 0);
		this.id 			= json.optLong("hospitalId", 0);
	}

	@Override
	public void serialize(JSONObject json) {
	}
}
