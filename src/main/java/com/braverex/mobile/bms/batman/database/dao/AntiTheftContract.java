package com.braverex.mobile.bms.batman.database.dao;

public class AntiTheftContract {

	/**
	 * Changing DB_VERSION_CODE triggers onUpgrade or onDowngrade, which both drop all stored
	 * operations.
	 */
	public static final String DB_NAME = "AntiTheftData.db";
	public static final int DB_VERSION_CODE = 5;

	// To prevent someone from accidentally instantiating the contract class,
	// give it an empty constructor.
	private AntiTheftContract() {
	}

}
