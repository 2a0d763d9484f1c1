/*
 * Builds the JSON documents the SDK sends to its backend: init sends device and app details and
 * stores the session id from the reply, and makePerData packs one performance sample and sends it.
 * makePerData sends nothing until a successful init has set the session id, so init has to
 * complete first. Sample values come from the caller, with CPU temperature and total CPU use read
 * from CpuTools and tags read from TagUtils. One lazily created shared instance holds the session
 * id.
 */
package com.sy.perfermence.tools;

import android.os.Build;
import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.utils.CommonUtil;
import com.sy.perfermence.utils.EmuCheckUtil;
import com.sy.perfermence.utils.HttpUtils;
import com.sy.perfermence.utils.LogCatUtil;
import com.sy.perfermence.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xcrash.core.DeviceInfo;

/**
 * 总数据处理
 */

public class DataMakeTools {

    /**
     * Shared instance, created on first getInstance call under the class lock.
     */
    private static DataMakeTools dataMakeTools;

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DataMakeTools getInstance() {
        if (dataMakeTools == null) {
            synchronized (DataMakeTools.class) {
                if (dataMakeTools == null) {
                    dataMakeTools = new DataMakeTools();
                }
            }
        }
        return dataMakeTools;
    }

    private DataMakeTools() {
    }


    /**
     * Stays null until init gets a reply whose code is 0.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 初始化 获取sessionid
     *
     * @param extraApp    :extraApp
     * @param gameVersion :游戏版本
     */
    public void init(String extraApp, String devid, String gameVersion, final Completion initCallback) {
        // Reports through initCallback with true and the server time when the reply code is 0, and
        // with false and an empty string on a non-zero code, an unparsable reply, a network error
        // or a failure while building the JSON.
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject baseDataObject = new JSONObject();
            baseDataObject.put("totalMemory", "" + MemoryTool.getInstance().getTotalRam());
            baseDataObject.put("devBrand", Build.BRAND.toUpperCase());
            baseDataObject.put("cpuCount", Runtime.getRuntime().availableProcessors());
            baseDataObject.put("devModel", Build.MODEL);
            // An empty devid falls back to the id that DeviceInfo derives from the context.
            if (TextUtils.isEmpty(devid)) {
                baseDataObject.put("devId", DeviceInfo.getDeviceId(PerformanceDataManager.getInstance().getContext()));
            } else {
                baseDataObject.put("devId", devid);
            }
            baseDataObject.put("packageName", PerformanceDataManager.getInstance().getContext().getPackageName());
            baseDataObject.put("appName", DeviceInfo.getAppName(PerformanceDataManager.getInstance().getContext()));
            baseDataObject.put("versionName", DeviceInfo.getAppVersion(PerformanceDataManager.getInstance().getContext()));
            baseDataObject.put("versionCode", SystemUtil.getInstance().getVersionCode(PerformanceDataManager.getInstance().getContext()));
            // Optional values are left out of the JSON entirely when empty rather than sent as
            // empty strings.
            if (!TextUtils.isEmpty(extraApp)) {
                baseDataObject.put("extraAppId", extraApp);
            }
            if (!TextUtils.isEmpty(gameVersion)) {
                baseDataObject.put("gameVersion", gameVersion);
            }
            baseDataObject.put("cpuModel", SystemUtil.getInstance().getCpuName());
            baseDataObject.put("gpuModel", "");
            baseDataObject.put("osVersion", DeviceInfo.getOsVersion());
            baseDataObject.put("isSimulator", EmuCheckUtil.isEmulator() ? 1 : 0);
            baseDataObject.put("screenResolution", DeviceInfo.getScreenResolution(PerformanceDataManager.getInstance().getContext()));
            baseDataObject.put("openGLESVersion", SystemUtil.getInstance().getGLVersion(PerformanceDataManager.getInstance().getContext()));
            // packageMark, made of the app id and the channel id joined by "_", is added only when
            // the channel value under this key equals the literal checked here.
            if (DeviceInfo.getChannelValue(PerformanceDataManager.getInstance().getContext(), "TALDALIA_CHANNEL_DEALER").
                    equals("taldalia")) {
                baseDataObject.put("packageMark", CommonUtil.getAPPIDFromJSON(PerformanceDataManager.getInstance().getContext()) + "_" +
                        CommonUtil.getSCADChannelIDFromJSON(PerformanceDataManager.getInstance().getContext()));
            }
            baseDataObject.put("channel", DeviceInfo.getChannelValue(PerformanceDataManager.getInstance().getContext(), "TALDALIA_CHANNEL_DEALER"));
            baseDataObject.put("sdkVer", "1.0.5");
            rootObject.put("baseData", baseDataObject);
            rootObject.put("platform", "1");
            LogCatUtil.w("DataMakeTools", "init json", rootObject.toString());
            // The reply arrives in the callbacks below, so sessionId is set only after this method
            // has returned.
            HttpUtils.getInstance().post("https://developer-api.perf-sdk.example/performance/init", rootObject.toString(),
                    new HttpUtils.OnRequestCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            LogCatUtil.w("DataMakeTools", "init success", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.optInt("code");
                                if (code == 0) {
                                    // The data field is read as a string and parsed again as its
                                    // own JSON object.
                                    JSONObject dataObject = new JSONObject(object.optString("data"));
                                    sessionId = dataObject.optString("session_id");
                                    String time = dataObject.optString("server_time");
                                    initCallback.callBack(true, time);
                                } else {
                                    initCallback.callBack(false, "");
                                }
                            } catch (Exception e) {
                                LogCatUtil.w("DataMakeTools", "init error",e.toString());
                                initCallback.callBack(false, "");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            initCallback.callBack(false, "");
                            LogCatUtil.w("DataMakeTools", "init fail",error);
                        }
                    });
        } catch (Exception e) {
            initCallback.callBack(false, "");
            LogCatUtil.w("DataMakeTools", "init json error",e.toString());
        }

    }

    /**
     * 数据发送
     *
     * @param cpuValue    cpu总占用
     * @param memory      内存
     * @param batteryInfo 电池信息
     * @param wifiInfo    网络线路信息
     * @param other       其他
     */
    public void makePerData(float cpuValue, float memory,
                            float[] batteryInfo,
                            float[] wifiInfo,
                            String other) {
        try {
            // Samples taken before init has set a session id are dropped without sending.
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            JSONObject rootObject = new JSONObject();
            JSONArray perDataArray = new JSONArray();
            JSONObject perDataObject = new JSONObject();
            JSONObject tempObject = new JSONObject();
            // cpuTemp is added only when a positive sensor reading is found.
            if (CpuTools.getInstance().getCpuTemp() > 0)
                tempObject.put("cpuTemp", CpuTools.getInstance().getCpuTemp());
            JSONObject batteryObject = new JSONObject();
            // An empty batteryInfo leaves batteryObject empty; otherwise it reads index 0 as
            // level, 3 as temperature in tenths of a degree, e.g. 312 gives 31.2, and 5 as power,
            // sent as a positive value.
            if (batteryInfo.length > 0) {
                batteryObject.put("batteryLevel", batteryInfo[0]);
                if (batteryInfo[3] > 0) {
                    tempObject.put("batteryTemp", batteryInfo[3] / 10d);
                }
                // Battery power is reported only when the device is not charging over USB.
                if (!SystemUtil.checkIsUsbCharging(PerformanceDataManager.getInstance().getContext()))
                    batteryObject.put("batteryPower", batteryInfo[5] < 0 ? -batteryInfo[5] : batteryInfo[5]);
            }
            perDataObject.put("batteryInfo", batteryObject);
            perDataObject.put("tempInfo", tempObject);
            JSONObject cpuObject = new JSONObject();
            cpuObject.put("cpuUsage", cpuValue);
            cpuObject.put("cpuTotalUsage", CpuTools.getInstance().getUsedPercentValue(PerformanceDataManager.getInstance().getContext()));
            perDataObject.put("cpuInfo", cpuObject);
            perDataObject.put("ts", System.currentTimeMillis());
            JSONObject memoryObject = new JSONObject();
            memoryObject.put("usedMemory", memory);
            perDataObject.put("memoryInfo", memoryObject);
            JSONObject networkObject = new JSONObject();
            // Index 3 is sent as upload and index 1 as download; a null wifiInfo sends an empty
            // networkInfo.
            if (wifiInfo != null) {
                networkObject.put("wifiUpload", wifiInfo[3]);
                networkObject.put("wifiDownload", wifiInfo[1]);
            }
            perDataObject.put("networkInfo", networkObject);
            // The array holds this same object, so keys added to perDataObject below still appear
            // in the JSON sent.
            perDataArray.put(perDataObject);
            rootObject.put("perfData", perDataArray);
            if (!TextUtils.isEmpty(other)) {
                // other must be JSON array text; anything else throws, and the catch below logs
                // it, so the sample is not sent.
                perDataObject.put("gameInfo", new JSONArray(other));
            }
            rootObject.put("expand", PerformanceDataManager.getInstance().getExpand());
            // Replaces the earlier ts with the time just before sending.
            perDataObject.put("ts", System.currentTimeMillis());
            // Tags go out as an array of strings; with no tags an empty array is sent.
            JSONArray tagsArray = new JSONArray();
            List<String> tags = TagUtils.getInstance().getTags();
            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    tagsArray.put(tags.get(i));
                }
            }
            perDataObject.put("tagsInfo", tagsArray);
            rootObject.put("userId", PerformanceDataManager.getInstance().getUserId());
            rootObject.put("sessionId", sessionId);
            if (!TextUtils.isEmpty(PerformanceDataManager.getInstance().getExtraAppid())) {
                rootObject.put("extraAppId", PerformanceDataManager.getInstance().getExtraAppid());
            }
            // The whole document is sent as one query parameter named performance_data on a GET
            // request.
            final HashMap<String, String> map = new HashMap<>();
            map.put("performance_data", rootObject.toString());
            LogCatUtil.w("DataMakeTools", "makePerData json", rootObject.toString());
            HttpUtils.getInstance().get("https://developer-api.perf-sdk.example/collect/performance_data.gif", map, new HttpUtils.OnRequestCallBack() {
                @Override
                public void onSuccess(String response) {
                    LogCatUtil.w("DataMakeTools", "makePerData success", response);
                    try {
                        // Tags are refreshed only after a successful send, and any error from that
                        // refresh is ignored.
                        TagUtils.getInstance().updateTags();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(String error) {
                    LogCatUtil.w("DataMakeTools", "makePerData fail", error);
                }
            });
        } catch (Exception e) {
            LogCatUtil.w("DataMakeTools", "makePerData json error", e.toString());
        }
    }

}
