package com.taldalia.push;

import android.app.Activity;

/**
 * One phone maker's push channel; PushCore picks the one for the phone and calls init.
 */
public interface IPushPlugin {
    void init(Activity activity);
}
