/*
 * Carries the same measurement fields as MeasureRecord plus location, address, raw data and the
 * "unitType" value, and maps them to and from one flat JSON object. deserialize falls back to 0,
 * 0.0 or the empty string for absent keys, and serialize writes the same set of keys that
 * deserialize reads. MeasureRecordDetail builds one of these from the same JSON object it reads
 * its own fields from. getMeasureTime returns time reformatted with a two-digit-year pattern.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MeasureRecord2 implements JsonSerializable {

    private long id;
    private String time;
    private int bpHigh;
    private int bpLow;
    private int hr;
    private int measureAge;
	private double ansBal;

    /**
     * Filled from the "unitType" key, not from a key with this field's name.
     */
    private String bdad;
    private String rawData;
    /**
     * An absent coordinate is read as 0.0, so a zero value can mean either a missing key or a real
     * coordinate of zero.
     */
    private double longitude;
    private double latitude;
    private String address;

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

    public String getBdad() {
        return bdad;
    }

    public void setBdad(String bdad) {
        this.bdad = bdad;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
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
	
	public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

	public double getAnsBal() {
		return ansBal;
	}

	public void setAnsBal(double ansBal) {
		this.ansBal = ansBal;
	}
	
    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("measureId", 0);
        time = jsonObject.optString("measureTime", "");
        address = jsonObject.optString("addr", "");
        rawData = jsonObject.optString("rawData", "");
        bdad = jsonObject.optString("unitType", "");
        bpHigh = jsonObject.optInt("hbp", 0);
        bpLow = jsonObject.optInt("lbp", 0);
        hr = jsonObject.optInt("pr", 0);
        measureAge = jsonObject.optInt("measureAge", 0);
        longitude = jsonObject.optDouble("longitude", 0);
        latitude = jsonObject.optDouble("latitude", 0);
		ansBal = jsonObject.optDouble("ansBal", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // Exceptions from put are swallowed here as in MeasureRecord, so a failed write can leave
        // jsonObject half written.
        try {
            jsonObject.put("measureId", id);
            jsonObject.put("measureTime", time);
            jsonObject.put("hbp", bpHigh);
            jsonObject.put("lbp", bpLow);
            jsonObject.put("pr", hr);
            jsonObject.put("unitType", bdad);
            jsonObject.put("rawData", rawData);
            jsonObject.put("measureAge", measureAge);
            jsonObject.put("addr", address);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
			jsonObject.put("ansBal", ansBal);
        } catch (Exception e) {

        }
    }

    /**
     * With "yy", parse still reads a year of more than two digits literally, but format writes
     * only two digits, so a four-digit year comes out as its last two digits. Minutes and the
     * other fields are padded to two digits, and any text after the minutes is ignored.
     */
    public String getMeasureTime() {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The catch block does not return, so a failed parse leaves date null; this check then
        // hands back the raw time instead of formatting null.
        return date == null ? getTime() : format.format(date);
    }
}
