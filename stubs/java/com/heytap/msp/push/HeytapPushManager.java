package com.heytap.msp.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import stubs.PushIds;

/**
 * Stand-in for the Heytap (OPPO) push SDK's manager (not served). register answers code 0 with
 * a reg id made from the app key when key and secret are given, and code -1 when not.
 */
public class HeytapPushManager {

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, "app key or secret missing");
            return;
        }
        callback.onRegister(0, PushIds.of(context, "oppo:" + appKey));
    }
}
