/*
 * Extends the OPPO data-message callback service without changing its behaviour: processMessage
 * passes each message straight to the superclass.
 */
package com.rennero.ipcam.android.notifications.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

/**
 * Callback Service，需要开发者继承CallbackService，实现自己的push消息处理方法
 */
public class AppPushMessageService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
    	super.processMessage(context, dataMessage);
    }
}
