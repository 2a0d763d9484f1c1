package com.sy.perfermence.bean;

/**
 * Description CPU信息
 */
public class CpuInfoBean {
    /**
     * Starts at 0.0, so an unset reading reports zero CPU usage.
     */
    private float CpuRate = 0.0f;

    public float getCpuRate() {
        return CpuRate;
    }

    public void setCpuRate(float cpuRate) {
        CpuRate = cpuRate;
    }
}
