// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption (not served): how a
// LocationClient locates (interval, GPS, address lookup).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    /** Milliseconds between fixes; below 1000 means a single fix. */
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** The stand-in reports the platform's (WGS84) coordinates as they are. */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
