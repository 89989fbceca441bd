package com.torvevia.foundation.exception;

import com.torvevia.foundation.language.LangException;
import com.torvevia.foundation.language.LangMgr;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.PrintStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the localized messages of one exception, cached by Locale, plus its error code and format
 * arguments.
 */
class ExceptionWorker implements Serializable {
	/** Serial ID */
	private static final long serialVersionUID = 854575151617074882L;
	
    private static final Locale DEFAULT_LOCALE	= Locale.ENGLISH;
    private static final String EMPTY_SPACE = " ";
    private static final ILogger LOG = LoggerManager.getLogger(ExceptionWorker.class);

	/**
	 * Static, so it is shared by every worker, but each thread sees only the value it set.
	 */
	private static ThreadLocal s_threadLocale = new ThreadLocal();
	private HashMap m_errorMessages;
	private String m_defaultErrorMessage;
	private Object[] m_args;
	private String m_errorCode;
	private Throwable m_exception;
	private String m_resourceID;
	private ClassLoader m_classLoader;
	private String m_strID;
	
	/**
	 * Set when LangMgr cannot list the installed locales. serialize then scans with ResourceFinder
	 * instead.
	 */
	private boolean m_installedLanguagesMissing;
	private String m_stackTrace = null; 
	private boolean m_isCheckedException;
	
	ExceptionWorker(String errorCode, Object[] args, ClassLoader classloader, Throwable exception, boolean checkedException)
	{
		// These assertions run only when assertions are enabled.
		assert classloader != null;
		assert exception != null;
		
		m_errorMessages = new HashMap();
		m_installedLanguagesMissing = false;
		m_args = verifyArguments(args);
		m_exception = exception;
		m_errorCode = errorCode;
		m_isCheckedException = checkedException;
		
		// the bundle and string ids are derived from the exception's class name
		String resourceID = exception.getClass().getName();
		// Example: a.b.Outer$Inner gives the bundle "a/b/OuterResources" and the key "Inner".
		// a.b.MyEx gives "a/b/MyExResources" and "MyEx".
		resourceID = resourceID.replace('.', '/');
		int delim = resourceID.lastIndexOf('$');
		String strID;
		if (delim != -1)
		{
			strID = resourceID.substring(delim+1);
			resourceID = resourceID.substring(0,delim);
		}
		else
		{
			delim = resourceID.lastIndexOf('/');
			if (delim != -1)
			{
				strID = resourceID.substring(delim+1);
			}
			else
			{
				strID = resourceID;
			}
		}
		resourceID = resourceID+"Resources";
		getErrorMessages(resourceID, strID, classloader);
	}
	
	
	ExceptionWorker(String resourceID, String strID, ClassLoader classloader, Object[] args, Throwable exception, boolean checkedException)
	{
		m_errorMessages = new HashMap();
		m_installedLanguagesMissing = false;
		m_isCheckedException = checkedException;
		m_args = verifyArguments(args);
		m_exception = exception;
		
		assert exception != null;
		getErrorMessages(resourceID, strID, classloader);
	}
	
	ExceptionWorker(String resourceID, String strID, ClassLoader classloader, String errorCode, Object[] args, Throwable exception,
			boolean checkedException)
	{
		m_errorMessages = new HashMap();
		m_installedLanguagesMissing = false;
		m_isCheckedException = checkedException;
		m_args = verifyArguments(args);
		m_exception = exception;
		m_errorCode = errorCode;
		
		assert exception != null;
		getErrorMessages(resourceID, strID, classloader);
	}
	
	/**
	 * Bundle fields stay null, so getMessage reads only customMsgMap and never falls back to a
	 * bundle or an English default.
	 */
	ExceptionWorker(String errorCode, Object[] args, Throwable exception, HashMap customMsgMap, boolean checkedException) {
		m_isCheckedException = checkedException;
		m_installedLanguagesMissing = false;
		m_args = verifyArguments(args);
		m_exception = exception;
		m_errorCode = errorCode;
		m_errorMessages = customMsgMap;			
	}
	
	protected Throwable getCause(){
		return this.m_exception.getCause();
	}

    /**
     * Get the ambient locale set in the thread
     */
	public static Locale getMessageLocale()
	{
		Locale locale = (Locale)s_threadLocale.get();
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		if (locale == null)
		{
			locale = DEFAULT_LOCALE;
		}
		return locale;
	}
	
    /**
     * Whether the owning exception is a checked exception
     */
	protected boolean isCheckedException()
	{
		return m_isCheckedException;
	}
	
	/**
	 * Get the error message localized. If no message exists for the locale, the default (English) message is used.
	 * 
	 * @param locale Locale
	 * @return String localized error message
	 */
	public String getMessage(Locale locale)
	{
		String msg = null;
		
		
		
		// The cache is keyed by exact Locale. A miss for fr_FR goes to the bundle, where
		// ResourceBundle applies its own fallback.
		if (m_errorMessages.containsKey(locale) )
		{
			msg = (String)m_errorMessages.get(locale);
		}
		else if (m_resourceID != null && m_classLoader != null && m_strID != null)
		{
			try
			{	
				ResourceBundle rb = ResourceBundle.getBundle(m_resourceID, locale, m_classLoader);
				msg = rb.getString(m_strID);
				// Text equal to the English default is not cached, so the cache, and therefore the
				// serialized form, holds only messages that differ from it.
				if (!msg.equalsIgnoreCase(m_defaultErrorMessage))
				{
					m_errorMessages.put(locale, msg);
				}
				
			}
			catch (Exception e)
			{
				LOG.error("getErrorMessage(): cannot obtain string, bundle "+m_resourceID+" strID "+m_strID+" locale "+locale,
						e);
			}
		}
		
		if (msg == null)
		{
			msg = m_defaultErrorMessage;
		}
		
		MessageFormat mf = null;
		
		if (msg != null)
		{
			// The message is formatted for the locale, so numbers and dates follow it. A single
			// quote in the pattern starts a quoted section.
			mf = new MessageFormat(msg, locale);
			
			return mf.format(m_args);
		}
		
		return null;
		
	}
	
	
	/**
	 * Get the detailed message for this exception, that is, the message + the wrapped exception/cause message for the Locale
	 * @param locale Locale
	 * @return detailed String
	 */
	public String getDetailMessage(Locale locale)
	{
		StringBuffer b = new StringBuffer();
		String errorMsg = getMessage(locale);
		
		// A null message is appended as the text "null".
		b.append(errorMsg);
		Throwable cause = getCause();
		
		if (cause != null)
		{
			String detail = null;
			if (cause instanceof IException)
			{
				IException coreEx = (IException) cause;
				detail = coreEx.getDetailMessage(locale);
			}
			else
			{
				detail = cause.getLocalizedMessage();  
			}
			b.append(EMPTY_SPACE);
			b.append(detail);
		}
		
		return b.toString();		
	}
	
	
	/**
	 * The locale used in this thread for loading, trying to load the message for the system's primitive, internal strings
	 * can be set. If this method is not called, the system attempts (silently) to load the system's primitive strings in the default locale
	 * used at the time of starting the jvm
	 * @param locale Locale
	 */
	public static void setThreadLocale(Locale locale)
	{
		s_threadLocale.set(locale);
	}
	
	
	
	/**
	 * Serializes the cached messages, the arguments and the given stack trace into a String
	 * @param stackTrace String stack trace of the owning exception
	 * @return String serialized form
	 */
	public String serialize(String stackTrace)
	{
		// Must run before the serializer copies m_errorMessages, so that locales found by scanning
		// are included.
		checkForMoreLanguages();
		ExceptionSerializer bt = new ExceptionSerializer(this, m_errorMessages, m_args, stackTrace);
		return bt.serialize();
	}
	
	protected void setStackTrace(String stack){
		m_stackTrace = stack;
	}
	
	public String getErrorCode()
	{
		return m_errorCode;
	}
	
	public Object[] getParams() {
		return m_args;
	}
	
	public String getDeeperErrorCode(){
		String code = m_errorCode;
		Throwable baseException = getCause();
		
		while (baseException != null){
			if (baseException instanceof IException){
				IException baseEx = (IException)baseException;
				String tmpErrorCode = baseEx.getErrorCodeString();
				
				if (tmpErrorCode != null)
					code = tmpErrorCode;
				// Stops at the first IException even if its code is null. That exception already
				// resolved its own deeper code.
				break;
			}
			else
				baseException = baseException.getCause();
		}
		
		return code;
	}
	
	/**
	 * Rebuilds an exception from its serialized form
	 **/	
	static Throwable deserialize(String exBte)
	{
		return ExceptionSerializer.deserialize(exBte);
	}

	
	private void getErrorMessages(String resourceID, String strID, ClassLoader classloader)
	{
		if (resourceID != null && classloader != null)
		{
			m_strID= strID;
			m_resourceID  =resourceID;
			m_classLoader = classloader;
			
			List tempLocales = null;
			
			try 
			{
				ResourceBundle englishRB = ResourceBundle.getBundle(resourceID, Locale.ENGLISH, classloader);
				// The English text is the fallback for every locale. If it is missing, the default
				// stays null and so does any error code not passed in.
				m_defaultErrorMessage = englishRB.getString(strID);
				
				if (m_errorCode == null)
				{
					// By convention the error code is stored under strID + "_code" in the English
					// bundle.
					String errorCodeString = strID+"_code";
					m_errorCode = englishRB.getString(errorCodeString);
				}
			}
			catch (MissingResourceException e) 
			{
				LOG.error("getErrorMessage(): cannot obtain default string English bundle "+resourceID
						+" strID "+strID, e);
				
			}
			try
			{
				tempLocales = getSupportedLanguages();
			}
			catch (LangException le)
			{
				m_installedLanguagesMissing = true;
				LOG.error("getErrorMessage(): cannot obtain installed locales");
			}
			cacheErrorMessages(tempLocales);
			
			//check the default locale of the jvm, if a message exists, then add it too
			// only if the following conditions are met: not english(base) && not in tempLocales
			Locale defaultLocale = Locale.getDefault();

			if (defaultLocale != null)
			{
				// Also caches the JVM default locale unless it is English or already covered by
				// the installed locales. A missing bundle is ignored here.
				if (! defaultLocale.equals(Locale.ENGLISH) && 
						(tempLocales == null || !tempLocales.contains(defaultLocale)))
				{
					try 
					{
						ResourceBundle rb = ResourceBundle.getBundle(resourceID, defaultLocale, classloader);
						String message = rb.getString(strID);
						m_errorMessages.put(defaultLocale, message);
					}
					catch (MissingResourceException resourceException)
					{
						//eat this resourceException
					}
				}	
			}
			
		}
		else
		{
			LOG.error("getErrorMessage():  resourceID or classLoader is null");	
		}
	}
	
	private void cacheErrorMessages(List locales)
	{
		if (locales != null)
		{
			Iterator localeIter = locales.iterator();
		
			while (localeIter.hasNext())
			{
				Locale locale = (Locale) localeIter.next();
				try
				{
					ResourceBundle rb = ResourceBundle.getBundle(this.m_resourceID, locale, this.m_classLoader);
					String message = rb.getString(m_strID);
					// An entry already present is kept, so the first message cached for a locale
					// wins.
					if (!m_errorMessages.containsKey(locale))
					{
						this.m_errorMessages.put(locale, message);
					}
				}
				catch (Exception e)
				{
					LOG.error("getErrorMessage(): cannot obtain string, bundle "+m_resourceID
							+" strID "+m_strID+" locale "+locale, e);
				}
			}
		}
	}
	
	private void checkForMoreLanguages()
	{
		if (m_installedLanguagesMissing)
		{
			List moreLanguages = ResourceFinder.findResourceLocales(m_classLoader, m_resourceID);
			
			cacheErrorMessages(moreLanguages);
		}
	}
	
	/**
	 * Get installed Locales
	 * @throws LangException if there is a problem getting the installed languages
	 */
	private List getSupportedLanguages() throws LangException
	{
		LangMgr lmgr = LangMgr.makeLangMgr();
	
		return lmgr.getInstalledLocales();
	}

	
	/**
	 * String, Date, Number and Boolean are kept so MessageFormat can format them by type. Any
	 * other value becomes its toString, and null becomes "null". A null array becomes an empty
	 * one.
	 */
	private Object[] verifyArguments(Object[] args)
	{
		if (args != null)
		{
			Object[] verifiedArgs = new Object[args.length];
			
			for (int argIndex=0; argIndex<args.length; argIndex++)
			{
				Object arg = args[argIndex];
	
				if ((arg instanceof String) ||
					(arg instanceof Date) ||
					(arg instanceof java.lang.Number) ||
					(arg instanceof java.lang.Boolean))
				{
					// is a valid type of object argument. just store it away
					verifiedArgs[argIndex] = arg;
				}
				else if (arg != null)
				{
					String objAsStr = arg.toString();
					verifiedArgs[argIndex] = objAsStr;
				}
				else
				{
					verifiedArgs[argIndex] = "null";	
				}
			}
			
			return verifiedArgs;
		}
		else
		{
			return new Object[0];
		}
	}
	
	/**
	 * Prints the stored stack trace if one was set, otherwise the stack trace
	 * of the owning exception's cause, or the owning exception if it has none.
	 */
	protected void printStackTrace(){
		printStackTrace(System.err);
	}
	
	protected void printStackTrace(PrintStream s){
		// A stored trace, set after deserialization, takes precedence over the cause's own trace.
		// Without a cause the owning exception itself is printed, as its own trace is unknown.
		if (m_stackTrace != null)
		{
			s.print(m_stackTrace);
		}
		else if (m_exception.getCause() != null)
			m_exception.getCause().printStackTrace(s);
		else
			s.println(m_exception);
	}

}
