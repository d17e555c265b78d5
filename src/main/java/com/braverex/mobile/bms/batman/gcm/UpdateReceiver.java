/*
 * Reacts to boot, package-replaced and first-launch broadcasts. Every broadcast first re-locks the
 * screen through LockScreenService when the stored Unlocked flag is false, and only then are the
 * action and extras checked. On boot, a changed OS release makes AntiTheftService re-register the
 * GCM ID. On replacement, AntiTheftService is asked to perform its other tasks, and on first
 * launch the SIM data is initialised. Both service requests carry the broadcast extras plus this
 * receiver's TAG as the requesting component.
 */
package com.braverex.mobile.bms.batman.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.braverex.mobile.bms.batman.AntiTheftService;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.operating.LockScreenService;

import unnamed.AppPreferences;

/**
 * This broadcast receiver handle broadcast of PACKAGE_REPLACED, PACKAGE_FIRST_LAUNCH
 * or BOOT_COMPLETED and then checks if osVersion was changed.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateReceiver";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    /**
     * Set at the start of each onReceive because checkAndLock reads it; it holds the passed
     * context, not the application context.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        mContext = context;
        // Runs before the action and extras checks, so even a broadcast that is dropped below can
        // still re-lock the screen.
        checkAndLock();

        String action = intent.getAction();
        if (action == null || "".equalsIgnoreCase(action)) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }

        LOGGER.info("Extras: " + extras);
        LOGGER.info("Action: " + action);

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED: {
                // The saved release defaults to the current one, so with nothing stored the
                // comparison matches and no re-registration is requested.
                String savedOsVersion = GcmCommon.getSavedOsVersion(appContext);
                String currentOsVersion = Build.VERSION.RELEASE;
                if (!currentOsVersion.equalsIgnoreCase(savedOsVersion)) {
                    LOGGER.info("OS version has been changed from " + savedOsVersion
                            + " to " + currentOsVersion);
                    extras.putString("com.braverex.mobile.bms.batman.extra.PARAM_REQUEST_COMP_NAME",
                            TAG);

                    Intent serviceIntent = new Intent(context, AntiTheftService.class);
                    serviceIntent.setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID");
                    serviceIntent.putExtras(extras);
                    context.startService(serviceIntent);
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REPLACED: {

                // The versions are only logged; the service is started on every replacement
                // whether or not they differ.
                int savedBmsVersion = GcmCommon.getSavedBmsVersion(appContext);
                int currentBmsVersion = GcmCommon.getBmsVersion(appContext);
                LOGGER.info("BMS version has been changed from " + savedBmsVersion
                        + " to " + currentBmsVersion);
                extras.putString("com.braverex.mobile.bms.batman.extra.PARAM_REQUEST_COMP_NAME",
                        TAG);
                Intent serviceIntent = new Intent(context, AntiTheftService.class);
                serviceIntent.setAction("com.braverex.mobile.bms.batman.action.PERFORM_OTHER_TASKS");
                serviceIntent.putExtras(extras);
                context.startService(serviceIntent);

                break;
            }
            case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                LOGGER.info("BMS first launch");
                AntiTheftCommon.initSimData(context, TAG);
                break;
        }
    }

    private void checkAndLock() {
        AppPreferences gPrefs = AppPreferences.getInstance(mContext);
        // A missing key defaults to true, so a device without the flag counts as unlocked and no
        // service is started.
        boolean unlocked = gPrefs.getBoolean("Unlocked", true);
        if (unlocked) {
            return;
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, LockScreenService.class);
        intent.setAction("com.braverex.mobile.bms.batman.action.RELOCK_SCREEN");
        // The bundle is empty, so the service receives only the action.
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

}
