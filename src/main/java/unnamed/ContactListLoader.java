package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The number lists the blacklist manager is filled from: the cached list (a copy of the backup
 * list made at startup), the local backup list (the entries imported into AdEventTracker) and the
 * phone's contacts.
 */
public final class ContactListLoader {
	static File cacheFile(Context context) {
		return new File(context.getFilesDir(), "blacklist_cache.txt");
	}

	/** Builds the cached list from the local backup list, once an import has made the store. */
	public static void load(Context context) {
		// No database file means nothing was imported; opening AdEventTracker here would create an
		// empty store.
		if (!context.getDatabasePath("bms_events.db").exists()) {
			return;
		}
		ArrayList<BlacklistEntry> list = loadBackupList(context);
		// A null backup list leaves the existing cache file untouched.
		if (list != null) {
			// append false replaces the whole cache file.
			write(cacheFile(context), list, false);
		}
	}

	/** The list load(Context) cached, or null when there is none. */
	public static ArrayList<BlacklistEntry> loadCachedList(Context context) {
		return read(cacheFile(context));
	}

	/** The entries imported into the local store, or null when there are none. */
	public static ArrayList<BlacklistEntry> loadBackupList(Context context) {
		AdEventTracker db = new AdEventTracker(context);
		try {
			db.open();
			ArrayList<BlacklistEntry> list = db.getEntries();
			return list.isEmpty() ? null : list;
		} finally {
			db.close();
		}
	}

	/** Every phone number of the contacts provider with its contact's name. */
	public static ArrayList<BlacklistEntry> loadContactList(Context context) {
		ArrayList<BlacklistEntry> list = new ArrayList<BlacklistEntry>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
		// A null cursor gives an empty list rather than null, unlike the other loaders.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new BlacklistEntry(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return list;
	}

	/** Entries stored one a line as number, tab, name; null when the file is missing or empty. */
	static ArrayList<BlacklistEntry> read(File file) {
		if (!file.exists()) {
			return null;
		}
		ArrayList<BlacklistEntry> list = new ArrayList<BlacklistEntry>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				// Limit 2 keeps later tabs in the name: "123\tA\tB" gives name "A\tB"; a line with
				// no tab gets name "".
				String[] parts = line.split("\t", 2);
				list.add(new BlacklistEntry(parts[0], parts.length > 1 ? parts[1] : ""));
			}
		} catch (IOException e) {
			// A read error also gives null, dropping any lines already read.
			LogUtils.log("ContactListLoader::read " + file + " failed: " + e);
			return null;
		}
		// An existing but empty file reads as null, the same as a missing one.
		return list.isEmpty() ? null : list;
	}

	static void write(File file, List<BlacklistEntry> list, boolean append) {
		try (Writer out = new FileWriter(file, append)) {
			for (BlacklistEntry entry : list) {
				// Number and name must hold no tab or newline, or read() splits them into
				// different entries.
				out.write(entry.number + "\t" + (entry.name == null ? "" : entry.name) + "\n");
			}
		} catch (IOException e) {
			LogUtils.log("ContactListLoader::write " + file + " failed: " + e);
		}
	}

	/** Starts the app's startup task on a background thread. */
	public static void startup(Context context) {
		new Thread(new StartupRunnable(context)).start();
	}
}
