package com.braverex.mobile.bms.batman.common;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.braverex.mobile.bms.batman.AntiTheftService;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.database.dao.AntiTheftDb;
import com.braverex.mobile.bms.batman.database.dao.AntiTheftSQLiteImpl;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.AntiTheftStarter;
import unnamed.AppPreferences;
import unnamed.DeviceSimChecker;

/**
 * This class is used to manage and store some constant values and default values which are used for Anti-Theft.
 */
public class AntiTheftCommon {
	public static final String	TAG	= "AntiTheftCommon";

	@NonNull
	private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

	/**
	 * Exceeds MAX_CAPTURE_TIME by exactly one millisecond (120001 against 120000).
	 */
	public static final long	MAX_WAIT_ANTI_THEFT								= 120001;	// in milliseconds.

	public static final long	MAX_CAPTURE_TIME									= 120000;	// in milliseconds.

	/**
	 * Codes 1 to 4 sent back to the client. They are a separate numbering from OP_STATUS_* and
	 * RESULT_*.
	 */
	public static final int		CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE	= 4;
	/**
	 * Value respond to client when camera failed.
	 */
	public static final int		CLIENT_RESPONSE_CAMERA_TEMPORARY_NOT_AVAILABLE	= 3;

	public static final int		CLIENT_RESPONSE_FAILED							= 2;

	public static final int		CLIENT_RESPONSE_SUCCESS							= 1;
	/**
	 * The name of the backup file.
	 */
	public static final String	ANTI_THEFT_BACKUP_FILENAME						= "batman.bmm";

	/**
	 * The list of operation status using internally.
	 */
	public static final int		OP_STATUS_CANCELLED								= 4;

	public static final int		OP_STATUS_COMPLETED								= 3;

	/**
	 * Status values are not in lifecycle order: FAILED is 5, while CANCELLED is 4 and COMPLETED is
	 * 3.
	 */
	public static final int		OP_STATUS_FAILED									= 5;

	public static final int		OP_STATUS_PERFORMED								= 2;

	public static final int		OP_STATUS_UPLOADED								= 6;

	public static final int		OP_STATUS_UPLOADING								= 7;

	/**
	 * Operation just created, waiting for starting.
	 */
	public static final int		OP_STATUS_WAITING									= 1;

	/**
	 * Web statuses reuse 1 and 2, which are also WAITING and PERFORMED. Never compare a web status
	 * with an internal one.
	 */
	public static final int		OP_STATUS_WEB_FAILED								= 2;

	public static final int		OP_STATUS_WEB_SUCCESS								= 1;

	/**
	 * The list of operation status reported to server.
	 */
	public static final int		OP_STATUS_REPORTED								= OP_STATUS_COMPLETED;

	/**
	 * The list of operation code using internally.
	 */
	public static final int		OP_TYPE_BACKUP										= 6;

	/**
	 * Each OP_TYPE_* value is also an index into the name table in getOperationName. A new type
	 * needs a matching entry there.
	 */
	public static final int		OP_TYPE_CAPTURE									= 2;

	public static final int		OP_TYPE_GET_CALL_LOG								= 3;

	public static final int		OP_TYPE_LOCATION									= 1;

	public static final int		OP_TYPE_LOCK_SCREEN								= 8;

	public static final int		OP_TYPE_SCREAM										= 4;

	public static final int		OP_TYPE_SIM_CHANGE								= 7;

	public static final int		OP_TYPE_STOP_SCREAM								= 5;

	public static final int		OP_TYPE_UNLOCK_SCREEN							= 9;

	public static final int		OP_TYPE_WIPE										= 10;

	/**
	 * The default value of the operation countdown.
	 */
	public static final int		OP_COUNT_DEFAULT									= 10;

	/**
	 * Operation came from SMS message.
	 */
	public static final int		OP_CHANNEL_SMS										= 1;
	/**
	 * Operation came from GCM message.
	 */
	public static final int		OP_CHANNEL_GCM										= 2;
	/**
	 * Operation came from Website directly.
	 */
	public static final int		OP_CHANNEL_WEB_DIRECT								= 3;

	/**
	 * The list of possible values of "Result".
	 */
	public static final int		RESULT_OK											= 0;

	/**
	 * RESULT_OK is 0, while CLIENT_RESPONSE_SUCCESS is 1, so the two families cannot be mixed.
	 */
	public static final int		RESULT_FAILED										= 1;

	/**
	 * The maximum number of attempts to input the incorrect password.
	 */
	public static final int		MAX_PASSWORD_ATTEMPTS								= 3;

	/**
	 * Constants used for the type of device lock screen.
	 */
	public static final int		LOCK_SCREEN_MODE_NONE								= 0;
	public static final int		LOCK_SCREEN_MODE_SMS_REMOTE						= 1;
	public static final int		LOCK_SCREEN_MODE_WEB_REMOTE						= 2;
	public static final int		LOCK_SCREEN_MODE_AUTO_PROTECTION					= 3;

	/**
	 * The prefix of the respond messages.
	 */
	public static final String	RESPOND_PREFIX									= "result";
	/**
	 * A general response message. An operation was done successfully.
	 */
	public static final String	RESPOND_SUCCESS									= "result:1";

	/**
	 * A general response message. An operation was done unsuccessfully but without any details.
	 */
	public static final String	RESPOND_GENERIC_FAILED							= "result:0";

	/**
	 * The server received the uploading file successfully and did some tasks successfully.
	 */
	public static final String	SERVER_RESPONSE_UPLOAD_SUCCESS					= "result:1";
	/**
	 * The server cannot received the uploading file successfully.
	 */
	public static final String	SERVER_RESPONSE_UPLOAD_FAILED						= "result:3";
	/**
	 * Empty string constant.
	 */
	public static final String	EMPTY_VALUE										= "";
	/**
	 * A value means invalid for an integer.
	 */
	public static final int		INVALID_VALUE										= -1;

	/**
	 * A value means void/blank/empty for an integer.
	 */
	public static final int		NONE_VALUE											= 0;

	/**
	 * Gives other components access to the shared logger of this class.
	 */
	public static Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Generate an Long ID for an new operation.
	 * 
	 * @return The Long ID of the operation.
	 */
	public static long genOpId() {
		// A fixed offset is subtracted from the current epoch milliseconds. For example, a time
		// 5000 ms past that offset yields id 5000. Two calls in the same millisecond return the
		// same id.
		return new Date().getTime() - 1050105600000l;
	}

	/**
	 * Save anti-theft operation to local device.
	 * 
	 * @param pOperation the anti-theft operation which will be saved.
	 */
	@Nullable
	public static AntiTheftOperation saveToDatabase(@NonNull final Context context,
	        @NonNull final AntiTheftOperation pOperation) {
		// Tries the insert once here. On SQLException it tries again through saveToDatabase2, then
		// saveToDatabase3. Any other exception is logged and gives null with no retry.
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final AntiTheftOperation savedOperation = db.insertOperation(pOperation);

			db.close();

			return savedOperation;
		} catch (SQLException e) {
			return AntiTheftCommon.saveToDatabase2(context, pOperation);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * Second insert attempt, reached only after an SQLException in saveToDatabase.
	 */
	@Nullable
	private static AntiTheftOperation saveToDatabase2(@NonNull final Context context,
	        @NonNull final AntiTheftOperation pOperation) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final AntiTheftOperation savedOperation = db.insertOperation(pOperation);

			db.close();

			return savedOperation;
		} catch (SQLException e) {
			return saveToDatabase3(context, pOperation);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * Third and last attempt. A further SQLException is logged and the result is null.
	 */
	@Nullable
	private static AntiTheftOperation saveToDatabase3(@NonNull final Context context,
	        @NonNull final AntiTheftOperation pOperation) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final AntiTheftOperation savedOperation = db.insertOperation(pOperation);

			db.close();

			return savedOperation;
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * Load the undone operations.
	 * 
	 * @param context
	 * @return
	 */
	public static List<AntiTheftOperation> getUndoneOperations(@NonNull final Context context) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final List<AntiTheftOperation> undoneOperations = db.getUndoneOperations();

			// Check and remove operations which not valid anymore.
			for (Iterator<AntiTheftOperation> iterator = undoneOperations.iterator(); iterator.hasNext();) {
				AntiTheftOperation op = iterator.next();
				// Operations whose countdown has run out are dropped from the returned list. Going
				// through iterator.remove avoids a ConcurrentModificationException. Each dropped
				// one is written back through updateResultToDatabase, which opens its own
				// connection.
				if (op.getCountdown() <= 0) {
					iterator.remove();
					op.setStatus(OP_STATUS_CANCELLED);

					updateResultToDatabase(context, op);
				}
			}
			db.close();

			return undoneOperations;
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return new ArrayList<AntiTheftOperation>();
	}

	/**
	 * Returns null on a database error. Callers must check before iterating.
	 */
	public static List<AntiTheftOperation> getAllOperations(@NonNull final Context context) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final List<AntiTheftOperation> operations = db.getAllOperations();

			db.close();

			return operations;
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * Errors are only logged, so the caller cannot tell whether the row was removed.
	 */
	public static void removeOperation(@NonNull final Context context, @NonNull final AntiTheftOperation operation) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			db.removeOperation(operation);

			db.close();
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
	}

	/**
	 * Throws a NullPointerException with no message when the argument is null.
	 */
	public static void checkNull(final Object pObject) {
		if (pObject == null) throw new NullPointerException();
	}

	/**
	 * Prunes expired operations in the same way as getUndoneOperations, but returns null on
	 * failure rather than an empty list.
	 */
	@Nullable
	public static List<AntiTheftOperation> getUnreportedOperations(@NonNull final Context context) {
		try {
			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			final List<AntiTheftOperation> operations = db.getUnreportedOperations();

			// Check and remove operations which not valid anymore.
			for (Iterator<AntiTheftOperation> iterator = operations.iterator(); iterator.hasNext();) {
				AntiTheftOperation op = iterator.next();
				if (op.getCountdown() <= 0) {
					iterator.remove();
					op.setStatus(OP_STATUS_CANCELLED);

					updateResultToDatabase(context, op);
				}
			}
			db.close();

			return operations;
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * The countdown decides the stored status. While it is above zero, a FAILED operation is put
	 * back to WAITING so it can be tried again. At zero or below, the status becomes FAILED
	 * whatever it was before.
	 */
	@Nullable
	public static AntiTheftOperation updateResultToDatabase(@NonNull final Context context,
	        @NonNull final AntiTheftOperation operation) {
		try {
			if (operation.getCountdown() > 0)
				// For some cases: operation is waiting to perform...
				if (operation.getStatus() == OP_STATUS_FAILED) {
					LOGGER.debug("Waiting to perform");
					operation.setStatus(OP_STATUS_WAITING);
				}

			if (operation.getCountdown() <= 0) {
				LOGGER.debug("Operation failed!");
				operation.setStatus(OP_STATUS_FAILED);
			}

			final AntiTheftDb db = new AntiTheftSQLiteImpl();
			db.open(context);

			if (db.updateOperation(operation) == 1) {
				LOGGER.info("Updated operation to db! " + operation);
				db.close();

				return operation;
			}
			return null;
		} catch (SQLException e) {
			LOGGER.warn("DatabaseConnectionError", e);
		} catch (Exception e) {
			LOGGER.warn("AntiTheftUnknownError", e);
		}
		return null;
	}

	/**
	 * The request code is the operation type, so operations of the same type share one
	 * PendingIntent. With FLAG_ONE_SHOT it can be sent only once.
	 */
	@NonNull
	public static PendingIntent makeRespondPendingIntent(@NonNull final Context context,
	        @NonNull final AntiTheftOperation operation) {
		Intent responseIntent = new Intent(context, AntiTheftService.class);
		responseIntent.setAction("com.braverex.mobile.bms.batman.action.PERFORM_FINAL_ANTI_THEFT_TASKS");
		return PendingIntent.getService(context, operation.getType(), responseIntent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Check if the given service is running.
	 * 
	 * @param pContext The context will be used to make the checking.
	 * @param pService The service will be checked.
	 * @return True if the given service is running.
	 */
	public static boolean isRunning(@NonNull final Context pContext, final Class<?> pService) {
		// Matches on the fully qualified class name. Integer.MAX_VALUE keeps the returned list
		// from being capped. From Android 8.0 this list holds only the caller's own services.
		final ActivityManager activityManager = (ActivityManager) pContext.getApplicationContext().getSystemService(
		        Context.ACTIVITY_SERVICE);
		// Get a list of running services
		final List<ActivityManager.RunningServiceInfo> services = activityManager
		        .getRunningServices(Integer.MAX_VALUE);

		for (final ActivityManager.RunningServiceInfo runningServiceInfo : services)
			if (pService.getName().equals(runningServiceInfo.service.getClassName())) return true;

		return false;
	}

	/**
	 * Does nothing when AntiTheftService is not running. Otherwise it runs AntiTheftStarter with
	 * the application context.
	 */
	public static void stopAntiTheftIfNeed(@NonNull final Context context) {
		LOGGER.debug("stopAntiTheftIfNeed");

		final Context appContext = context.getApplicationContext();
		if (AntiTheftCommon.isRunning(context, AntiTheftService.class)) {
			LOGGER.info("AntiTheftService is running.");
			new AntiTheftStarter(appContext).start();
		}
	}

	/**
	 * This method is used for retrieve the location that are sent to AntiTheft client with SMS.<br>
	 * The message holds a position link whose query has the imei, lat and lng parameters.
	 * 
	 * @param message The full message
	 * @return The imei, lat and lng
	 */
	@Nullable
	public static String[] parseGpsMessage(final String message) {
		LOGGER.debug(message);
		// Message parts are taken by position, not by key. For "a&imei=123&lat=21.0&lng=105.8" the
		// result is {"123", "21.0", "105.8"}. Fewer than four '&'-separated parts, or a part
		// without '=', throws ArrayIndexOutOfBoundsException. A null message throws
		// NullPointerException.
		if (!message.contains("http://mobile.vendor.example/position.php")) return null;

		String[] parts = message.split("&");
		String[] imeiPart = parts[1].split("=");
		String[] latPart = parts[2].split("=");
		String[] lngPart = parts[3].split("=");

		return new String[] { imeiPart[1], latPart[1], lngPart[1] };
	}

	/**
	 * Returns the digest as lowercase hex, two characters per byte, 32 in all. It returns "" if
	 * MD5 is unavailable.
	 */
	public static String md5(final byte[] dataBytes) {

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(dataBytes);
			byte[] digest = m.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff". A
				// single digit is then padded, so 0x0A gives "0a".
				String h = Integer.toHexString(0xFF & digest[i]);

				if (h.length() == 1) hexString.append('0');
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Check if AntiTheft is already configured or not
	 *
	 * @param context
	 * @return True if AntiTheft is already configured
	 */
	public static boolean isLoggedIn(@NonNull final Context context) {
		final AppPreferences prefs = AppPreferences.getInstance(context);
		final String phoneNumber = prefs.getString("HavePhoneNumber", EMPTY_VALUE);
		final String md5Pass = prefs.getString("MD5Pass", EMPTY_VALUE);

		return !((EMPTY_VALUE.equalsIgnoreCase(phoneNumber)) || (EMPTY_VALUE.equalsIgnoreCase(md5Pass)));
	}

	/**
	 * Check if the screen is ON or not.
	 *
	 * @param context
	 * @return TRUE if the screen is ON
	 */
	public static boolean isScreenOn(@NonNull final Context context) {
		final Context appContext = context.getApplicationContext();
		// From API 20 the screen counts as on if any display is in a state other than STATE_OFF,
		// including doze or dimmed states. Earlier versions use PowerManager.isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays())
				if (display.getState() != Display.STATE_OFF) return true;
		} else {
			final PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) return true;
		}
		return false;
	}

	public static SharedPreferences getSharedPref(@NonNull final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Nothing starts unless logged in. stopAntiTheftIfNeed runs before the new startService call.
	 */
	private static void startAntiTheft(@NonNull final Context context, @NonNull final String action,
	        @NonNull final Bundle extras) {
		// Just do anti-theft if logged in
		if (!AntiTheftCommon.isLoggedIn(context)) {
			LOGGER.debug("Not logged in. Don't do anti-theft");
			return;
		}

		// Init start anti-theft intent
		LOGGER.info("[startAntiTheft][action: " + action + "]");
		AntiTheftCommon.stopAntiTheftIfNeed(context);

		final Intent i = new Intent(context, AntiTheftService.class);
		i.putExtras(extras);
		i.setAction(action);
		context.startService(i);
	}

	/**
	 * The request component name is put into the caller's bundle before the login check. The
	 * bundle is therefore changed even when nothing is started.
	 */
	public static void startAntiTheft(@NonNull final Context context, @NonNull final String action,
	        @NonNull final Bundle extras, @NonNull final String requestComponentName) {
		LOGGER.info("[RequestComponent: " + requestComponentName + "]");
		// Put request component name into extras bundle
		extras.putString("com.braverex.mobile.bms.batman.extra.PARAM_REQUEST_COMP_NAME", requestComponentName);

		// Just do anti-theft if logged in
		if (!AntiTheftCommon.isLoggedIn(context)) {
			LOGGER.debug("Not logged in. Don't do anti-theft");
			return;
		}

		// Init start anti-theft intent
		LOGGER.info("[startAntiTheft][action: " + action + "]");
		AntiTheftCommon.stopAntiTheftIfNeed(context);

		final Intent i = new Intent(context, AntiTheftService.class);
		i.putExtras(extras);
		i.setAction(action);
		context.startService(i);
	}

	public static void stopScream(@NonNull final Context context, @NonNull final Bundle extras) {
		// Routes through the public startAntiTheft, so the login check also applies to stopping
		// the scream.
		startAntiTheft(context, "com.braverex.mobile.bms.batman.action.STOP_SCREAM", extras,
		        "AntiTheft.stopScream");
	}

	/**
	 * Runs only while no ICCID is stored. An empty stored string counts as not stored, so a later
	 * call will try again.
	 */
	public static void initSimData(@NonNull final Context context, @NonNull final String trigger) {
		// Just update the first time
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		final String oldIccid = sharedPref.getString("com.braverex.mobile.bms.prefs.PREF_SIM_ICCID", "");
		if (!oldIccid.isEmpty()) return;

		LOGGER.info("InitSimData: Initializing from " + trigger);
		updateSimData(context);
	}

	public static void updateSimData(@NonNull final Context context) {
		LOGGER.info("UpdateSimData");
		// When the SIM is not ready or its serial is null or empty, the stored ICCID is left
		// unchanged. It is never cleared here.
		if (!DeviceSimChecker.isSimReady(context)) return;

		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String serial = telephonyManager.getSimSerialNumber();
		LOGGER.info("Serials: " + serial);

		if ((serial == null) || (serial.isEmpty())) return;

		// Save iccid to pref
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("com.braverex.mobile.bms.prefs.PREF_SIM_ICCID", serial);
		// apply() writes asynchronously. A read right after this sees the new value in memory.
		editor.apply();
	}

	/**
	 * Copy the content of a source file to a destination file.
	 */
	public static void copy(File source, File destination) throws IOException {
		// FileOutputStream truncates an existing destination before the copy. Both streams are
		// closed when the copy ends, also when it throws.
		try (FileInputStream inputStream = new FileInputStream(source);
		        FileOutputStream outputStream = new FileOutputStream(destination)) {
			FileChannel inChannel = inputStream.getChannel();
			FileChannel outChannel = outputStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
	}

	public static String getOperationName(int opCode) {
		// Index 0 is "NONE", and each later index matches an OP_TYPE_* value; for example, 8 gives
		// "LOCK_SCREEN". Codes outside 0 to 10 give "INVALID_OP_TYPE".
		String[] opName = new String[] { "NONE", "LOCATE", "CAPTURE", "CALL_LOG", "SCREAM", "STOP_SCREAM", "BACKUP",
		        "SIM_CHANGE", "LOCK_SCREEN", "UNLOCK_SCREEN", "WIPE" };

		if ((opCode < 0) || (opCode >= opName.length)) return "INVALID_OP_TYPE";
		return opName[opCode];
	}

	/**
	 * This class is used to manage locale configuration.
	 */
	public static class LocaleConfiguration {
		/**
		 * Shared instance, created on the first getInstance call.
		 */
		public static LocaleConfiguration	instance;

		private Context						context;

		public LocaleConfiguration(Context c) {
			this.context = c;
		}

		public static LocaleConfiguration getInstance(Context c) {
			// Only the first context passed is kept. Contexts passed later are ignored.
			if (instance == null) instance = new LocaleConfiguration(c);
			return instance;
		}

		/**
		 * @return A language code
		 **/

		public int getLanguageCode() {
			// The tag's language is the two-letter code, in its current form ("id", where Android's
			// getLanguage() still gives "in").
			String currLocale = context.getResources().getConfiguration().locale.toLanguageTag().split("-")[0];
			if (LocaleString.DEFAULT.equalsIgnoreCase(currLocale)) return LocaleInteger.DEFAULT;
			if (LocaleString.VIETNAMESE.equalsIgnoreCase(currLocale)) return LocaleInteger.VIETNAMESE;
			if (LocaleString.ENGLISH.equalsIgnoreCase(currLocale)) return LocaleInteger.ENGLISH;
			if (LocaleString.THAI.equalsIgnoreCase(currLocale)) return LocaleInteger.THAI;
			if (LocaleString.HINDI.equalsIgnoreCase(currLocale)) return LocaleInteger.HINDI;
			if (LocaleString.KOREAN.equalsIgnoreCase(currLocale)) return LocaleInteger.KOREAN;
			if (LocaleString.ARABIC.equalsIgnoreCase(currLocale)) return LocaleInteger.ARABIC;
			if (LocaleString.INDONESIAN.equalsIgnoreCase(currLocale)) return LocaleInteger.INDONESIAN;

			// Any language that matches none of the constants maps to DEFAULT.
			return LocaleInteger.DEFAULT;
		}

		/**
		 * @param mesId A resource message's id
		 **/

		public String getString(int mesId) {
			String message = "";
			try {
				message = context.getResources().getString(mesId);
			} catch (Resources.NotFoundException e) {
				// Missing resource: fall back to the empty string.
			}
			return message;
		}

		/**
		 * This method is used to get the current language of system
		 * 
		 * @return a string is abbreviate system language
		 */
		@Deprecated
		public String getLanguageString() {
			String currLocale = context.getResources().getConfiguration().locale.toLanguageTag().split("-")[0];
			if (LocaleString.DEFAULT.equalsIgnoreCase(currLocale)) return LocaleString.DEFAULT;
			if (LocaleString.VIETNAMESE.equalsIgnoreCase(currLocale)) return LocaleString.VIETNAMESE;
			if (LocaleString.ENGLISH.equalsIgnoreCase(currLocale)) return LocaleString.ENGLISH;
			if (LocaleString.THAI.equalsIgnoreCase(currLocale)) return LocaleString.THAI;
			if (LocaleString.HINDI.equalsIgnoreCase(currLocale)) return LocaleString.HINDI;
			if (LocaleString.KOREAN.equalsIgnoreCase(currLocale)) return LocaleString.KOREAN;
			if (LocaleString.ARABIC.equalsIgnoreCase(currLocale)) return LocaleString.ARABIC;
			if (LocaleString.INDONESIAN.equalsIgnoreCase(currLocale)) return LocaleString.INDONESIAN;

			return LocaleString.DEFAULT;
		}

		/**
		 * This class is used to manage all constant value for Languages.
		 */
		public static class LocaleInteger {

			/**
			 * Each value pairs with the LocaleString constant of the same name. getLanguageCode
			 * and getLanguageString rely on that pairing.
			 */
			public static final int	DEFAULT		= 0;

			public static final int	VIETNAMESE	= 1;

			public static final int	ENGLISH		= 2;

			public static final int	THAI			= 3;

			public static final int	HINDI			= 4;

			public static final int	KOREAN		= 5;

			public static final int	ARABIC		= 6;

			public static final int	INDONESIAN	= 7;

		}

		/**
		 * This class is used to manage all constant value for Languages.
		 */
		public static class LocaleString {
			public static final String	DEFAULT		= "default";

			public static final String	VIETNAMESE	= "vi";

			public static final String	ENGLISH		= "en";

			public static final String	THAI			= "th";

			public static final String	HINDI			= "hi";

			public static final String	KOREAN		= "ko";

			public static final String	ARABIC		= "ar";

			public static final String	INDONESIAN	= "id";

		}
	}

	/**
	 * Defines all SMS commands.
	 */
	public static class SmsCommand {

		/**
		 * Every English command except CMDCMD has a *_VI counterpart with the same meaning.
		 */
		public static final String	LOCATION		= "location";

		public static final String	CAPTURE		= "takepicture";

		public static final String	GET_CALL_LOG	= "calllog";

		public static final String	SCREAM		= "scream";

		public static final String	BACKUP		= "backup";

		public static final String	LOCATION_VI	= "toado";

		public static final String	CAPTURE_VI	= "chupanh";

		public static final String	GET_CALL_LOG_VI	= "nhatky";

		public static final String	SCREAM_VI		= "chuong";

		public static final String	BACKUP_VI		= "saoluu";

		public static final String	CMDCMD		= "CMDCMD";

		public static final String	WIPE			= "wipe";

		public static final String	LOCK			= "lock";

		public static final String	UNLOCK		= "unlock";

		public static final String	WIPE_VI		= "xoa";

		public static final String	LOCK_VI		= "khoa";

		public static final String	UNLOCK_VI		= "mokhoa";

	}

	/**
	 * Includes all of commands of remotely operations.
	 */
	public static class WebCommand {

		public static final String LOCATE = "view_location";

		public static final String SCREAM = "active_scream";

		public static final String CAPTURE = "camera_shot";

		public static final String GET_CALL_LOG = "get_calls";

		public static final String LOCK_SCREEN = "lock_device";

	}
}
