package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

/**
 * Stand-in for the Heytap push SDK's data message service (not served). The push service starts
 * it with ACTION and the message's "content" extra, which it hands to processMessage.
 */
public class DataMessageCallbackService extends Service {
    public static final String ACTION = "com.heytap.msp.push.RECEIVE_MCS_MESSAGE";

    public void processMessage(Context context, DataMessage dataMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(this, new DataMessage(intent.getStringExtra("content")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
