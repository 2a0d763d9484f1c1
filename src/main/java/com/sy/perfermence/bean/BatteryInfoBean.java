/*
 * Holds one battery level reading as a float, set and read through a plain getter and setter.
 */
package com.sy.perfermence.bean;

/**
 * Description 电量信息
 */
public class BatteryInfoBean {
    private float batteryLevel;

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
