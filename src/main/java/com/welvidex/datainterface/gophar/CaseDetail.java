/*
 * Holds one treatment case that deserialize reads from a flat JSON object. Scalar fields come from
 * keys such as "trtmtId", "symptom" and "diagnose", and each element of the "list" array becomes a
 * CaseImage appended to images. The fields prefixed ft are filled from the same object; two of
 * them use the same keys as doctorName and doctorDeparment. serialize writes nothing, so in
 * practice this type is only read from JSON, and it implements the datainterface JsonSerializable
 * rather than the appclient one.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseDetail implements JsonSerializable {

    private long id;
    private String time;
    private String hospital;
    private String doctorDeparment;
    private String doctorName;
    private String caseDescribe;
    private String diagnose;
    /**
     * Starts as an empty list, so getImages returns a usable list before deserialize runs or when
     * "list" is absent.
     */
    private List<CaseImage> images = new ArrayList<CaseImage>();
    private String ftDoctorName;
    private String ftDpmt;
    private String ftJobTitle;
    private String ftDoctorAdvice;
    private String replyTime;

    /**
     * The empty body leaves jsonObject unchanged.
     */
    @Override
    public void serialize(JSONObject jsonObject) {

    }

    @Override
    public void deserialize(JSONObject jsonObject) {

        id = jsonObject.optLong("trtmtId", 0);
        time = jsonObject.optString("trtmtTime", "");
        hospital = jsonObject.optString("hospital", "");
        doctorDeparment = jsonObject.optString("dept", "");
        doctorName = jsonObject.optString("doctorName", "");
        caseDescribe = jsonObject.optString("symptom", "");
        diagnose = jsonObject.optString("diagnose", "");

        // These read the same "doctorName" and "dept" keys as doctorName and doctorDeparment, so
        // after deserialize each pair holds equal values.
        ftDoctorName = jsonObject.optString("doctorName", "");
        ftDpmt = jsonObject.optString("dept", "");
        ftJobTitle = jsonObject.optString("", "");
        ftDoctorAdvice = jsonObject.optString("doctorAdvice", "");
        replyTime = jsonObject.optString("replyTime", "");

        // A missing or non-array "list" makes getJSONArray throw; the catch logs it and leaves
        // images as it was. If an element fails partway through, the images already added stay in
        // the list.
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                CaseImage caseImage = new CaseImage();
                caseImage.deserialize(jsonObject2);
                // Images are appended, not replaced, so calling deserialize twice on one instance
                // adds the second set after the first.
                images.add(caseImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDoctorDeparment() {
        return doctorDeparment;
    }

    public void setDoctorDeparment(String doctorDeparment) {
        this.doctorDeparment = doctorDeparment;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCaseDescribe() {
        return caseDescribe;
    }

    public void setCaseDescribe(String caseDescribe) {
        this.caseDescribe = caseDescribe;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public List<CaseImage> getImages() {
        return images;
    }

    public void setImages(List<CaseImage> images) {
        this.images = images;
    }

    public String getFtDoctorName() {
        return ftDoctorName;
    }

    public void setFtDoctorName(String ftDoctorName) {
        this.ftDoctorName = ftDoctorName;
    }

    public String getFtDpmt() {
        return ftDpmt;
    }

    public void setFtDpmt(String ftDpmt) {
        this.ftDpmt = ftDpmt;
    }

    public String getFtJobTitle() {
        return ftJobTitle;
    }

    public void setFtJobTitle(String ftJobTitle) {
        this.ftJobTitle = ftJobTitle;
    }

    public String getFtDoctorAdvice() {
        return ftDoctorAdvice;
    }

    public void setFtDoctorAdvice(String ftDoctorAdvice) {
        this.ftDoctorAdvice = ftDoctorAdvice;
    }

    /**
     * replyTime has no setter; only deserialize assigns it.
     */
    public String getReplyTime() {
        return replyTime;
    }
}
