/*
 * Connects the HMS push SDK to PushCore and records which push opened the app. init reads the app
 * id from DataCenter's configs, then on a background thread asks HmsInstanceId for a token and
 * hands any non-empty result to PushCore.onGetToken tagged "huawei". It then looks at the
 * launching Intent and, if it carries a data Uri, stores its push_task_id and a JSON copy of its
 * query in DataCenter. deleteToken reuses the app id kept in the static field, so it depends on
 * init having set it first.
 */
package com.taldalia.push.huawei;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.taldalia.push.DataCenter;
import com.taldalia.push.IPushPlugin;
import com.taldalia.push.PushCore;
import com.sy.perfermence.bean.SDKParams;

import org.json.JSONObject;

public class HuaweiPushPlugin implements IPushPlugin {

    private static final String TAG = "TaldaLiaPush";
    /**
     * Static, so it keeps the value from an earlier init when later configs lack the key, and
     * deleteToken reads it.
     */
    private static String huaweiAppid = "";


    @Override
    public void init(Activity activity) {
        // 读取 SDKParams 中配置的华为推送必要的参数
        SDKParams configs = DataCenter.getConfigs();
        if (configs != null && configs.contains("HUAWEI_APPID")) {
            huaweiAppid = configs.getString("HUAWEI_APPID");
        }
        Log.d(TAG, "20230202-1");

        // With no app id no token is requested, but the Intent data below is still recorded.
        if (!TextUtils.isEmpty(huaweiAppid)) {
            // The HMS SDK's getToken is a blocking network call, so it runs off the calling thread
            // and the rest of init does not wait for it.
            new Thread() {
                public void run() {
                    try {
                        String token = HmsInstanceId.getInstance(PushCore.getInstance().getContext()).getToken(huaweiAppid, "HCM");

                        Log.d(TAG, "get token: " + token);
                        if(!TextUtils.isEmpty(token)) {
                            PushCore.getInstance().onGetToken(token, "huawei");
                        }
                    } catch (ApiException e) {
                        Log.d(TAG, "get token failed, " + e);
                    }
                }
            }.start();

        } else {
            Log.e(TAG, "请检查配置文件 taldalia_channel_config.properties 中的推送参数");
        }

        Log.d(TAG, "20230202-2");

        //在有intent的情况下上报推送
        Intent intent = activity.getIntent();
        if (intent != null) {
            Log.d(TAG, "20230202-3");
            try {
                Uri uri = intent.getData();
                // A data Uri whose query is push_task_id=7&k=1 stores task id "7" and push data
                // {"push_task_id":"7","k":"1"}; a missing push_task_id gives a null task id, and a
                // Uri with no query gives "" as data.
                if(uri != null) {
                    Log.d(TAG, "20230202-4");
                    String querys = uri.getQuery();
                    String pushTaskId = uri.getQueryParameter("push_task_id");
                    String pushData = query2json(querys);
                    Log.e(TAG, "HwUtils.querys: " + querys);
                    Log.d(TAG, "HwUtils.querys.json: " + pushData);
                    DataCenter.setPushTaskId(pushTaskId);
                    DataCenter.setPushData(pushData);
                }
            } catch (Exception e) {
                //如果跳转链接不合法存在异常捕获报错提示，防止应用崩溃
                Log.d(TAG, "20230202-5");
                Log.e(TAG, "plugin init error: " + e);
            }
        } else {
            Log.d(TAG, "20230202-6");
            Log.d(TAG,  "intent is null");
        }

        Log.d(TAG, "20230202-7");

    }

    /**
     * Builds a flat JSON string from the query, keeping only pairs with a value after the first
     * "=". Example: "a=1&b=2&c&d=&e=3=" gives {"a":"1","b":"2","e":"3="}. A repeated key keeps its
     * last value, and empty or null input gives "".
     */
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
     * Removes the HCM token for the stored app id on a new thread; a failure is only logged and
     * the caller is never told the outcome.
     */
    static void deleteToken() {
        new Thread() {
            public void run() {
                try {
                    HmsInstanceId.getInstance(PushCore.getInstance().getContext()).deleteToken(huaweiAppid, "HCM");
                    Log.d(TAG, "token deleted successfully");
                } catch (ApiException e) {
                    Log.d(TAG, "deleteToken failed." + e);
                }
            }
        }.start();
    }



}
