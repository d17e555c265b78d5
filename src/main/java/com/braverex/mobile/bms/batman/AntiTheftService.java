package com.braverex.mobile.bms.batman;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.braverex.mobile.bms.batman.base.BackgroundService;
import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.common.AntiTheftPreferencesManager;
import com.braverex.mobile.bms.batman.common.ParcelableAntiTheftOperation;
import com.braverex.mobile.bms.batman.common.StorageUtils;
import com.braverex.mobile.bms.batman.common.logging.Logger;
import com.braverex.mobile.bms.batman.common.logging.LoggerFactory;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;
import com.braverex.mobile.bms.batman.gcm.GcmCommon;
import com.braverex.mobile.bms.batman.gcm.RequestPartName;
import com.braverex.mobile.bms.batman.operating.LockScreenService;
import com.braverex.mobile.bms.batman.report.AntiTheftReport;
import com.braverex.mobile.bms.batman.report.SmsService;
import com.braverex.mobile.bms.batman.report.WebRespondService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.AppPreferences;
import unnamed.DeviceSimChecker;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.ServerUrls;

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
	/** The alarm playing, kept past this instance: a new start ends the running service. */
	private static MediaPlayer screamPlayer;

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
		        : extras.getParcelable(EXTRA_OPERATION);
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
				// A SIM swapped while the phone was off is noticed the first time its screen turns on.
				if (action.equals("com.braverex.mobile.bms.batman.action.SCREEN_ON")) checkSimChange();
				performFinalTasks();
				break;
			case "com.braverex.mobile.bms.batman.action.SMS_ANTI_THEFT":
				// SmsAntiTheft has stored the operation: an earlier start may have carried it out.
				if (operation == null || AntiTheftCommon.getUndoneOperations(this).contains(operation)) performFinalTasks();
				break;
			case "com.braverex.backup.action.BACKUP_COMPLETE":
				// The backup written by backup() comes back with its report.
				if (operation != null) {
					operation.setStatus(AntiTheftCommon.OP_STATUS_PERFORMED);
					operation.setPerformedDate(new Date().getTime());
					AntiTheftCommon.updateResultToDatabase(this, operation);
				}
				performFinalTasks();
				break;
			case "com.braverex.mobile.bms.batman.action.STOP_SCREAM":
				stopScreaming();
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
				case AntiTheftCommon.OP_TYPE_SCREAM:
					report = scream();
					break;
				case AntiTheftCommon.OP_TYPE_STOP_SCREAM:
					stopScreaming();
					report = AntiTheftReport.make(true, getString(R.string.antitheft_scream_stopped));
					break;
				case AntiTheftCommon.OP_TYPE_CAPTURE:
					report = capture(op);
					// A photo uploaded to the server needs no other report.
					if (op.getStatus() == AntiTheftCommon.OP_STATUS_UPLOADED) return;
					break;
				case AntiTheftCommon.OP_TYPE_BACKUP:
					// A backup written is reported when BACKUP_COMPLETE brings it back.
					if (backup(op)) return;
					report = AntiTheftReport.make(false, clientResponse(AntiTheftCommon.CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE, null));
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

		return AntiTheftReport.make(true, "http://mobile.vendor.example/position.php?time=" + best.getTime() + "&imei="
		        + LogUtils.getImei(this) + "&lat=" + best.getLatitude() + "&lng=" + best.getLongitude());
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

	/**
	 * Plays the alarm sound at full volume, looping, until a STOP_SCREAM operation or action, or
	 * MAX_WAIT_ANTI_THEFT has passed.
	 */
	private String scream() {
		stopScreaming();
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			player.setLooping(true);
			player.prepare();
		} catch (IOException e) {
			LOGGER.warn("No alarm sound", e);
			player.release();
			return null;
		}
		player.start();
		synchronized (AntiTheftService.class) {
			screamPlayer = player;
		}
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			synchronized (AntiTheftService.class) {
				if (screamPlayer == player) stopScreaming();
			}
		}, AntiTheftCommon.MAX_WAIT_ANTI_THEFT);
		return AntiTheftReport.make(true, getString(R.string.antitheft_scream_started));
	}

	private static synchronized void stopScreaming() {
		if (screamPlayer == null) return;
		screamPlayer.stop();
		screamPlayer.release();
		screamPlayer = null;
	}

	/** The report text of a CLIENT_RESPONSE_* code, with the photo's name on success. */
	private String clientResponse(int code, File photo) {
		return String.format(getResources().getStringArray(R.array.antitheft_client_responses)[code],
		        photo == null ? AntiTheftCommon.EMPTY_VALUE : photo.getName());
	}

	/**
	 * A photo from the camera kept with StorageUtils. A push-channel one is uploaded to the server;
	 * a failed upload is tried again.
	 */
	private String capture(AntiTheftOperation op) {
		File photo = StorageUtils.makeFile(this, StorageUtils.generateFileName("jpg"));
		int result = photo == null ? AntiTheftCommon.CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE : takePicture(photo);
		String report = AntiTheftReport.make(result == AntiTheftCommon.CLIENT_RESPONSE_SUCCESS, clientResponse(result, photo));
		if (result != AntiTheftCommon.CLIENT_RESPONSE_SUCCESS || op.getChannel() == AntiTheftCommon.OP_CHANNEL_SMS) return report;

		op.setStatus(AntiTheftCommon.OP_STATUS_UPLOADING);
		AntiTheftCommon.updateResultToDatabase(this, op);
		if (!upload(op, photo)) return null;
		long now = new Date().getTime();
		op.setStatus(AntiTheftCommon.OP_STATUS_UPLOADED);
		op.setReport(report);
		op.setPerformedDate(now);
		op.setReportedDate(now);
		AntiTheftCommon.updateResultToDatabase(this, op);
		return report;
	}

	/**
	 * Takes a JPEG into the file within MAX_CAPTURE_TIME. The camera answers on the looper of the
	 * thread that opens it: opened from a thread without one, it answers on the main looper, so this
	 * worker can wait.
	 */
	private int takePicture(final File photo) {
		final int[] result = { AntiTheftCommon.CLIENT_RESPONSE_CAMERA_TEMPORARY_NOT_AVAILABLE };
		final CountDownLatch taken = new CountDownLatch(1);
		new Thread(() -> {
			Camera camera = null;
			try {
				if (Camera.getNumberOfCameras() == 0) throw new RuntimeException("No camera");
				camera = Camera.open(0);
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
				camera.takePicture(null, null, (data, c) -> {
					c.release();
					try (OutputStream out = new FileOutputStream(photo)) {
						out.write(data);
						result[0] = AntiTheftCommon.CLIENT_RESPONSE_SUCCESS;
					} catch (IOException e) {
						LOGGER.warn("Photo not kept", e);
						result[0] = AntiTheftCommon.CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE;
					}
					taken.countDown();
				});
			} catch (Exception e) {
				LOGGER.warn("Camera not available", e);
				if (camera != null) camera.release();
				taken.countDown();
			}
		}).start();
		try {
			taken.await(AntiTheftCommon.MAX_CAPTURE_TIME, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn("Capture interrupted", e);
		}
		return result[0];
	}

	/** The multipart upload of a photo; true on SERVER_RESPONSE_UPLOAD_SUCCESS. */
	private boolean upload(AntiTheftOperation op, File photo) {
		AppPreferences prefs = AppPreferences.getInstance(this);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart(RequestPartName.USERNAME, new StringBody(prefs.getString("HavePhoneNumber", "")));
			entity.addPart(RequestPartName.PASSWORD, new StringBody(prefs.getString("MD5Pass", "")));
			entity.addPart(RequestPartName.COMMAND_ID, new StringBody(String.valueOf(op.getId())));
			entity.addPart(RequestPartName.FILE, new FileBody(photo, "image/jpeg"));
			HttpPost post = new HttpPost(ServerUrls.photoUploadUrl);
			post.setEntity(entity);
			String answer = StorageUtils.inputStreamToString(new DefaultHttpClient().execute(post).getEntity().getContent());
			LOGGER.info("Upload of " + photo.getName() + ": " + answer);
			return answer.contains(AntiTheftCommon.SERVER_RESPONSE_UPLOAD_SUCCESS);
		} catch (Exception e) {
			LOGGER.warn("Upload failed", e);
			return false;
		}
	}

	/**
	 * Writes the contacts and the call log to ANTI_THEFT_BACKUP_FILENAME, one entry a line under a
	 * "# contacts" and a "# calls" heading, fields separated by tabs, then sends BACKUP_COMPLETE.
	 */
	private boolean backup(AntiTheftOperation op) {
		File file = StorageUtils.makeFile(this, AntiTheftCommon.ANTI_THEFT_BACKUP_FILENAME);
		if (file == null) return false;
		StringBuilder text = new StringBuilder();
		int count = backupRows(text, "contacts", ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
		        + backupRows(text, "calls", CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
		                CallLog.Calls.DATE, CallLog.Calls.DURATION);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			LOGGER.warn("Backup not written", e);
			return false;
		}
		op.setReport(AntiTheftReport.make(true, getString(R.string.antitheft_backup_done, file.getName(), count)));
		Bundle extras = new Bundle();
		extras.putParcelable(EXTRA_OPERATION, new ParcelableAntiTheftOperation(op));
		sendBroadcast(new Intent("com.braverex.backup.action.BACKUP_COMPLETE").setPackage(getPackageName()).putExtras(extras));
		return true;
	}

	private int backupRows(StringBuilder text, String heading, Uri uri, String... columns) {
		text.append("# ").append(heading).append('\n');
		Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
		if (cursor == null) return 0;
		int count = 0;
		for (; cursor.moveToNext(); count++) {
			for (int i = 0; i < columns.length; i++) {
				text.append(i == 0 ? "" : "\t").append(cursor.getString(i));
			}
			text.append('\n');
		}
		cursor.close();
		return count;
	}
}
