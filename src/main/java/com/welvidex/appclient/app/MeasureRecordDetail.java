/*
 * Reads a consultation detail from one flat JSON object. The same object feeds a new DoctorCard
 * and a new MeasureRecord2, and then "startTime" and "pharmAdvice" are read into consultTime and
 * suggest. Only reading is supported, because serialize throws.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class MeasureRecordDetail implements JsonSerializable {

    private MeasureRecord2 measureRecord2;
    private DoctorCard doctorCard;
    private String consultTime;
    private String suggest;

    public MeasureRecord2 getMeasureRecord2() {
        return measureRecord2;
    }

    public void setMeasureRecord2(MeasureRecord2 measureRecord2) {
        this.measureRecord2 = measureRecord2;
    }

    public DoctorCard getDoctorCard() {
        return doctorCard;
    }

    public void setDoctorCard(DoctorCard doctorCard) {
        this.doctorCard = doctorCard;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public void setConsultTime(String consultTime) {
        this.consultTime = consultTime;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {

        // Each nested object is created before its deserialize call and is kept even if that call
        // throws. After deserialize, both getters return a non-null object, which may be only
        // partly filled.
        doctorCard = new DoctorCard();
        try {
            doctorCard.deserialize(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        measureRecord2 = new MeasureRecord2();
        try {
            measureRecord2.deserialize(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        consultTime = jsonObject.optString("startTime", "");
        suggest = jsonObject.optString("pharmAdvice", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // This type must not be handed to code that serializes, because this call always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
