package xcrash.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * One stable id per install: ANDROID_ID where the device gives one, else a generated id kept in
 * SharedPreferences. It is read once and then kept in memory.
 */
public class DeviceIdProvider {
    private static String deviceId;

    public static synchronized String getId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("sy_monitor_crash", Context.MODE_PRIVATE);
            id = sp.getString("device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("device_id", id).commit();
            }
        }
        deviceId = id;
        return deviceId;
    }
}
