/*
 * Receives Heytap data messages through DataMessageCallbackService, lets the parent class handle
 * each one first, then logs the message text for debugging.
 */
package com.taldalia.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.taldalia.push.log.TaldaLiaLog;

public class OppOAppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        TaldaLiaLog.d("兼容Q版本数据 = " + dataMessage.toString());
    }
}
