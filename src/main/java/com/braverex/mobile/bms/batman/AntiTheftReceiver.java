/*
 * Routes app broadcasts to services: after checking for extras and relocking the screen if needed,
 * it starts AntiTheftService for screen-on, connectivity and backup-complete actions, and
 * RegisterGcmIdService for GCM registration. Screen-on and connectivity starts are skipped while
 * AntiTheftService already runs, and are throttled by isTimeForAntiTheft through one timestamp
 * kept under the SCREEN_ON key. Each onReceive stores its context in a field before the helper
 * methods read it.
 */
package com.braverex.mobile.bms.batman;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.gcm.GcmCommon;
import com.braverex.mobile.bms.batman.gcm.RegisterGcmIdService;
import com.braverex.mobile.bms.batman.operating.LockScreenService;

import java.util.Date;
import java.util.List;

import unnamed.AppPreferences;

public class AntiTheftReceiver extends BroadcastReceiver {
	public static final String TAG = "AntiTheftReceiver";
	// Compared directly against the difference of millisecond timestamps.
	private static final long WAIT_TIME = 7200L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TAG);
	/**
	 * Set at the start of each onReceive, so checkAndLock, isAntiTheftRunning and
	 * isTimeForAntiTheft must only run after that assignment.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		mContext = context;
		String action = intent.getAction();

		Intent serviceIntent = new Intent(context, AntiTheftService.class);

		// Runs before the extras check, so a FIRST_LAUNCH broadcast without extras still
		// initialises SIM data; with extras, the FIRST_LAUNCH case below runs initSimData a second
		// time.
		if ("com.braverex.mobile.bms.batman.action.FIRST_LAUNCH".equals(action)) {
			// Check UpdateSimData if new SIM (for the 1st launch).
			LOGGER.info("Check UpdateSimData for 1st launch!");
			AntiTheftCommon.initSimData(context, TAG);
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			LOGGER.warn("Extras is null.");
			return;
		}

		// Runs for every broadcast that has extras, before dispatch, including actions that reach
		// the default case.
		checkAndLock();

		LOGGER.debug("Action: " + action);
		switch (action) {
			case "com.braverex.mobile.bms.batman.action.SCREEN_ON": {
				if (isAntiTheftRunning()) {
					LOGGER.debug("AntiTheftService is running. Ignore com.braverex.mobile.bms.batman.action.SCREEN_ON");
					break;
				}

				// The time is stored only when this returns true: the service may start again 7200
				// ms after the last start this check allowed, however many checks came between.
				if (!isTimeForAntiTheft("com.braverex.mobile.bms.batman.action.SCREEN_ON")) {
					LOGGER.debug("It's not time to run AntiTheftService.");
					break;
				}

				serviceIntent.setAction("com.braverex.mobile.bms.batman.action.SCREEN_ON");
				serviceIntent.putExtras(extras);
				context.startService(serviceIntent);
				break;
			}
			case "com.braverex.mobile.bms.batman.action.INTERNET_CONNECTED": {
				// Check if we are not registered for GCM.
				serviceIntent.putExtras(extras);
				if (!GcmCommon.isRegistered(context)) {
					Intent gcmIntent = new Intent(context, RegisterGcmIdService.class);
					gcmIntent.setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID");
					context.startService(gcmIntent);
				}

				if (isAntiTheftRunning()) {
					LOGGER.info("AntiTheftService is running. Ignore com.braverex.mobile.bms.batman.action.INTERNET_CONNECTED");
					break;
				}

				// Uses the SCREEN_ON key, so screen-on and connectivity broadcasts share one
				// throttle: a start from either one delays the other by the same wait.
				if (!isTimeForAntiTheft("com.braverex.mobile.bms.batman.action.SCREEN_ON")) {
					LOGGER.info("It's not time to run AntiTheftService.");
					break;
				}

				serviceIntent.setAction("com.braverex.mobile.bms.batman.action.PERFORM_FINAL_ANTI_THEFT_TASKS");
				context.startService(serviceIntent);
				// Falls through to request GCM id registration.
			}
			// Reached directly or by fall-through from INTERNET_CONNECTED; in that case, when GCM
			// was not registered, RegisterGcmIdService gets a second REGISTER_GCM_ID start.
			case "com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID": {
				Intent gcmIntent = new Intent(context, RegisterGcmIdService.class);
				gcmIntent.setAction("com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID");
				context.startService(gcmIntent);
				break;
			}
			case "com.braverex.backup.action.BACKUP_COMPLETE": {
				serviceIntent.setAction("com.braverex.backup.action.BACKUP_COMPLETE");
				serviceIntent.putExtras(extras);
				context.startService(serviceIntent);
				break;
			}
			case "com.braverex.mobile.bms.batman.action.FIRST_LAUNCH": {
				AntiTheftCommon.initSimData(context, TAG);
				break;
			}
			case "com.braverex.mobile.bms.batman.action.SMS_ANTI_THEFT": {
				break;
			}
			default:
				LOGGER.warn("Unhandled action: " + action);
				break;
		}
	}

	private void checkAndLock() {
		// A missing "Unlocked" preference counts as true, so no relock is requested until false is
		// stored.
		if (AppPreferences.getInstance(mContext).getBoolean("Unlocked", true)) {
			return;
		}
		Bundle bundle = new Bundle();
		Intent lockScreenIntent = new Intent(mContext, LockScreenService.class);
		lockScreenIntent.setAction("com.braverex.mobile.bms.batman.action.RELOCK_SCREEN");
		lockScreenIntent.putExtras(bundle);
		mContext.startService(lockScreenIntent);
	}

	private boolean isAntiTheftRunning() {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing manager or list counts as not running, so the caller goes on to the throttle
		// check.
		if (manager == null) {
			return false;
		}

		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			// Matches by exact class-name string, so moving or renaming AntiTheftService means
			// changing this literal.
			if (runningServiceInfo.service.getClassName().equals("com.braverex.mobile.bms.batman.AntiTheftService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The timestamp is stored under the action string, only when this returns true. With prev = 1000
	 * and now = 5000, the gap is 4000 < 7200, so this returns false and keeps 1000. A first call
	 * (prev = -1) always returns true.
	 */
	private boolean isTimeForAntiTheft(String action) {
		AntiTheftPreferencesManager prefs = AntiTheftPreferencesManager.getInstance(mContext);
		long prevTime = prefs.getLong(action, -1);

		// Wall-clock time: if the clock is set back, say to 3000 with prev 9000, the gap is -6000
		// and the check stays false until the clock reaches 16200.
		long currentTime = new Date().getTime();
		boolean isTime = (prevTime == -1) || ((currentTime - prevTime) >= WAIT_TIME);
		if (isTime) {
			prefs.putLong(action, currentTime);
		}

		return isTime;
	}
}
