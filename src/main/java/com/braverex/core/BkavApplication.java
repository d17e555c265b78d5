package com.braverex.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.lang.reflect.Field;

import unnamed.ContactListLoader;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.SafeBoxPreferences;
import unnamed.ServerUrls;

public class BkavApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// One SafeBox store from the start, for ServiceLauncher.launch(int), which has no context.
		SafeBoxPreferences.getInstance(this);
		// Every server address is the configured base URL plus the field's own name.
		String base = getString(R.string.server_base_url);
		for (Field field : ServerUrls.class.getFields()) {
			try {
				field.set(null, base + field.getName());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		initialize(this);
		// The system's screen-on and connectivity broadcasts reach AntiTheftReceiver as its own
		// SCREEN_ON and INTERNET_CONNECTED actions, which it handles only with extras.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
				if (screenOn || LogUtils.isNetworkAvailable(context)) {
					context.sendBroadcast(new Intent(screenOn ? "com.braverex.mobile.bms.batman.action.SCREEN_ON"
							: "com.braverex.mobile.bms.batman.action.INTERNET_CONNECTED")
							.setPackage(context.getPackageName()).putExtras(new Bundle()));
				}
			}
		}, filter);
	}

	/** The app's startup tasks, run at start and again from the registration screen. */
	public static void initialize(Context context) {
		ContactListLoader.startup(context.getApplicationContext());
	}
}
