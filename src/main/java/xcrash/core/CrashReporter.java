/*
 * Sends three kinds of reports through HttpClient.post, each with parameters built by
 * ReportParams: an app-start ping, a parsed crash log and an error message. Only the crash upload
 * acts on the response, which decides whether the stored log file is removed. Every other outcome
 * is only logged.
 */
package xcrash.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xcrash.TombstoneManager;

/**
 * Crash log upload
 **/

public class CrashReporter {

    private static volatile CrashReporter instance = null;

    private CrashReporter() {
    }

    /**
     * Lazy double-checked creation; because instance is volatile, the second check never sees a
     * partly built object.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }

    private Map<String, String> datas = new HashMap<>();

    /**
     * App Start Report
     */
    public void reportStart(Context context) {

        String startApiUrl = "https://developer-api.sdk-vendor.example/collect/exception_start.gif";
        // Fire and forget: the result is only logged.
        HttpClient.post(startApiUrl,
                ReportParams.getInstance().buildStartParams(context),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(String result) {
                        Log.w("EEE", "start upload fail" + result);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.w("Crash", "start upload success" + result);
                    }
                });
    }

    /**
     * Crash Report
     */
    public void reportCrash(Context context, Map<String, String> map, final String storePath) {

        String uploadApiUrl = "https://developer-api.sdk-vendor.example/exception/crash-report";

        HttpClient.post(uploadApiUrl,
                ReportParams.getInstance().buildCrashParams(context, map),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(String result) {
                        Log.w("EEE", "upload server fail" + result);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.w("EEE", "upload server success" + result);

                        // The log is kept only on onFailure, or when the body parses as JSON with
                        // a nonzero code. Since optInt gives 0 for a missing code, {"code":0}, {},
                        // an empty body and non-JSON text all delete it, while {"code":1} keeps
                        // it.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optInt("code") == 0) {
                                    // Remove stored log
                                    TombstoneManager.deleteTombstone(storePath);
                                }
                            } catch (Exception e) {
                                TombstoneManager.deleteTombstone(storePath);
                            }
                        } else {
                            TombstoneManager.deleteTombstone(storePath);
                        }
                    }
                });
    }

    /**
     * Error Report
     */
    public void reportError(Context context, String title, String errorMessage, String crashTime) {
        String errorUrl = "https://developer-api.sdk-vendor.example/exception/error-report";

        HttpClient.post(errorUrl,
                ReportParams.getInstance().buildErrorParams(context, title, errorMessage, crashTime),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(String result) {
                        Log.w("crashHandler", "upload error to server fail" + result);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.w("crashHandler", "upload error to server success" + result);

                        try {
                            // The code is read and discarded, so the response changes nothing.
                            new JSONObject(result).optInt("code");
                        } catch (Exception e) {
                        }
                    }
                });
    }


}
