/*
 * Receives Xiaomi push callbacks and keeps the latest values from them in fields of the receiver
 * instance. Message arrival and pass-through both record content plus one routing value: the
 * topic, else the alias, else the user account. Command results update the fields only when the
 * result code is 0. Only a successful "register" command result with a non-null id forwards the
 * token to PushCore, tagged "xiaomi". The separate register-result callback records the id without
 * forwarding it.
 */
package com.taldalia.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.taldalia.push.PushCore;
import com.taldalia.push.log.TaldaLiaLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;
    /**
     * Starts at -1 and is not assigned anywhere in this class.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // The else-if chain records at most one of topic, alias and user account, preferring
        // topic; the other two keep earlier values.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        TaldaLiaLog.d("透传信息 = "+message.getExtra().toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // A click is only logged; no payload is read here.
        TaldaLiaLog.d("用户点击");

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        TaldaLiaLog.d("推送消息送达, 标题 = "+message.getTitle()+", 描述 = "+message.getDescription());
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments may be null or shorter than needed; each missing position becomes null instead
        // of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 counts as success; any other code leaves every field unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // mRegId is overwritten even when the argument is null, but only a non-null id
                // reaches PushCore.
                if(cmdArg1 != null){
                    TaldaLiaLog.d("upload push token");
                    PushCore.getInstance().onGetToken(mRegId, "xiaomi");
                }
                TaldaLiaLog.d("onCommandResult, RegId = "+mRegId);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Unlike onCommandResult, this path stores the id without calling PushCore.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                TaldaLiaLog.d("onReceiveRegisterResult, RegId = "+mRegId);
            }
        }
    }
}
