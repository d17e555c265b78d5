package com.braverex.ads;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Date;

import unnamed.AdEventTracker;

/**
 * Handles a tap on the ad notification by logging the click and then opening the stored notify URL
 * in a viewer activity.
 */
public class AdNotifyClickIntentService extends IntentService {

    public AdNotifyClickIntentService() {
        super("AdNotifyClickIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        AdEventTracker adEventTracker = new AdEventTracker(getApplicationContext());
        adEventTracker.open();
        adEventTracker.log(8,
                2, new Date().getTime(),
                pref.getInt("ad_nofify_id", 0) + "-" +
                        pref.getString("ad_nofify_url", ""));
        adEventTracker.close();
        pref.edit().putBoolean("ad_notify_is_clicked", true).commit();

        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(pref.getString("ad_nofify_url", "https://vendor.example/")));
            // Started from a service with no activity task, so NEW_TASK is required or
            // startActivity throws.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }   catch (Exception ignored) {}
    }
}
