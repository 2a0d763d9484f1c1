package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import stubs.PushIds;

/**
 * Stand-in for the Meizu push SDK's manager (not served). register delivers a RegisterStatus with
 * a push id made from the app id and key to the app's receiver by broadcast.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String pushId = PushIds.of(context, "meizu:" + appId + ":" + appKey);
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra("message", new RegisterStatus(pushId)));
    }
}
