/*
 * Drives the profiler through SYProfiler the way Unity does, against a local report server started
 * once for the class. Each test inits afresh and then waits on server records or log lines rather
 * than on fixed delays. The tests share one server, so each reads the current record count before
 * acting and awaits that count plus the expected number. Smaller tests cover the network speed
 * reader, SDKParams lookups and the frame-rate accessibility service.
 */
package com.sy.perfermence;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.sy.perfermence.bean.SDKParams;
import com.sy.perfermence.service.FpsAccessibilityService;
import com.sy.perfermence.tools.DataMakeTools;
import com.sy.perfermence.tools.NetworkTool;
import com.sy.perfermence.tools.TagUtils;
import com.taldalia.syprofiler.SYProfiler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import server.ReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerformanceDataManagerTest {
    private static final String DATA = "/collect/performance_data.gif";
    private static ReportServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportServer.startForSdks();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Starts a game activity and inits the profiler as Unity does; returns what Unity got back.
     */
    private static String initFromUnity() throws InterruptedException {
        // Clears the DataMakeTools singleton by field name, so each init builds a new one instead
        // of reusing the previous test's state; renaming that field breaks this line.
        ReflectionHelpers.setStaticField(DataMakeTools.class, "dataMakeTools", null);
        // Clearing the logs makes the first "Unity" line this init's reply.
        ShadowLog.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SYProfiler.showLog();
        SYProfiler.init("extra-1", "dev-1", "2.3.0");
        // Polls up to 100 times at 100 ms and returns "" if nothing arrives in about 10 s.
        for (int i = 0; i < 100; i++) {
            List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
            if (!sent.isEmpty()) {
                return sent.get(0).msg;
            }
            Thread.sleep(100);
        }
        return "";
    }

    private static JSONObject record(int count) throws Exception {
        // Waits for the count-th record, checks that the server answered it with code 0, and
        // parses its "performance_data" field.
        ReportServer.Record record = server.await(DATA, count, 10000);
        assertEquals(0, record.code);
        return new JSONObject(record.fields.get("performance_data"));
    }

    /**
     * Waits until the client has handled the server's acceptance of the given number of records,
     * which it logs as "updateTags" (showLog is on), and returns the tags left.
     */
    private static String tagsAfterAccepted(int records) throws InterruptedException {
        int accepted = 0;
        // Recounts the "updateTags" lines from scratch on each pass, up to 100 passes of 50 ms;
        // the exact equality check also fails on extra acceptances.
        for (int i = 0; i < 100 && accepted < records; i++) {
            Thread.sleep(50);
            accepted = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TagUtils")) {
                accepted += item.msg.startsWith("updateTags") ? 1 : 0;
            }
        }
        assertEquals(records, accepted);
        return TagUtils.getInstance().getTags().toString();
    }

    @Test
    public void unityDrivesASessionFromInitToStop() throws Exception {
        // Counting the earlier inits makes the await below wait for this test's init, not an older
        // one.
        int inits = server.records("/performance/init").size();
        String sent = initFromUnity();
        // A reply with status true carries the server's time as ts.
        assertTrue(sent, sent.startsWith("APMProfiler.OnMsg({\"status\":true,\"ts\":\""));
        JSONObject baseData = new JSONObject(server.await("/performance/init", inits + 1, 10000)
                .fields.get("body")).getJSONObject("baseData");
        // devId and extraAppId echo the arguments given to init.
        assertEquals("dev-1", baseData.getString("devId"));
        assertEquals("extra-1", baseData.getString("extraAppId"));
        assertEquals("1001_77", baseData.getString("packageMark"));

        // A sticky broadcast is what BatteryTool reads: level 40 at scale 100 gives 40.0, and
        // temperature 315 in tenths gives the 31.5 asserted below.
        UnityPlayer.currentActivity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        SYProfiler.start();
        SYProfiler.setUserId("u-9");
        SYProfiler.beginTag("battle");
        // The sampling loops run on Android's clock, which Robolectric moves by hand. The first
        // network sample takes the baseline, the next one the traffic since.
        ShadowTrafficStats.setTotalRxBytes(10240);
        ShadowTrafficStats.setTotalTxBytes(2048);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(500);
        // Between the two samples, rx grows by 3072 bytes and tx by 1024, which the record shows
        // as 3.0 and 1.0 in units of 1024 bytes.
        ShadowTrafficStats.setTotalRxBytes(10240 + 3 * 1024);
        ShadowTrafficStats.setTotalTxBytes(2048 + 1024);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        Thread.sleep(500);
        // Counting before insertGameInfo makes record(records + 1) the record that call triggers.
        int records = server.records(DATA).size();
        SYProfiler.insertGameInfo("[{\"scene\":\"arena\"}]");
        JSONObject data = record(records + 1);
        assertEquals("u-9", data.getString("userId"));
        JSONObject perf = data.getJSONArray("perfData").getJSONObject(0);
        assertEquals("arena", perf.getJSONArray("gameInfo").getJSONObject(0).getString("scene"));
        assertEquals("[\"battle\"]", perf.getJSONArray("tagsInfo").toString());
        assertEquals(40.0, perf.getJSONObject("batteryInfo").getDouble("batteryLevel"), 0.01);
        assertEquals(31.5, perf.getJSONObject("tempInfo").getDouble("batteryTemp"), 0.01);
        assertEquals(3.0, perf.getJSONObject("networkInfo").getDouble("wifiDownload"), 0.01);
        assertEquals(1.0, perf.getJSONObject("networkInfo").getDouble("wifiUpload"), 0.01);
        // "battle" is still open, so the server's acceptance leaves it in the tags.
        assertEquals("[battle]", tagsAfterAccepted(1));

        // A finished tag is sent once, then dropped when the server accepts the record.
        SYProfiler.endTag("battle");
        // The non-array input sends nothing, as the final count check proves; "[]" then triggers
        // the second record.
        SYProfiler.insertGameInfo("not an array");
        SYProfiler.insertGameInfo("[]");
        perf = record(records + 2).getJSONArray("perfData").getJSONObject(0);
        assertEquals("[\"battle_#finish#\"]", perf.getJSONArray("tagsInfo").toString());
        // Once the record carrying the finished tag is accepted, the tag is dropped.
        assertEquals("[]", tagsAfterAccepted(2));

        // An empty name finishes every tag; stop finishes them too and sends a last record.
        SYProfiler.beginTag("menu");
        SYProfiler.beginTag("shop");
        // The empty name finishes both open tags and keeps their order.
        SYProfiler.endTag("");
        assertEquals("[menu_#finish#, shop_#finish#]", TagUtils.getInstance().getTags().toString());
        SYProfiler.beginTag("loading");
        // stop finishes "loading" and appends "#stop#"; no game info was inserted, so the record
        // has no gameInfo.
        SYProfiler.stop();
        perf = record(records + 3).getJSONArray("perfData").getJSONObject(0);
        assertFalse(perf.has("gameInfo"));
        assertEquals("[\"menu_#finish#\",\"shop_#finish#\",\"loading_#finish#\",\"#stop#\"]",
                perf.getJSONArray("tagsInfo").toString());
        assertEquals("[]", tagsAfterAccepted(3));
        SYProfiler.insertGameInfo("[]");
        // The sleep gives a record wrongly sent after stop time to arrive before the count is
        // checked.
        Thread.sleep(500);
        assertEquals("only the three records above, not the bad one nor the one after stop",
                records + 3, server.records(DATA).size());
    }

    @Test
    public void withoutASessionOnlyInitAndDebugAreTaken() throws Exception {
        // Nothing listens on port 1 of the loopback address, so init fails; the finally block
        // points later requests back at the server.
        System.setProperty("sdk.api.host", "http://127.0.0.1:1");
        try {
            assertEquals("APMProfiler.OnMsg({\"status\":false,\"ts\":\"\"})", initFromUnity());
        } finally {
            System.setProperty("sdk.api.host", server.url());
        }
        // After a failed init, start leaves isStart false and setUserId is ignored.
        SYProfiler.start();
        assertFalse(PerformanceDataManager.isStart);
        SYProfiler.setUserId("nobody");
        assertNotEquals("nobody", PerformanceDataManager.getInstance().getUserId());
    }

    @Test
    public void stopWithoutAStartSendsNothing() throws Exception {
        assertTrue(initFromUnity().contains("\"status\":true"));
        int records = server.records(DATA).size();
        SYProfiler.stop();
        SYProfiler.stop();
        // With a 1000 ms timeout, a null from await means no record arrived after either stop.
        assertNull(server.await(DATA, records + 1, 1000));
    }

    @Test
    public void missingNetworkLineOrSettingGivesNoValue() {
        // An unknown interface gives an empty array, and a missing setting gives null, not 0.
        assertEquals(0, NetworkTool.getSpeed("no-such-interface").length);
        assertNull(new SDKParams().getInt("Mi_AppId"));
    }

    @Test
    public void accessibilityServiceLogsTheFrameRate() {
        FpsAccessibilityService service = Robolectric.setupService(FpsAccessibilityService.class);
        ShadowLog.clear();
        // The two draw times are 16 ms apart, and the test expects one log line, 1000 / 16 = 62.5,
        // from the pair.
        for (long drawTime : new long[]{1000, 1016}) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.getExtras().putLong("android:drawTime", drawTime);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            // The service reads the draw time from the event's source node, so the node is
            // attached through the shadow.
            shadowOf(event).setSourceNode(node);
            service.onAccessibilityEvent(event);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FpsAccessibility");
        assertEquals(1, logs.size());
        assertEquals("FPS: 62.5", logs.get(0).msg);
    }
}
