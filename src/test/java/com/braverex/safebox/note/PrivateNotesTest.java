package com.braverex.safebox.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.braverex.ui.activity.BMSActivity;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;

import unnamed.AppPreferences;
import unnamed.CryptoUtils;
import unnamed.R;
import unnamed.RecordTimerTask;

@RunWith(RobolectricTestRunner.class)
public class PrivateNotesTest {

	/** Logged in, taps the launcher's button and starts the screen it opens. */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("HavePhoneNumber", "0900000001");
		// With both keys set, the launcher treats the account as logged in.
		prefs.putString("MD5Pass", "5f4dcc3b5aa765d61d8327deb882cf99");
		BMSActivity launcher = Robolectric.buildActivity(BMSActivity.class).setup().get();
		// Launcher buttons are found by their tag, which is the class name of the screen they
		// open.
		launcher.getWindow().getDecorView().findViewWithTag(screen.getName()).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the launcher's own intent, so the screen sees the extras the launcher set.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Opens the editor the list screen asked for, types the note and taps save. */
	private static NotePrivateOpenActivity save(NotePrivateActivity list, String title, String body) {
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NotePrivateOpenActivity.class.getName(), intent.getComponent().getClassName());
		NotePrivateOpenActivity editor = Robolectric.buildActivity(NotePrivateOpenActivity.class, intent).setup().get();
		editor.titleEdit.setText(title);
		editor.contentEdit.setText(body);
		editor.findViewById(R.id.b_layout_delete_cancel_delete).performClick();
		// The editor closes even when the note is empty, and the list must then show nothing.
		assertTrue(editor.isFinishing());
		return editor;
	}

	private static void reload(ActivityController<NotePrivateActivity> controller) {
		// Pausing and resuming makes the list reload. idle() then runs what the reload posted to
		// the main looper.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsListsEditsAndDeletesEncryptedNotes() throws Exception {
		// AsyncTasks run inline, so each load has finished before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<NotePrivateActivity> controller = open(NotePrivateActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		NotePrivateActivity list = controller.get();
		// Child 0 of this bar adds a note and child 1 enters edit mode.
		ViewGroup bar = list.addEditHelpLayout;
		assertEquals(View.VISIBLE, list.descriptionLayout.getVisibility());

		// an empty note is not saved
		bar.getChildAt(0).performClick();
		save(list, "", "");
		reload(controller);
		assertTrue(list.noteList.isEmpty());

		bar.getChildAt(0).performClick();
		NotePrivateOpenActivity editor = save(list, "Shopping", "milk");
		reload(controller);
		assertEquals(1, list.noteList.size());
		assertEquals(View.GONE, list.descriptionLayout.getVisibility());
		View row = list.noteAdapter.getView(0, null, list.listView);
		assertEquals("Shopping", ((TextView) row.findViewById(R.id.note_item_title)).getText().toString());

		// stored encrypted: readable with the app's key only
		SQLiteDatabase db = SQLiteDatabase.openDatabase(list.getDatabasePath("bms_events.db").getPath(), null, 0);
		Cursor cursor = db.rawQuery("SELECT title, body FROM notes", null);
		cursor.moveToFirst();
		String stored = cursor.getString(0);
		assertFalse(stored.contains("Shopping") || cursor.getString(1).contains("milk"));
		cursor.close();
		db.close();
		assertEquals("Shopping", editor.decryptText(stored));
		// A freshly generated AES key cannot decrypt the stored title.
		assertThrows(Exception.class, () -> CryptoUtils.decrypt(KeyGenerator.getInstance("AES").generateKey(), stored));

		// edit: the note opens with its text and is updated in place
		shadowOf(list.listView).performItemClick(0);
		// Peeks rather than takes, so save() below still finds this intent.
		Intent open = shadowOf(list).peekNextStartedActivity();
		assertFalse(open.getBooleanExtra("note_is_new", true));
		assertEquals("milk", open.getStringExtra("note_body"));
		save(list, "Shopping", "milk, eggs");
		reload(controller);
		assertEquals(1, list.noteList.size());
		assertEquals("milk, eggs", list.noteList.get(0).body);

		// edit mode: pick, unpick, pick, delete
		bar.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, list.restoreDeleteLayout.getVisibility());
		assertFalse(list.restoreButton.isEnabled());
		shadowOf(list.listView).performItemClick(0);
		assertTrue(list.restoreButton.isEnabled());
		shadowOf(list.listView).performItemClick(0);
		assertFalse(list.restoreButton.isEnabled());
		shadowOf(list.listView).performItemClick(0);
		// In edit mode this button deletes the picked note.
		list.restoreButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.noteList.isEmpty());
		assertEquals(View.VISIBLE, list.addEditHelpLayout.getVisibility());
		assertEquals(View.VISIBLE, list.descriptionLayout.getVisibility());
		// Deleting opens no screen.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void recordingShowsElapsedTimeUntilStopped() throws Exception {
		BkavPrivateNoteVoiceImportActivity voice = open(BkavPrivateNoteVoiceImportActivity.class).get();
		View image = voice.findViewById(R.id.note_record_image);
		image.performClick();
		// the timer runs its tasks in turn: this one comes after the second tick and holds the
		// timer until the recording is stopped, so no later tick races the checks
		CountDownLatch ticked = new CountDownLatch(1), stopped = new CountDownLatch(1);
		// Runs just after the tick at 1000 ms, so the displayed time is one second.
		voice.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ticked.countDown();
				try {
					// The timeout releases the timer thread if the recording is never stopped.
					stopped.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}, 1001);
		// Fails rather than hangs if the timer never reaches this task.
		assertTrue(ticked.await(10, TimeUnit.SECONDS));
		// Ticks post their display updates to the main looper, and idle() applies them before the
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:01", voice.timeView.getText().toString());
		image.performClick();
		// Released only after the stop, so no tick can land between the stop and the checks.
		stopped.countDown();
		assertEquals(0, voice.status);
		// Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
		// that stopping cancelled it.
		assertThrows(IllegalStateException.class, () -> voice.timer.schedule(new RecordTimerTask(voice), 0));
	}

	@Test
	public void closingTheScreenStopsARunningRecording() {
		ActivityController<BkavPrivateNoteVoiceImportActivity> controller = open(BkavPrivateNoteVoiceImportActivity.class);
		BkavPrivateNoteVoiceImportActivity voice = controller.get();
		voice.findViewById(R.id.note_record_image).performClick();
		assertEquals(1, voice.status);
		// No stop button is pressed. Closing the screen alone must end the recording and cancel
		// its timer.
		controller.pause().stop().destroy();
		assertEquals(0, voice.status);
		assertThrows(IllegalStateException.class, () -> voice.timer.schedule(new RecordTimerTask(voice), 0));
	}
}
