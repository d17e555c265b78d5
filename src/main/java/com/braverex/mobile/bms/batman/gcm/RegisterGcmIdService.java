/*
 * Runs GCM registration on a worker thread when started with the REGISTER_GCM_ID action; any other
 * action is logged and dropped. It skips the work when isRegistered reports both a valid stored ID
 * and the registered flag.
 */
package com.braverex.mobile.bms.batman.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

public class RegisterGcmIdService extends IntentService {

    public static final String TAG = "RegisterGcmIdService";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    public RegisterGcmIdService() {
        super(TAG);
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LOGGER.info("Intent is null.");
            return;
        }
        final String action = intent.getAction();
        if (!"com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID".equals(action)) {
            LOGGER.warn("Unknown action: " + action);
            return;
        }
        if (GcmCommon.isRegistered(this)) {
            LOGGER.info("Registered.");
            return;
        }
        // register returns the server response on success and an empty string on failure or when
        // logged out; here the result is only logged.
        String message = GcmCommon.register(this);
        LOGGER.info("Message: " + message);
    }
}
