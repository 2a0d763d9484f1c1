/*
 * post and get both lead into send, which queues the request on ThreadPoolManager's shared pool of
 * three threads. The result reaches the callback on that pool thread, not on the caller's thread.
 */
package com.sy.perfermence.utils;

import java.util.HashMap;

import xcrash.core.HttpClient;

/**
 * JSON posts and query gets off the calling thread, on ThreadPoolManager's pool. The requests go
 * through xcrash.core.HttpClient, which honours "sdk.api.host".
 */
public class HttpUtils {
    private static HttpUtils httpUtils;

    public interface OnRequestCallBack {
        void onSuccess(String response);

        void onError(String error);
    }

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            synchronized (HttpUtils.class) {
                if (httpUtils == null) {
                    httpUtils = new HttpUtils();
                }
            }
        }
        return httpUtils;
    }

    public void post(String url, String json, OnRequestCallBack callBack) {
        send("POST", url, json, callBack);
    }

    public void get(String url, HashMap<String, String> params, OnRequestCallBack callBack) {
        try {
            // The params are form-encoded into the query string; if encoding fails, onError runs
            // at once on the caller's thread and no request is queued.
            send("GET", url + "?" + HttpClient.encode(params), null, callBack);
        } catch (Exception e) {
            callBack.onError(e.toString());
        }
    }

    private void send(final String method, final String url, final String json, final OnRequestCallBack callBack) {
        ThreadPoolManager.getInstence().putExecutableTasks(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    // GET passes a null body, and HttpClient then sends no body and no
                    // Content-Type, so the content type only matters for POST.
                    response = HttpClient.request(method, url, "application/json; charset=utf-8", json);
                } catch (Exception e) {
                    callBack.onError(e.toString());
                    // The return keeps onSuccess from also running; an exception thrown inside
                    // onSuccess is not caught here.
                    return;
                }
                callBack.onSuccess(response);
            }
        });
    }
}
