/*
 * Holds stateless device and process queries behind a singleton. Each call reads the system fresh,
 * and nothing is cached.
 */
package com.sy.perfermence.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * 系统信息
 */
public class SystemUtil {
    private static SystemUtil systemUtil;

    private SystemUtil() {
    }

    public static SystemUtil getInstance() {
        if (systemUtil == null) {
            synchronized (SystemUtil.class) {
                if (systemUtil == null) {
                    systemUtil = new SystemUtil();
                }
            }
        }
        return systemUtil;
    }

    /**
     * True while this process's importance is foreground.
     */
    public boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by its pid; when the list is null or holds no such entry, the method
        // falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public int getVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public String getCpuName() {
        // try-with-resources closes the reader on every path, including the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first matching line wins, so a "Hardware" line found after a "model name"
                // line is ignored; the colon check keeps the substring index valid, and "model
                // name : X" gives "X".
                if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no line matches or when the file cannot be read.
        return Build.HARDWARE;
    }

    public String getGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the OpenGL ES version string from the device configuration.
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static boolean checkIsUsbCharging(Context context) {
        // Reads the sticky battery intent; the answer is false when there is none, or when the
        // device is unplugged or on any power source other than USB.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null
                && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }
}
