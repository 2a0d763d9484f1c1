/*
 * Registers with the Meizu push SDK and records which notification opened the app. init registers
 * the application when both the push id and key from DataCenter's configs are non-empty, and the
 * token then arrives through MeizuPushReceiver.onRegisterStatus. init also parses the query of
 * selfDefineContentString, set by MeizuPushReceiver on a notification tap, into a task id and a
 * JSON string for DataCenter, so that data is present only if the tap came before init.
 */
package com.taldalia.push.meizu;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.taldalia.push.DataCenter;
import com.taldalia.push.IPushPlugin;
import com.taldalia.push.PushCore;
import com.sy.perfermence.bean.SDKParams;
import com.taldalia.push.log.TaldaLiaLog;

import java.util.HashMap;

import org.json.JSONObject;

public class MeizuPushPlugin implements IPushPlugin {

    private static final String TAG = "TaldaLiaPush";
    private static String meizuPushId = "";
    private static String meizuPushAppkey = "";

    /**
     * Written by MeizuPushReceiver.onNotificationClicked and read by init; it starts as "" and
     * keeps its last value.
     */
    public static String selfDefineContentString = "";

    @Override
    public void init(Activity activity) {

        // 读取  SDKParams 中配置的魅族推送必要的参数
        SDKParams configs = DataCenter.getConfigs();
        if (configs != null && configs.contains("MEIZU_PUSHID") && configs.contains("MEIZU_PUSHKEY")) {
            meizuPushId = configs.getString("MEIZU_PUSHID");
            meizuPushAppkey = configs.getString("MEIZU_PUSHKEY");
        }

        // 注册回调接口在 MeizuPushReceiver 中
        if(!meizuPushId.isEmpty() && !meizuPushAppkey.isEmpty()) {
            TaldaLiaLog.d("meizu_push_init");
            PushManager.register(PushCore.getInstance().getContext().getApplication(), meizuPushId, meizuPushAppkey);
        }


        // Any failure here, such as a null content string making Uri.parse throw, is caught and
        // only logged, leaving DataCenter unchanged.
        try {

            String url = MeizuPushPlugin.selfDefineContentString;
            String params = Uri.parse(url).getQuery();
            // Example: query push_task_id=9&k=&m=2 gives task id "9" and data
            // {"push_task_id":"9","m":"2"}; an empty content string has no query, so the task id
            // is null and the data is "".
            HashMap hashMap = query2map(params);
            String taskId = (String) hashMap.get("push_task_id");
            String jsonData = query2json(params);
            TaldaLiaLog.d("meizu, push_task_id = " + taskId);
            TaldaLiaLog.d("meizu, jsonData = " + jsonData);
            DataCenter.setPushTaskId(taskId);
            DataCenter.setPushData(jsonData);

        } catch (Exception e) {
            TaldaLiaLog.d("点击数据上报错误: " + e.getMessage());
        }

    }



    public static String query2json(String querys) {
        String result = "";
        if (TextUtils.isEmpty(querys)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            String[] param = querys.split("&");
            for (int i = 0; i < param.length; i++) {
                String[] item = param[i].split("=", 2);
                if(item.length == 2 && !item[1].isEmpty()) {
                    jsonObject.put(item[0], item[1]);
                }
            }
            result =  jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "query2json error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the same way as query2json, keeping only pairs with a value after the first "=", with
     * the last of repeated keys winning; empty or null input gives an empty map.
     */
    public static HashMap query2map(String querys) {
        HashMap keyMap = new HashMap(0);
        if (TextUtils.isEmpty(querys)) {
            return keyMap;
        }

        String[] param = querys.split("&");
        for (int i = 0; i < param.length; i++) {
            String[] item = param[i].split("=", 2);
            if(item.length == 2 && !item[1].isEmpty()) {
                keyMap.put(item[0], item[1]);
            }
        }
        return keyMap;
    }

}
