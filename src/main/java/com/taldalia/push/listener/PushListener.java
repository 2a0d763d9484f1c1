/*
 * Callback for a notification tap, receiving the push data string.
 */
package com.taldalia.push.listener;

public interface PushListener {
    void onNotificationClick(String pushData);
}
