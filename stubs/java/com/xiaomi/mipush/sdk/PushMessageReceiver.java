/*
 * A "register" command reaches onReceiveRegisterResult and then onCommandResult. A MiPushMessage
 * whose "type" is missing or unlisted reaches no hook, and every hook here has an empty body.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's receiver (not served). The broadcast ACTION carries a
 * "message" extra and, for a MiPushMessage, a "type" of TYPE_PASS_THROUGH, TYPE_ARRIVED or
 * TYPE_CLICKED; a command result goes to onReceiveRegisterResult when it is "register", and to
 * onCommandResult.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (message instanceof MiPushMessage) {
            String type = intent.getStringExtra("type");
            if (TYPE_PASS_THROUGH.equals(type)) {
                onReceivePassThroughMessage(context, (MiPushMessage) message);
            } else if (TYPE_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            } else if (TYPE_CLICKED.equals(type)) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
