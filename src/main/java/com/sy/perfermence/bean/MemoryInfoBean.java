/*
 * Holds one memory usage rate as a float, written by a setter and read back by a getter.
 */
package com.sy.perfermence.bean;

/**
 * Description 内存信息
 */
public class MemoryInfoBean {
    private float memoryRate;

    public void setMemoryRate(float memoryRate) {
        this.memoryRate = memoryRate;
    }

    public float getMemoryRate() {
        return memoryRate;
    }
}
