package com.braverex.ads;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Date;

import unnamed.AdNotificationBuilder;
import unnamed.LogUtils;
import unnamed.R;

/**
 * Runs once per start: shows at most one notification and reschedules itself daily, or cancels its
 * alarm when the campaign no longer applies.
 */
public class AdNotifyService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean cancelAlarm = true;
            if(pref.getInt("ad_nofify_id",0) > 0) {
                // The campaign is live only after the start time and until one day (86400000 ms)
                // past the end time, so an end of 0 expires after the first day of epoch time.
                if (new Date().getTime() - pref.getLong("ad_nofify_date_start", 0) > 0
                        && pref.getLong("ad_nofify_date_end",0) + 86400000
                        - new Date().getTime() > 0) {
                    // Frequency counts the remaining showings; it is decremented before showing so
                    // a crash during display still uses one up.
                    if (pref.getInt("ad_nofify_frequency", 0) > 0) {
                        // Once the user has tapped the notification, no further showings happen
                        // and the alarm is cancelled.
                        if (!pref.getBoolean("ad_notify_is_clicked", false)) {
                            AdNotificationBuilder adNotificationBuilder = new AdNotificationBuilder(getApplicationContext());

                            SharedPreferences.Editor etPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            etPreferences.putInt("ad_nofify_frequency", pref.getInt("ad_nofify_frequency", 0) - 1);
                            etPreferences.commit();
                            Intent notificationIntent = new Intent(getApplicationContext(), AdNotifyService.class);
                            // Request code 0 with the same intent matches the PendingIntent used
                            // to cancel below, so set and cancel address the same alarm.
                            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, 0);
                            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // Repeats every 24 hours from now; setRepeating replaces any earlier
                            // alarm with the same PendingIntent.
                            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);

                            try {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(adNotificationBuilder.context);
                                File imgFile = new File(settings.getString("ad_notify_image_path", ""));
                                // Without the downloaded image no notification is posted, but the
                                // frequency is still consumed and the alarm kept.
                                if (imgFile.exists()) {
                                    NotificationCompat.Builder mBuilder =
                                            new NotificationCompat.Builder(adNotificationBuilder.context);
                                    mBuilder.setSmallIcon(R.drawable.ic_notify_small)
                                            .setContentTitle(settings.getString("ad_nofify_title", "Bphone"))
                                            .setContentText(settings.getString("ad_nofify_content", "Bphone mở bán thứ 5 hàng tuần"));

                                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                                    style.bigPicture(BitmapFactory.decodeFile(settings.getString("ad_notify_image_path", "")))
                                            .setBigContentTitle(settings.getString("ad_nofify_title", "Bphone"))
                                            .setSummaryText(settings.getString("ad_nofify_content", "Bphone"));

                                    mBuilder.setStyle(style);

                                    Intent clickIntent = new Intent(adNotificationBuilder.context, AdNotifyClickIntentService.class);
                                    PendingIntent contentIntent = PendingIntent.getService(adNotificationBuilder.context, 0, clickIntent, 0);
                                    mBuilder.setContentIntent(contentIntent);
                                    mBuilder.setAutoCancel(true);

                                    // set channel
                                    mBuilder.setChannelId("bms_notification_channel_01");
                                    LogUtils.createNotificationChannel(adNotificationBuilder.context);

                                    NotificationManager mNM = (NotificationManager)adNotificationBuilder.context.getSystemService(NOTIFICATION_SERVICE);
                                    // Fixed id 73 makes each new showing replace the previous ad
                                    // notification instead of stacking.
                                    mNM.notify(73, mBuilder.build());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing cancelAlarm keeps the alarm just scheduled from being cancelled
                            // below.
                            cancelAlarm = false;
                            stopSelf();
                        }
                    }
                }
            }

            // Any failed condition (no id, out of the date window, frequency used up, clicked)
            // stops future runs.
            if (cancelAlarm) {
                Intent notificationIntent = new Intent(getApplicationContext(), AdNotifyService.class);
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
