/*
 * Receives data messages through CompatibleDataMessageCallbackService, passing the parent the
 * application context instead of the caller's context, then logs the message under a fixed tag.
 */
package com.taldalia.push.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppOPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Log.d("AAAAA", "兼容Q以下版本 = " +dataMessage.toString());

    }


}
