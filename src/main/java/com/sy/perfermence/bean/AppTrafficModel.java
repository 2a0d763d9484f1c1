package com.sy.perfermence.bean;

/**
 * Description 应用流量
 */
public class AppTrafficModel {
    /**
     * Bytes received and sent by the app's uid.
     */
    private long download;
    private long upload;

    public void setDownload(long download) {
        this.download = download;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }
}
