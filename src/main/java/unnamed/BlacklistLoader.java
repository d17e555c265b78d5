/*
 * Runs a one-time data migration when the activity's IS_LOAD_OLD_DATA preference is unset. It
 * decompresses a blacklist backup from external storage and parses it into the AdEventTracker
 * database, then resets several settings groups through DefaultSettings. If BlacklistManager has
 * no cached entries after loading, it fills the manager from cached, backup and contact lists. The
 * flag is set only after all of this, so an exception reaching the outer catch leaves it unset and
 * the migration runs again next time. Application initialization follows the migration check
 * unless an earlier step throws.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.braverex.core.BkavApplication;
import com.braverex.setup.GetPhoneNumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class BlacklistLoader implements Runnable {
	/**
	 * Activity whose prefs, logTag and application context this task reads and writes.
	 */
	final GetPhoneNumber activity;

	public BlacklistLoader(GetPhoneNumber activity) {
		this.activity = activity;
	}

    @Override
	public final void run() {
		try {
			if (!activity.prefs.getBoolean("IS_LOAD_OLD_DATA", false)) {
				Context context = activity.getApplicationContext();
				AppPreferences prefs = AppPreferences.getInstance(context);
				// doLoad is true when storage is mounted and Config/bl.bmm exists, and also
				// whenever storage is not mounted, in which case path keeps no Config/ segment.
				boolean doLoad = false;
				BufferedReader reader = null;
				String fileName = null;
				String state = Environment.getExternalStorageState();
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/BKAV/";
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					path += "Config/";
					File f = new File(path + "bl.bmm");
					if (f.exists()) {
						doLoad = true;
					}
				} else {
					doLoad = true;
				}
				if (doLoad) {
					AdEventTracker blacklistDb = null;
					try {
						// The decompressed text is written next to the source file. A return of -1
						// from decompress skips parsing, so neither wap_push nor number_blacklist
						// is written.
						fileName = path + "BlackListDecompress.txt";
						if (FileDecompressor.decompress(context,
								path + "bl.bmm", fileName) != -1) {
							reader = new BufferedReader(new FileReader(fileName));

							int numberItem = 0;
							String line;
							String number = null, policy = null, strTime = null;
							int time = 0;
							blacklistDb = new AdEventTracker(context);
							blacklistDb.open();
							// The first line is either a wap push marker, which sets wap_push and
							// is not counted, or the number of a first entry whose policy and time
							// sit on the next two lines.
							String firstLine = reader.readLine();
							if ((firstLine != null) && (firstLine.equals("wappushset"))) {
								prefs.putBoolean(
										"wap_push", true);
							} else if ((firstLine != null)
									&& (firstLine.equals("wappushnotset"))) {
								prefs.putBoolean(
										"wap_push", false);
							} else if (firstLine != null) {
								number = firstLine;
								policy = reader.readLine();
								strTime = reader.readLine();
								// A missing or non-numeric time throws NumberFormatException, which
								// skips the rest of the import including the count.
								time = Integer.parseInt(strTime);
								blacklistDb.insertEntry(number, policy, time);
								numberItem++;
							}

							// Remaining entries come as number, policy, time line triples
							int count = 0;
							while ((line = reader.readLine()) != null) {
								switch (count % 3) {
								case 0:
									number = line;
									break;
								case 1:
									policy = line;
									break;
								case 2:
									time = Integer.parseInt(line);
									break;
								}

								if (count % 3 == 2) {
									blacklistDb.insertEntry(number, policy, time);
									numberItem++;
								}
								count++;
							}
							// A failed delete is only logged when logging is enabled, and the
							// count is still stored.
							File f = new File(fileName);
							if (!f.delete()) {
								if (AppPreferences.getInstance(context)
										.isLogEnabled(false))
									LogUtils.log("LOG::BackupConfig::readBlackList()::f.delete() failed");
							}
							// numberItem is the first-line entry plus each complete triple, e.g. 1
							// + 2 = 3 for the seven-line example.
							prefs.putInt("number_blacklist", numberItem);

							reader.close();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException | NumberFormatException e) {
						e.printStackTrace();
					} finally {
						// The database is closed on every outcome, including a
						// NumberFormatException from a bad time line.
						if (blacklistDb != null) {
							blacklistDb.close();
						}
						// After a failed read the reader is closed and the decompressed copy removed too.
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
							}
							new File(fileName).delete();
						}
					}
				}
				// Settings defaults are reset whether or not a blacklist file was found or parsed.
				DefaultSettings.resetNotificationDefaults(context);
				DefaultSettings.resetBlockDefaults(context);
				DefaultSettings.resetCallDefaults(context);
				DefaultSettings.resetPrivacyDefaults(context);
				DefaultSettings.resetSmsDefaults(context);
				DefaultSettings.resetStartupDefaults(context);

				Context appContext = activity.getApplicationContext();
				try {
					BlacklistManager manager = BlacklistManager
							.getInstance(appContext);
					manager.load();
					// The lists are tried in turn: cached, then backup, then a new empty list.
					// Contacts are appended to whichever was chosen.
					if (BlacklistManager.getCachedEntries() == null) {
						// Fetch cached list
						ArrayList<BlacklistEntry> list = ContactListLoader
								.loadCachedList(appContext);
						if (list == null) {
							// Fetch local backup list
							list = ContactListLoader.loadBackupList(appContext);
						}
						if (list == null) {
							list = new ArrayList<BlacklistEntry>();
						}

						// Fetch contact list
						ArrayList<BlacklistEntry> contactList = ContactListLoader
								.loadContactList(appContext);
						list.addAll(contactList);

						// Sort it by number
						Collections.sort(list, new BlacklistComparator());
						// Entries go to the manager one at a time, in the order
						// BlacklistComparator gives them.
						for (BlacklistEntry entry : list) {
							manager.add(entry);
						}
					}
				} catch (Exception e) {

				}
				// This line is reached even if the manager rebuild failed, because that block
				// swallows its exceptions.
				activity.prefs.putBoolean("IS_LOAD_OLD_DATA", true);
			}

			BkavApplication.initialize(activity.getApplicationContext());
		} catch (Exception e) {
			LogUtils.log(activity.logTag + "onResume::error = " + e.getLocalizedMessage());
		}
	}
}
