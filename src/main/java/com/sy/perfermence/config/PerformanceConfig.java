/*
 * Global static switches for the metrics to monitor, all false until set, plus a fixed version
 * string.
 */
package com.sy.perfermence.config;

public class PerformanceConfig {
    //cpu memory网速 fps电池监控
    public static boolean CPU_STATUS;
    public static boolean RAM_STATUS;
    public static boolean NETWORK_STATUS;
    public static boolean FPS_STATUS;
    public static boolean BATTERY_STATUS;
    public static final String Version = "1.0.5";
}
