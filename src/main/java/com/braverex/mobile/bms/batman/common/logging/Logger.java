/*
 * Formats messages and passes them to LogUtils.d tagged with a per-logger name. Every level goes
 * through _log, which drops all output unless the static isEnableLog flag is on. The pattern
 * overloads format through toMessage, and the Throwable overloads append the stack trace text that
 * getStacktrace produces.
 */
package com.braverex.mobile.bms.batman.common.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.regex.Matcher;

import unnamed.LogUtils;

public class Logger {
	/**
	 * Global switch shared by every Logger; it is off by default, so nothing is logged until it is
	 * set.
	 */
	public static boolean isEnableLog = false;

	private String name;

	/**
	 * Indexed by the android.util.Log level constants, VERBOSE being 2 and ASSERT 7, which is why
	 * the first two entries are empty.
	 */
	private static final String[] LOG_LEVELS = { "", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT" };

	public Logger(String name) {
		this.name = name;
	}

	public void debug(String msg) {
		_log(Log.DEBUG, msg);
	}

	public void debug(String pattern, Object... values) {
		debug(toMessage(pattern, values));
	}

	public void info(String msg) {
		_log(Log.INFO, msg);
	}

	public void info(String pattern, Object... values) {
		info(toMessage(pattern, values));
	}

	public void info(String msg, Throwable t) {
		info("{0}. \nMore information:\n{1}", msg, getStacktrace(t));
	}

	public void warn(String msg) {
		_log(Log.WARN, msg);
	}

	public void warn(String pattern, Object... values) {
		warn(toMessage(pattern, values));
	}

	public void warn(String msg, Throwable t) {
		warn("{0}. \nMore information:\n{1}", msg, getStacktrace(t));
	}

	public void error(String msg) {
		_log(Log.ERROR, msg);
	}

	public void error(String pattern, Object... values) {
		error(toMessage(pattern, values));
	}

	public void error(String msg, Throwable t) {
		error("{0}. \nMore information:\n{1}", msg, getStacktrace(t));
	}

	private String toMessage(String pattern, Object... values) {
		try {
			MessageFormat mf = new MessageFormat(pattern);
			return mf.format(values);
		} catch (Exception e) {
			for (Object text : values) {
				pattern = pattern.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(text)));
			}

			return pattern;
		}
	}

	private String getStacktrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return String.valueOf(sw);
	}

	public void trace(String msg) {
		_log(Log.VERBOSE, msg);
	}

	private void _log(int level, String msg) {
		if (isEnableLog) {
			// The level name goes into the tag, and the message is sent through d whatever the
			// level is.
			LogUtils.d("AntiTheft\t" + LOG_LEVELS[level], name + "\t" + msg);
		}
	}

}
