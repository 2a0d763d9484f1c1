package com.vivo.push;

import android.content.Context;

import stubs.PushIds;

/**
 * Stand-in for the vivo push SDK's client (not served): turning push on issues this install a
 * reg id made from the package name, and answers state 0.
 */
public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        regId = PushIds.of(context, "vivo:" + context.getPackageName());
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
