package com.huawei.hms.push;

import android.os.Bundle;

/**
 * Stand-in for the Huawei HMS SDK's message (not served); it holds the delivered extras.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
