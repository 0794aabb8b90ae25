/*
 * Holds one consultation record read from a JSON object: doctor fields, symptom text, start and
 * end times, an audio link and picture links. deserialize fills the fields from the response keys,
 * serialize writes them out, getDoctorCard regroups the doctor fields into a DoctorCard, and
 * getConsultTime derives a duration from the two time strings, so it gives a real value only after
 * startTime and endTime hold parsable times.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultRecordDetail2 implements JsonSerializable {
	private Long id;// 问诊记录的id
	private String account;// 医生号码
	private String symptomDetail;
	private DoctorCard doctorCard;
	private String fullname;
	private String dpmtName;
	private String title;
	private String avatar;
	private String symptom;
	private String startTime;
	private String endTime;
	private String audioUrl;
	/**
	 * Created in the constructor so deserialize can append to it without a null check.
	 */
	private List<String> pictureUrls;

	public ConsultRecordDetail2() {
		pictureUrls = new ArrayList<String>();
	}

	@Override
	public void deserialize(JSONObject allJson) {
		// A missing busiId gives 0, so id is not left null after this call.
		id = allJson.optLong("busiId");
		account = allJson.optString("account", "");
		// symptomDetail takes the symptom key and symptom takes syptmFlag; each string field falls
		// back to an empty string when its key is absent.
		symptomDetail = allJson.optString("symptom", "");
		symptom=allJson.optString("syptmFlag", "");
		fullname = allJson.optString("fullName", "");
		dpmtName = allJson.optString("dpmtName", "");
		title = allJson.optString("title", "");
		avatar = allJson.optString("avatar", "");
		startTime = allJson.optString("startTime", "");
		endTime = allJson.optString("endTime", "");
		audioUrl = allJson.optString("record", "");
		// Entries are appended to the existing list in array order; a missing or non-array list
		// key leaves the list as it was.
		JSONArray list = allJson.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				// optString turns a non-string entry into text rather than skipping it.
				String picUrl = list.optString(i);
				pictureUrls.add(picUrl);
			}
		}
	}

	@Override
	public void serialize(JSONObject jsonObject) {
		// A JSONException from put is printed and stops the writing, so keys after the failing one
		// are not added to jsonObject.
		try {
			jsonObject.put("busiid", id);
			jsonObject.put("pharmacct", account);
			jsonObject.put("symptom", symptomDetail);
			jsonObject.put("syptmFlag", symptom);
			jsonObject.put("startTime", startTime);
			jsonObject.put("title",title);
			jsonObject.put("endTime", endTime);
			jsonObject.put("fullname",fullname);
			jsonObject.put("dpmtName",dpmtName);
			jsonObject.put("avatar", avatar);
			jsonObject.put("record", audioUrl);
			jsonObject.put("list", pictureUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public DoctorCard getDoctorCard() {
		// Builds a new card on each call from the flat fields, so edits to the returned card do
		// not change this record.
		DoctorCard drug = new DoctorCard();
		drug.setAccount(account);
		drug.setJobTitle(title);
		drug.setName(fullname);
		drug.setDpmt(dpmtName);
		drug.setAvatarUrl(avatar);
		return drug;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSymptomDetail() {
		return symptomDetail;
	}

	public void setSymptomDetail(String symptomDetail) {
		this.symptomDetail = symptomDetail;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDpmtName() {
		return dpmtName;
	}

	public void setDpmtName(String dpmtName) {
		this.dpmtName = dpmtName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public List<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(List<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}


	/**
	 * Returns end minus start in milliseconds; for example 10:00:00 and 10:05:30 on the same day
	 * give 330000.
	 */
	public int getConsultTime() {
		/** The length of time in milliseconds */
		int timeLength = 0;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date endTime;
		Date startTime;
		try {
			// Both strings must match yyyy-MM-dd HH:mm:ss; an empty or malformed one throws
			// ParseException, which is printed, and 0 is returned.
			endTime = format.parse(getEndTime());
			startTime = format.parse(getStartTime());
			// The long difference is narrowed to int, which holds spans up to about 24.8 days; a
			// start later than the end gives a negative value.
			timeLength = (int) (endTime.getTime() - startTime.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeLength;
	}
}
