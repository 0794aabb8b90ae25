/*
 * User profile model that deserialize fills from a server JSONObject and serialize writes back
 * under the same keys, several of which differ from the field names (height, guoms, manxb,
 * phoneNum, avatar). getAge does not return the stored age field; it derives the age from the
 * birthday string through parse, so the age value only passes through the JSON round trip.
 * getBloodTypeStr and getMarried turn the numeric codes into display text.
 */
package com.welvidex.datainterface.gophar;

import android.text.TextUtils;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class UserInfo2 implements JsonSerializable {
	/**
	 * Pattern that getAge hands to parse; a birthday not starting in this form gives age 0.
	 */
	public static final String SHORT_DATE = "yyyy-MM-dd";

	private String nickName;
	private String sex; //性别
	private String birthday; //1990-07-22
	private String chronicDisease; //慢性病史
	private String allergy; //过敏史
	private int stature;//身高
	private int weight;//体重
	/**
	 * Read from and written to JSON only; getAge ignores it.
	 */
	private int age;//年龄
	private String account; //账户
	private String phone;//手机号码
	private String avatarUrl;//头像url
	private String userName;//真实姓名
	private int bloodType;//血型(1-6, 99)
	private int isMarried;//婚否(1-未婚，2-已婚)
	/**
	 * Has no setter, so it changes only through deserialize.
	 */
	private String flegId;//用户id，用作推送别名

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Whole years between birthday and today: the year difference, less one if today's month and
	 * day are still before the birthday's. Born on month 7 day 22 and checked on month 7 day 21 of
	 * a year 34 later gives 34 - 1 = 33. An empty or unparseable birthday gives 0, and a birthday
	 * in the future can give a negative value.
	 */
	public int getAge() {
		int age;
		if (TextUtils.isEmpty(getBirthday())) {
			age = 0;
		} else {
			Calendar birthTime = parse(getBirthday(), SHORT_DATE);
			if (birthTime == null)
				return 0;
			Calendar nowTime = Calendar.getInstance();
			int y1 = birthTime.get(Calendar.YEAR);
			// Calendar months are 0-based on both sides, so the month comparison is unaffected.
			int m1 = birthTime.get(Calendar.MONTH);
			int d1 = birthTime.get(Calendar.DAY_OF_MONTH);
			int y2 = nowTime.get(Calendar.YEAR);
			int m2 = nowTime.get(Calendar.MONTH);
			int d2 = nowTime.get(Calendar.DAY_OF_MONTH);

			age = y2 - y1;
			if (m2 < m1 || (m2 == m1 && d2 < d1))
				age -= 1;
		}
		return age;
	}

	public int getStature() {
		return stature;
	}

	public void setStature(int stature) {
		this.stature = stature;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getAllergy() {
		return allergy;
	}

	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}

	public String getChronicDisease() {
		return chronicDisease;
	}

	public void setChronicDisease(String chronicDisease) {
		this.chronicDisease = chronicDisease;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getBloodType() {
		return bloodType;
	}

	public void setBloodType(int bloodType) {
		this.bloodType = bloodType;
	}

	/**
	 * Display text of the blood type code. Callers only show the codes 1 to 6 and 99; the labels
	 * for them are assumed. 0 (not set) and any other code show as "未知".
	 */
	public String getBloodTypeStr() {
		switch (bloodType) {
		case 1:
			return "A型";
		case 2:
			return "B型";
		case 3:
			return "O型";
		case 4:
			return "AB型";
		case 5:
			return "RH阴性";
		case 6:
			return "RH阳性";
		case 99:
			return "不详";
		default:
			return "未知";
		}
	}

	public int getIsMarried() {
		return isMarried;
	}

	public void setIsMarried(int isMarried) {
		this.isMarried = isMarried;
	}

	public String getMarried() {
		// Values other than 1 and 2, including 0 when the key was absent, show as "未知".
		return (isMarried == 1 ? "未婚" : (isMarried == 2 ? "已婚" : "未知"));
	}

	public String getFlegId() {
		return flegId;
	}

	/**
	 * Returns null when the text does not match the pattern. SimpleDateFormat is lenient by
	 * default and ignores trailing text, so a month of 13 rolls into the next year instead of
	 * failing.
	 */
	public static Calendar parse(String time, String format) {
		Calendar instance = null;
		SimpleDateFormat sdf;
		try {
			instance = Calendar.getInstance();
			sdf = new SimpleDateFormat(format);
			instance.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			instance = null;
		}

		return instance;
	}

	/*
	 * 读取json值
	 * */
	@Override
	public void deserialize(JSONObject jsonObject) {
		// Missing keys become "" or 0, so after this call no String field is null; bloodType and
		// isMarried then read as 0, which getBloodTypeStr and getMarried show as "未知".
		nickName = jsonObject.optString("nickName", "");
		age = jsonObject.optInt("age", 0);
		birthday = jsonObject.optString("birthday", "");
		stature = jsonObject.optInt("height", 0);
		weight = jsonObject.optInt("weight", 0);
		allergy = jsonObject.optString("guoms", "");
		chronicDisease = jsonObject.optString("manxb", "");
		account = jsonObject.optString("account", "");
		phone = jsonObject.optString("phoneNum", "");
		avatarUrl = jsonObject.optString("avatar", "");
		sex = jsonObject.optString("sex", "");
		userName = jsonObject.optString("userName", "");
		bloodType = jsonObject.optInt("bloodType", 0);
		isMarried = jsonObject.optInt("isMarried", 0);
		flegId = jsonObject.optString("flegId", "");

	}

	/*
	 * 写json值
	 * */
	@Override
	public void serialize(JSONObject jsonObject) {
		// A failed put is only printed, and keys written before it remain in jsonObject.
		try {
			jsonObject.put("nickName", nickName);
			jsonObject.put("age", age);
			jsonObject.put("birthday", birthday);
			jsonObject.put("height", stature);
			jsonObject.put("weight", weight);
			jsonObject.put("guoms", allergy);
			jsonObject.put("manxb", chronicDisease);
			jsonObject.put("account", account);
			jsonObject.put("phoneNum", phone);
			jsonObject.put("avatar", avatarUrl);
			jsonObject.put("sex", sex);
			jsonObject.put("userName", userName);
			jsonObject.put("bloodType", bloodType);
			jsonObject.put("isMarried", isMarried);
			jsonObject.put("flegId", flegId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
