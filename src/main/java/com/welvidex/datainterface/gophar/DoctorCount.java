/*
 * Holds two doctor counts read from a JSON object, with absent keys giving 0; it cannot be written
 * back, since serialize throws UnsupportedOperationException.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONObject;

public class DoctorCount implements JsonSerializable {
    private int allDoctor;
    private int freeDoctor;

    @Override
    public void deserialize(JSONObject pJson) {
        allDoctor = pJson.optInt("allDoctor");
        freeDoctor = pJson.optInt("freeDoctor");
    }

    @Override
    public void serialize(JSONObject pJson) {
        throw new UnsupportedOperationException();
    }

    public int getAllDoctor() {
        return allDoctor;
    }

    public void setAllDoctor(int allDoctor) {
        this.allDoctor = allDoctor;
    }

    public int getFreeDoctor() {
        return freeDoctor;
    }

    public void setFreeDoctor(int freeDoctor) {
        this.freeDoctor = freeDoctor;
    }
}
