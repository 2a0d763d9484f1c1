/*
 * Exposes PerformanceDataManager to Unity through static calls. init passes Unity's current
 * activity and the credentials. When initialization completes it sends the "APMProfiler" object's
 * "OnMsg" method a JSON string such as {"status":true,"ts":"…"}. The other methods forward their
 * argument unchanged to the manager's singleton.
 */
package com.taldalia.syprofiler;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SYProfiler {
    /**
     * UnitySendMessage finds the receiver by object name, so this must match an object in the
     * running scene.
     */
    private static String gameObjectName = "APMProfiler";
    private static String methodName = "OnMsg";

    public static void init(String cid, String appKey, String appId) {

        PerformanceDataManager.getInstance().initConfig(
                UnityPlayer.currentActivity, cid, appKey, appId, new Completion() {
                    @Override
                    public void callBack(boolean success, String ts) {
                        // If building the JSON fails, the stack trace is printed and Unity
                        // receives no message.
                        try {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("status", success);
                            jsonObject.put("ts", ts);
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonObject.toString());

                        } catch (JSONException e) {
                            // JSONException 处理
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Only turns debug output on; nothing here turns it off again.
     */
    public static void showLog() {
        PerformanceDataManager.getInstance().setDebug(true);
    }

    public static void start() {
        PerformanceDataManager.getInstance().start();
    }

    public static void stop() {
        PerformanceDataManager.getInstance().stop();
    }

    public static void beginTag(String tagname) {
        PerformanceDataManager.getInstance().beginWithTag(tagname);
    }

    public static void endTag(String tagname) {
        PerformanceDataManager.getInstance().endWithTag(tagname);
    }

    public static void insertGameInfo(String gameInfo) {
        PerformanceDataManager.getInstance().insertGameInfo(gameInfo);
    }

    public static void setUserId(String userId) {
        PerformanceDataManager.getInstance().setUserId(userId);
    }

}
