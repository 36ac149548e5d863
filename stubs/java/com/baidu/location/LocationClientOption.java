/* Stand-in for Baidu's location options (device service, not served): only the scan interval is used. */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public enum LocationMode { Battery_Saving }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here, so coordinates stay as Android reports them, whereas Baidu converts them to
     * this type.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
