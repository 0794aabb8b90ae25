/*
 * Holds one health measurement, made of a blood pressure pair, heart rate, temperature, age, a
 * measured age and an autonomic balance value, along with its id and time. deserialize and
 * serialize use the same keys, so a record round-trips through JSON. Missing numbers are read as 0
 * and a missing time as an empty string. getMeasureTime reformats the stored time text for
 * display.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MeasureRecord implements JsonSerializable {

	private long id; 					// id
	private String time; 				// 测量时间
	private int age;					// 年龄
	
	private int bpHigh; 				// 血压高
	private int bpLow; 					// 血压低
	private int hr; 					// 心率
	private double tp;					// 体温
	
	private int measureAge; 			// 测量年龄
	private double ansBal;				// 自主神经系统平衡
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getBpHigh() {
		return bpHigh;
	}

	public void setBpHigh(int bpHigh) {
		this.bpHigh = bpHigh;
	}

	public int getBpLow() {
		return bpLow;
	}

	public void setBpLow(int bpLow) {
		this.bpLow = bpLow;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}
	
	public int getMeasureAge() {
		return measureAge;
	}

	public void setMeasureAge(int measureAge) {
		this.measureAge = measureAge;
	}

	public double getAnsBal() {
		return ansBal;
	}

	public void setAnsBal(double ansBal) {
		this.ansBal = ansBal;
	}
	
	public double getTp() {
		return tp;
	}

	public void setTp(double tp) {
		this.tp = tp;
	}
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public void deserialize(JSONObject json) {
		this.id 			= json.optLong("measureId", 0);
		this.time 			= json.optString("measureTime", "");
		// Keys are short forms: "hbp" and "lbp" fill the high and low pressure, and "pr" fills hr.
		this.bpHigh 		= json.optInt("hbp", 0);
		this.bpLow 			= json.optInt("lbp", 0);
		this.age			= json.optInt("age", 0);
		this.hr 			= json.optInt("pr", 0);
		this.tp 			= json.optDouble("tp", 0);
		this.measureAge		= json.optInt("measureAge", 0);
		this.ansBal			= json.optDouble("ansBal", 0);
	}

	@Override
	public void serialize(JSONObject json) {
		try {
			json.put("measureId", 	this.id);
			json.put("measureTime", this.time);
			json.put("hbp", 		this.bpHigh);
			json.put("lbp", 		this.bpLow);
			json.put("age", 		this.age);
			json.put("pr", 			this.hr);
			json.put("tp",			this.tp);
			json.put("measureAge", 	this.measureAge);
			json.put("ansBal", 		this.ansBal);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Parses time with yyyy-MM-dd HH:mm and formats it back with the same pattern. Text after the
	 * minutes, such as seconds, is dropped because parse(String) needs only a leading match. The
	 * default lenient parsing rolls over out-of-range values, so 10:75 comes out as 11:15. A new
	 * formatter on each call means no instance is shared between threads.
	 */
	public String getMeasureTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdf.parse(getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 时间无法解析时返回空串
		return date == null ? "" : sdf.format(date);
	}
}
