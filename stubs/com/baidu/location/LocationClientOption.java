/* Stand-in for the Baidu location SDK (not served by any registry): the request options. They are
   kept but change nothing about the fix this stand-in delivers. */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String addrType;
    private String coorType;
    private int priority;
    private int scanSpan;
    private int poiNumber;
    private String prodName;
    private boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void disableCache(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }
}
