/*
 * Decides once, in init, whether the Build fields look like an emulator's and caches the answer.
 * isEmulator returns false until init has run.
 */
package com.sy.perfermence.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from the Build fields that emulators set.
 */
public class EmuCheckUtil {
    private static boolean emulator = false;

    public static void init(Context context) {
        // A single match is enough to mark an emulator; only the last check needs two fields, the
        // brand and the device, both starting with "generic".
        emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static boolean isEmulator() {
        return emulator;
    }
}
