package com.braverex.mobile.bms.batman.database.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import java.util.List;

/**
 * Interface provides APIs behavior for database's implementation
 */
public interface AntiTheftDb {

	/**
	 * Must be called before any other method.
	 */
	void open(@NonNull Context context);

	void close();

	/**
	 * Fetch all record from AntiTheftOperations table
	 * 
	 * @return List of record related to AntiTheftOperation class
	 */
	List<AntiTheftOperation> getAllOperations();

	/**
	 * Get operations haven't been done yet
	 * 
	 * @return List of record
	 */
	List<AntiTheftOperation> getUndoneOperations();

	/**
	 * Get operations are done but not reported
	 * 
	 * @return List of result from db
	 */
	List<AntiTheftOperation> getUnreportedOperations();

	/**
	 * Check whether an AntiTheftOperation is a member of AntiTheftOperations entry or not
	 * 
	 * @param operation
	 *            : object has value filled up to the id field
	 * @return true if the above operation is duplicated, otherwise false
	 */
	boolean hasOperation(@NonNull AntiTheftOperation operation);

	/**
	 * Insert a new record into AntiTheftOperations entry
	 * 
	 * @param operation
	 *            : object has values to be stored into db
	 * @return the newly inserted record
	 */
	AntiTheftOperation insertOperation(@NonNull AntiTheftOperation operation);

	/**
	 * Update an existed record in AntiTheftOperations entry
	 * 
	 * @param operation
	 *            : object has values to be stored into db
	 * @return number of rows affected
	 */
	int updateOperation(@NonNull AntiTheftOperation operation);

	/**
	 * Remove an existed record in AntiTheftOperations entry
	 * 
	 * @param operation
	 *            : object has values to be stored into db
	 * @return number of rows affected
	 */
	int removeOperation(@NonNull AntiTheftOperation operation);
}
