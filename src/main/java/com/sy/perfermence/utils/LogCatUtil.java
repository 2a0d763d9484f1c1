package com.sy.perfermence.utils;

import android.util.Log;

/**
 * Logs only while DEBUG is true; PerformanceDataManager.setDebug turns it on.
 */
public class LogCatUtil {
    public static boolean DEBUG = false;

    public static void w(String tag, String method, String message) {
        if (DEBUG) {
            Log.w(tag, method + ": " + message);
        }
    }
}
