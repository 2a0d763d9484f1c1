/*
 * Receives Meizu push SDK callbacks. A registration result forwards its push id to PushCore as the
 * "meizu" token, and a notification tap saves the message's custom content into
 * MeizuPushPlugin.selfDefineContentString for init to parse; every other callback is left empty.
 */
package com.taldalia.push.meizu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.taldalia.push.PushCore;
import com.taldalia.push.log.TaldaLiaLog;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    /**
     * Stores the reported push id in the pushId field, then forwards it only when it is non-empty.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // 获取Token推送结果回调发送到服务器即可
        pushId = registerStatus.getPushId();
        if (!TextUtils.isEmpty(pushId)) {
            PushCore.getInstance().onGetToken(pushId, "meizu");
        }

        TaldaLiaLog.d("pushId = " + registerStatus.getPushId());
        TaldaLiaLog.d("魅族注册推送回调，" + registerStatus.toString());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Log.d("AAAAA", "AAAAA 用户点击通知信息回调，" + mzPushMessage.toString());
        //选择在用户点击时进行上报
        String selfDefineContent = mzPushMessage.getSelfDefineContentString();
        Log.d("AAAAA", "AAAAA " + selfDefineContent);
        // Only stores the content; it is parsed into DataCenter the next time MeizuPushPlugin.init
        // runs, and a later tap overwrites an earlier one.
        MeizuPushPlugin.selfDefineContentString = selfDefineContent;
    }


    /**
     * Holds the last push id from onRegisterStatus for this receiver instance.
     */
    protected String pushId;


}
