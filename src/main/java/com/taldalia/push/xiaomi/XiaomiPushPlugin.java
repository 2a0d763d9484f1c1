/*
 * Registers with Xiaomi push using the app id and key from DataCenter's configs, then handles the
 * launch intent. Both keys must be present and non-empty, otherwise init logs an error and returns
 * before registering or reading the intent. Registration is posted to the UI thread with the
 * application from PushCore's context, so it may run after the intent has been handled. A data URI
 * on the intent is turned into JSON, reported to PushCore as a notification click, and then stored
 * in DataCenter with its push_task_id.
 */
package com.taldalia.push.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.push.DataCenter;
import com.taldalia.push.IPushPlugin;
import com.taldalia.push.PushCore;
import com.sy.perfermence.bean.SDKParams;
import com.taldalia.push.log.TaldaLiaLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class XiaomiPushPlugin implements IPushPlugin {
    private static final String TAG = "TaldaLiaPush";
    /**
     * These stay "" unless both config keys exist, and init bails out when either is empty.
     */
    String xiaomiAppid = "";
    String xiaomiAppkey = "";

    @Override
    public void init(Activity context ) {
        TaldaLiaLog.d("XiaomiPushPlugin init...");
        SDKParams sdkParams = DataCenter.getConfigs();
        if(null != sdkParams && sdkParams.contains("Mi_AppId") && sdkParams.contains("Mi_AppKey") ){
            xiaomiAppid = sdkParams.getString("Mi_AppId");
            xiaomiAppkey = sdkParams.getString("Mi_AppKey");
        }

        if(TextUtils.isEmpty(xiaomiAppid) || TextUtils.isEmpty(xiaomiAppkey)){
            Log.e(TAG,"请检查配置文件 taldalia_channel_config.properties 中的推送参数");
            return;
        }

        TaldaLiaLog.d("XiaomiPushPlugin init...1");
        // runOnUiThread runs at once when already on the UI thread and otherwise queues the task,
        // so the intent code below can run first.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaLog.d("XiaomiPushPlugin init...2");
                // This uses PushCore's stored context, not the activity passed to init, so
                // PushCore must already hold one.
                MiPushClient.registerPush(PushCore.getInstance().getContext().getApplication(), xiaomiAppid, xiaomiAppkey);
            }
        });
        TaldaLiaLog.d("XiaomiPushPlugin init...3");


        Intent intent = context.getIntent();
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                if (uri != null) {
                    String querys = uri.getQuery();
                    String developer_app_id = uri.getQueryParameter("developer_app_id");
                    String push_task_id = uri.getQueryParameter("push_task_id");
                    String pushData = query2json(querys);
                    TaldaLiaLog.e( "developer_app_id=" + developer_app_id + ",push_task_id=" + push_task_id);
                    TaldaLiaLog.e( "querys: " + querys);
                    TaldaLiaLog.d( "querys.json: " + pushData);
                    // The click is reported before DataCenter is updated; pushData is "" when the
                    // URI has no query.
                    PushCore.getInstance().onNotificationClick(pushData);
                    DataCenter.setPushTaskId(push_task_id);
                    DataCenter.setPushData(pushData);
                }
            } catch (Exception e) {
                TaldaLiaLog.e( "error: " + e);
                e.printStackTrace();
            }
        } else {
            TaldaLiaLog.d("intent is null");
        }
    }


    /**
     * Same parsing as the vivo plugin: "a=1&b=" gives {"a":"1"}, "d=1=2" gives {"d":"1=2"}, and
     * empty input or a failure gives "".
     */
    public static String query2json(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String queryStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String[] querys = query.split("&");
            for (int i = 0; i < querys.length; i++) {
                String[] klv = querys[i].split("=", 2);
                if (klv.length == 2 && !klv[1].isEmpty()) {
                    jsonObject.put(klv[0], klv[1]);
                }
            }
            queryStr = jsonObject.toString();
        } catch (Exception e) {
            Log.e(TAG, "query2json error: " + e.getMessage());
            e.printStackTrace();
        }

        return queryStr;
    }

    public boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
