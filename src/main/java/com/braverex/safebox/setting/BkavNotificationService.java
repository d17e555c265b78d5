package com.braverex.safebox.setting;

import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import unnamed.AppConfig;

public class BkavNotificationService {
    /**
     * Does nothing unless AppConfig.enabled is set. Notifications from com.braverex.bpb.main and from
     * this app are left alone. Every other notification is cancelled.
     */
    public static void handleNotify(Context context, NotificationListenerService service , StatusBarNotification sbn) {
        if (! AppConfig.enabled) {
            return;
        }
        if(!sbn.getPackageName().equals("com.braverex.bpb.main")) {
            if (sbn.getPackageName().equals(context.getPackageName())) {
                // Do nothing
            } else {
                // From API 20, a notification is cancelled by its key. Older versions need
                // package, tag and id instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    service.cancelNotification(sbn.getKey());
                } else {
                  service.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                }
            }
        }
    }
}
