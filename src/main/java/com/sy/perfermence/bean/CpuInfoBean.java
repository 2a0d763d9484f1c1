/*
 * Holds one CPU usage rate as a float, which stays 0.0 until it is set.
 */
package com.sy.perfermence.bean;

/**
 * Description CPU信息
 */
public class CpuInfoBean {
    private float cpuRate = 0.0f;

    public float getCpuRate() {
        return cpuRate;
    }

    public void setCpuRate(float cpuRate) {
        this.cpuRate = cpuRate;
    }
}
