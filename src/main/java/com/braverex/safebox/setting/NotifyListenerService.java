package com.braverex.safebox.setting;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The app's notification listener: each posted notification goes to
 * BkavNotificationService.handleNotify.
 */
public class NotifyListenerService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Every posted notification is handed on unfiltered; this service fills both of the first
        // two arguments.
        BkavNotificationService.handleNotify(this, this, sbn);
    }
}
