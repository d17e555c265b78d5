/*
 * Minimal unbound service base holding a name and a redelivery flag that decides what
 * onStartCommand returns.
 */
package com.braverex.mobile.bms.batman.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class SampleService extends Service {

	protected boolean redelivery;
	protected String name;

	public SampleService(String name) {
		super();
		this.name = name;
	}

	public void setIntentRedelivery(boolean enabled) {
		redelivery = enabled;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag defaults to false, giving START_NOT_STICKY until setIntentRedelivery(true) is
		// called.
		return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	public String getName() {
		return name;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
