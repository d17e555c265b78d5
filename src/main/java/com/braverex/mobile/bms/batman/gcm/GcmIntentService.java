/*
 * Handles pushed messages passed on by the wakeful broadcast receiver, one intent at a time on a
 * worker thread. Intents lacking extras or an action are dropped, and the REGISTER_GCM_ID action
 * is ignored here. For any other action, the GCM message type is read. A non-null message of type
 * gcm goes to WebAntiTheft.handleWebMessage, and then the receiver's wake lock is released.
 */
package com.braverex.mobile.bms.batman.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

import unnamed.GcmRegistrar;

public class GcmIntentService extends IntentService {

    public static final String TAG = "GcmIntentService";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    public GcmIntentService() {
        super(TAG);
        // With redelivery on, an intent whose process is killed mid-handling is delivered again
        // after restart, so one message can be handled twice.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LOGGER.info("Intent is null.");
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            LOGGER.info("Extras is null.");
            return;
        }
        if (extras.isEmpty()) {
            LOGGER.info("Extras is empty.");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            LOGGER.info("Action is null.");
            return;
        }
        LOGGER.info("Action: " + action);
        switch (action) {
            case "com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID":
                break;
            default:
                // The returned instance is discarded; only getMessageType on the next line is
                // used.
                GcmRegistrar.getInstance(this);
                String messageType = GcmRegistrar.getMessageType(intent);
                String message = extras.getString(GcmCommon.EXTRA_PARAM_MESSAGE);
                LOGGER.info("Message received from BMS server: " + message);
                if (message != null) {
                    switch (messageType) {
                        case "deleted_messages":
                            break;
                        case "send_error":
                            break;
                        case "gcm":
                            WebAntiTheft.handleWebMessage(this, message);
                        default:
                            break;
                    }
                }
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                // Only this branch releases the wake lock.
                break;
        }
    }

}
