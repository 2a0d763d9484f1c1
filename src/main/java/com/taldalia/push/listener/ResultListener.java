/*
 * Callback pair reporting an outcome, each with a code and message.
 */
package com.taldalia.push.listener;

public interface ResultListener {
    void onSuccessResult(int code, String message);
    void onFailResult(int code, String message);
}
