package com.braverex.ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.Date;

/**
 * Popup counterpart of the notify service: same date window, frequency and click rules, but it
 * opens AdPopupActivity instead.
 */
public class AdPopupService extends Service{
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean cancelAlarm = true;
            if(pref.getInt("ad_popup_id",0) > 0) {
                // Live from the start time until one day (86400000 ms) after the end time; both
                // stored as epoch milliseconds.
                if (new Date().getTime() - pref.getLong("ad_popup_date_start", 0) > 0
                        && pref.getLong("ad_popup_date_end",0) + 86400000
                        - new Date().getTime() > 0) {
                    if (pref.getInt("ad_popup_frequency", 0) > 0) {
                        if (!pref.getBoolean("ad_popup_is_clicked", false)) {
                            SharedPreferences.Editor etPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            // Each launch consumes one showing; at frequency 0 the next run falls
                            // through and cancels the alarm.
                            etPreferences.putInt("ad_popup_frequency", pref.getInt("ad_popup_frequency", 0) - 1);
                            etPreferences.commit();
                            Intent notificationIntent = new Intent(getApplicationContext(), AdPopupService.class);
                            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, 0);
                            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // Reschedules the next check 24 hours out, with the same request code
                            // as the cancel below.
                            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);

                            Intent intent = new Intent(getApplicationContext(), AdPopupActivity.class);
                            // NEW_TASK is needed because the activity is started from a service
                            // context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            cancelAlarm = false;
                            stopSelf();
                        }
                    }
                }
            }

            // Reached with cancelAlarm true only when no popup was shown, so the repeating alarm is
            // removed.
            if (cancelAlarm) {
                Intent notificationIntent = new Intent(getApplicationContext(), AdPopupService.class);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, 0);
                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarm.cancel(pendingIntent);
            }

            stopSelf();
        }catch (Exception ignored){}
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
