/*
 * Checks SYMonitorCrash end to end against a ReportServer shared by the whole class. Records pile
 * up across tests, so each test counts an endpoint's records first and then awaits one or two
 * more. The tests cover an uncaught crash report with the session data, and leftover crash and ANR
 * logs sent at the next init and kept while uploads fail. They also cover foreground detection,
 * direct error reports, and init doing nothing when configuration cannot be read.
 */
package xcrash;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.ReportServer;
import xcrash.core.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SYMonitorCrashTest {
    /**
     * Static and started once for the class; it keeps the records of every test.
     */
    private static ReportServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportServer.startForSdks();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Application initMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous callback overrides nothing; init is called again in several tests on the
        // same singleton.
        SYMonitorCrash.getInstance().init(app, new SYMonitorCrashCallBack() {
        });
        return app;
    }

    private static boolean waitUntilGone(File file) throws InterruptedException {
        // Up to 100 checks 100 ms apart, about ten seconds, since logs are deleted only after an
        // asynchronous upload.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(100);
        }
        // Checks again after the loop, so the result is true only if the file is really gone.
        return !file.exists();
    }

    @Test
    public void uncaughtCrashIsPostedWithTheSessionDataAndItsLogDeleted() throws Exception {
        SYMonitorCrash monitor = SYMonitorCrash.getInstance();
        monitor.setAccountId("player-7");
        monitor.setSimulator(true);
        monitor.setExpandJson("{\"roleLevel\":30,\"serverID\":\"s1\"}", 1);
        // Type 2 with key serverID replaces s1 with s2, so the expand list still has two entries.
        monitor.setExpandJson("{\"key\":\"serverID\",\"value\":\"s2\"}", 2);
        int starts = server.records("/collect/exception_start.gif").size();
        initMonitor();
        // await gives the record once the count is reached, or null after the timeout in ms.
        ReportServer.Record start = server.await("/collect/exception_start.gif", starts + 1, 10000);
        assertNotNull(start);
        assertEquals(0, start.code);
        assertEquals("test-project-1", start.fields.get("project_id"));
        assertEquals("taldalia", start.fields.get("channel"));
        assertFalse(start.fields.get("runtime_id").isEmpty());
        // The activity is resumed after init, so the crash report can list its resume event.
        Robolectric.buildActivity(Activity.class).setup();

        int crashes = server.records("/exception/crash-report").size();
        // A fresh thread with no handler of its own, so its exception reaches the uncaught handler
        // init installed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in a game thread");
            }
        });
        thread.start();
        thread.join();

        ReportServer.Record crash = server.await("/exception/crash-report", crashes + 1, 10000);
        assertNotNull(crash);
        assertEquals(0, crash.code);
        assertTrue(crash.fields.get("java stacktrace").contains("boom in a game thread"));
        assertEquals("player-7", crash.fields.get("account_id"));
        // setSimulator(true) is reported as "1".
        assertEquals("1", crash.fields.get("is_simulator"));
        assertTrue(crash.fields.get("activity_events").contains("resume android.app.Activity"));
        // Type 1 names a known key in words; type 2 replaces the entry with the same key.
        JSONArray expand = new JSONArray(crash.fields.get("expand_json"));
        assertEquals(2, expand.length());
        assertEquals("角色等级", expand.getJSONObject(0).getString("name"));
        assertEquals("s2", expand.getJSONObject(1).getString("value"));
        // Each tombstone must disappear once the server has accepted its upload.
        for (File log : TombstoneManager.getAllTombstones()) {
            assertTrue(log + " is deleted once the server took it", waitUntilGone(log));
        }
    }

    @Test
    public void leftLogsAreSentAtTheNextInitAndKeptWhileUploadFails() throws Exception {
        int crashes = server.records("/exception/crash-report").size();
        int errors = server.records("/exception/error-report").size();
        // Nothing listens on port 1, so uploads fail until the host is restored at 313.
        System.setProperty("sdk.api.host", "http://127.0.0.1:1");
        initMonitor();
        File dir = new File(XCrash.getLogDir());
        // A .java.xcrash log is expected at the crash endpoint and an .anr.xcrash log at the error
        // endpoint.
        File crashLog = new File(dir, "tombstone_00001700000000000000_1.0__left.java.xcrash");
        Files.write(crashLog.toPath(), ("Crash type: 'java'\n\njava stacktrace:\n"
                + "java.lang.RuntimeException: left from last run\n\n").getBytes());
        initMonitor();
        // Gives the failing upload time to finish before the working host is restored.
        Thread.sleep(1500);
        System.setProperty("sdk.api.host", server.url());
        assertTrue("a log stays while its upload fails", crashLog.exists());
        File anrLog = new File(dir, "tombstone_00001700000000000001_1.0__game.anr.xcrash");
        // The histogram line plus 30 lock segments runs to several hundred characters, so the
        // message must be cut.
        StringBuilder threads = new StringBuilder("other threads:\nDALVIK THREADS:\nsuspend all histogram: ");
        for (int i = 0; i < 30; i++) {
            threads.append("main waits on lock ").append(i).append("; ");
        }
        Files.write(anrLog.toPath(), (threads + "\n\n").getBytes());
        initMonitor();
        ReportServer.Record crash = server.await("/exception/crash-report", crashes + 1, 10000);
        assertTrue(crash.fields.get("java stacktrace").contains("left from last run"));
        assertTrue(waitUntilGone(crashLog));
        ReportServer.Record anr = server.await("/exception/error-report", errors + 1, 10000);
        assertEquals("Anr error", anr.fields.get("title"));
        assertTrue(anr.fields.get("error_message").startsWith("suspend all histogram:"));
        // The ANR message starts at the histogram and is cut to exactly 200 characters.
        assertEquals(200, anr.fields.get("error_message").length());
        assertTrue(waitUntilGone(anrLog));
        // A short dump without the histogram is sent from its start and deleted all the same.
        Files.write(anrLog.toPath(), "other threads:\nmain waits on lock 1\n\n".getBytes());
        initMonitor();
        // errors + 2, since the first ANR already raised the count by one.
        anr = server.await("/exception/error-report", errors + 2, 10000);
        assertTrue(anr.fields.get("error_message").startsWith("main waits on lock 1"));
        assertTrue(waitUntilGone(anrLog));
    }

    @Test
    public void appIsInForegroundOnlyWhileItsProcessIs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DeviceInfo.isAppInForeground(app));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // setProcesses replaces the process list, so this app's only process is now cached.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertFalse(DeviceInfo.isAppInForeground(app));
    }

    @Test
    public void sendErrorMessagePostsAnErrorReport() throws Exception {
        int errors = server.records("/exception/error-report").size();
        // Title, message and crash time are expected to arrive unchanged.
        SYMonitorCrash.getInstance().sendErrorMessage(RuntimeEnvironment.getApplication(),
                "Lua error", "attempt to index a nil value", "1700000000");
        ReportServer.Record error = server.await("/exception/error-report", errors + 1, 10000);
        assertEquals("Lua error", error.fields.get("title"));
        assertEquals("attempt to index a nil value", error.fields.get("error_message"));
        assertEquals("1700000000", error.fields.get("crash_time"));
        assertEquals("test-project-1", error.fields.get("project_id"));
    }

    @Test
    public void initWithoutAProjectIdDoesNothing() throws Exception {
        final Context base = RuntimeEnvironment.getApplication();
        // Reading assets through the base context throws, so the monitor cannot load its
        // configuration.
        Application app = new Application() {
            @Override
            public Context getBaseContext() {
                return new ContextWrapper(base) {
                    @Override
                    public AssetManager getAssets() {
                        throw new IllegalStateException("no assets");
                    }
                };
            }
        };
        int starts = server.records("/collect/exception_start.gif").size();
        SYMonitorCrash.getInstance().init(app, null);
        // Null means no start beacon arrived within 1.5 s.
        assertNull(server.await("/collect/exception_start.gif", starts + 1, 1500));
    }
}
