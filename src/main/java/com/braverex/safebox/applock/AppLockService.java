package com.braverex.safebox.applock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.braverex.safebox.setting.SafeBoxSettingActivity;

import unnamed.R;
import unnamed.SafeBoxPreferences;

/**
 * The app lock's service for the screen-off lock time: it stays running while that lock time is
 * the stored choice and stops itself otherwise.
 */
public class AppLockService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static void start(Context context) {
        context.startService(new Intent(context, AppLockService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so each change in the default preferences
        // rechecks the lock time while running.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopUnlessScreenOff();
        // Sticky, so a killed process is restarted and the restart rechecks the setting.
        return START_STICKY;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        stopUnlessScreenOff();
    }

    private void stopUnlessScreenOff() {
        // A missing setting reads as 0.
        if (SafeBoxPreferences.getInstance(this).getInt(getString(R.string.key_setting_lock_app_time_int), 0)
                != SafeBoxSettingActivity.KEY_LOCK_APP_SCREEN_OFF) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
