/*
 * Holds a user's smoking, drinking, labor and exercise habit codes as ints and maps them to and
 * from a JSON object through the deserialize and serialize pair. Both methods use the same eight
 * keys, so serializing and then deserializing restores every field. Two fields travel under keys
 * that differ from their names: smokingYear uses "smokeYear" and exerciseInterval uses
 * "exerciseDuration". Three counts default to 1 when their key is absent, and the smoke-count
 * getter also lifts a stored 0 to 1.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户习惯信息
 */

public class UserHabit implements JsonSerializable
{
    //抽烟年数
    private int smokingYear;
    //抽烟数量
    private int smokeNumPerDay;
    //喝酒频率
    private int drinkRate;
    //喝酒数量
    private int drinkNumPerDay;
    //烟酒信息

    //劳动强度
    private int laborType;
    //锻炼频率
    private int exerciseType;
    //锻炼强度
    private int exerciseRate;
    //锻炼时间
    private int exerciseInterval;
    //运动信息
    @Override
    public void deserialize(JSONObject jsonObject)
    {
        // optInt returns 0 when the key is missing or cannot be read as a number, so smokeYear,
        // drinkRate, laborType, exerciseType and exerciseRate fall back to 0.
        smokingYear = jsonObject.optInt("smokeYear");
        // The daily counts and the exercise duration default to 1 instead of 0 when absent, but an
        // explicit 0 in the JSON is still stored here.
        smokeNumPerDay = jsonObject.optInt("smokeNumPerDay", 1);
        drinkRate = jsonObject.optInt("drinkRate");
        drinkNumPerDay = jsonObject.optInt("drinkNumPerDay", 1);
        laborType = jsonObject.optInt("laborType");
        exerciseType = jsonObject.optInt("exerciseType");
        exerciseRate = jsonObject.optInt("exerciseRate");
        // The JSON key differs from the field name, and serialize writes back under the same
        // "exerciseDuration" key so the two methods stay symmetric.
        exerciseInterval = jsonObject.optInt("exerciseDuration", 1);
    }

    @Override
    public void serialize(JSONObject jsonObject)
    {
        // A JSONException is only printed, and any keys written before the failure stay in
        // jsonObject, so the output can be partial.
        try {
            jsonObject.put("smokeYear", smokingYear);
            jsonObject.put("smokeNumPerDay", smokeNumPerDay);
            jsonObject.put("drinkRate", drinkRate);
            jsonObject.put("drinkNumPerDay", drinkNumPerDay);
            jsonObject.put("laborType", laborType);
            jsonObject.put("exerciseType", exerciseType);
            jsonObject.put("exerciseRate", exerciseRate);
            jsonObject.put("exerciseDuration", exerciseInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSmokingYear() {
        return smokingYear;
    }

    public void setSmokingYear(int smokingYear) {
        this.smokingYear = smokingYear;
    }

    public int getSmokeNumPerDay() {
        // This is a lazy default: a count of 0, whether it was never set, set to 0 or read from an
        // explicit 0, is replaced by 1 and written back to the field, so a later serialize emits
        // 1. For example, setSmokeNumPerDay(0) followed by getSmokeNumPerDay() returns 1.
        if(smokeNumPerDay == 0)
        {
            smokeNumPerDay = 1;
        }
        return smokeNumPerDay;
    }

    public void setSmokeNumPerDay(int smokeNumPerDay) {
        this.smokeNumPerDay = smokeNumPerDay;
    }

    public int getDrinkRate() {
        return drinkRate;
    }

    public void setDrinkRate(int drinkRate) {
        this.drinkRate = drinkRate;
    }

    public int getDrinkNumPerDay() {
        return drinkNumPerDay;
    }

    public void setDrinkNumPerDay(int drinkNumPerDay) {
        this.drinkNumPerDay = drinkNumPerDay;
    }

    public int getLaborType() {
        return laborType;
    }

    public void setLaborType(int laborType) {
        this.laborType = laborType;
    }

    public int getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(int exerciseType) {
        this.exerciseType = exerciseType;
    }

    public int getExerciseRate() {
        return exerciseRate;
    }

    public void setExerciseRate(int exerciseRate) {
        this.exerciseRate = exerciseRate;
    }

    public int getExerciseInterval() {
        return exerciseInterval;
    }

    public void setExerciseInterval(int exerciseInterval) {
        this.exerciseInterval = exerciseInterval;
    }
}
