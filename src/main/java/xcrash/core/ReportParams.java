/*
 * buildStartParams builds a new HashMap on every call with the fields shared by all reports. The
 * crash and error builders start from that map and add their own fields. Later puts replace
 * earlier ones, so a crash field with a base key replaces the base value.
 */
package xcrash.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import xcrash.SYMonitorCrash;

/**
 * The form fields of the start, crash and error reports.
 */
public class ReportParams {
    private static volatile ReportParams instance = null;

    private ReportParams() {
    }

    public static ReportParams getInstance() {
        if (instance == null) {
            synchronized (ReportParams.class) {
                if (instance == null) {
                    instance = new ReportParams();
                }
            }
        }
        return instance;
    }

    /**
     * The device, app and session fields that every report carries.
     */
    public Map<String, String> buildStartParams(Context context) {
        SYMonitorCrash monitor = SYMonitorCrash.getInstance();
        // A new map on every call, so callers can add fields without touching other reports.
        Map<String, String> params = new HashMap<>();
        params.put("project_id", DeviceInfo.getEffectProjectId(context));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("app_name", DeviceInfo.getAppName(context));
        params.put("app_version", DeviceInfo.getAppVersion(context));
        params.put("package_name", context.getPackageName());
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("device_model", DeviceInfo.getDeviceModel());
        params.put("screen_resolution", DeviceInfo.getScreenResolution(context));
        params.put("country", DeviceInfo.getCountryCode(context));
        params.put("time_zone", DeviceInfo.getTimeZoneName());
        params.put("process_name", DeviceInfo.getProcessName());
        params.put("channel", DeviceInfo.getChannelValue(context, "TALDALIA_CHANNEL_DEALER"));
        params.put("runtime_id", DeviceInfo.getRuntimeId());
        params.put("account_id", monitor.getAccountId());
        // The boolean travels as "1" or "0".
        params.put("is_simulator", monitor.isSimulator() ? "1" : "0");
        // The start time is sent as a decimal string.
        params.put("start_time", String.valueOf(monitor.startAppTime));
        params.put("expand_json", monitor.getExpandJson());
        return params;
    }

    /**
     * Adds the fields parsed from the crash log, when there are any, and the recent lifecycle
     * events.
     */
    public Map<String, String> buildCrashParams(Context context, Map<String, String> crashFields) {
        Map<String, String> params = buildStartParams(context);
        if (crashFields != null) {
            // putAll replaces any base field that has the same key.
            params.putAll(crashFields);
        }
        // Put after putAll, so these events win over any crash field named "activity_events".
        params.put("activity_events", ActivityTracker.getInstance().getEvents());
        return params;
    }

    public Map<String, String> buildErrorParams(Context context, String title, String errorMessage, String crashTime) {
        Map<String, String> params = buildStartParams(context);
        // These three puts come last, so they replace any base field with the same key.
        params.put("title", title);
        params.put("error_message", errorMessage);
        params.put("crash_time", crashTime);
        return params;
    }
}
