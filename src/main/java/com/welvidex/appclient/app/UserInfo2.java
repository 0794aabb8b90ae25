package com.welvidex.appclient.app;

import android.text.TextUtils;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class UserInfo2 implements JsonSerializable {
	public static final String SHORT_DATE = "yyyy-MM-dd";

	private String nickName;
	private String sex; //性别
	private String birthday; //1990-07-22
	private String chronicDisease; //慢性病史
	private String allergy; //过敏史
	private int stature;//身高
	private int weight;//体重
	private int age;//年龄
	private String account; //账户
	private String phone;//手机号码
	private String avatarUrl;//头像url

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

	public int getAge() {
		int age;
		if (TextUtils.isEmpty(getBirthday())) {
			age = 0;
		} else {
			Calendar birthTime = parse(getBirthday(), SHORT_DATE);
			Calendar nowTime = Calendar.getInstance();
			int y1 = birthTime.get(Calendar.YEAR);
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

	}

	/*
	 * 写json值
	 * */
	@Override
	public void serialize(JSONObject jsonObject) {
		try {
			jsonObject.put("nickName", nickName);
			jsonObject.put("age", age);
			jsonObject.put("height", stature);
			jsonObject.put("weight", weight);
			jsonObject.put("guoms", allergy);
			jsonObject.put("manxb", chronicDisease);
			jsonObject.put("account", account);
			jsonObject.put("phone", phone);
			jsonObject.put("avatar", avatarUrl);
			jsonObject.put("sex", sex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
