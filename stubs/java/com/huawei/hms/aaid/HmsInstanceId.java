package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import stubs.PushIds;

/**
 * Stand-in for the Huawei HMS SDK's instance id (not served). getToken issues this install a
 * token made from the app id, and keeps it until deleteToken; an empty app id throws.
 */
public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        return PushIds.of(context, key(appId, scope));
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        PushIds.forget(context, key(appId, scope));
    }

    private static String key(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id missing");
        }
        return "huawei:" + appId + ":" + scope;
    }
}
