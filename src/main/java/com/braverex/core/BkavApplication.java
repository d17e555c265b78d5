package com.braverex.core;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;

import unnamed.ContactListLoader;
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
	}

	/** The app's startup tasks, run at start and again from the registration screen. */
	public static void initialize(Context context) {
		ContactListLoader.startup(context.getApplicationContext());
	}
}
