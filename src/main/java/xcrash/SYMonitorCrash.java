/*
 * Wires a crash monitor into an Android app. init stops unless a project id is configured;
 * otherwise it reports an app start, sets up XCrash to write Java, native and ANR logs into the
 * cache dir, and sends each log through sendThenDeleteCrashLog, along with any logs returned by
 * TombstoneManager.getAllTombstones at startup. That method parses a log on the calling thread and
 * uploads from TaskExecutor: ANR logs go out as error messages and other logs as crash reports. A
 * lifecycle callback passes activity events to ActivityTracker, and setExpandJson keeps
 * caller-supplied key/value data whose string form getExpandJson returns.
 */
package xcrash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xcrash.core.ActivityTracker;
import xcrash.core.CrashReporter;
import xcrash.core.DeviceInfo;
import xcrash.core.SdkSetup;
import xcrash.core.TaskExecutor;

public class SYMonitorCrash {
    private static volatile SYMonitorCrash instance;
    private final String TAG = "SYMonitorCrash";
    private String accountId = "";

    public SYMonitorCrash() {
    }

    /**
     * The instance field is volatile, so the double check never hands out a partly built instance.
     */
    public static SYMonitorCrash getInstance() {
        if (instance == null) {
            synchronized (SYMonitorCrash.class) {
                if (instance == null) {
                    instance = new SYMonitorCrash();
                }
            }
        }
        return instance;
    }

    public void init(Application application, final SYMonitorCrashCallBack callBack) {
        // With no EFFECT_PROJECT_ID in the assets config, nothing is set up: no start report, no
        // XCrash handlers and no lifecycle tracking. DeviceInfo also returns an empty id below API
        // 19, so init stops here on those devices.
        if (TextUtils.isEmpty(DeviceInfo.getEffectProjectId(application.getBaseContext()))) {
            return;
        }
        // A failing SdkSetup is ignored and init goes on.
        try {
            SdkSetup.setup(application.getBaseContext());
        } catch (Exception e) {
        }
        // Stored in seconds, not milliseconds: 1234567 ms becomes 1234.
        startAppTime = System.currentTimeMillis() / 1000L;

        CrashReporter.getInstance().reportStart(application);
        // One callback serves Java, native and ANR crashes, passing the written log path and the
        // emergency string on together.
        final ICrashCallback crashCallback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                sendThenDeleteCrashLog(application.getBaseContext(), logPath, emergency, callBack);
            }
        };
        Log.d(TAG, "SYMonitorCrash SDK init: start");
        // Each crash kind keeps at most 10 logs and has rethrow enabled. The ANR process-state
        // check is turned off, and logs are written under the app cache dir.
        XCrash.init(application,
                new XCrash.InitParameters()
                        .setAppVersion(DeviceInfo.getAppVersion(application))
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(10)
                        .setJavaDumpAllThreadsCountMax(0)
                        .setJavaCallback(crashCallback)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(10)
                        .setNativeDumpAllThreadsCountMax(0)
                        .setNativeCallback(crashCallback)
                        .setAnrCheckProcessState(false)
                        .setAnrRethrow(true)
                        .setAnrLogCountMax(10)
                        .setAnrCallback(crashCallback)
                        .setPlaceholderCountMax(0)
                        .setPlaceholderSizeKb(512)
                        .setLogDir(application.getCacheDir().getAbsolutePath())
                        .setLogFileMaintainDelayMs(1000));
        Log.d(TAG, "SYMonitorCrash SDK init: end");
        // Runs on every init. It re-sends each log that getAllTombstones() returns, with a null emergency, so
        // logs that stayed on disk get retried on the next launch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so init does not wait for disk reads; each file is
                // parsed here and then queued for upload.
                File[] array = TombstoneManager.getAllTombstones();
                for (File file : array) {
                    sendThenDeleteCrashLog(application.getBaseContext(), file.getAbsolutePath(), null, callBack);
                }
            }
        }).start();
        // 注册生命周期 回调
        if (application instanceof Application) {
            // Only activity events that happen after init reach mLifecycleCallback.
            application.registerActivityLifecycleCallbacks(mLifecycleCallback);
        }
    }

    /**
     * 随埋点上报 error
     */
    public void sendErrorMessage(final Context context, final String title, final String errorMessage, final String
            crashTime) {
        // Returns at once. The upload runs on TaskExecutor, and a submit that throws is swallowed,
        // so the caller never sees an error.
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CrashReporter.getInstance().reportError(context, title, errorMessage, crashTime);
                }
            });
        } catch (Exception e) {
        }

    }

    // 镜像记录
    private boolean isSimulator = false;

    public void setSimulator(boolean isSimulator) {
        this.isSimulator = isSimulator;
    }

    public boolean isSimulator() {
        return isSimulator;
    }

    /**
     * Parsing happens on the caller's thread and the upload on the executor. If parsing throws,
     * fields stays empty.
     */
    private void sendThenDeleteCrashLog(final Context context, final String logPath, String emergency,
                                        final SYMonitorCrashCallBack callBack) {
        // Starts empty, so a parse failure still goes on with no fields. For an ANR log, that
        // means no message is sent, but the file is still deleted.
        Map<String, String> fields = new HashMap<>();

        try {
            fields = TombstoneParser.parse(logPath, emergency);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals, and fields is reassigned above.
        final Map<String, String> finalFields = fields;
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Any path containing "anr" is sent as an error message instead of a crash
                    // report. Up to 200 characters starting at "suspend all histogram:" (or at the
                    // start of the dump when it has none) become the message, and the full thread
                    // dump goes into the crashTime argument.
                    if (logPath.contains("anr")) {
                        try {
                            String otherThreads = finalFields.get("other threads");
                            if (!TextUtils.isEmpty(otherThreads)) {
                                // indexOf returns -1 when the marker is missing, and max raises
                                // that to 0. Example: a marker at 30 in a 150-char dump gives
                                // substring(30, 150); the same marker in a 1000-char dump gives
                                // substring(30, 230).
                                int histogram = Math.max(0, otherThreads.indexOf("suspend all histogram:"));
                                sendErrorMessage(context, "Anr error", otherThreads.substring(histogram,
                                        Math.min(otherThreads.length(), histogram + 200)), otherThreads);
                            }
                            // The log is deleted whether or not a message was sent, and
                            // sendErrorMessage has only queued the report at this point.
                            TombstoneManager.deleteTombstone(logPath);
                        } catch (Exception e) {
                            Log.w("SYMonitorCrash", "error:" + e.toString());
                        }
                    } else {
                        // For crash reports, whether the log is deleted depends on the server response; see
                        // reportCrash.
                        CrashReporter.getInstance().reportCrash(context, finalFields, logPath);
                    }
                }
            });

        } catch (Exception e) {
            // Only a failed submit to the executor ends up here, and in that case the log is not
            // deleted.
            Log.w("SYMonitorCrash", "outside error:" + e.toString());
        }
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        // A null id from setAccountId(null) is replaced by an empty string and stored, so this
        // never returns null.
        if (TextUtils.isEmpty(accountId)) {
            accountId = "";
        }
        return accountId;
    }

    // 生命周期管理 （目前是管理Activity）
    private Application.ActivityLifecycleCallbacks mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Each tracked event records a fixed verb and the activity's full class name, e.g.
            // ("resume", "com.example.MainActivity").
            ActivityTracker.getInstance().track("create", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ActivityTracker.getInstance().track("start", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityTracker.getInstance().track("resume", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ActivityTracker.getInstance().track("pause", activity.getComponentName().getClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

            ActivityTracker.getInstance().track("stop", activity.getComponentName().getClassName());
        }


        // Save-state and destroy events are not passed to ActivityTracker.
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    // 记录app启动时间
    public long startAppTime = 0L;

    // 保存用户自定义数据
    private String jsonStr = "";
    /**
     * A working copy rebuilt from jsonStr at the start of each setExpandJson call; jsonStr is the
     * form that getExpandJson returns.
     */
    private JSONArray jsonArray;

    /**
     * @param json JSON字符串
     * @param type 1 =上报所有数据 2 =上报拓展数据
     */
    public void setExpandJson(String json, int type) {
        try {
            // If jsonStr fails to parse, the previous jsonArray is kept.
            if (!TextUtils.isEmpty(jsonStr)) {
                jsonArray = new JSONArray(jsonStr);
            } else if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
        } catch (Exception e) {
        }

        try {
            if (type == 1) {
                // Type 1 turns each non-empty top-level pair into its own entry. Example:
                // {"roleID":42,"foo":"x"} gives {key roleID, value "42", name = roleID's label}
                // and {key foo, value "x", name foo}, because unknown keys keep their own name.
                Map<String, Map<String, String>> mapStr = getMapStr(json);
                if (mapStr.size() > 0) {
                    Iterator<Map.Entry<String, Map<String, String>>> iterator = mapStr.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Map<String, String>> entry = iterator.next();
                        Iterator<Map.Entry<String, String>> pairs = entry.getValue().entrySet().iterator();
                        while (pairs.hasNext()) {
                            Map.Entry<String, String> pair = pairs.next();

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", pair.getKey());
                            jsonObject.put("value", pair.getValue());
                            jsonObject.put("name", entry.getKey());
                            // Entries are matched by the raw key, not the label, so a later call
                            // with the same raw key replaces this entry.
                            updateJsonArray(pair.getKey(), jsonObject);
                        }
                    }
                }
            } else if (type == 2) {
                // Type 2 stores the caller's object whole. A missing key reads as an empty string,
                // so all such objects share that key and replace one another.
                JSONObject jsonObject = new JSONObject(json);
                String innerName = jsonObject.optString("name");
                String innerKey = jsonObject.optString("key");
                if (TextUtils.isEmpty(innerName)) {
                    // Example: {"key":"level","value":"9"} gets the name "level".
                    jsonObject.put("name", innerKey);
                }
                updateJsonArray(innerKey, jsonObject);
            }
        } catch (Exception e) {
        }
        jsonStr = jsonArray.toString();
    }

    private void updateJsonArray(String innerKey, JSONObject jsonObject) {
        // Only the first entry with a matching key is removed, and the new object is appended, so
        // a replaced entry moves to the end. JSONArray.remove exists only from API 19; below that,
        // both entries stay.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject arrayJSONObject = jsonArray.getJSONObject(i);
                if (arrayJSONObject.optString("key").equals(innerKey)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//包括4.4
                        jsonArray.remove(i);
                        break;
                    }
                }
            } catch (Exception e) {
            }

        }
        jsonArray.put(jsonObject);
    }

    /**
     * Map解析JSON
     *
     * @param jsonStr json
     * @return Map<*>
     */
    private Map<String, Map<String, String>> getMapStr(String jsonStr) {
        // Each pair goes into a single-entry inner map, keyed by its label from keyToChange.
        // Values are turned into strings with + "", so 42 becomes "42" and JSON null becomes
        // "null". Malformed JSON gives an empty map, and a failure partway through gives the pairs
        // read so far.
        Map<String, Map<String, String>> mapStr = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next() + "";
                String value = jsonObject.get(key) + "";
                if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) continue;
                Map<String, String> map = new HashMap<>();
                map.put(key, value);
                mapStr.put(keyToChange(key), map);
            }
        } catch (Exception e) {
        }
        return mapStr;
    }

    /**
     * 获取上报到后台的数据
     *
     * @return json str
     */
    public String getExpandJson() {
        return jsonStr;
    }

    // 关键字转换为中文
    private String keyToChange(String key) {
        // Thirteen known keys map to fixed display labels; any other key is returned unchanged.
        if (key.equals("innerVersion")) {
            key = "游戏资源版本号";
        } else if (key.equals("roleID")) {
            key = "角色ID";
        } else if (key.equals("serverID")) {
            key = "服务器的ID";
        } else if (key.equals("serverName")) {
            key = "服务器名称";
        } else if (key.equals("roleName")) {
            key = "角色名称";
        } else if (key.equals("roleCTime")) {
            key = "角色创建时间";
        } else if (key.equals("roleLevel")) {
            key = "角色等级";
        } else if (key.equals("vip")) {
            key = "角色的Vip等级";
        } else if (key.equals("roleGender")) {
            key = "角色性别";
        } else if (key.equals("moneyNum")) {
            key = "角色身上的游戏币数量";
        } else if (key.equals("professionName")) {
            key = "角色职业名称";
        } else if (key.equals("power")) {
            key = "角色战力";
        } else if (key.equals("dailyActive")) {
            key = "活跃度";
        }
        return key;
    }

    private void debug(String msg) {
        // Overwrites debug.json at the root of external storage with msg; a failure is only
        // logged.
        FileWriter writer = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/debug" +
                    ".json");
            file.createNewFile();
            writer = new FileWriter(file, false);
            writer.write(msg);
        } catch (Exception e) {
            Log.d("SYMonitorCrash", "debug failed", e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
