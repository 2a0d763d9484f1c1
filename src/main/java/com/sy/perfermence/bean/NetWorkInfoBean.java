/*
 * Holds a Wifi upload figure and a Wifi download figure as two separate floats, each with its own
 * getter and setter; the code sets no unit or range on them.
 */
package com.sy.perfermence.bean;

/**
 * Description Wifi网络信息
 */
public class NetWorkInfoBean {
    private float wifiUpload;
    private float wifiDownload;

    public float getWifiUpload() {
        return wifiUpload;
    }

    public void setWifiUpload(float wifiUpload) {
        this.wifiUpload = wifiUpload;
    }

    public float getWifiDownload() {
        return wifiDownload;
    }

    public void setWifiDownload(float wifiDownload) {
        this.wifiDownload = wifiDownload;
    }
}
