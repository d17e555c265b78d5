package com.braverex.mobile.bms.batman.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;

/**
 * This {@code WakefulBroadcastReceiver} handles broadcast of GCM ID and messages (sent from the server).
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Storage and the backend call get the application context rather than the short-lived
        // receiver context.
        Context appContext = context.getApplicationContext();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String gcmID = extras.getString("registration_id");
        String message = extras.getString("message");

        // A non-empty registration id is stored and sent before the message check, so one
        // broadcast can carry both an id and a message.
        if (gcmID != null && !"".equalsIgnoreCase(gcmID)) {
            LOGGER.debug("Updating GCM ID in receiver");
            GcmCommon.storeRegistrationId(appContext, gcmID);
            // sendRegistrationIdToBackend sends the cached id, so it is the new one. It posts to
            // the server, which the main thread may not do.
            GcmCommon.setRegId(gcmID);
            new Thread(() -> GcmCommon.sendRegistrationIdToBackend(appContext)).start();
        }
        // Without a message no service is started, so no wake lock is taken and none needs
        // releasing.
        if (message == null) {
            LOGGER.debug("Message is null");
            return;
        }
        // Else: start GCMIntentService
        LOGGER.debug("Start GCMIntentService");
        // The incoming intent itself is retargeted, so the service sees the same action and
        // extras.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

}
