/*
 * Holds one measurement record and maps it to and from a flat JSON object. deserialize fills every
 * field from keys such as "measureId", "hbp", "lbp" and "pr", and uses 0 or an empty string when a
 * key is absent; serialize writes the same keys back. getMeasureTime turns the stored time string
 * into display text.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MeasureRecord implements JsonSerializable {
    private long id;
    /**
     * Kept as the raw "measureTime" text; getMeasureTime reformats it each time it is called
     * rather than caching a parsed date.
     */
    private String time;
    private int bpHigh;
    private int bpLow;
    private int hr;
    private int measureAge;
    private double ansBal;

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

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("measureId", 0);
        time = jsonObject.optString("measureTime", "");
        bpHigh = jsonObject.optInt("hbp", 0);
        bpLow = jsonObject.optInt("lbp", 0);
        hr = jsonObject.optInt("pr", 0);
        measureAge = jsonObject.optInt("measureAge", 0);
		ansBal = jsonObject.optDouble("ansBal", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // Any exception thrown by put is caught and dropped, so a failure can leave the target
        // object partly filled and the caller gets no signal.
        try {
            jsonObject.put("measureId", id);
            jsonObject.put("measureTime", time);
            jsonObject.put("hbp", bpHigh);
            jsonObject.put("lbp", bpLow);
            jsonObject.put("pr", hr);
            jsonObject.put("measureAge", measureAge);
			jsonObject.put("ansBal", ansBal);
        } catch (Exception e) {

        }
    }

    /**
     * Parses time and then formats it again with the same minute-precision pattern, so every field
     * is padded to two digits. Anything after the minutes, such as seconds, is dropped because
     * parse ignores trailing text. If the text does not match the pattern, as with the empty
     * string that deserialize stores for a missing key, the raw time is returned unchanged.
     */
    public String getMeasureTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return getTime();
        }
        return format.format(date);
    }
}
