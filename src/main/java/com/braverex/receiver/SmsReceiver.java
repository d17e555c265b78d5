package com.braverex.receiver;

/**
 * Only a static holder; the value lasts until it is overwritten or the process ends.
 */
public class SmsReceiver {
	/** The password last typed on the login screen. */
	public static String lastPassword;
}
