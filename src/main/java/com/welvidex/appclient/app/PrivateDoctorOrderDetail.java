/*
 * Holds one private-doctor signing record read from a flat JSON object, including a
 * PrivateDoctorPlan that is deserialized from that same object. The dates stay as the raw strings
 * from "startTime", "endTime" and "sysDate". The static parse and format helpers convert them to
 * Calendar values and back with a given pattern. getOverPlusDay uses these helpers to count whole
 * days from sysDate to the end date, and getStartDate uses them to normalise the start date. Only
 * deserialization is supported.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class PrivateDoctorOrderDetail implements JsonSerializable {

    private long id;

    private String account;// 私人医生账号
    private String name;
    private String dpmt;
    private String jobTitle;
    private int serviceTimes;


    private String userprofile;
    private String avatarUrl;
    private String skilled;

    private String startDate;
    private String endDate;


    private PrivateDoctorPlan plan;

    /**
     * The remaining-day count in getOverPlusDay is measured against this value, not against the
     * device clock.
     */
    private String sysDate;
    private int status;


    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("signId", 0);// 签约id
        serviceTimes = jsonObject.optInt("consCount", 0);
        status = jsonObject.optInt("status", 0);
        account = jsonObject.optString("account", "");
        name = jsonObject.optString("fullName", "");
        dpmt = jsonObject.optString("dpmtName", "");
        jobTitle = jsonObject.optString("title", "");
        userprofile = jsonObject.optString("profile", "");
        avatarUrl = jsonObject.optString("avatar", "");
        skilled = jsonObject.optString("profession", "");
        startDate = jsonObject.optString("startTime", "");
        endDate = jsonObject.optString("endTime", "");
        // 系统时间，用于计算剩余天数
        sysDate = jsonObject.optString("sysDate", "");
		// Defaults to -1 rather than 0 when absent, so a missing key can be told apart from a 0
		// that was actually sent.
		isChanged = jsonObject.optInt("isChanged", -1);

        // The plan is created before deserialize and kept even if that call throws, so getPlan is
        // non-null after deserialize.
        plan = new PrivateDoctorPlan();
        try {
            plan.deserialize(jsonObject);// 套餐
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return 剩余天数，不足1天时为"<1天"
     */
    public String getOverPlusDay() {
        // Both dates are parsed with a day-only pattern, so any time of day after the date is
        // ignored and each Calendar sits at midnight in the default time zone.
        String fmt = "yyyy-MM-dd";

        parse(getStartDate(), fmt);
        Calendar ce = parse(getEndDate(), fmt);
        Calendar cs = parse(getSysDate(), fmt);


        long limitDay = 0;
        // If either date fails to parse, the difference stays 0. That result ends up as "<1天", the
        // same as a real gap of under one day.
        if (ce != null && cs != null) {

            limitDay = ce.getTimeInMillis() - cs.getTimeInMillis();

        }

        // Builds the length of one day: 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
        long day = 24;// 小时
        day = day * 60;// 分钟
        day = day * 60;// 秒
        day = day * 1000;// 毫秒
        // Integer division truncates toward zero. An end date three days after sysDate gives
        // 259,200,000 / 86,400,000 = 3, while an end date more than a day before sysDate gives a
        // negative count such as -2.
        long i = limitDay / day;

        String plusDay = null;

        // A count of zero becomes the "<1天" text. This includes a negative gap of under a day; any
        // other count is returned as its decimal digits.
        if (Long.valueOf(i).intValue() == 0) {
            plusDay = "<1天";
        } else {

            plusDay = Long.valueOf(i).intValue() + "";
        }

        return plusDay;
    }
	
	private int isChanged;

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

    /**
     * Does not return the stored string as it is. It re-parses and re-formats it with the day
     * pattern, which drops any time part and pads the fields, and it returns "" when the stored
     * text does not parse.
     */
    public String getStartDate() {
        Calendar cs = parse(startDate, "yyyy-MM-dd");
        return cs != null ? format(cs, "yyyy-MM-dd") : "";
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

    /**
     * Creates a new SimpleDateFormat on each call and formats in the default locale and time zone.
     */
    public static String format(Calendar cs, String fmt) {
        SimpleDateFormat fmt1 = new SimpleDateFormat(fmt);
        return fmt1.format(cs.getTime());
    }

    /**
     * Returns null instead of throwing when the text does not match fmt, so callers must check for
     * null. Because parse ignores trailing text, the day pattern also accepts a full timestamp and
     * keeps only its date.
     */
    public static Calendar parse(String date, String fmt) {
        Calendar cs = null;
        try {
            cs = Calendar.getInstance();
            SimpleDateFormat fmt1 = new SimpleDateFormat(fmt);
            cs.setTime(fmt1.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }
}
