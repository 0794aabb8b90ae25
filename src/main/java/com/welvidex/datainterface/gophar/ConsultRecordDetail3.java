/*
 * Holds a finished consultation read from a JSON response: a doctor card, start and end times,
 * symptom text, the pharmAdvice and pharmReply texts, a grade and evaluation, picture links and
 * recommended drugs. deserialize is the only way data comes in; it hands the same JSON object to
 * DoctorCard, then builds fresh picture and drug lists. serialize writes nothing, and
 * getConsultTime derives a duration from the stored times.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultRecordDetail3 implements JsonSerializable {
	private long id;// 问诊记录的id
	private float grade;
	private DoctorCard doctorCard;
	private String startTime;
	private String endTime;
	private String symptom;
	private String syptmFlag;
	private String suggest;
	private String audioUrl;
	/**
	 * Both lists stay null until deserialize or their setters run.
	 */
	private List<String> pictureUrls;
	private List<RecommendDrug> recommendDrugAbstracts;
	private String evaluate;
	private String docReply;
	private String docSource;
	
	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public DoctorCard getDoctorCard() {
		return doctorCard;
	}

	public void setDoctorCard(DoctorCard doctorCard) {
		this.doctorCard = doctorCard;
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

	public String getSyptmFlag() {
		return syptmFlag;
	}

	public void setSyptmFlag(String syptmFlag) {
		this.syptmFlag = syptmFlag;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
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

	public List<RecommendDrug> getRecommendDrugAbstracts() {
		return recommendDrugAbstracts;
	}

	public void setRecommendDrugAbstracts(List<RecommendDrug> recommendDrugAbstracts) {
		this.recommendDrugAbstracts = recommendDrugAbstracts;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getDocReply() {
		return docReply;
	}

	public void setDocReply(String docReply) {
		this.docReply = docReply;
	}

	public String getDocSource() {
		return docSource;
	}

	public void setDocSource(String docSource) {
		this.docSource = docSource;
	}

	@Override
	public void deserialize(JSONObject allJson) {
		id = allJson.optLong("busiId", 0);
		// The doctor fields sit at the top level of the same JSON object, so the whole object is
		// passed on; a failure there is printed and the rest of the record still loads.
		doctorCard = new DoctorCard();
		try {
			doctorCard.deserialize(allJson);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		startTime = allJson.optString("startTime", "");
		endTime = allJson.optString("endTime", "");
		symptom= allJson.optString("symptom", "");
		syptmFlag= allJson.optString("syptmFlag", "");
		audioUrl = allJson.optString("record", "");
		suggest = allJson.optString("pharmAdvice", "");
		// A missing or non-numeric "grade" gives 0.
		grade = (float) allJson.optDouble("grade", 0);
		evaluate = allJson.optString("evaluation","");
		docReply = allJson.optString("pharmReply","");
		docSource = allJson.optString("hospName", "");
		// New lists on each call, so a second deserialize replaces earlier content instead of
		// adding to it.
		pictureUrls = new ArrayList<>();
		JSONArray urls = allJson.optJSONArray("list");
		if (urls != null) {
			for (int i = 0; i < urls.length(); i++) {
				try {
					// An entry that getString rejects is skipped silently and the loop goes on
					// with the next one.
					String picUrl = urls.getString(i);
					pictureUrls.add(picUrl);
				} catch (Exception e) {
				}
			}
		}
		recommendDrugAbstracts = new ArrayList<>();
		JSONArray list = allJson.optJSONArray("drugs");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				RecommendDrug drug = new RecommendDrug();
				// optJSONObject gives null for an entry that is not an object, and that null is
				// passed to RecommendDrug.deserialize as is.
				drug.deserialize(list.optJSONObject(i));
				recommendDrugAbstracts.add(drug);
			}
		}
	}

	/**
	 * Writes nothing; the given object is left unchanged.
	 */
	@Override
	public void serialize(JSONObject jsonObject) {
	}

	/**
	 * Works as in ConsultRecordDetail2: end minus start in milliseconds, or 0 when either string
	 * fails to parse as yyyy-MM-dd HH:mm:ss; 09:59:00 to 10:01:00 on one day gives 120000.
	 */
	public int getConsultTime() {
		/** The length of time in milliseconds */
		int timeLength = 0;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date endTime;
		Date startTime;
		try {
			endTime = format.parse(getEndTime());
			startTime = format.parse(getStartTime());
			// Narrowed to int, which covers spans up to about 24.8 days.
			timeLength = (int) (endTime.getTime() - startTime.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeLength;
	}
	
}
