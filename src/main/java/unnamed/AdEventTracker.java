package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The app's local store of logged events, of imported blacklist entries and of private notes. */
public class AdEventTracker {
	/**
	 * Opened on the application context, so the helper never holds on to a screen.
	 */
	private final SQLiteOpenHelper helper;
	/**
	 * Null until open(); every insert, query and delete below needs open() first.
	 */
	private SQLiteDatabase db;

	public AdEventTracker(Context context) {
		// Version 1 with an empty onUpgrade: raising the version keeps the existing tables exactly
		// as they are.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "bms_events.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, channel INTEGER, time INTEGER, detail TEXT)");
				db.execSQL("CREATE TABLE blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, policy TEXT, time INTEGER)");
				db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closes the database, but db still points at it, so open() must run again before further
		// use.
		helper.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long log(int type, int channel, long time, String detail) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("channel", channel);
		values.put("time", time);
		values.put("detail", detail);
		return db.insert("events", null, values);
	}

	public long insertEntry(String number, String policy, int time) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("policy", policy);
		values.put("time", time);
		return db.insert("blacklist", null, values);
	}

	/** The imported blacklist numbers, in the order they were stored. */
	public ArrayList<BlacklistEntry> getEntries() {
		ArrayList<BlacklistEntry> list = new ArrayList<BlacklistEntry>();
		Cursor cursor = db.query("blacklist", new String[] { "number" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			// Only the number column is read, so every entry comes back with an empty name.
			list.add(new BlacklistEntry(cursor.getString(0), ""));
		}
		cursor.close();
		return list;
	}

	/** Notes as stored (encrypted), newest first: _id, title, body, time. */
	public Cursor getNotes() {
		// The caller owns the returned cursor and must close it.
		return db.query("notes", null, null, null, null, null, "time DESC");
	}

	/** Inserts the note when id is negative, else updates that row. */
	public long saveNote(int id, String title, String body, long time) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("time", time);
		if (id < 0) {
			return db.insert("notes", null, values);
		}
		// This path returns the number of rows changed, not a row id: 0 when no note has that id.
		return db.update("notes", values, "_id = ?", new String[] {String.valueOf(id)});
	}

	public int deleteNote(int id) {
		return db.delete("notes", "_id = ?", new String[] {String.valueOf(id)});
	}
}
