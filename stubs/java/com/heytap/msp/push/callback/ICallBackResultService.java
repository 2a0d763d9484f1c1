package com.heytap.msp.push.callback;

/**
 * Stand-in for the Heytap push SDK's callback (not served), with the members the project uses.
 */
public interface ICallBackResultService {
    void onRegister(int code, String regid);

    void onUnRegister(int code);

    void onSetPushTime(int code, String s);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String s);
}
