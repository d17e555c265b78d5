package com.braverex.mobile.bms.batman;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.braverex.mobile.bms.batman.base.BackgroundService;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.common.ParcelableAntiTheftOperation;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.gcm.GcmCommon;
import com.braverex.mobile.bms.batman.operating.LockScreenService;
import com.braverex.mobile.bms.batman.report.AntiTheftReport;
import com.braverex.mobile.bms.batman.report.SmsService;
import com.braverex.mobile.bms.batman.report.WebRespondService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceSimChecker;
import unnamed.R;

/**
 * Carries out the stored anti-theft operations and sends their reports back by the channel each
 * came from: SMS through SmsService, push or web through WebRespondService.
 */
public class AntiTheftService extends BackgroundService {
	public static final String TAG = "AntiTheftService";
	private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

	private static final String EXTRA_OPERATION = "com.braverex.mobile.bms.batman.extra.PARAM_ANTI_THEFT_OPERATION";
	/** The call-log report holds at most this many of the latest calls. */
	private static final int CALL_LOG_SIZE = 5;

	public AntiTheftService() {
		super(TAG);
	}

	@Override
	public boolean onSetupCallback(Intent intent, CallbackFinisher finisher) {
		// No operation of this service waits for a later result: each request ends after
		// onHandleIntent.
		return false;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			LOGGER.warn("Null intent or action.");
			return;
		}
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		ParcelableAntiTheftOperation parcel = extras == null ? null
		        : (ParcelableAntiTheftOperation) extras.getParcelable(EXTRA_OPERATION);
		AntiTheftOperation operation = parcel == null ? null : parcel.getAntiTheftOperation();
		LOGGER.info("Action: " + action + ", operation: " + operation);

		switch (action) {
			case "com.braverex.mobile.bms.batman.action.PERFORM_FINAL_ANTI_THEFT_TASKS":
				// A worker (WebRespondService) hands back the operation it has reported on.
				if (operation != null) {
					AntiTheftCommon.updateResultToDatabase(this, operation);
					break;
				}
			case "com.braverex.mobile.bms.batman.action.SCREEN_ON":
				performFinalTasks();
				break;
			case "com.braverex.mobile.bms.batman.action.SMS_ANTI_THEFT":
			case "com.braverex.backup.action.BACKUP_COMPLETE":
				if (operation != null) AntiTheftCommon.saveToDatabase(this, operation);
				performFinalTasks();
				break;
			case "com.braverex.mobile.bms.batman.action.POST_SENT_SMS":
				// The SMS report was delivered.
				if (operation != null) {
					operation.setStatus(AntiTheftCommon.OP_STATUS_REPORTED);
					operation.setReportedDate(new Date().getTime());
					AntiTheftCommon.updateResultToDatabase(this, operation);
				}
				break;
			case "com.braverex.mobile.bms.batman.action.REGISTER_GCM_ID":
				GcmCommon.register(this);
				break;
			case "com.braverex.mobile.bms.batman.action.PERFORM_OTHER_TASKS":
				GcmCommon.register(this);
				checkSimChange();
				performFinalTasks();
				break;
			default:
				LOGGER.warn("Unhandled action: " + action);
				break;
		}
	}

	@Override
	public void onRelease(Intent intent) {
		LOGGER.debug("Released " + (intent == null ? null : intent.getAction()));
	}

	/**
	 * Carries out the undone operations, then reports the unreported ones.
	 */
	private void performFinalTasks() {
		for (AntiTheftOperation op : AntiTheftCommon.getUndoneOperations(this)) {
			perform(op);
		}
		List<AntiTheftOperation> unreported = AntiTheftCommon.getUnreportedOperations(this);
		if (unreported != null) {
			for (AntiTheftOperation op : unreported) {
				report(op);
			}
		}
	}

	/**
	 * The one place that dispatches on the operation type. A handler gives the report string, or
	 * null when the operation cannot be done now: that try costs one count of its countdown.
	 */
	private void perform(AntiTheftOperation op) {
		LOGGER.info("Perform " + AntiTheftCommon.getOperationName(op.getType()) + " " + op.getId());
		String report;
		try {
			switch (op.getType()) {
				case AntiTheftCommon.OP_TYPE_LOCATION:
					report = locate();
					break;
				case AntiTheftCommon.OP_TYPE_GET_CALL_LOG:
					report = getCallLog();
					break;
				case AntiTheftCommon.OP_TYPE_SIM_CHANGE:
					report = AntiTheftReport.make(true, getString(R.string.antitheft_sim_changed,
					        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber()));
					break;
				case AntiTheftCommon.OP_TYPE_LOCK_SCREEN:
				case AntiTheftCommon.OP_TYPE_UNLOCK_SCREEN:
					boolean lock = op.getType() == AntiTheftCommon.OP_TYPE_LOCK_SCREEN;
					startService(new Intent(this, LockScreenService.class).setAction(
					        lock ? LockScreenService.ACTION_LOCK : LockScreenService.ACTION_UNLOCK));
					report = AntiTheftReport.make(true, getString(lock ? R.string.antitheft_locked : R.string.antitheft_unlocked));
					break;
				case AntiTheftCommon.OP_TYPE_WIPE:
					report = wipe();
					break;
				default:
					// Its type is carried out elsewhere or not yet: it stays waiting.
					return;
			}
		} catch (RuntimeException e) {
			LOGGER.warn("Operation failed", e);
			report = null;
		}

		if (report == null) {
			op.countdown();
			op.setStatus(AntiTheftCommon.OP_STATUS_FAILED);
		} else {
			op.setStatus(AntiTheftCommon.OP_STATUS_PERFORMED);
			op.setReport(report);
			op.setPerformedDate(new Date().getTime());
		}
		AntiTheftCommon.updateResultToDatabase(this, op);
	}

	/**
	 * Each try to report costs one count; an operation out of counts is stored as failed and not
	 * sent. The SMS report is completed by POST_SENT_SMS, the web report by WebRespondService.
	 */
	private void report(AntiTheftOperation op) {
		op.countdown();
		AntiTheftCommon.updateResultToDatabase(this, op);
		if (op.getCountdown() <= 0) return;

		Intent intent;
		Bundle extras = new Bundle();
		extras.putParcelable(EXTRA_OPERATION, new ParcelableAntiTheftOperation(op));
		if (op.getChannel() == AntiTheftCommon.OP_CHANNEL_SMS) {
			intent = new Intent(this, SmsService.class);
			extras.putString("com.braverex.mobile.bms.batman.extra.PARAM_SMS_ADDRESS", op.getSource());
			extras.putString("com.braverex.mobile.bms.batman.extra.PARAM_SMS_BODY",
			        AntiTheftReport.parse(op.getReport()).getMessage());
		} else {
			intent = new Intent(this, WebRespondService.class);
			intent.setAction("com.braverex.mobile.bms.batman.action.REPORT_GCM");
		}
		intent.putExtras(extras);
		startService(intent);
	}

	/**
	 * The latest known position, as the position link that AntiTheftCommon.parseGpsMessage reads.
	 */
	private String locate() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
		}
		if (best == null) return null;

		String imei;
		try {
			imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			imei = null;
		}
		return AntiTheftReport.make(true, "http://mobile.vendor.example/position.php?time=" + best.getTime() + "&imei="
		        + (imei == null ? AntiTheftCommon.EMPTY_VALUE : imei) + "&lat=" + best.getLatitude() + "&lng="
		        + best.getLongitude());
	}

	/**
	 * The latest calls, one a line: number, direction, date and duration.
	 */
	private String getCallLog() {
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
		        CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION }, null, null, CallLog.Calls.DATE + " DESC");
		if (cursor == null) return null;

		String[] types = getResources().getStringArray(R.array.antitheft_call_types);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		StringBuilder calls = new StringBuilder();
		for (int i = 0; i < CALL_LOG_SIZE && cursor.moveToNext(); i++) {
			int type = cursor.getInt(1);
			calls.append(cursor.getString(0)).append(' ').append(type < types.length ? types[type] : String.valueOf(type))
			        .append(' ').append(format.format(new Date(cursor.getLong(2)))).append(' ')
			        .append(cursor.getLong(3)).append("s\n");
		}
		cursor.close();
		return AntiTheftReport.make(true, calls.length() == 0 ? getString(R.string.antitheft_call_log_empty) : calls.toString().trim());
	}

	/**
	 * Wipes the phone's data, only while the DeviceAdmin feature is on.
	 */
	private String wipe() {
		if (!AntiTheftPreferencesManager.getInstance(this).isEnableFeature("DeviceAdmin")) {
			return AntiTheftReport.make(false, getString(R.string.antitheft_wipe_refused));
		}
		((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).wipeData(0);
		return AntiTheftReport.make(true, getString(R.string.antitheft_wiped));
	}

	/**
	 * A SIM whose ICCID differs from the stored one makes a SIM_CHANGE operation that tells the
	 * trusted number, while the SIM_NOTIFICATION feature is on. The stored ICCID is then updated.
	 */
	private void checkSimChange() {
		if (!DeviceSimChecker.isSimReady(this)) return;
		String serial = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber();
		String stored = AntiTheftCommon.getSharedPref(this).getString("com.braverex.mobile.bms.prefs.PREF_SIM_ICCID",
		        AntiTheftCommon.EMPTY_VALUE);
		if (serial == null || serial.isEmpty() || serial.equals(stored)) return;

		AntiTheftPreferencesManager prefs = AntiTheftPreferencesManager.getInstance(this);
		if (!stored.isEmpty() && prefs.isEnableFeature("com.braverex.mobile.bms.prefs.SIM_NOTIFICATION")) {
			LOGGER.info("SIM changed from " + stored + " to " + serial);
			AntiTheftOperation op = new AntiTheftOperation();
			op.setId(AntiTheftCommon.genOpId());
			op.setType(AntiTheftCommon.OP_TYPE_SIM_CHANGE);
			op.setChannel(AntiTheftCommon.OP_CHANNEL_SMS);
			op.setCountdown(AntiTheftCommon.OP_COUNT_DEFAULT);
			op.setStatus(AntiTheftCommon.OP_STATUS_WAITING);
			op.setArrivalDate(new Date().getTime());
			op.setSource(prefs.getTrustedNumber(AntiTheftCommon.EMPTY_VALUE));
			AntiTheftCommon.saveToDatabase(this, op);
		}
		AntiTheftCommon.updateSimData(this);
	}
}
