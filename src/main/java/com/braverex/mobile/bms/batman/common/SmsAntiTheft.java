package com.braverex.mobile.bms.batman.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon.SmsCommand;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.report.SmsService;

import unnamed.AppPreferences;
import unnamed.R;

/**
 * An SMS is an anti-theft command when its body is one of SmsCommand's words (any case), then the
 * account password or, while that feature is on, the PIN code; while the trusted-number feature is
 * on, it must also come from the trusted number.
 */
public class SmsAntiTheft {
	public static final String TAG = "SmsAntiTheft";
	private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

	/** The command words, each with the operation type it makes at the same index. */
	private static final String[] WORDS = { SmsCommand.LOCATION, SmsCommand.LOCATION_VI, SmsCommand.CAPTURE,
	        SmsCommand.CAPTURE_VI, SmsCommand.GET_CALL_LOG, SmsCommand.GET_CALL_LOG_VI, SmsCommand.SCREAM,
	        SmsCommand.SCREAM_VI, SmsCommand.BACKUP, SmsCommand.BACKUP_VI, SmsCommand.LOCK, SmsCommand.LOCK_VI,
	        SmsCommand.UNLOCK, SmsCommand.UNLOCK_VI, SmsCommand.WIPE, SmsCommand.WIPE_VI, SmsCommand.CMDCMD };
	private static final int[] TYPES = { AntiTheftCommon.OP_TYPE_LOCATION, AntiTheftCommon.OP_TYPE_LOCATION,
	        AntiTheftCommon.OP_TYPE_CAPTURE, AntiTheftCommon.OP_TYPE_CAPTURE, AntiTheftCommon.OP_TYPE_GET_CALL_LOG,
	        AntiTheftCommon.OP_TYPE_GET_CALL_LOG, AntiTheftCommon.OP_TYPE_SCREAM, AntiTheftCommon.OP_TYPE_SCREAM,
	        AntiTheftCommon.OP_TYPE_BACKUP, AntiTheftCommon.OP_TYPE_BACKUP, AntiTheftCommon.OP_TYPE_LOCK_SCREEN,
	        AntiTheftCommon.OP_TYPE_LOCK_SCREEN, AntiTheftCommon.OP_TYPE_UNLOCK_SCREEN,
	        AntiTheftCommon.OP_TYPE_UNLOCK_SCREEN, AntiTheftCommon.OP_TYPE_WIPE, AntiTheftCommon.OP_TYPE_WIPE,
	        AntiTheftCommon.NONE_VALUE };

	private final Context context;
	private final AntiTheftMessage message;
	private final Properties properties;

	public SmsAntiTheft(Context context, AntiTheftMessage message) {
		this.context = context;
		this.message = message;
		this.properties = new Properties(readType());
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * CMDCMD answers the sender with the command words; any other command becomes an operation.
	 */
	public void doAntiTheft() {
		if (!properties.isAntiTheft()) return;
		if (properties.type == AntiTheftCommon.NONE_VALUE) {
			Intent reply = new Intent(context, SmsService.class);
			reply.putExtra("com.braverex.mobile.bms.batman.extra.PARAM_SMS_ADDRESS", message.address);
			reply.putExtra("com.braverex.mobile.bms.batman.extra.PARAM_SMS_BODY",
			        context.getString(R.string.antitheft_sms_commands, TextUtils.join(",", WORDS)));
			context.startService(reply);
			return;
		}
		startOperation(context, AntiTheftCommon.genOpId(), properties.type, AntiTheftCommon.OP_CHANNEL_SMS,
		        message.date, message.address, TAG);
	}

	/**
	 * Saves a new waiting operation and hands it to AntiTheftService (SMS_ANTI_THEFT), which carries
	 * it out; saved first, a later run still finds it if this start is cut short by the next one.
	 */
	public static void startOperation(Context context, long id, int type, int channel, long arrivalDate,
	        String source, String requester) {
		AntiTheftOperation op = new AntiTheftOperation();
		op.setId(id);
		op.setType(type);
		op.setChannel(channel);
		op.setCountdown(AntiTheftCommon.OP_COUNT_DEFAULT);
		op.setStatus(AntiTheftCommon.OP_STATUS_WAITING);
		op.setArrivalDate(arrivalDate);
		op.setSource(source);
		LOGGER.info("New operation " + op);
		AntiTheftCommon.saveToDatabase(context, op);
		Bundle extras = new Bundle();
		extras.putParcelable("com.braverex.mobile.bms.batman.extra.PARAM_ANTI_THEFT_OPERATION",
		        new ParcelableAntiTheftOperation(op));
		AntiTheftCommon.startAntiTheft(context, "com.braverex.mobile.bms.batman.action.SMS_ANTI_THEFT", extras,
		        requester);
	}

	/** The operation type the message commands, NONE_VALUE for CMDCMD, INVALID_VALUE for no command. */
	private int readType() {
		String[] parts = message.body == null ? new String[0] : message.body.trim().split("\\s+", 2);
		if (parts.length < 2) return AntiTheftCommon.INVALID_VALUE;
		int type = AntiTheftCommon.INVALID_VALUE;
		for (int i = 0; i < WORDS.length; i++) {
			if (WORDS[i].equalsIgnoreCase(parts[0])) type = TYPES[i];
		}
		AntiTheftPreferencesManager prefs = AntiTheftPreferencesManager.getInstance(context);
		// Hashed as the login screens hash the password they store in MD5Pass.
		String hash = AntiTheftCommon.md5(("<salt-prefix>" + parts[1] + "<salt-suffix>").getBytes());
		if (!hash.equals(AppPreferences.getInstance(context).getString("MD5Pass", ""))
		        && !parts[1].equals(prefs.getPinCode())) {
			return AntiTheftCommon.INVALID_VALUE;
		}
		if (prefs.isEnableFeature("com.braverex.mobile.bms.prefs.PREF_FEATURE_TRUSTED_NUMBER")
		        && !PhoneNumberUtils.compare(message.address, prefs.getTrustedNumber(AntiTheftCommon.EMPTY_VALUE))) {
			LOGGER.info("Command from an untrusted number: " + message.address);
			return AntiTheftCommon.INVALID_VALUE;
		}
		return type;
	}

	/** What the message is: an anti-theft command or not. */
	public static class Properties {
		private final int type;

		Properties(int type) {
			this.type = type;
		}

		public boolean isAntiTheft() {
			return type != AntiTheftCommon.INVALID_VALUE;
		}
	}
}
