package com.sy.perfermence.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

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
        try (InputStream in = context.getAssets().open("taldalia_channel_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8")).optString(key);
        } catch (Exception e) {
            LogCatUtil.w("CommonUtil", "getFromJSON", e.toString());
            return "";
        }
    }
}
