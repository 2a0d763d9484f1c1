/*
 * init stores the activity and both listeners, then picks a plugin by manufacturer name, falls
 * back to brand, and starts it, or reports a failure to the result listener. Plugins later call
 * onGetToken and onNotificationClick on the singleton, which forward to the listeners stored by
 * init, so init must come first. getContext lets DataCenter read the stored activity.
 */
package com.taldalia.push;

import android.app.Activity;
import android.os.Build;

import com.taldalia.push.huawei.HuaweiPushPlugin;
import com.taldalia.push.listener.PushListener;
import com.taldalia.push.listener.ResultListener;
import com.taldalia.push.log.TaldaLiaLog;
import com.taldalia.push.meizu.MeizuPushPlugin;
import com.taldalia.push.oppo.OppoPushPlugin;
import com.taldalia.push.vivo.VivoPushPlugin;
import com.taldalia.push.xiaomi.XiaomiPushPlugin;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Entry point of the push aggregator: starts the plugin of the phone's maker and hands tokens and
 * notification clicks on to the host.
 */
public class PushCore {
    private static PushCore pushCore;
    private Activity context;
    private PushListener pushListener;
    private ResultListener resultListener;

    private PushCore() {
    }

    public static PushCore getInstance() {
        if (pushCore == null) {
            synchronized (PushCore.class) {
                if (pushCore == null) {
                    pushCore = new PushCore();
                }
            }
        }
        return pushCore;
    }

    public void init(Activity activity, PushListener pushListener, ResultListener resultListener) {
        // The listeners are stored before the plugin starts, so they are already set whenever a
        // plugin calls back.
        this.context = activity;
        this.pushListener = pushListener;
        this.resultListener = resultListener;
        // Manufacturer comes first: a manufacturer of "OnePlus" lowercases to "oneplus" and
        // selects OppoPushPlugin before the brand is ever read.
        IPushPlugin plugin = pluginFor(Build.MANUFACTURER);
        if (plugin == null) {
            plugin = pluginFor(Build.BRAND);
        }
        if (plugin == null) {
            TaldaLiaLog.e("no push channel for " + Build.MANUFACTURER + "/" + Build.BRAND);
            // Code -1, and the method returns without starting any plugin.
            resultListener.onFailResult(-1, "unsupported phone maker: " + Build.MANUFACTURER + "/" + Build.BRAND);
            return;
        }
        TaldaLiaLog.d("push channel: " + plugin.getClass().getSimpleName());
        plugin.init(activity);
    }

    private static IPushPlugin pluginFor(String maker) {
        // A null maker is treated as "", which falls to default and returns null; Locale.ROOT
        // keeps the lowercasing independent of the device's locale.
        switch (maker == null ? "" : maker.toLowerCase(Locale.ROOT)) {
            case "vivo":
                return new VivoPushPlugin();
            case "oppo":
            case "oneplus":
            case "realme":
                return new OppoPushPlugin();
            case "xiaomi":
            case "redmi":
                return new XiaomiPushPlugin();
            case "huawei":
            case "honor":
                return new HuaweiPushPlugin();
            case "meizu":
                return new MeizuPushPlugin();
            default:
                return null;
        }
    }

    /**
     * Returns the activity from the most recent init, or null before any init.
     */
    public Activity getContext() {
        return context;
    }

    /**
     * Hands {"token":…,"channel":…} to the host as a success with code 0.
     */
    public void onGetToken(String token, String channel) {
        TaldaLiaLog.d("onGetToken: " + channel + ", " + token);
        // A JSON failure is only logged, and the host gets no result; for example, token "abc" on
        // channel "xiaomi" sends {"token":"abc","channel":"xiaomi"}.
        try {
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("channel", channel);
            resultListener.onSuccessResult(0, result.toString());
        } catch (Exception e) {
            TaldaLiaLog.e("onGetToken error: " + e);
        }
    }

    public void onNotificationClick(String pushData) {
        TaldaLiaLog.d("onNotificationClick: " + pushData);
        // Passes pushData through unchanged to the listener set by init.
        pushListener.onNotificationClick(pushData);
    }
}
