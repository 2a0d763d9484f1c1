/*
 * Pairs a long link time with a string ts value for frame-rate data. The constructor sets both,
 * setters can change them, and toString prints them.
 */
package com.sy.perfermence.bean;

/**
 * Description Fps帧率
 */
public class FpsBean implements Cloneable{
    private long linkTime;
    private String ts;

    public long getLinkTime() {
        return linkTime;
    }

    public void setLinkTime(long linkTime) {
        this.linkTime = linkTime;
    }
	
    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public FpsBean(long linkTime, String ts) {
        this.linkTime = linkTime;
        this.ts = ts;
    }

    @Override
    public String toString() {
        // ts is added without quotes, so a null ts prints as the word null.
        return "FpsBean{" +
                "linkTime=" + linkTime +
                ", ts=" + ts +
                '}';
    }
}
