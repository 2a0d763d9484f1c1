/*
 * Sets up Heytap push for the host app and captures data delivered with the launching intent. init
 * reads the app key and secret from DataCenter configs, checks device support, then initialises
 * and registers with HeytapPushManager. A successful registration id is forwarded to PushCore as
 * an "oppo" token. Separately from registration, init turns the launching activity's intent extras
 * into a JSON string and stores it, along with the push_task_id extra, in DataCenter. getJson,
 * wrap and toJSONArray share that conversion: getJson walks the Bundle, wrap maps each value to a
 * JSON-compatible form, and toJSONArray recurses into arrays.
 */
package com.taldalia.push.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.taldalia.push.DataCenter;
import com.taldalia.push.IPushPlugin;
import com.taldalia.push.PushCore;
import com.sy.perfermence.bean.SDKParams;
import com.taldalia.push.log.TaldaLiaLog;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OppoPushPlugin implements IPushPlugin {

    private static final String TAG = "TaldaLiaPush";

    @Override
    public void init(Activity activity)  {

        // Credentials come from DataCenter configs. When the configs are null or a key is absent,
        // the matching variable keeps its initial value and is still passed to register below.
        SDKParams sdkParams = DataCenter.getConfigs();
        String appkey="";
        String appsecret="";
        if(sdkParams!=null){
            if(sdkParams.contains("OPPO_APPKEY"))
                appkey=sdkParams.getString("OPPO_APPKEY");
            if(sdkParams.contains("OPPO_PUSHSECRECT"))
                appsecret=sdkParams.getString("OPPO_PUSHSECRECT");
        }


        //判断手机是否支持推送
        TaldaLiaLog.d("判断手机是否支持推送");
        // Every HeytapPushManager call uses the application from PushCore's context rather than
        // the activity argument. init and register run only when the device reports push support;
        // otherwise only a log line is written.
        if (HeytapPushManager.isSupportPush(PushCore.getInstance().getContext().getApplication())) {
            TaldaLiaLog.d("推送初始化");
            //注册oppo推送
            HeytapPushManager.init(PushCore.getInstance().getContext().getApplication(), true);
            // Registration results arrive later through this callback. Only onRegister acts on its
            // result; the other callbacks just log.
            HeytapPushManager.register(PushCore.getInstance().getContext().getApplication(), appkey, appsecret, new ICallBackResultService() {
                @Override
                public void onRegister(int code, String regid) {
                    // A code of 0 means success, and the regid is handed to PushCore.onGetToken
                    // labelled "oppo". Any other code logs the second argument as the failure
                    // message, and no token is forwarded.
                    if (code == 0) {
                        Log.d(TAG, "注册成功，registerId：" + regid);
                        PushCore.getInstance().onGetToken(regid, "oppo");
                    } else {
                        Log.d(TAG, "注册失败, code = " + code + ", msg = " + regid);
                    }

                }

                @Override
                public void onUnRegister(int code) {
                    if (code == 0) {
                        Log.d(TAG, "注销成功, code = " + code);
                    } else {
                        Log.d(TAG, "注销失败，code = " + code);
                    }
                }

                @Override
                public void onSetPushTime(int code, String s) {
                    Log.d(TAG, "SetPushTime, code=" + code + ", result: " + s);
                }

                @Override
                public void onGetPushStatus(int code, int status) {
                    if (code == 0 && status == 0) {
                        Log.d(TAG, "Push状态正常, code=" + code + ",status=" + status);
                    } else {
                        Log.d(TAG, "Push状态错误, code=" + code + ",status=" + status);
                    }
                }

                @Override
                public void onGetNotificationStatus(int code, int status) {
                    if (code == 0 && status == 0) {
                        Log.d(TAG, "通知状态正常, code=" + code + ",status=" + status);
                    } else {
                        Log.d(TAG, "通知状态错误, code=" + code + ",status=" + status);
                    }
                }

                @Override
                public void onError(int code, String s) {
                    Log.d(TAG, "onError code : " + code + "   message : " +s);
                }
            });

        } else {
            TaldaLiaLog.d("当前终端不支持PUSH推送");
        }

        Log.d(TAG, "20230202-2");
        // This step runs whether or not push was supported or registration succeeded, because it
        // only reads the activity's launching intent.
        Intent intent= activity.getIntent();

        if(intent!=null){
            Log.d(TAG, "20230202-3");
            // Any exception here is caught and logged, and the DataCenter setters below are then
            // skipped. For example, when the intent has no extras, getExtras() returns null and
            // the cast line throws.
            try{
                TaldaLiaLog.e("9976-2: "+getJson(intent.getExtras()));


                // The cast expects push_task_id to be a String. If the key is missing, get returns
                // null, and null is stored as the task id.
                String taskId= (String) intent.getExtras().get("push_task_id");
                String json=getJson(intent.getExtras());
                TaldaLiaLog.d("AAAAA, push_task_id = " + taskId);
                TaldaLiaLog.d("AAAAA, jsonData = " + json);
                DataCenter.setPushTaskId(taskId);
                DataCenter.setPushData(json);
            }catch (Exception e){
                Log.d(TAG, "20230202-5");
                Log.e(TAG, "plugin init error: "+e);
            }
        }else {

            Log.d(TAG, "20230202-6");
            Log.d(TAG, "intent is null");
        }

        Log.d(TAG, "20230202-7");

    }



    /**
     * Returns null for a null bundle. Otherwise each key becomes a JSON field whose value comes
     * from wrap, e.g. extras {push_task_id="t1", n=3} give a JSON object with "push_task_id":"t1"
     * and "n":3.
     */
    private static String getJson(Bundle bundle){
        if(bundle==null){
            return null;
        }
        JSONObject jsonObject=new JSONObject();
        Set<String> keySets=bundle.keySet();
        for(String key:keySets){
            try {
                // If wrap returns null, the key is dropped, since put with a null value removes
                // the name. A non-finite number such as Double.NaN makes put throw; that key is
                // skipped after the stack trace is printed.
                jsonObject.put(key,wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Converts any value into a form JSONObject and JSONArray accept. The checks run in a fixed
     * order, so JSON types and JSONObject.NULL pass through unchanged before any conversion is
     * tried.
     */
    public static Object wrap(Object src) {
        // null 封装成 JSONObject.NULL
        if (src == null) {
            return JSONObject.NULL;
        }
        // JSONArray
        if (src instanceof JSONArray) {
            return src;
        }
        // JSONObject
        if (src instanceof JSONObject) {
            return src;
        }
        // JSONObject.NULL
        if (src.equals(JSONObject.NULL)) {
            return src;
        }
        // A value matching none of the branches below, such as a nested android.os.Bundle, returns
        // null. So does any exception raised while converting.
        try {
            //  Collection 类型封装成 JSONArray
            if (src instanceof Collection) {
                return new JSONArray((Collection) src);
            }
            // 数组类型封装成 JSONArray
            else if (src.getClass().isArray()) {
                // Arrays, including primitive ones like int[], go through toJSONArray so that each
                // element is wrapped again.
                return toJSONArray(src);
            }
            //  Map 类型封装成 JSONObject
            else if (src instanceof Map) {
                return new JSONObject((Map) src);
            }
            //  Boolean,Character,Byte,Short,Integer,Long,Float,Double,String 直接返回
            else if (src instanceof Boolean ||
                    src instanceof Character ||
                    src instanceof Byte ||
                    src instanceof Short ||
                    src instanceof Integer ||
                    src instanceof Long ||
                    src instanceof Float ||
                    src instanceof Double ||
                    src instanceof String) {
                return src;
            }
            // 如果是 java 自带的对象类型，则使用 toString 导出
            else if (src.getClass().getPackage().getName().startsWith("java.")) {
                return src.toString();
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads elements reflectively with Array.get, which boxes primitives, so new int[]{3,4}
     * becomes [3,4]. Each element passes through wrap, so nested arrays recurse and elements that
     * cannot be converted become null entries.
     */
    public static JSONArray toJSONArray(Object src) throws JSONException {
        JSONArray jsons = new JSONArray();
        // wrap calls this only after its own isArray check, so this exception is reached only when
        // another caller passes a non-array.
        if (!src.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + src.getClass());
        }
        final int length = Array.getLength(src);
        for (int i = 0; i < length; ++i) {
            jsons.put(wrap(Array.get(src, i)));
        }
        return jsons;
    }



}
