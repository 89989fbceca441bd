package com.torvevia.foundation.exception;

import java.util.Locale;

/**
 * What the library asks of its own exceptions, checked or unchecked, when they stand in a cause
 * chain.
 */
public interface IException {
	/**
	 * Gets the message for the locale, falling back to English.
	 */
	public String getMessage(Locale locale);

	/**
	 * Gets the message for the locale followed by the detail message of each cause.
	 */
	public String getDetailMessage(Locale locale);

	/**
	 * Gets the error code of the first coded exception in the cause chain, or this one's.
	 */
	public String getErrorCodeString();

	/**
	 * Serializes the exception to XML; see {@link ExceptionSerializer}.
	 */
	public String serialize();
}
