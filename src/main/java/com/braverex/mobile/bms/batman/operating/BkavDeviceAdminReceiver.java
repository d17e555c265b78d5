package com.braverex.mobile.bms.batman.operating;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml). The DeviceAdmin feature
 * follows it being switched on or off.
 */
public class BkavDeviceAdminReceiver extends DeviceAdminReceiver {
	@Override
	public void onEnabled(Context context, Intent intent) {
		AntiTheftPreferencesManager.getInstance(context).putBoolean("DeviceAdmin", true);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		AntiTheftPreferencesManager.getInstance(context).putBoolean("DeviceAdmin", false);
	}
}
