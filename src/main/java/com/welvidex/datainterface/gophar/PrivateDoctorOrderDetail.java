/*
 * Represents a signed private-doctor service order read from one flat JSON object, with its
 * service plan deserialized from that same object. Dates are kept as the raw strings received, and
 * the static helpers parse and format convert them on demand. getStartDate normalizes its value
 * through these helpers, and getOverPlusDay uses them to count the days from sysDate to endDate.
 * Writing back to JSON is not supported.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class PrivateDoctorOrderDetail implements JsonSerializable {
    private long id;//签约Id
    private String account;//医生账号
    private String name;
    private String dpmt;
    private String jobTitle;
    private int serviceTimes;
    private String userprofile;
    private String avatarUrl;
    private String skilled;//擅长领域
    private String startDate;
    private String endDate;
    private String sysDate;
    private PrivateDoctorPlan plan;//服务计划
    private int status;//记录状态
    private int consCount;
    private int doctorStatus;//医生状态

    private int isChanged;//是否更换专科医生 1=是

    private String zfbPayId;//支付宝交易凭证号

    private int isEnable;

    @Override
    public void deserialize(JSONObject jsonSource) {

        // When a key is absent, the single-argument opt calls default to 0 for numbers and to an
        // empty string for text.
        this.setId(jsonSource.optLong("signId"));//签约Id
        // serviceTimes and consCount are both read from consCount, so they start equal and diverge
        // only through their setters.
        this.setServiceTimes(jsonSource.optInt("consCount"));//服务次数——取自consCount
        this.setStatus(jsonSource.optInt("status"));
        this.setDoctorStatus(jsonSource.optInt("doctorStatus"));
        this.setConsCount(jsonSource.optInt("consCount"));
        this.setAccount(jsonSource.optString("account"));
        this.setName(jsonSource.optString("fullName"));
        this.setDpmt(jsonSource.optString("dpmtName"));
        this.setJobTitle(jsonSource.optString("title"));
        this.setUserprofile(jsonSource.optString("profile"));
        this.setAvatarUrl(jsonSource.optString("avatar"));
        this.setSkilled(jsonSource.optString("profession"));
        this.setStartDate(jsonSource.optString("startTime"));
        this.setEndDate(jsonSource.optString("endTime"));
        this.setSysDate(jsonSource.optString("sysDate"));
        // isChanged and isEnable default to -1, so an absent key can be told apart from an
        // explicit 0.
        this.setIsChanged(jsonSource.optInt("isChanged",-1));

        this.setZfbPayId(jsonSource.optString("transNo"));
        this.setIsEnable(jsonSource.optInt("isEnable",-1));
        //服务计划Plan
        PrivateDoctorPlan plan = new PrivateDoctorPlan();
        // A plan that fails to read is still stored, so getPlan is non-null after this method.
        try {
            plan.deserialize(jsonSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setPlan(plan);

    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        // Always throws, so this type can only be filled from JSON, never written to it.
        throw new UnsupportedOperationException();
    }

    //剩余天数，为0时返回-1
    public int getOverPlusDay() {
        String formate = "yyyy-MM-dd";
        parse(this.getStartDate(), formate);
        Calendar endC = parse(this.getEndDate(), formate);
        Calendar sysC = parse(this.getSysDate(), formate);
        long l1 = 0;
        // If either date fails to parse, l1 stays 0 and the method ends up returning -1.
        if ((null != endC) && (null != sysC)){
            l1 = endC.getTimeInMillis()-sysC.getTimeInMillis();
        }
        // Dividing by 86,400,000 ms truncates toward zero. An end three days after sysDate gives
        // 259,200,000 ms and returns 3, and an end two days before gives -2. The same day gives 0,
        // which becomes -1, so -1 covers both the same day and unparseable dates.
        int over = Long.valueOf(l1/(86400*1000)).intValue();
        if(over == 0){
            over = -1;
        }
        return over;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getZfbPayId() {
        return zfbPayId;
    }

    public void setZfbPayId(String zfbPayId) {
        this.zfbPayId = zfbPayId;
    }

    public int getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(int isChanged) {
        this.isChanged = isChanged;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public String getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(String userprofile) {
        this.userprofile = userprofile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSkilled() {
        return skilled;
    }

    public void setSkilled(String skilled) {
        this.skilled = skilled;
    }

    public String getStartDate() {

        // Unlike the other date getters, this one parses and reformats. The value comes back as
        // yyyy-MM-dd with anything after the date dropped, or as an empty string when it cannot be
        // parsed.
        Calendar calendar1= parse(startDate, "yyyy-MM-dd");
        if(null != calendar1){
            return format(calendar1,"yyyy-MM-dd");
        }else {
            return "";
        }
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public PrivateDoctorPlan getPlan() {
        return plan;
    }

    public void setPlan(PrivateDoctorPlan plan) {
        this.plan = plan;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getConsCount() {
        return consCount;
    }

    public void setConsCount(int consCount) {
        this.consCount = consCount;
    }

    public int getDoctorStatus() {
        return doctorStatus;
    }

    public void setDoctorStatus(int doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    // 日期格式化
    public static String format(Calendar calendar, String pattern) {
        // Uses the running JVM's default time zone and locale. calendar must be non-null, so a
        // result from parse needs a null check first.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(calendar.getTime());
    }

    // 日期解析，失败时返回null
    public static Calendar parse(String source, String pattern) {
        // Only ParseException is caught and mapped to null, so callers must check for null. Both
        // dates in getOverPlusDay are built in the same default time zone, which keeps their
        // difference consistent.
        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            calendar.setTime(sdf.parse(source));
        } catch (ParseException e) {
            calendar = null;
            e.printStackTrace();
        }
        return calendar;
    }
}
