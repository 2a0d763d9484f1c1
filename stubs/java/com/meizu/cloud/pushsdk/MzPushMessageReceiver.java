/*
 * Dispatch goes by the runtime class of the "message" extra. When the extra is missing,
 * getSerializableExtra gives null, which fails every instanceof, so no hook is called, just as for
 * an object of any unlisted type.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the Meizu push SDK's receiver (not served). The broadcast ACTION carries a
 * "message" extra, dispatched by its type; an MzPushMessage goes to onNotificationClicked when the
 * "clicked" extra is true, else to onNotificationArrived.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        if (message instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) message);
        } else if (message instanceof UnRegisterStatus) {
            onUnRegisterStatus(context, (UnRegisterStatus) message);
        } else if (message instanceof PushSwitchStatus) {
            onPushStatus(context, (PushSwitchStatus) message);
        } else if (message instanceof SubTagsStatus) {
            onSubTagsStatus(context, (SubTagsStatus) message);
        } else if (message instanceof SubAliasStatus) {
            onSubAliasStatus(context, (SubAliasStatus) message);
        } else if (message instanceof MzPushMessage) {
            if (intent.getBooleanExtra("clicked", false)) {
                onNotificationClicked(context, (MzPushMessage) message);
            } else {
                onNotificationArrived(context, (MzPushMessage) message);
            }
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }
}
