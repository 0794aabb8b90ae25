/*
 * Describes one store with name, address, organization, coordinates, two phone numbers, an
 * activity title and link, a type, a favorite flag and count, an id and a distance, and converts
 * it to and from JSON. deserialize and serialize use the same fourteen keys, several of which
 * differ from the field names. compareTo orders stores by ascending distance, so sorting a list of
 * StoreInfo puts the nearest store first.
 */
package com.welvidex.datainterface.gophar;

import com.welvidex.datainterface.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo implements JsonSerializable,Serializable,Comparable{
    /**
     * These strings and the two phone fields start empty, while adTitile and adUrl start null
     * until deserialize sets them.
     */
    private String storeName="";
    private String storeAddr="";
    private String  orgName="";
    private double longitude;//经度
    private double latitude;//纬度
    private String telPhone="";//电话
    private String cellPhone="";
    /**
     * Not read or written by the JSON methods; it changes only through setShowId.
     */
    private int showId;
    private String adTitile;
    private String adUrl;
    private int storeType;
    /**
     * Taken from "isFav" as an int, 0 when absent.
     */
    private int storeFocused;
    private long id;
    private int favCount;
    /**
     * Read as an int from "distance", 0 when absent; it is the only field compareTo uses.
     */
    private int distance;
    
    public void deserialize(JSONObject jsonObject) {
    	this.storeName=jsonObject.optString("storeName","");
    	this.storeAddr=jsonObject.optString("storeAddr","");
    	this.orgName = jsonObject.optString("orgName","");
    	// Missing coordinates become 0.
    	this.longitude =jsonObject.optDouble("longitude",0);
    	this.latitude = jsonObject.optDouble("latitude",0);
    	this.telPhone = jsonObject.optString("telPhone","");
    	// The "tel" key fills cellPhone, while "telPhone" fills telPhone.
    	this.cellPhone = jsonObject.optString("tel","");
        this.adTitile=jsonObject.optString("actTitle","");
        this.adUrl = jsonObject.optString("actUrl","");
        this.storeType=jsonObject.optInt("storeType",0);
        this.storeFocused=jsonObject.optInt("isFav",0);
        this.id=jsonObject.optLong("storeid",0);
        this.favCount=jsonObject.optInt("focusNum",0);
        this.distance=jsonObject.optInt("distance",0);
    }

    public void serialize(JSONObject jsonObject) {
        // A JSONException is printed and skips the later puts, so jsonObject can end up with only
        // the earlier keys.
        try {
            jsonObject.put("storeName", storeName);
            jsonObject.put("storeAddr", storeAddr);
            jsonObject.put("orgName", orgName);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("telPhone", telPhone);
            jsonObject.put("tel", cellPhone);
            jsonObject.put("actTitle",adTitile);
            jsonObject.put("actUrl",adUrl);
            jsonObject.put("storeType",storeType);
            jsonObject.put("isFav",storeFocused);
            jsonObject.put("storeid",id);
            jsonObject.put("focusNum",favCount);
            jsonObject.put("distance",distance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStoreFocused() {
        return storeFocused;
    }

    public void setStoreFocused(int storeFocused) {
        this.storeFocused = storeFocused;
    }

    public int getStoreType() {
        return storeType;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getAdTitile() {
        return adTitile;
    }

    public void setAdTitile(String adTitile) {
        this.adTitile = adTitile;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddr() {
        return storeAddr;
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for anything that is not a StoreInfo. Example: a
        // distance of 300 here and 1200 on the other gives -900, so this store sorts first, and
        // equal distances give 0.
        StoreInfo storeInfo = (StoreInfo) o;
        return this.getDistance() - storeInfo.getDistance();
    }
}
