package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The app's blacklist: the entries it holds, kept in a file of the app. */
public final class BlacklistManager {
	private static BlacklistManager instance;
	/**
	 * Static: null until load() or add(), and load() makes it null again for a missing or empty
	 * file.
	 */
	private static ArrayList<BlacklistEntry> cachedEntries;
	private final File file;

	private BlacklistManager(Context context) {
		file = new File(context.getFilesDir(), "blacklist.txt");
	}

	public static synchronized BlacklistManager getInstance(Context context) {
		if (instance == null) {
			instance = new BlacklistManager(context);
		}
		return instance;
	}

	/** Reads the stored entries into the cache. */
	public void load() {
		cachedEntries = ContactListLoader.read(file);
	}

	/** The entries loaded or added, or null when nothing is cached. */
	public static ArrayList<BlacklistEntry> getCachedEntries() {
		return cachedEntries;
	}

	public void add(BlacklistEntry entry) {
		if (cachedEntries == null) {
			cachedEntries = new ArrayList<BlacklistEntry>();
		}
		cachedEntries.add(entry);
		// Only the new line is appended, so file and cache keep the same order.
		ContactListLoader.write(file, Collections.singletonList(entry), true);
	}
}
