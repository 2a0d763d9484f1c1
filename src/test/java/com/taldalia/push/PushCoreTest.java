/*
 * Exercises PushCore and its helpers under Robolectric. launch sets the device maker, starts an
 * activity with a given intent and initialises the PushCore singleton. Its listeners write each
 * callback as a line into received, which token polls for the first successful result. The tests
 * check that the maker picks the channel and its token, and that launch intents, Meizu click
 * broadcasts and Huawei token refreshes feed DataCenter or the host. Further tests cover the logs
 * from the other push callbacks and the SharedPreferencesUtils round trips.
 */
package com.taldalia.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.push.HmsMessageService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.taldalia.push.huawei.HuaweiService;
import com.taldalia.push.oppo.OppOAppPushMessageService;
import com.taldalia.push.oppo.OppOPushMessageService;
import com.taldalia.push.listener.PushListener;
import com.taldalia.push.listener.ResultListener;
import com.taldalia.push.utils.SharedPreferencesUtils;
import com.taldalia.push.vivo.VivoPushPlugin;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushCoreTest {
    /**
     * What the host's listeners received, as "success 0 {…}", "fail -1 …" and "click {…}".
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private Activity launch(String maker, Intent intent) {
        // Build.MANUFACTURER now returns maker, and the tests expect PushCore to choose its
        // channel from it.
        ShadowBuild.setManufacturer(maker);
        // setup() drives the activity through create, start and resume, with intent as its
        // getIntent().
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Every call registers fresh listeners on the same singleton, so results from earlier
        // launches in a test stay in received unless cleared.
        PushCore.getInstance().init(activity, new PushListener() {
            @Override
            public void onNotificationClick(String pushData) {
                received.add("click " + pushData);
            }
        }, new ResultListener() {
            @Override
            public void onSuccessResult(int code, String message) {
                received.add("success " + code + " " + message);
            }

            @Override
            public void onFailResult(int code, String message) {
                received.add("fail " + code + " " + message);
            }
        });
        // Runs the work init posted to the main looper, so results delivered there are already in
        // received when launch returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Waits for the first token result and returns its {"token","channel"}.
     */
    private JSONObject token() throws Exception {
        // At most 100 polls 50 ms apart, about five seconds, so a token delivered off the main
        // thread still has time to arrive.
        for (int i = 0; i < 100; i++) {
            // Holding the list's own lock stops a concurrent add from breaking the iteration.
            synchronized (received) {
                for (String result : received) {
                    // Only code 0 counts; for example "success 0 {"token":"…","channel":"vivo"}"
                    // yields the JSON after the ten-character prefix.
                    if (result.startsWith("success 0 ")) {
                        return new JSONObject(result.substring("success 0 ".length()));
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no token, only " + received);
    }

    @Test
    public void eachMakersPluginHandsItsTokenToTheHost() throws Exception {
        // Pairs of maker string and expected channel, in mixed case, including OnePlus to oppo,
        // Redmi to xiaomi and HONOR to huawei.
        String[][] makers = {{"vivo", "vivo"}, {"OnePlus", "oppo"}, {"Redmi", "xiaomi"}, {"HONOR", "huawei"},
                {"Meizu", "meizu"}};
        for (String[] maker : makers) {
            // Without clearing, token() would find the previous maker's success line first.
            received.clear();
            Activity activity = launch(maker[0], new Intent());
            JSONObject token = token();
            assertEquals(maker[1], token.getString("channel"));
            assertEquals(32, token.getString("token").length());
            if (maker[1].equals("vivo")) {
                // The vivo plugin must report the same reg id it handed the host.
                assertEquals(token.getString("token"), new VivoPushPlugin().getPushRegId(activity));
            }
        }
        received.clear();
        // A maker with no channel should give exactly one callback, a failure with code -1, and no
        // token.
        launch("Nokia", new Intent());
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("fail -1 "));
    }

    @Test
    public void theLaunchsPushDataReachesDataCenter() throws Exception {
        Uri uri = Uri.parse("taldalia://push?push_task_id=t-7&developer_app_id=9&level=3");
        for (String maker : new String[]{"vivo", "HUAWEI", "Xiaomi"}) {
            received.clear();
            // Resetting proves this launch set the id, not the previous round.
            DataCenter.setPushTaskId(null);
            launch(maker, new Intent(Intent.ACTION_VIEW, uri));
            assertEquals("t-7", DataCenter.getPushTaskId());
            // level comes from the URI query, so it is the string "3".
            assertEquals("3", new JSONObject(DataCenter.getPushData()).getString("level"));
        }
        // Only the last round's entries remain after clearing, so the click must carry exactly the
        // data DataCenter now holds.
        assertTrue(received.toString(), received.contains("click " + DataCenter.getPushData()));

        // OPPO delivers the data as intent extras; the int extra stays a number, so getInt reads
        // 4.
        launch("OPPO", new Intent().putExtra("push_task_id", "t-8").putExtra("level", 4));
        assertEquals("t-8", DataCenter.getPushTaskId());
        assertEquals(4, new JSONObject(DataCenter.getPushData()).getInt("level"));

        Context app = RuntimeEnvironment.getApplication();
        // The Meizu click arrives as an explicit broadcast before launch; its message's third
        // argument carries the push URI.
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("clicked", true)
                .putExtra("message", new MzPushMessage("Sale", "50% off", "taldalia://push?push_task_id=t-9&a=b")));
        shadowOf(Looper.getMainLooper()).idle();
        // The launch intent is empty, so t-9 can only have come from the broadcast.
        launch("meizu", new Intent());
        assertEquals("t-9", DataCenter.getPushTaskId());
        assertEquals("b", new JSONObject(DataCenter.getPushData()).getString("a"));
    }

    @Test
    public void huaweiServiceHandsARefreshedTokenOn() throws Exception {
        // Initialises first with a maker that has no channel and drops its failure, so any success
        // below must come from the service.
        launch("Nokia", new Intent());
        received.clear();
        // The stub HmsMessageService routes a "token" extra to onNewToken.
        Robolectric.buildService(HuaweiService.class, new Intent(HmsMessageService.ACTION).putExtra("token", "hw-new"))
                .create().startCommand(0, 1);
        assertEquals("huawei", token().getString("channel"));
        assertEquals("hw-new", token().getString("token"));
    }

    @Test
    public void theOtherPushCallbacksLogWhatTheyGet() {
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("k", "v");
        MiPushMessage message = new MiPushMessage("Hi", "news", "body", null, null, null, extra);
        // One broadcast per message type, each expected to log its own line.
        for (String type : new String[]{PushMessageReceiver.TYPE_PASS_THROUGH, PushMessageReceiver.TYPE_ARRIVED,
                PushMessageReceiver.TYPE_CLICKED}) {
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                    .putExtra("type", type).putExtra("message", message));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent data = new Intent().putExtra("content", "hello");
        Robolectric.buildService(OppOAppPushMessageService.class, data).create().startCommand(0, 1);
        Robolectric.buildService(OppOPushMessageService.class, data).create().startCommand(0, 1);
        // Without a "token" extra the stub hands this intent to onMessageReceived.
        Robolectric.buildService(HuaweiService.class, data).create().startCommand(0, 1);

        List<String> logs = new ArrayList<>();
        // Only message texts are compared, so log tags and levels do not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("透传信息 = {k=v}"));
        assertTrue(logs.contains("推送消息送达, 标题 = Hi, 描述 = news"));
        assertTrue(logs.contains("用户点击"));
        assertTrue(logs.contains("兼容Q版本数据 = DataMessage{content=hello}"));
        assertTrue(logs.contains("兼容Q以下版本 = DataMessage{content=hello}"));
        assertTrue(logs.contains("onMessageReceived is called"));
    }

    @Test
    public void sharedPreferencesUtilsStoresEachTypeAndMaps() {
        Context context = RuntimeEnvironment.getApplication();
        // Each value is stored under its own key, and getParam returns the same type as the
        // default it is given.
        SharedPreferencesUtils.setParam(context, "s", "text");
        SharedPreferencesUtils.setParam(context, "i", 7);
        SharedPreferencesUtils.setParam(context, "b", true);
        SharedPreferencesUtils.setParam(context, "l", 9L);
        assertEquals("text", SharedPreferencesUtils.getParam(context, "s", ""));
        assertEquals(7, SharedPreferencesUtils.getParam(context, "i", 0));
        assertEquals(true, SharedPreferencesUtils.getParam(context, "b", false));
        assertEquals(9L, SharedPreferencesUtils.getParam(context, "l", 0L));
        SharedPreferencesUtils.removeParam(context, "s", "");
        // After removeParam the key is absent, so the default comes back.
        assertEquals("gone", SharedPreferencesUtils.getParam(context, "s", "gone"));

        Map<String, Object> map = new HashMap<>();
        map.put("a", 1);
        SharedPreferencesUtils.putHashMapData(context, "m", map);
        // The int 1 is read back as the string "1".
        assertEquals("1", SharedPreferencesUtils.getHashMapData(context, "m").get("a"));
        // An unknown key must still yield a map, not null, or containsKey would throw.
        assertFalse(SharedPreferencesUtils.getHashMapData(context, "none").containsKey("a"));
    }
}
