package com.braverex.mobile.bms.batman;

import static com.braverex.mobile.bms.batman.common.AntiTheftCommon.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AppPreferences;
import unnamed.R;

/** Scream, capture and backup, each from an operation in the store to its report on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOperationsTest extends AntiTheftTestBase {
	/**
	 * Gives "status result" for the report with this command id, for example "1 " followed by the
	 * scream-started text, or null if no report was sent.
	 */
	private String reported(long id) {
		for (Map<String, String> report : server.reports()) {
			if (report.get("command_id").equals(String.valueOf(id))) return report.get("status") + " " + report.get("result");
		}
		return null;
	}

	private String clientResponse(int code) {
		// The response code is used as an index into the string array, so a code outside the array
		// throws.
		return app.getResources().getStringArray(R.array.antitheft_client_responses)[code];
	}

	@Test
	public void screamLoopsAtFullVolumeUntilStopped() {
		List<MediaPlayer> players = new ArrayList<>();
		// Every data source reports a 3000 ms duration, without which the shadow player has no
		// media info to prepare from.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Players are collected in creation order, so index 0, 1 and 2 are the three screams in
		// this test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioManager audio = app.getSystemService(AudioManager.class);

		store(op(1, OP_TYPE_SCREAM, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		assertEquals("1 " + app.getString(R.string.antitheft_scream_started), reported(1));
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		store(op(2, OP_TYPE_STOP_SCREAM, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		assertEquals("1 " + app.getString(R.string.antitheft_scream_stopped), reported(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// The STOP_SCREAM action, and the time limit.
		store(op(3, OP_TYPE_SCREAM, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		// Stops the scream through the STOP_SCREAM action rather than an operation, with an empty
		// bundle.
		stopScream(app, new Bundle());
		runServices();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		store(op(4, OP_TYPE_SCREAM, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		// The player is still playing one millisecond before MAX_WAIT_ANTI_THEFT and has ended at
		// the limit exactly.
		ShadowLooper.idleMainLooper(MAX_WAIT_ANTI_THEFT - 1, TimeUnit.MILLISECONDS);
		assertTrue(players.get(2).isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
	}

	@Test
	public void pushCaptureUploadsThePhotoToTheServer() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		store(op(20, OP_TYPE_CAPTURE, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		// The same pattern as the photo's name. yyyyMMddHHmmss strings sort in time order, so a
		// plain string comparison places the name in time.
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String before = stamp.format(new Date());

		screenOn();
		Map<String, String> upload = server.uploads().get(0);
		assertEquals("20", upload.get("command_id"));
		assertEquals(OWNER, upload.get("username"));
		assertEquals(AppPreferences.getInstance(app).getString("MD5Pass", ""), upload.get("password"));
		String[] photos = app.getDir("batman", Context.MODE_PRIVATE).list();
		assertTrue(photos.length == 1 && photos[0].endsWith(".jpg"));
		// The file is named after the time it was taken.
		String taken = photos[0].substring(0, 14);
		assertTrue(taken, taken.compareTo(before) >= 0 && taken.compareTo(stamp.format(new Date())) <= 0);
		assertEquals(OP_STATUS_UPLOADED, stored(20).getStatus());
		// A capture that uploads its photo sends no report.
		assertTrue(server.reports().isEmpty());
	}

	@Test
	public void captureAndBackupReportAMissingCameraOrStorage() throws Exception {
		// No camera info has been added yet, so no camera is available.
		store(op(30, OP_TYPE_CAPTURE, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		assertEquals("2 " + clientResponse(CLIENT_RESPONSE_CAMERA_TEMPORARY_NOT_AVAILABLE), reported(30));

		// A plain file where the storage directory should be.
		File dir = app.getDir("batman", Context.MODE_PRIVATE);
		// Files.delete succeeds only on an empty directory. Here it is empty because the first
		// capture failed.
		Files.delete(dir.toPath());
		Files.createFile(dir.toPath());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		store(op(31, OP_TYPE_CAPTURE, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		store(op(32, OP_TYPE_BACKUP, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));
		screenOn();
		assertEquals("2 " + clientResponse(CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE), reported(31));
		assertEquals("2 " + clientResponse(CLIENT_RESPONSE_EXTERNAL_STORAGE_NOT_AVAILABLE), reported(32));
		assertTrue(server.uploads().isEmpty());
	}

	/** The phone's contacts and call log: one contact, one missed call. */
	@Test
	public void backupWritesContactsAndCallsAndIsReportedOnCompletion() throws Exception {
		Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
		store(op(40, OP_TYPE_BACKUP, OP_CHANNEL_GCM, OP_COUNT_DEFAULT, OP_STATUS_WAITING, null));

		screenOn();
		// The count 2 is one contact plus one call.
		assertEquals("1 " + app.getString(R.string.antitheft_backup_done, ANTI_THEFT_BACKUP_FILENAME, 2), reported(40));
		assertEquals(OP_STATUS_COMPLETED, stored(40).getStatus());
		// Call line: number, MISSED_TYPE (3), duration 5, date 0, all from PhoneData's row.
		assertEquals("# contacts\nAnn\t+84944444444\n# calls\n+84922222222\t3\t5\t0\n", new String(Files.readAllBytes(
				new File(app.getDir("batman", Context.MODE_PRIVATE), ANTI_THEFT_BACKUP_FILENAME).toPath()), "UTF-8"));
	}
}
