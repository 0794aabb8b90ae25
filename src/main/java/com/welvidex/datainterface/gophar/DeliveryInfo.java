/*
 * Holds a delivery pairing: a consult location and address, and a store's id, name, position,
 * address, type and status. It can be filled from a JSON object, whose keys serialize writes back
 * unchanged so the two round-trip, or from a pipe-separated line, which carries only the store
 * fields. Store fields the line does not reach keep their earlier values, and the consult fields
 * are never set from a line.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryInfo implements JsonSerializable {
    private double counsultLongitude;
    private double counsultLatitude;
    private String counsultAddress;
    private double drogStoreLongitude;
    private double drogStoreLatitude;
    private long drogStoreId;
    private String drogStoreName;
    private String drogStoreAddress;
    public static final int CODE_TYPE_VIRTUAL = 0;//代表虚拟店铺
    public static final int CODE_TYPE_ENTITY = 1;//代表实体店铺
    //判断是否可以配送
    public static final int CODE_STATUS_OFFLINE = 0;//店铺不支持配送
    public static final int CODE_STATUS_ONLINE = 1;//店铺可以配送
    public static final int CODE_TYPE_STORE_END = 2;

    /**
     * Plain ints; nothing in this class checks them against the constants above.
     */
    private int type;
    private int status;

    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getCounsultLongitude() {
        return counsultLongitude;
    }

    public void setCounsultLongitude(double counsultLongitude) {
        this.counsultLongitude = counsultLongitude;
    }

    public double getCounsultLatitude() {
        return counsultLatitude;
    }

    public void setCounsultLatitude(double counsultLatitude) {
        this.counsultLatitude = counsultLatitude;
    }

    public String getCounsultAddress() {
        return counsultAddress;
    }

    public void setCounsultAddress(String counsultAddress) {
        this.counsultAddress = counsultAddress;
    }

    public double getDrogStoreLongitude() {
        return drogStoreLongitude;
    }

    public void setDrogStoreLongitude(double drogStoreLongitude) {
        this.drogStoreLongitude = drogStoreLongitude;
    }

    public double getDrogStoreLatitude() {
        return drogStoreLatitude;
    }

    public void setDrogStoreLatitude(double drogStoreLatitude) {
        this.drogStoreLatitude = drogStoreLatitude;
    }

    public long getDrogStoreId() {
        return drogStoreId;
    }

    public void setDrogStoreId(long drogStoreId) {
        this.drogStoreId = drogStoreId;
    }

    public String getDrogStoreName() {
        return drogStoreName;
    }

    public void setDrogStoreName(String drogStoreName) {
        this.drogStoreName = drogStoreName;
    }

    public String getDrogStoreAddress() {
        return drogStoreAddress;
    }

    public void setDrogStoreAddress(String drogStoreAddress) {
        this.drogStoreAddress = drogStoreAddress;
    }

    public DeliveryInfo() {

    }

    /**
     * Desirealize for line type:  storeid|storename|latitude|longitude|address|type|status
     * @param line  long|string|double|double|string|int|int
     */
    public void deserialize(String line) {
        // A null or empty line leaves every field as it was.
        if(line == null || line.length() == 0)
            return;
        // split drops trailing empty segments, so 5|A||| yields only two segments and parsing
        // stops after the name.
        String[] segs = line.split("\\|");
        // At least an id and a name are required; a line with a single segment is ignored.
        if(segs == null || segs.length < 2)
            return;
        // The id is not guarded: a non-numeric first segment throws NumberFormatException out of
        // this method before any field changes.
        drogStoreId = Long.parseLong(segs[0]);
        drogStoreName = segs[1];
        // Each later field is read only when the line reaches it; 12|Main|30.5|120.1|Road 1|1|1
        // gives latitude 30.5 from the third segment, longitude 120.1 from the fourth, address
        // Road 1, type 1 and status 1.
        if(segs.length > 3)
            drogStoreLongitude = parseDouble(segs[3]);
        if(segs.length > 2)
            drogStoreLatitude = parseDouble(segs[2]);
        if(segs.length > 4)
            drogStoreAddress = segs[4];
        if(segs.length > 5)
            type = parseInt(segs[5]);
        if(segs.length > 6)
            status = parseInt(segs[6]);

    }

    /**
     * Any failure, including a null or non-numeric string, yields 0.
     */
    int parseInt(String strValue) {
        try {
            return Integer.parseInt(strValue);
        } catch (Exception ignore) {

        }
        return 0;
    }

    /**
     * Same fallback: an unparsable value becomes 0.0, which cannot be told apart from a real zero
     * coordinate.
     */
    double parseDouble(String strValue) {
        try {
            return Double.parseDouble(strValue);
        } catch (Exception ignore) {

        }
        return 0;
    }

    @Override
    public void deserialize(JSONObject obj) {
        counsultLongitude = obj.optDouble("counsultLongitude", 0);
        counsultLatitude = obj.optDouble("counsultLatitude", 0);
        counsultAddress = obj.optString("counsultAddress", "");
        drogStoreLongitude = obj.optDouble("drogStoreLongitude", 0);
        drogStoreLatitude = obj.optDouble("drogStoreLatitude", 0);
        drogStoreName = obj.optString("drogStoreName", "");
        drogStoreAddress = obj.optString("drogStoreAddress", "");
        drogStoreId = obj.optLong("storeId");
        type = obj.optInt("type");
        status = obj.optInt("status");
    }

    @Override
    public void serialize(JSONObject obj) {
        // A JSONException stops at the failing key and is printed; keys before it stay written.
        try {
            obj.put("counsultLongitude", counsultLongitude);
            obj.put("counsultLatitude", counsultLatitude);
            obj.put("counsultAddress", counsultAddress);
            obj.put("drogStoreLongitude", drogStoreLongitude);
            obj.put("drogStoreLatitude", drogStoreLatitude);
            obj.put("drogStoreName", drogStoreName);
            obj.put("drogStoreAddress", drogStoreAddress);
            obj.put("storeId", drogStoreId);
            obj.put("type", type);
            obj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
