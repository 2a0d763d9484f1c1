/*
 * Sets up vivo push for an activity and reads any push payload from the URI that launched it. The
 * client is initialized and switched on against the application context. When the switch callback
 * reports state 0, the registration id is read, cached and passed to PushCore tagged "vivo".
 * Intent handling runs straight after turnOnPush, without waiting for that callback. The parsed
 * query and task id go to DataCenter. The registration id lives in a static field shared by all
 * instances and is backed by shared preferences under "pushRegId".
 */
package com.taldalia.push.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.push.DataCenter;
import com.taldalia.push.IPushPlugin;
import com.taldalia.push.PushCore;
import com.taldalia.push.utils.SharedPreferencesUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import org.json.JSONObject;

public class VivoPushPlugin implements IPushPlugin {
    private static final String TAG = "TaldaLiaPush";
    /**
     * Empty means no id is known yet; getPushRegId then falls back to shared preferences.
     */
    private static String pushRegId = "";

    @Override
    public void init(Activity context ) {

        Log.d(TAG,"20230202-1");

        // A failed initialize is only logged, and turnOnPush below still runs on the same client.
        try {
            PushClient.getInstance(context.getApplication()).initialize();
        } catch (Exception e) {
            Log.e(TAG, "PushClient init error: " + e.getMessage());
        }
        PushClient.getInstance(context.getApplication()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only state 0 leads to reading the id; every state, including 0, is then logged
                // below.
                if (state == 0) {
                    Log.d(TAG,"打开Push开关");
                    String regId = PushClient.getInstance(context.getApplication()).getRegId();
                    // An empty id is skipped, so neither the cache nor PushCore ever receives an
                    // empty token.
                    if(!TextUtils.isEmpty(regId)){
                        Log.d(TAG, "Vivo push token refrash: " + regId);
                        setPushRegId(context, regId);
                        PushCore.getInstance().onGetToken(regId, "vivo");
                    }

                }
                Log.d(TAG,"当前状态码 = "+state);
            }
        });
        // The launching intent's data URI carries the push parameters when the app is opened from
        // a notification; without a URI nothing is stored.
        Intent intent = context.getIntent();
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                if (uri != null) {
                    String querys = uri.getQuery();
                    String developer_app_id = uri.getQueryParameter("developer_app_id");
                    String push_task_id = uri.getQueryParameter("push_task_id");
                    // For the query "push_task_id=7&x=" this gives {"push_task_id":"7"}, and
                    // push_task_id is stored as "7".
                    String pushData = query2json(querys);
                    Log.d(TAG, "developer_app_id=" + developer_app_id + ",push_task_id=" + push_task_id);
                    Log.d(TAG, "querys: " + querys);
                    Log.d(TAG, "querys.json: " + pushData);
                    DataCenter.setPushTaskId(push_task_id);
                    DataCenter.setPushData(pushData);
                }
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "intent is null");
        }

    }


    /**
     * Turns "a=1&b=2" into {"a":"1","b":"2"}. Pieces without a value are dropped, for example "c"
     * and "a="; the first "=" ends the key, so "d=1=2" gives {"d":"1=2"}. A repeated key keeps its
     * last value. Returns "" for empty input or on failure.
     */
    public static String query2json(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String queryStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String[] querys = query.split("&");
            for (int i = 0; i < querys.length; i++) {
                String[] klv = querys[i].split("=", 2);
                if (klv.length == 2 && !klv[1].isEmpty()) {
                    jsonObject.put(klv[0], klv[1]);
                }
            }
            queryStr = jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "query2json error: " + e.getMessage());
            e.printStackTrace();
        }

        return queryStr;
    }

    public void setPushRegId(Context context, String regId) {
        Log.d(TAG, "setPushRegId: " + regId);
        // An empty id is ignored, so the previously cached and stored value is kept.
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        pushRegId = regId;
        SharedPreferencesUtils.setParam(context, "pushRegId", regId);
    }

    public String getPushRegId(Context context) {
        // The memory copy wins; preferences are read only while it is empty, and the value read is
        // cached for later calls.
        if (!TextUtils.isEmpty(pushRegId)) {
            return pushRegId;
        }
        try {
            pushRegId = (String) SharedPreferencesUtils.getParam(context, "pushRegId", "");
        } catch (Exception e) {
            Log.e(TAG, "setPushRegId error: " + e.getMessage());
            pushRegId = "";
        }

        return pushRegId;
    }
}
