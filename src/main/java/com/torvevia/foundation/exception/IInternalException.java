package com.torvevia.foundation.exception;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implemented by exceptions that build their own message text from their resource bundle.
 */
public interface IInternalException {
	/**
	 * Builds the message for the locale.
	 * 
	 * @param bundle the exception's resource bundle for the locale
	 * @param locale the locale of the message
	 * @param strID the key of the message in the bundle
	 * @return the message, or null to use the bundle's text for the key
	 */
	public String constructErrorMessage(ResourceBundle bundle, Locale locale, String strID);
}
