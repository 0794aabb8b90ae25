/*
 * Holds one detailed measurement record (blood pressure, heart rate, device type, location and
 * heart-rate-variability figures) and moves it to and from a flat JSON object. deserialize reads
 * each of twenty keys with its own zero or empty-string default, so a missing key never throws,
 * and serialize writes the same twenty keys back. Several JSON keys differ from the field names,
 * so the key strings in both methods must be changed together. getMeasureTime reformats the stored
 * time text for display and only works once time has been filled.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**测量数据，详尽数据，包含了血压数据*/
public class MeasureRecord2 implements JsonSerializable {
    /**
     * Read from and written under the key measureId; 0 when the key is absent.
     */
    private long id;
    /**
     * Kept exactly as received under measureTime; getMeasureTime is the only place the text is
     * interpreted.
     */
    private String time;
    /**
     * Stored under the JSON key hbp, while bpLow uses lbp and hr uses pr.
     */
    private int bpHigh;//收缩压
    private int bpLow;//舒张压
    private int hr;//心率
    private int measureAge;//测量年龄
    private int age;//年龄
    /**
     * Stored under the JSON key unitType.
     */
    private String bdad;//bdad 设备类型
    private String rawData;//原始数据
    private double longitude;//经度
    private double latitude;//纬度
    /**
     * Stored under the JSON key addr.
     */
    private String address;//详细地址
    private double ansBal;//AnsBal 自主神经平衡指数
    private double lf;//LF 低频功率
    private double vlf;//VLF 极低频功率
    private double hf;//HF 高频功率
    private double tp;//TP 总功率
    private int tps;//TPS
    private int tpd;//TPD
    private int sdnn;//SDNN SDNN指数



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

    public double getLf() {
        return lf;
    }

    public void setLf(double lf) {
        this.lf = lf;
    }

    public double getHf() {
        return hf;
    }

    public void setHf(double hf) {
        this.hf = hf;
    }

    public double getTp() {
        return tp;
    }

    public void setTp(double tp) {
        this.tp = tp;
    }

    public int getTps() {
        return tps;
    }

    public void setTps(int tps) {
        this.tps = tps;
    }

    public int getTpd() {
        return tpd;
    }

    public void setTpd(int tpd) {
        this.tpd = tpd;
    }

    public int getSdnn() {
        return sdnn;
    }

    public void setSdnn(int sdnn) {
        this.sdnn = sdnn;
    }

    public double getVlf() {
        return vlf;
    }

    public void setVlf(double vlf) {
        this.vlf = vlf;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public void deserialize(JSONObject jsonSource) {
        // Each opt call carries its own default, so an absent or wrongly typed key gives 0 or an
        // empty string instead of an exception. A missing longitude or latitude therefore reads as
        // 0, the same as a real zero coordinate.
        id = jsonSource.optLong("measureId",0);//测量Id
        time = jsonSource.optString("measureTime", "");//测量时间
        address = jsonSource.optString("addr", "");//地址
        rawData = jsonSource.optString("rawData", "");//原始信号
        bdad = jsonSource.optString("unitType", "");//设备型号
        bpHigh = jsonSource.optInt("hbp",0);//收缩压
        bpLow = jsonSource.optInt("lbp",0);//舒张压
        hr = jsonSource.optInt("pr",0);//心率
        measureAge = jsonSource.optInt("measureAge",0);
        age = jsonSource.optInt("age",0);
        longitude = jsonSource.optDouble("longitude",0);
        latitude = jsonSource.optDouble("latitude",0);
        ansBal = jsonSource.optDouble("ansBal",0);
        lf = jsonSource.optDouble("lf",0);
        vlf = jsonSource.optDouble("vlf",0);
        hf = jsonSource.optDouble("hf",0);
        tp = jsonSource.optDouble("tp",0);
        tps = jsonSource.optInt("tps",0);
        tpd = jsonSource.optInt("tpd",0);
        sdnn = jsonSource.optInt("sdnn",0);
    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        // Any exception from put is swallowed. Because all puts share one try block, a failure
        // stops the keys after it from being written, while the keys before it stay in jsonTarget.
        try {
            jsonTarget.put("measureId", id);
            jsonTarget.put("measureTime", time);
            jsonTarget.put("hbp", bpHigh);
            jsonTarget.put("lbp", bpLow);
            jsonTarget.put("pr", hr);
            jsonTarget.put("unitType", bdad);
            jsonTarget.put("rawData", rawData);
            jsonTarget.put("measureAge", measureAge);
            jsonTarget.put("age", age);
            jsonTarget.put("addr", address);
            jsonTarget.put("longitude", longitude);
            jsonTarget.put("latitude", latitude);
            jsonTarget.put("ansBal", ansBal);
            jsonTarget.put("lf", lf);
            jsonTarget.put("hf", hf);
            jsonTarget.put("vlf", vlf);
            jsonTarget.put("tp", tp);
            jsonTarget.put("tps", tps);
            jsonTarget.put("tpd", tpd);
            jsonTarget.put("sdnn", sdnn);
        } catch (Exception e) {

        }
    }

    //从记录中提取测量时间，格式为 yy-MM-dd HH:mm
    public String getMeasureTime() {
        // The same pattern parses and formats, so the result is a normalized form of time. When
        // parsing, a four-digit year is read literally by yy, but it is printed as its last two
        // digits. Text after the minutes, such as seconds, is ignored because parse(String) need
        // not consume the whole string.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yy-MM-dd HH:mm");
        Date s1 = null;
        // Only ParseException is caught; for unparseable text the trace is printed and an empty
        // string returned.
        try {
            s1 = dateFormat.parse(this.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return dateFormat.format(s1);
    }

}
