/*
 * Receives HMS push service callbacks: a refreshed token is forwarded to PushCore tagged "huawei",
 * the same way as the token fetched in HuaweiPushPlugin.init, while an incoming message is only
 * logged.
 */
package com.taldalia.push.huawei;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.taldalia.push.PushCore;

public class HuaweiService extends HmsMessageService {

    private static final String TAG = "HuaweiService";

    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.d(TAG, "have received refresh token " + token);
        // Empty or null tokens are dropped before reaching PushCore.
        if(!TextUtils.isEmpty(token)) {
            PushCore.getInstance().onGetToken(token, "huawei");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived is called");
    }

    private void startWorkManagerJob(RemoteMessage message) {
        Log.d(TAG, "Start new job processing.");
    }

    private void processWithin10s(RemoteMessage message) {
        Log.d(TAG, "Processing now.");
    }
}
