/*
 * Both public getters read and parse the whole asset again on every call, with no caching. Any
 * failure, such as a missing asset or bad JSON, yields "".
 */
package com.sy.perfermence.utils;

import android.content.Context;

import org.json.JSONObject;

import xcrash.core.HttpClient;

/**
 * Reads the host's asset taldalia_channel_config.json.
 */
public class CommonUtil {

    public static String getAPPIDFromJSON(Context context) {
        return getFromJSON(context, "APP_ID");
    }

    public static String getSCADChannelIDFromJSON(Context context) {
        return getFromJSON(context, "SCAD_CHANNEL_ID");
    }

    /**
     * "" when the asset or the key is missing.
     */
    private static String getFromJSON(Context context, String key) {
        try {
            String json = HttpClient.readText(context.getAssets().open("taldalia_channel_config.json"));
            // optString gives "" for a key that is absent.
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            // Logged only while LogCatUtil.DEBUG is true.
            LogCatUtil.w("CommonUtil", "getFromJSON", e.toString());
            return "";
        }
    }
}
