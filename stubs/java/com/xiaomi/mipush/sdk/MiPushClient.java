package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;

import stubs.PushIds;

/**
 * Stand-in for the Xiaomi push SDK's client (not served). registerPush delivers a "register"
 * MiPushCommandMessage to the app's receiver by broadcast: code 0 with a reg id made from the app
 * id and key, or code 1 without an argument when either is missing.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage message;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            message = new MiPushCommandMessage("register", Collections.<String>emptyList(), 1L);
        } else {
            String regId = PushIds.of(context, "xiaomi:" + appId + ":" + appKey);
            message = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L);
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra("message", message));
    }
}
