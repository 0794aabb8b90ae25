/*
 * Combines a doctor card, a measurement record, the consultation start time and the advice text,
 * all read from one flat JSON object rather than from nested objects. Only reading is supported:
 * serialize always throws UnsupportedOperationException.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class MeasureRecordDetail implements JsonSerializable {
    private MeasureRecord2 measureRecord2;//测量记录——包括血压值
    private DoctorCard doctorCard;//医生卡片信息
    private String consultTime;//咨询时间 startTime
    private String suggest;//咨询建议 pharmAdvice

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
    public void deserialize(JSONObject jsonSource) {
        // A failure inside either nested deserialize is printed and ignored, and the object is
        // stored anyway. So after this method both getters return non-null objects that may be
        // only partly filled.
        DoctorCard doctorCard = new DoctorCard();
        try {
            doctorCard.deserialize(jsonSource);//医生信息与测量记录取自同一个JSON对象
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setDoctorCard(doctorCard);

        MeasureRecord2 measureRecord2 = new MeasureRecord2();
        try {
            measureRecord2.deserialize(jsonSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setMeasureRecord2(measureRecord2);
        // The keys startTime and pharmAdvice become consultTime and suggest, each an empty string
        // when absent.
        this.setConsultTime(jsonSource.optString("startTime", ""));
        this.setSuggest(jsonSource.optString("pharmAdvice", ""));
    }
    @Override
    public void serialize(JSONObject jsonTarget) {
        throw new UnsupportedOperationException();
    }
}
