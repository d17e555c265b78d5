package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.braverex.setup.GetPhoneNumber;
import com.braverex.ui.activity.BMSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Tests the first-run import of the compressed blacklist backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistLoaderTest {

	/**
	 * Writes the text gzip-compressed to bl.bmm, replacing any earlier backup.
	 */
	private static File backup(String text) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "BKAV/Config");
		dir.mkdirs();
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "bl.bmm")))) {
			out.write(text.getBytes("utf-8"));
		}
		return dir;
	}

	private static ArrayList<String> storedNumbers(Context context) {
		AdEventTracker db = new AdEventTracker(context);
		db.open();
		ArrayList<String> numbers = new ArrayList<String>();
		for (BlacklistEntry entry : db.getEntries()) numbers.add(entry.number);
		db.close();
		return numbers;
	}

	/** Starts the app from the launcher with this backup in place; the registration screen imports it. */
	private static GetPhoneNumber firstRun(String text) throws Exception {
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		// The loader reads external storage only when it is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backup(text);
		Intent next = shadowOf(Robolectric.setupActivity(BMSActivity.class)).getNextStartedActivity();
		GetPhoneNumber activity = Robolectric.buildActivity(GetPhoneNumber.class, next).setup().get();
		AppPreferences prefs = AppPreferences.getInstance(activity);
		// The import runs off the test thread. Polls in real time for up to 10 s without idling
		// the looper.
		for (int i = 0; i < 100 && !prefs.getBoolean("IS_LOAD_OLD_DATA", false); i++) Thread.sleep(100);
		assertTrue(prefs.getBoolean("IS_LOAD_OLD_DATA", false));
		return activity;
	}

	@Test
	public void registrationScreenImportsTheBackupOnce() throws Exception {
		// flag line, two whole triples, then a partial triple that is dropped
		GetPhoneNumber activity = firstRun("wappushset\n0911\n1\n100\n0922\n2\n200\n0933\n3\n");
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences prefs = AppPreferences.getInstance(context);
		// The flag line sets wap_push. Entries are number, type, time triples: 0911/1/100 and
		// 0922/2/200 count 2, and 0933/3 has no time line, so it is dropped.
		assertTrue(prefs.getBoolean("wap_push", false));
		assertEquals(2, prefs.getInt("number_blacklist", -1));
		assertEquals("[0911, 0922]", storedNumbers(context).toString());
		// The decompressed copy is deleted after the import.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BKAV/Config/BlackListDecompress.txt").exists());

		// with the flag set a new backup is not imported
		backup("wappushnotset\n0944\n1\n100\n");
		// Runs the loader directly on the test thread.
		new BlacklistLoader(activity).run();
		assertTrue(prefs.getBoolean("wap_push", false));
		assertEquals(2, prefs.getInt("number_blacklist", -1));
		assertEquals("[0911, 0922]", storedNumbers(context).toString());
	}

	@Test
	public void backupWithBadTimeLineStillEndsTheFirstRun() throws Exception {
		// The time "soon" is not a number, so only 0911 is stored, yet IS_LOAD_OLD_DATA is still
		// set.
		GetPhoneNumber activity = firstRun("0911\n1\n100\n0922\n2\nsoon\n");
		// the once-flag keeps a later start from importing the same entries again
		new BlacklistLoader(activity).run();
		assertEquals("[0911]", storedNumbers(RuntimeEnvironment.getApplication()).toString());
	}
}
