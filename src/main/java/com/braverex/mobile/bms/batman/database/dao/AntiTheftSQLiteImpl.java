/*
 * Implements AntiTheftDb on the shared helper's single table and maps each row to an
 * AntiTheftOperation through a fixed column order. open must run first to obtain the helper. Every
 * query method builds on getAllOperations, which loads the whole table sorted by op_id, and then
 * filters or scans the result in memory. insertOperation acts as an upsert: it checks the id with
 * hasOperation and hands off to updateOperation when the id is found; updates and deletes both
 * match rows on op_id.
 */
package com.braverex.mobile.bms.batman.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;
import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import java.util.ArrayList;
import java.util.List;

public class AntiTheftSQLiteImpl implements AntiTheftDb {

	private AntiTheftDbHelper mDbHelper;
	/**
	 * The column order must match the indices in cursorToOperation; _id is never read.
	 */
	private final String[] ALL_COLS = new String[] { "op_id", "op_type", "op_channel", "op_countdown", "op_status", "op_result", "op_arrival_date",
			"op_performed_date", "op_reported_date", "op_source" };

	@Override
	public void open(@NonNull Context context) {
		// Must be called before any other method, because mDbHelper is null until then.
		mDbHelper = AntiTheftDbHelper.getInstance(context);
	}

	@Override
	public void close() {
		// Closes the shared helper, which affects every other user of getInstance.
		if (mDbHelper.isOpen()) {
			mDbHelper.close();
		}
	}

	@Override
	public List<AntiTheftOperation> getAllOperations() {
		List<AntiTheftOperation> operations = new ArrayList<>();

		// get all from operations table
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// sorting
		String sortOrder = "op_id ASC";

		// getting cursor
		Cursor cursor = db.query("AntiTheftOperations", ALL_COLS, null, null, null, null, sortOrder);

		// create return list
		cursor.moveToPosition(-1);
		// The cursor was moved before the first row, so this loop visits each row; an empty table
		// gives an empty list.
		while (cursor.moveToNext()) {
			AntiTheftOperation op = cursorToOperation(cursor);
			operations.add(op);
		}
		cursor.close();

		return operations;
	}

	@Override
	public List<AntiTheftOperation> getUndoneOperations() {
		List<AntiTheftOperation> operations = new ArrayList<>();
		List<AntiTheftOperation> fullOperations = getAllOperations();
		for (AntiTheftOperation op : fullOperations) {
			// Keeps every status numerically at or below OP_STATUS_WAITING, so the order of the
			// status constants decides what counts as undone.
			if (op.getStatus() <= AntiTheftCommon.OP_STATUS_WAITING) {
				operations.add(op);
			}
		}
		return operations;
	}

	@Override
	public List<AntiTheftOperation> getUnreportedOperations() {
		List<AntiTheftOperation> operations = new ArrayList<>();
		List<AntiTheftOperation> fullOperations = getAllOperations();
		for (AntiTheftOperation op : fullOperations) {
			// Only the performed status itself counts; any other status, including those
			// numerically past it, is left out.
			if (op.getStatus() == AntiTheftCommon.OP_STATUS_PERFORMED) {
				operations.add(op);
			}
		}
		return operations;
	}

	@Override
	public boolean hasOperation(@NonNull AntiTheftOperation operation) {
		// Loads and scans the whole table, so the cost grows with the row count; only the
		// argument's id is compared.
		List<AntiTheftOperation> operations = getAllOperations();
		for (AntiTheftOperation op : operations) {
			if (op.getId() == operation.getId()) {
				return true;
			}
		}
		return false;

	}

	private AntiTheftOperation cursorToOperation(Cursor cursor) {
		// These positions follow the order of ALL_COLS.
		final int ID = 0;
		final int TYPE = 1;
		final int CHANNEL = 2;
		final int COUNTDOWN = 3;
		final int STATUS = 4;
		final int REPORT = 5;
		final int ARRIVAL_DATE = 6;
		final int PERFORMED_DATE = 7;
		final int REPORTED_DATE = 8;
		final int SOURCE = 9;

		AntiTheftOperation op = new AntiTheftOperation();
		op.setId(cursor.getLong(ID));
		op.setType(cursor.getInt(TYPE));
		op.setChannel(cursor.getInt(CHANNEL));
		op.setCountdown(cursor.getInt(COUNTDOWN));
		op.setStatus(cursor.getInt(STATUS));
		op.setReport(cursor.getString(REPORT));
		op.setArrivalDate(cursor.getLong(ARRIVAL_DATE));
		op.setPerformedDate(cursor.getLong(PERFORMED_DATE));
		op.setReportedDate(cursor.getLong(REPORTED_DATE));
		op.setSource(cursor.getString(SOURCE));

		return op;
	}

	@Override
	public AntiTheftOperation insertOperation(@NonNull AntiTheftOperation operation) {
		AntiTheftOperation searchMe = new AntiTheftOperation();
		// hasOperation reads only the id, so a copy that carries just the id is enough.
		searchMe.setId(operation.getId());

		boolean hasOp = hasOperation(searchMe);

		if (hasOp) {
			int rowAffected = updateOperation(operation);

			// If no row, or more than one row, has this op_id, the method returns null instead of
			// the operation.
			if (rowAffected == 1) {
				return operation;
			} else {
				return null;
			}
		}

		// Database instance
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("op_id", operation.getId());
		values.put("op_type", operation.getType());
		values.put("op_channel", operation.getChannel());
		values.put("op_countdown", operation.getCountdown());
		values.put("op_status", operation.getStatus());
		values.put("op_result", operation.getReport());
		values.put("op_arrival_date", operation.getArrivalDate());
		values.put("op_performed_date", operation.getPerformedDate());
		values.put("op_reported_date", operation.getReportedDate());
		values.put("op_source", operation.getSource());

		long newRowId = db.insert("AntiTheftOperations", null, values);

		// insert reports failure by returning -1 rather than throwing, so that result is turned
		// into an exception here.
		if (newRowId == -1) {
			throw new SQLException("Cannot insert new record of operation { " + operation + "}");
		}

		return operation;

	}

	@Override
	public int updateOperation(@NonNull AntiTheftOperation operation) {
		ContentValues values = new ContentValues();
		values.put("op_id", operation.getId());
		values.put("op_type", operation.getType());
		values.put("op_channel", operation.getChannel());
		values.put("op_countdown", operation.getCountdown());
		values.put("op_status", operation.getStatus());
		values.put("op_result", operation.getReport());
		values.put("op_arrival_date", operation.getArrivalDate());
		values.put("op_performed_date", operation.getPerformedDate());
		values.put("op_reported_date", operation.getReportedDate());
		values.put("op_source", operation.getSource());

		// Which row to update, based on the ID
		String selection = "op_id LIKE ?";
		// LIKE without wildcards matches the stored op_id text exactly, so id 42 matches "42" but
		// not "420".
		String[] selectionArgs = new String[] { String.valueOf(operation.getId()) };

		// Returns the number of rows changed, which is 0 when no row has this op_id.
		return mDbHelper.getReadableDatabase().update("AntiTheftOperations", values, selection, selectionArgs);
	}

	/**
	 * Deletes every row whose op_id matches and returns how many were removed, which is 0 when
	 * none match.
	 */
	@Override
	public int removeOperation(@NonNull AntiTheftOperation operation) {
		// Define 'where' part of query.
		String selection = "op_id LIKE ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = new String[] { String.valueOf(operation.getId()) };
		// Issue SQL statement.
		return mDbHelper.getWritableDatabase().delete("AntiTheftOperations", selection, selectionArgs);
	}

}
