package stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in helper shared by the phone makers' push SDK stand-ins: the id that a maker's push
 * service would issue to this install, made from the app's key and a random value drawn once per
 * install, and kept until forgotten.
 */
public class PushIds {

    public static synchronized String of(Context context, String appKey) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(appKey, null);
        if (id == null) {
            id = UUID.nameUUIDFromBytes((appKey + ":" + UUID.randomUUID()).getBytes()).toString().replace("-", "");
            sp.edit().putString(appKey, id).commit();
        }
        return id;
    }

    public static synchronized void forget(Context context, String appKey) {
        prefs(context).edit().remove(appKey).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stub_ids", Context.MODE_PRIVATE);
    }
}
