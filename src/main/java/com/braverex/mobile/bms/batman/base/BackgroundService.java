/*
 * Base for services that split work over three HandlerThreads (coordinator, worker and callback),
 * each created in onCreate with its own looper and handler. Every start request is posted to the
 * coordinator handler as a message, and subclasses supply the three worker-thread hooks. Static
 * accessors hand out this instance's work and callback handlers and its two lock objects.
 * onDestroy quits all three loopers.
 */
package com.braverex.mobile.bms.batman.base;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

import unnamed.CallbackHandler;
import unnamed.CoordinatorHandler;
import unnamed.WorkHandler;

public abstract class BackgroundService extends Service {
	public int startId;

	public interface CallbackFinisher {
		void onInvoked(boolean result);
	}

	protected String name;
	/**
	 * Returned from every onStartCommand; a subclass can assign another start mode, such as
	 * START_STICKY, before starts arrive.
	 */
	protected int startedState = START_NOT_STICKY;

	private volatile Looper coordinatorLooper;
	private volatile Looper workLooper;
	private volatile Looper callbackLooper;
	private volatile CoordinatorHandler coordinatorHandler;
	private volatile WorkHandler workHandler;
	private volatile CallbackHandler callbackHandler;
	private final Object coordinatorLock = new Object();
	private final Object workerLock = new Object();

	public static WorkHandler getWorkHandler(BackgroundService bs) {
		return bs.workHandler;
	}

	public static Object getCoordinatorLock(BackgroundService bs) {
		return bs.coordinatorLock;
	}

	public static CallbackHandler getCallbackHandler(BackgroundService bs) {
		return bs.callbackHandler;
	}

	public static Object getWorkerLock(BackgroundService bs) {
		return bs.workerLock;
	}

	public BackgroundService(String name) {
		super();
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		HandlerThread thread = new HandlerThread("CoordinatorThread[" + name + "]");
		thread.start();
		coordinatorLooper = thread.getLooper();
		coordinatorHandler = new CoordinatorHandler(this, coordinatorLooper);

		thread = new HandlerThread("WorkerThread[" + name + "]");
		thread.start();
		workLooper = thread.getLooper();
		workHandler = new WorkHandler(this, workLooper);

		thread = new HandlerThread("CallbackThread[" + name + "]");
		thread.start();
		callbackLooper = thread.getLooper();
		callbackHandler = new CallbackHandler(this, callbackLooper);
	}

	@WorkerThread
	public abstract boolean onSetupCallback(Intent intent, CallbackFinisher finisher);

	@WorkerThread
	public abstract void onHandleIntent(Intent intent);

	@WorkerThread
	public abstract void onRelease(Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = coordinatorHandler.obtainMessage();
		// The start id goes into both what and arg1, and the flags go into arg2. The intent, which
		// can be null on a sticky restart, goes into obj.
		msg.what = startId;
		msg.arg1 = startId;
		msg.arg2 = flags;
		msg.obj = intent;
		coordinatorHandler.sendMessage(msg);
		return startedState;
	}

	@Override
	public void onDestroy() {
		// Looper.quit discards messages still queued, so start requests not yet handled are
		// dropped when the service is destroyed.
		coordinatorLooper.quit();
		workLooper.quit();
		callbackLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
