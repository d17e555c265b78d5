/*
 * Process-wide SQLiteOpenHelper for the operations database, named and versioned by
 * AntiTheftContract. It creates the single operations table and rebuilds it whenever the version
 * changes. Callers get it through getInstance and follow its state through isOpen and close.
 */
package com.braverex.mobile.bms.batman.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class AntiTheftDbHelper extends SQLiteOpenHelper {

	private boolean opened = false;
	/**
	 * Shared instance created lazily by getInstance; every caller works with this same helper.
	 */
	private static AntiTheftDbHelper mDbHelper;
	
	// Database operations
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * One row per operation: _id is the SQLite row key, while op_id holds the operation's own id,
	 * which the DAO uses for every lookup.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE AntiTheftOperations (_id INTEGER PRIMARY KEY," + "op_id" + INTEGER_TYPE + COMMA_SEP + "op_type" + INTEGER_TYPE + COMMA_SEP + "op_channel" + INTEGER_TYPE + COMMA_SEP + "op_countdown" + INTEGER_TYPE + COMMA_SEP + "op_status" + INTEGER_TYPE + COMMA_SEP
			+ "op_result" + TEXT_TYPE + COMMA_SEP + "op_arrival_date" + INTEGER_TYPE + COMMA_SEP + "op_performed_date" + INTEGER_TYPE + COMMA_SEP + "op_reported_date" + INTEGER_TYPE + COMMA_SEP + "op_source" + TEXT_TYPE + " )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS AntiTheftOperations";

	private AntiTheftDbHelper(@NonNull Context context) {
		super(context, AntiTheftContract.DB_NAME, null, AntiTheftContract.DB_VERSION_CODE);
	}

	private AntiTheftDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper; once it exists, later
	 * calls ignore their context argument.
	 */
	public synchronized static AntiTheftDbHelper getInstance(Context context) {
		if (mDbHelper == null) {
			mDbHelper = new AntiTheftDbHelper(context);
			mDbHelper.opened = true;
		}
		return mDbHelper;
	}

	public boolean isOpen() {
		return opened;
	}

	@Override
	public synchronized void close() {
		super.close();
		// Cleared after super.close so that isOpen reports false once the database has been
		// closed.
		this.opened = false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table, so all stored operations are discarded on a version
		// change.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade takes the same drop-and-recreate path as an upgrade.
		onUpgrade(db, oldVersion, newVersion);
	}

}
