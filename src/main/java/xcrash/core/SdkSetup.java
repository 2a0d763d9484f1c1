package xcrash.core;

import android.content.Context;

/**
 * Prepares what the reports of a run carry: a new run id, and the device id, read once.
 */
public class SdkSetup {

    public static void setup(Context context) {
        RuntimeInfo.getInstance().newRun();
        DeviceIdProvider.getId(context);
    }
}
