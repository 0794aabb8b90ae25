/*
 * Holds one delivery address with contact name, phone and the store id it belongs to. It is copied
 * to and from JSON under addrid, custName, phone, address and sposterId. It also implements
 * java.io.Serializable, so instances can go through Java object serialization; all its fields are
 * longs or Strings.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAddress implements JsonSerializable, Serializable {
    private long id;//地址号
    private String contactName;//联系人
    private String contactPhone;//联系电话
    private String contactAddress;//送药地址
    private long sposterId;  //门店Id

    public long getSposterId() {
        return sposterId;
    }

    public void setSposterId(long sposterId) {
        this.sposterId = sposterId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    @Override
    public void deserialize(JSONObject jsonSource) {
        // optLong without a default gives 0 for a missing address id or store id, while the text
        // fields default to empty strings.
        this.id = jsonSource.optLong("addrid");
        this.contactName = jsonSource.optString("custName", "");
        this.contactPhone = jsonSource.optString("phone", "");
        this.contactAddress = jsonSource.optString("address", "");
        this.sposterId = jsonSource.optLong("sposterId");
    }

    @Override
    public void serialize(JSONObject jsonTarget) {
        try {
            jsonTarget.put("addrid", this.id);
            jsonTarget.put("custName", this.contactName);
            jsonTarget.put("phone", this.contactPhone);
            jsonTarget.put("address", this.contactAddress);
            jsonTarget.put("sposterId", this.sposterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
