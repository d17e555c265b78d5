package com.braverex.mobile.bms.batman.report;

import com.braverex.mobile.bms.batman.common.AntiTheftCommon;

/**
 * The report string an operation keeps once performed: RESPOND_SUCCESS or RESPOND_GENERIC_FAILED on
 * the first line, then the message sent back (the SMS body, or the web report's result).
 */
public class AntiTheftReport {
	private final int webStatus;
	private final String message;

	private AntiTheftReport(int webStatus, String message) {
		this.webStatus = webStatus;
		this.message = message;
	}

	public static String make(boolean success, String message) {
		return (success ? AntiTheftCommon.RESPOND_SUCCESS : AntiTheftCommon.RESPOND_GENERIC_FAILED) + "\n" + message;
	}

	/**
	 * Reverses make. A null report counts as failed. Without a newline the whole string is the
	 * status and the message is EMPTY_VALUE; later newlines stay in the message. Only
	 * RESPOND_SUCCESS maps to OP_STATUS_WEB_SUCCESS.
	 */
	public static AntiTheftReport parse(String report) {
		if (report == null) report = AntiTheftCommon.RESPOND_GENERIC_FAILED;
		int end = report.indexOf('\n');
		String status = end < 0 ? report : report.substring(0, end);
		return new AntiTheftReport(AntiTheftCommon.RESPOND_SUCCESS.equals(status) ? AntiTheftCommon.OP_STATUS_WEB_SUCCESS
		        : AntiTheftCommon.OP_STATUS_WEB_FAILED, end < 0 ? AntiTheftCommon.EMPTY_VALUE : report.substring(end + 1));
	}

	public int getWebStatus() {
		return webStatus;
	}

	public String getMessage() {
		return message;
	}
}
