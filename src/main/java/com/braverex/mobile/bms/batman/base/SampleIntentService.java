/*
 * Service base that queues each start request as a message to a ServiceHandler on its own
 * HandlerThread, with the start id in arg1 and the intent in obj. Redelivery is turned off, so
 * starts return START_NOT_STICKY by default.
 */
package com.braverex.mobile.bms.batman.base;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import unnamed.ServiceHandler;

public abstract class SampleIntentService extends SampleService {

	private volatile Looper serviceLooper;
	private volatile ServiceHandler serviceHandler;

	public SampleIntentService(String name) {
		super(name);
		// A subclass can call setIntentRedelivery(true) afterwards to get START_REDELIVER_INTENT
		// instead.
		setIntentRedelivery(false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("SampleIntentService[" + name + "]");
		thread.start();

		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(this, serviceLooper);
	}

	public abstract void onHandleIntent(Intent intent);

	@Override
	public void onStart(Intent intent, int startId) {
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper drops any start requests still queued.
		serviceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
