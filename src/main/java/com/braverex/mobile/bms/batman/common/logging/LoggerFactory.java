package com.braverex.mobile.bms.batman.common.logging;

public class LoggerFactory {

	/**
	 * A new Logger is made on every call. Instances are not cached.
	 */
	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	/**
	 * Get logger for the given class
	 * 
	 * @param clazz
	 *            Class to be logged
	 * @return the logger for the given class.
	 */
	public static Logger getLogger(Class clazz) {
		return new Logger(clazz.getName());
	}
}
