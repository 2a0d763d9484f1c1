/*
 * Drives three SDKs in one Robolectric test against a local report server: a game thread crashes
 * for the crash reporter, an activity launched on a phone made to look like a Xiaomi starts push,
 * and a profiler session runs the way Unity drives it. The steps run in that order, and each waits
 * on the server for its record before the next begins. The server is started once for the class
 * and stopped after it. Every line the host prints starts with "[host]".
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.taldalia.push.DataCenter;
import com.taldalia.push.PushCore;
import com.taldalia.push.listener.ResultListener;
import com.taldalia.syprofiler.SYProfiler;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.ReportServer;
import xcrash.SYMonitorCrash;
import xcrash.SYMonitorCrashCallBack;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example host app, run under Robolectric by "mvn -Pexample test" against the report server
 * stand-in: its Application inits the crash reporter, its Activity (launched from a push) starts
 * push and is Unity's activity for the profiler. The asset settings are the tests' host's
 * (src/test/assets). It prints what the server records and what the host's callbacks receive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAppExample.HostApp.class)
public class HostAppExample {
    /**
     * Set in startServer before any test runs and stopped in stopServer, so all steps of the test
     * record to the same server.
     */
    private static ReportServer server;

    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            SYMonitorCrash.getInstance().init(this, new SYMonitorCrashCallBack() {
            });
        }
    }

    /**
     * Stores itself as UnityPlayer.currentActivity before push init, so the profiler steps later
     * find an activity to report to.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            UnityPlayer.currentActivity = this;
            // Notification clicks reach the lambda. The ResultListener gets the token as a success
            // with code 0 through PushCore.onGetToken, or -1 when no plugin matches the phone
            // maker.
            PushCore.getInstance().init(this, pushData -> print("pushListener.onNotificationClick: " + pushData),
                    new ResultListener() {
                        @Override
                        public void onSuccessResult(int code, String message) {
                            print("resultListener.onSuccessResult: " + code + " " + message);
                        }

                        @Override
                        public void onFailResult(int code, String message) {
                            print("resultListener.onFailResult: " + code + " " + message);
                        }
                    });
        }
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportServer.startForSdks();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void runTheHostApp() throws Exception {
        print("-- crash reporter: a game thread crashes");
        // The exception is left uncaught, so it ends the thread; join waits for that before the
        // test awaits the report.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("example crash in a game thread");
        });
        thread.start();
        thread.join();
        // Blocks for up to 10000 ms until the server holds at least one crash report.
        server.await("/exception/crash-report", 1, 10000);

        print("-- push: a Xiaomi phone opens the game from a notification");
        // Must be set before the activity is built, because PushCore.init reads Build.MANUFACTURER
        // inside onCreate; "Xiaomi" lowercases to "xiaomi", which selects XiaomiPushPlugin.
        ShadowBuild.setManufacturer("Xiaomi");
        // setup() takes the activity through create, start and resume, and the intent's data URI
        // carries push_task_id and the other query fields of the launch.
        Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("taldalia://push?push_task_id=task-42&developer_app_id=1001&page=shop"))).setup();
        // Runs the tasks posted to the main looper during the launch, so that their work is done
        // before DataCenter is read.
        shadowOf(Looper.getMainLooper()).idle();
        print("DataCenter: push_task_id=" + DataCenter.getPushTaskId() + " push data=" + DataCenter.getPushData());

        print("-- performance monitor, driven by Unity through SYProfiler");
        SYProfiler.showLog();
        // Passes an empty second argument, unlike the test, which passes a dev id.
        SYProfiler.init("extra-app-1", "", "1.0.0");
        // Polls up to 100 times at 100 ms, about 10 s in all, and stops as soon as anything is
        // logged under the tag "Unity".
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            Thread.sleep(100);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            print("UnityPlayer.UnitySendMessage: " + item.msg);
        }
        SYProfiler.start();
        SYProfiler.setUserId("player-1");
        SYProfiler.beginTag("battle");
        // The sampling loops wait on Android's clock, which Robolectric only moves by hand; the
        // sleep gives the background threads time to act on the 5 s jump.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Thread.sleep(500);
        SYProfiler.insertGameInfo("[{\"scene\":\"arena\",\"players\":8}]");
        // The game info triggers the first performance record, so this waits for it before the tag
        // is ended.
        server.await("/collect/performance_data.gif", 1, 10000);
        SYProfiler.endTag("battle");
        SYProfiler.stop();
        // After stop, the test waits for a second record.
        server.await("/collect/performance_data.gif", 2, 10000);

        // Counts are totals since the server started, so they include every step above.
        for (String path : new String[]{"/collect/exception_start.gif", "/exception/crash-report",
                "/performance/init", "/collect/performance_data.gif"}) {
            print("server recorded " + server.records(path).size() + " request(s) to " + path);
        }
    }
}
