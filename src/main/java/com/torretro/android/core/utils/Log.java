package com.torretro.android.core.utils;

/**
 * A Log for logging errors and events exceptions.
 *
 * For debugging the message are immediately displayed in the logcat.
 */
public class Log {
	/**
	 * The logging level of logs to be displayed.
	 */
	final private static int MIN_LEVEL = 5;

	/**
	 * Log a Verbose (lowest level) state event.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 */
	public static void v(String tag, String text) {
		// With MIN_LEVEL at 5, v, d and i calls, with or without a Throwable, are discarded before
		// reaching logcat.
		logMessage(tag, text, android.util.Log.VERBOSE);
	}

	/**
	 * Log a DEBUG level state event.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 */
	public static void d(String tag, String text) {
		logMessage(tag, text, android.util.Log.DEBUG);
	}

	/**
	 * Log an informational state event.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 */
	public static void i(String tag, String text) {
		logMessage(tag, text, android.util.Log.INFO);
	}

	/**
	 * Log a warning event.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 */
	public static void w(String tag, String text) {
		logMessage(tag, text, android.util.Log.WARN);
	}

	/**
	 * Log a error event.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 */
	public static void e(String tag, String text) {
		logMessage(tag, text, android.util.Log.ERROR);
	}

	/**
	 * Log a Verbose (lowest level) state event, including associated error data.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param tr   Associated error data.
	 */
	public static void v(String tag, String text, Throwable tr) {
		// The Throwable overloads check the level themselves because they call android.util.Log
		// directly, which appends the stack trace of tr to text.
		if (!isLoggable(android.util.Log.VERBOSE))
			return;

		android.util.Log.v(tag, text, tr);
	}

	/**
	 * Log a DEBUG level state event, including associated error data.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param tr   Associated error data.
	 */
	public static void d(String tag, String text, Throwable tr) {
		if (!isLoggable(android.util.Log.DEBUG))
			return;

		android.util.Log.d(tag, text, tr);
	}

	/**
	 * Log an informational state event, including associated error data.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param tr   Associated error data.
	 */
	public static void i(String tag, String text, Throwable tr) {
		if (!isLoggable(android.util.Log.INFO))
			return;

		android.util.Log.i(tag, text, tr);
	}

	/**
	 * Log a warning event, including associated error data.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param tr   Associated error data.
	 */
	public static void w(String tag, String text, Throwable tr) {
		if (!isLoggable(android.util.Log.WARN))
			return;

		android.util.Log.w(tag, text, tr);
	}

	/**
	 * Log a error event, including associated error data.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param tr   Associated error data.
	 */
	public static void e(String tag, String text, Throwable tr) {
		if (!isLoggable(android.util.Log.ERROR))
			return;

		android.util.Log.e(tag, text, tr);
	}

	/**
	 * Log a message to the current log, with a given level.
	 *
	 * @param tag  Identify the source of the log entry.
	 * @param text Log message text.
	 * @param level Log message level to compare to static MIN_LEVEL. If MIN_LEVEL is higher,
	 *              the logging is suppressed.
	 */
	private static void logMessage(String tag, String text, int level) {
		if (!isLoggable(level))
			return;
		// println writes the text as given and adds no stack trace.
		android.util.Log.println(level, tag, text);
	}

	/**
	 * If the log level is higher than the static MIN_LEVEL.
	 *
	 * @param level Log message level to compare to static MIN_LEVEL.
	 * @return True if level is greater or equal to MIN_LEVEL.
	 */
	private static boolean isLoggable(int level) {
		// MIN_LEVEL 5 equals android.util.Log.WARN. VERBOSE (2), DEBUG (3) and INFO (4) are
		// dropped, while WARN (5), ERROR (6) and ASSERT (7) pass. Raising it to 6 would also
		// silence warnings.
		if (level < MIN_LEVEL) {
			return false;
		}
		return true;
	}
}
