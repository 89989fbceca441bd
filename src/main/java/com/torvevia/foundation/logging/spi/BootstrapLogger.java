package com.torvevia.foundation.logging.spi;

/**
 * Logger for reporting internal state of the logging system.<br></br>
 * 
 * The property below affects the behavior of the logger. When the property is set, all logging data is passed
 * to their respective streams. By default, this property is set to <b>false</b>:<ul>
 * 	<li><b>bobj.logging.debug</b> - When set, it enables DEBUG/WARN/ERROR output to stdout and stderr.</li>
 * </ul>
 * 
 * @threadsafety
 * 	The state is thread safe.
 */ 
public class BootstrapLogger {
	/**
	 * The property is read only once, in the static initializer; after that, only setQuietMode
	 * changes the state.
	 */
	public static final String ENABLE_KEY = "bobj.logging.debug";
	
	private static final String CLASS_NAME = "com.torvevia.foundation.logging.spi.BootstrapLogger";

	private static final String ERROR_PREFIX = CLASS_NAME + ":ERROR ";
	private static final String WARN_PREFIX = CLASS_NAME + ":WARN ";
	private static final String DEBUG_PREFIX = CLASS_NAME + ":DEBUG ";
	
	/**
	 * Flag indicating that string log messages should not be logged.
	 */
	private static boolean s_silenced;
	
	// Initialize whether the output streams are set.
	//
	static {
		// Boolean.getBoolean is true only for the value "true", ignoring case; an unset property
		// or any other value keeps the logger silent.
		s_silenced = !Boolean.getBoolean(ENABLE_KEY);
	}

	/**
	 * Method for setting whether debug/warn/error log data are suppressed.
	 * 
	 * @param enable - Flag indicating whether log data should be kept from stdout and stderr.
	 */
	public static void setQuietMode(boolean enable) {
		// Passing true silences all output; false sends it to stdout and stderr.
		s_silenced = enable;
	}
	
	/**
	 * Method for logging a debug string to stdout. If the logger is silenced, the string is not logged.
	 * <p>
	 * 
	 * @param str - The string to be logged.
	 */
	public static void debug(String str) {
		if(!s_silenced) {
			// Debug output goes to stdout; warn and error go to stderr.
			System.out.println(DEBUG_PREFIX + str);
		}
	}
	
	/**
	 * Method for logging a debug string to stdout. If the logger is silenced, the string and throwable are not logged.
	 * <p>
	 * 
	 * @param str - The string to be logged.
	 * @param exception - The throwable's stack trace to be logged.
	 */
	public static void debug(String str, Throwable exception) {
		if(!s_silenced) {
			System.out.println(DEBUG_PREFIX + str);
			// With a null throwable only the message is printed.
			if(exception != null) {
				exception.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * Method for passing a warning string.
	 * 
	 * @param str - Warn message string.
	 */
	public static void warn(String str) {
		if(!s_silenced) {
			System.err.println(WARN_PREFIX + str);
		}
	}
	
	/**
	 * Method for logging a warn string to stderr. If the logger is silenced, the string and throwable are not logged.
	 * <p>
	 * 
	 * @param str - The string to be logged.
	 * @param exception - The throwable's stack trace to be logged.
	 */
	public static void warn(String str, Throwable exception) {
		if(!s_silenced) {
			System.err.println(WARN_PREFIX + str);
			if(exception != null) {
				exception.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Method for passing an error string.
	 * 
	 * @param str - Error message string.
	 */
	public static void error(String str) {
		if(!s_silenced) {
			System.err.println(ERROR_PREFIX + str);
		}
	}
	
	/**
	 * Method for logging an error string to stderr. If the logger is silenced, the string and throwable are not logged.
	 * <p>
	 * 
	 * @param str - The string to be logged.
	 * @param exception - The throwable's stack trace to be logged.
	 */
	public static void error(String str, Throwable exception) {
		if(!s_silenced) {
			System.err.println(ERROR_PREFIX + str);
			if(exception != null) {
				exception.printStackTrace(System.err);
			}
		}
	}
}
