package com.braverex.mobile.bms.batman.common;

/**
 * AntiTheftException.java Create an exception class for AntiTheft.
 */
@SuppressWarnings("serial")
public class AntiTheftException extends Exception {

	/**
	 * Constructs a new {@code Exception} that includes the specified detail
	 * message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public AntiTheftException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public AntiTheftException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public AntiTheftException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Without arguments, both the detail message and the cause are null.
	 */
	public AntiTheftException() {
		super();
	}

}
