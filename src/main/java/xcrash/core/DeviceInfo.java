/*
 * Static helpers that gather app, device and locale details, returning an empty string, 0 or the
 * input unchanged instead of throwing in most failure cases. App facts come from PackageManager
 * and manifest meta-data. Configuration comes from a properties file in assets, read both as a
 * whole map for SDKParams and for its EFFECT_PROJECT_ID entry. Device facts come from Build, the
 * window manager, the resource locale, the default time zone and a reflective call into
 * ActivityThread, while device id, runtime id and foreground state are handed to other helpers.
 */
package xcrash.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.sy.perfermence.bean.SDKParams;
import com.sy.perfermence.utils.SystemUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * App名字
     */
    public static String getAppName(Context context) {
        String label = "";
        try {
            PackageManager packageManager = context.getPackageManager();

            // If the label is a CharSequence that is not a String, the cast fails and an empty
            // string is returned.
            label = (String) packageManager.getApplicationLabel(context
                    .getApplicationInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    /**
     * 读取 assets 文件夹下的 properties 文件
     */
    public static Map<String, String> readAssetProperties(Context context, String assetsFileName) {
        // Both streams close automatically. The file is decoded as UTF-8 rather than the ISO
        // 8859-1 that Properties.load(InputStream) would assume.
        try (InputStream inputStream = context.getAssets().open(assetsFileName);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8")) {
            Properties properties = new Properties();
            properties.load(inputStreamReader); //读取字符

            Map<String, String> configMap = new HashMap<>();
            Iterator<Map.Entry<Object, Object>> temp = properties.entrySet().iterator();
            while (temp.hasNext()) {
                Map.Entry<Object, Object> entry = temp.next();
                // Keys and values are trimmed, so keys that differ only by outer spaces collapse
                // into one, and whichever is iterated first wins.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();

                if (!configMap.containsKey(key)) {
                    configMap.put(key, value);
                }
            }

            return configMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null, not an empty map, when the asset is missing or unreadable.
        return null;
    }


    /**
     * 读取 AndroidManifest.xml 文件的 <meta-data> </meta-data> 标签里面的 内容
     */
    public static int getMetaDataInt(Context context, String metaDataName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Bundle.getInt gives 0 when the name is absent or is not an int, which is the
                // same as the failure return below.
                return info.metaData.getInt(metaDataName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }


    /**
     * 解析配置及渠道
     */
    public static SDKParams getChannelConfig(Context mContext) {
        // Reads the same asset as getEffectProjectId again on every call, with no caching;
        // getChannelValue calls this for each lookup.
        Map<String, String> channelMap = DeviceInfo.readAssetProperties(mContext, "taldalia_channel_config.properties");
        return new SDKParams(channelMap);
    }


    /**
     * 获取应用程序版本号
     */
    public static String getAppVersion(Context context) {
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                return manager.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }


    /**
     * 获取生效的projectId
     * 读取 assets 文件夹下配置文件中 EFFECT_PROJECT_ID 的值
     */
    public static String getEffectProjectId(Context context) {
        String projectId = "";

        try {
            // InputStream 指定文件内容输入流，读取字节
            // Reader 文件阅读器 其中InputStreamReader就是Reader
            // Properties 属性是一种最简单的配置文件
            Properties properties = new Properties(); //属性对象
            // Below API 19 the file is never read, so the property is missing and an empty string
            // is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //字符流 utf-8
                try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(
                        "taldalia_channel_config.properties"), StandardCharsets.UTF_8)) {
                    //读取字符
                    properties.load(inputStreamReader);
                }
            }

            // A missing key gives null, which becomes an empty string below; a key with an empty
            // value also gives an empty string.
            projectId = properties.getProperty("EFFECT_PROJECT_ID");
            if (projectId == null) {
                projectId = "";
            }

            return projectId;
        } catch (Exception e) {
            Log.w("AAA", "exception:" + e.toString());
            e.printStackTrace();
        }

        return projectId;
    }


    /**
     * 检测app是否在前台运行
     */
    public static boolean isAppInForeground(Context context) {
        // The running tasks list only the app's own, so the process importance tells instead.
        return SystemUtil.getInstance().isForeground(context);
    }


    /**
     * 获取设备id，唯一标识
     */
    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getId(context);
    }


    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取渠道
     */
    public static String getChannelValue(Context context, String key) {
        SDKParams channel = getChannelConfig(context);
        // Example: an absent key gives an empty string; a present key gives its value, or an empty
        // string when SDKParams returns null for it.
        if (!channel.contains(key)) {
            return "";
        }

        if (channel.getString(key) != null) {
            key = channel.getString(key);
        } else {
            key = "";
        }

        return key;
    }

    /**
     * 获取屏幕像素
     */
    public static String getScreenResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Example: a 1080 by 2400 display gives "1080X2400", with width first in the current
            // orientation.
            return dm.widthPixels + "X" + dm.heightPixels;
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * 合并数据
     */
    public static String[] concatArrays(String[] a, String[] b) {
        // Neither array may be null. Example: {"a"} and {"b","c"} give {"a","b","c"}.
        int aLen = a.length;
        int bLen = b.length;
        String[] c = new String[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }


    /**
     * 拼装等级
     */
    public static String getLogLevelName(String logType) {
        // Maps five one-letter levels to full names; any other string, e.g. "F", is returned
        // unchanged, and a null logType throws from the switch.
        switch (logType) {
            case "V":
                logType = "Verbose";
                break;
            case "D":
                logType = "Debug";
                break;
            case "I":
                logType = "Info";
                break;
            case "W":
                logType = "Warning";
                break;
            case "E":
                logType = "Error";
                break;
        }
        return logType;
    }


    /**
     * 获取设备内部运行的进程名
     */
    public static String getProcessName() {
        String processName = "";
        try {
            // ActivityThread is a hidden framework class reached by reflection; a failure or a
            // null name leaves an empty string.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
            Object name = activityThreadClass.getDeclaredMethod("getProcessName").invoke(activityThread);
            if (name != null) {
                processName = name.toString();
            }
        } catch (Exception e) {
        }
        return processName;
    }


    /**
     * 运行时间
     */
    public static String getRuntimeId() {
        return RuntimeInfo.getInstance().getId();
    }

    /**
     * 获取国家/地区代码
     */
    public static String getCountryCode(Context context) {
        try {
            Locale locale = null;
            // From API 24 the first locale in the list is used; before that, the single
            // configuration locale is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            if (locale == null) {
                return "";
            }
            if (locale.getCountry() == null) {
                return "";
            }
            // Returns the region part only, e.g. "US" for en_US, or an empty string for a locale
            // that has only a language.
            return locale.getCountry();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取时区
     */
    public static String getTimeZoneName() {
        TimeZone zone = TimeZone.getDefault();
        // The short name in the default locale. It names standard time even while daylight time
        // is in effect.
        return zone.getDisplayName(false, TimeZone.SHORT);
    }


}
