/*
 * Static logging wrapper that writes to Android Log under one shared tag; every call does nothing
 * while the public DEBUGModel flag is false, and both flag and tag can be changed at runtime.
 */
package com.taldalia.push.log;

import android.util.Log;

public class TaldaLiaLog {

    public static boolean DEBUGModel = true;
    public static String TAG = "TaldaLiaPush--";

    public static void d(String msg){
        if(DEBUGModel){
            Log.d(TaldaLiaLog.TAG, msg);
        }
    }

    public static void i(String msg){
        if(DEBUGModel){
            Log.i(TaldaLiaLog.TAG, msg);
        }
    }

    public static void w(String msg){
        if(DEBUGModel){
            Log.w(TaldaLiaLog.TAG, msg);
        }
    }


    public static void e(String msg){
        if(DEBUGModel){
            // Written at warning level with an "[important] " prefix.
            Log.w(TaldaLiaLog.TAG, "[important] " + msg);
        }
    }

}
