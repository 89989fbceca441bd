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
 * This class provides the functionality for the business objects specific
 * exception classes. The functions provided are an abstraction of the
 * IException class so as to remove duplicate code in the checked/unchecked
 * exception classes and to facilitate code maintainence.
 * <p>
 * ExceptionWorker derives the resource bundle and message id from the
 * exception, caches the localized error messages and supports serialization
 * of the exception.
 */
class ExceptionWorker implements Serializable {
    /**
     * Changing this value makes previously Java-serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 854575151617074882L;
    
    /** default locale which we will use to find our default message */
    private final static Locale DEFAULT_LOCALE = Locale.ENGLISH;
    
    /** constant defining an empty space */
    private final static String EMPTY_SPACE = " ";
    
    /** local variable referencing the log object */
    private final static ILogger LOG = LoggerManager.getLogger(ExceptionWorker.class);
    
    /** the thread local variable that contains the thread level locale */
    private static ThreadLocal s_threadLocale = new ThreadLocal();
    
    /** localized error messages */
    private HashMap m_errorMessages = new HashMap();
    
    /** default localized error message in English */
    private String m_defaultErrorMessage;
       
    /** array of parameters which will be substituted in the exception message */
    private Object[] m_args;
    
    /** error code associated with the given exception */
    private String m_errorCode;
    
    /** exception being wrapped by this Exception Object */
    private Throwable m_exception;
    
    /** resource ID, i.e., the name of the resource bundle */
    private String m_resourceID;
    
    /** class loader matching the layer or component in which the exception was initially created */
    private ClassLoader m_classLoader;
    
    /** key of the exception message in the resource bundle */
    private String m_strID;
    
    /** whether some new installed languages could not be retrieved during the construction of an object */
    private boolean m_installedLanguagesMissing = false;
    
    /**
     * package scope constructor which derives the bundle name and the message id
     * from the class name of the given exception.
     * 
     * @param errorId the error id number
     * @param args an array of parameters to complete the message
     * @param classLoader a classLoader matching the corresponding layer or component
     * @param exception the exception being wrapped
     * @param isCheckedException whether this is a checked exception or not
     */
    ExceptionWorker (String errorId, Object[] args, ClassLoader classLoader, Throwable exception, boolean isCheckedException) {
        assert classLoader != null;
        assert exception != null;
        m_classLoader = classLoader;
        m_args = verifyArguments(args);
        m_exception = exception;
        m_errorCode = errorId;
        // The field initializers for m_stackTrace and m_isCheckedException run before any
        // constructor body, whatever their textual position, so this assignment is not
        // overwritten.
        m_isCheckedException = isCheckedException;
        //find the bundle
        String resourceID = exception.getClass().getName();
        // Example: for com.x.FooException$Bar, m_strID is "Bar" and the bundle is
        // "com/x/FooExceptionResources". For a top-level com.x.Foo, m_strID is "Foo" and the
        // bundle is "com/x/FooResources".
        resourceID = resourceID.replace('.', '/');
        int delim = resourceID.lastIndexOf('$');
        if (delim != -1) {  // inner class
            m_strID = resourceID.substring(delim+1);
            resourceID = resourceID.substring(0, delim);
        } else {
            delim = resourceID.lastIndexOf('/');
            if (delim != -1) {
                m_strID = resourceID.substring(delim+1);
            } else {
                m_strID = resourceID;
            }
        }
        m_resourceID = resourceID + "Resources";
        // The error code must be resolved before any message is built, because
        // constructErrorMessage appends it to the text.
        initErrorCode();
        getErrorMessages();
    }
    
    private String m_stackTrace = null;
    private boolean m_isCheckedException = false;
    
    /*
     * Constructors
     */
    
    /**
     * Constructor with an explicit bundle name and message id
     * @param resourceID the bundle name
     * @param classLoader a classLoader matching the corresponding layer
     * @param strID the message id
     * @param args an array of parameters to complete the message
     * @param cause the exception being wrapped
     * @param isCheckedException whether this is a checked exception or not
     */
    ExceptionWorker (String resourceID, String strID, ClassLoader classLoader, 
                     Object[] args, Throwable cause, boolean isCheckedException) {
        m_isCheckedException = isCheckedException;
        m_args = verifyArguments(args);
        m_exception = cause;
        m_resourceID = resourceID;
        m_strID = strID;
        m_classLoader = classLoader;
        assert cause != null;
        // When resourceID or strID is null, getBundle or getString throws, so the error code
        // lookup depends on both being set.
        initErrorCode();
        getErrorMessages();
    }

    /**
     * Constructor with an explicit bundle name, message id and error code
     * @param resourceID the bundle name
     * @param strID the message id
     * @param classLoader a classLoader matching the corresponding layer
     * @param errorID the exception error code
     * @param args an array of parameters to complete the message
     * @param cause the exception being wrapped
     * @param isCheckedException whether this is a checked exception or not
     */
    ExceptionWorker (String resourceID, String strID, ClassLoader classLoader, String errorID, Object[] args, 
                     Throwable cause, boolean isCheckedException) {
        m_isCheckedException = isCheckedException;
        m_args = verifyArguments(args);
        m_exception = cause;
        m_errorCode = errorID;
        m_resourceID = resourceID;
        m_strID = strID;
        m_classLoader = classLoader;
        assert cause != null;
        initErrorCode();
        getErrorMessages();
    }
    
       
    /**
     * Constructor with already known error messages
     * @param errorCode the error code
     * @param args an array of parameters to complete the message
     * @param cause the exception being wrapped
     * @param messages a map containing the error messages
     * @param isCheckedException whether this is a checked exception or not
     */
    ExceptionWorker (String errorCode, Object [] args, Throwable cause, HashMap messages, boolean isCheckedException) {
        // No bundle, class loader or message id is set here, so getMessage can only answer from
        // the given map. The English entry of that map serves as the fallback. The map is kept by
        // reference, not copied.
        m_isCheckedException = isCheckedException;
        m_args = verifyArguments(args);
        m_exception = cause;
        m_errorCode = errorCode;
        m_errorMessages = messages;
    }
    
    
    /*
     * Public methods
     */

    /**
     * returns the cause of the wrapped exception
     * 
     * @return the cause, or null
     */
    protected Throwable getCause() {
        // This is one level below m_exception, not m_exception itself.
        return m_exception.getCause();
    }
    
    /**
     * returns the locale for the current thread
     * 
     * @return the current locale
     */
    public static Locale getMessageLocale() {
        // The locale is per thread and is not inherited by child threads. Setting null makes this
        // method fall back to the JVM default again.
        Locale l = (Locale)s_threadLocale.get();
        if (l == null) {
            l = Locale.getDefault();
        } 
        if (l == null) {
            return DEFAULT_LOCALE;
        }
        return l;
    }
    
    /**
     * whether this exception extends checked exception or not
     * 
     * @return whether or not this exception is checked. 
     */
    protected boolean isCheckedException () {
        return m_isCheckedException;
    }
    
    /**
     * external API for getting the localized relative information from
     * the Java Resource Bundle. The usage in this method of a custom Java
     * parameterized string is supported.
     * 
     * @param locale the locale
     * @return the localized error message
     */
    public String getMessage(Locale locale) {
        String msg = null;
        // Entries are only added after a successful lookup, so repeated calls for an unknown
        // locale hit the bundles again each time.
        if (m_errorMessages.containsKey(locale)) {
            msg = (String)m_errorMessages.get(locale);
        } else {
            if (m_resourceID != null && m_classLoader != null && m_strID != null) {
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID, locale, m_classLoader);
                    msg = constructErrorMessage(bundle, locale);
                    // A text equal to the English default, ignoring case, is not cached. Locales
                    // whose bundle falls back to English therefore stay out of the map and out of
                    // the serialized form.
                    if (!msg.equalsIgnoreCase(m_defaultErrorMessage)) {
                        m_errorMessages.put(locale, msg);
                    }
                } catch (Exception ex) {
                    if(LOG.isDebugEnabled()){
                        LOG.debug("getErrorMessage(): cannot obtain string, bundle: " + m_resourceID + ", strID: " + m_strID + ", locale: " + locale, ex);
                    }
                }
            }
        }
        //Verify if the localized message was found, otherwise we will use the English one
        if (msg == null) {
            // Fallback order: the English message built at construction, then an ENGLISH entry
            // supplied in the message map.
            msg = m_defaultErrorMessage;
            if (msg == null && m_errorMessages.containsKey(DEFAULT_LOCALE)) {
                msg = (String)m_errorMessages.get(DEFAULT_LOCALE);
            }
        }
        if (msg != null) {
            // if a localized message was found we need to check for parameterization
            if (m_args == null || m_args.length == 0) {
                return msg; 
            }

            MessageFormat format = new MessageFormat (msg, locale);
            return format.format(m_args);                        
        }
        return null; 
    }

    /**
     * Returns the details associated with this exception.
     * 
     * @param locale the locale
     * @return the detail message
     */
    public String getDetailMessage(Locale locale) {
        StringBuffer b = new StringBuffer();
        // A null message is appended as the text "null".
        String errorMsg = getMessage(locale);
        //Add the exception error message
        b.append(errorMsg);
        Throwable cause = getCause();
        if (cause != null) {
            //Add the cause error message
            String detail = null;
            // IException causes contribute their own full detail chain; other causes contribute
            // only their localized message.
            if (cause instanceof IException) {
                IException bobjException = (IException)cause;
                detail = bobjException.getDetailMessage(locale);
            } else {
                detail = cause.getLocalizedMessage();
            }
            b.append(EMPTY_SPACE);
            b.append(detail);
        }
        return b.toString();
    }

    /**
     * associates the given locale with the thread for message localization.
     * 
     * @param locale the locale to associate with this thread.
     */
    public static void setThreadLocale(Locale locale) {
        s_threadLocale.set(locale);
    }

    /**
     * Method which does the serialization of the given exception.
     * If the installed languages could not be retrieved before, the
     * messages of the locales found in the resources are cached first.
     * 
     * @param stackTrace a String that represents the stack trace for this
     *               exception object.
     * @return the serialized exception
     */
    public String serialize(String stackTrace) {
        // This must run before the map is handed to the serializer, so that locales found by
        // scanning resources are included when the installed-language list was unavailable.
        checkForMoreLanguages();
        ExceptionSerializer s = new ExceptionSerializer(this, m_errorMessages,
                m_args, stackTrace);
        return s.serialize();
    }

    /**
     * method for setting the exception's stack trace 
     * 
     * @param stack represents the stack trace for this exception.
     */
    protected void setStackTrace(String stack) {
        m_stackTrace = stack;
    }

    /**
     * method to obtain the errorCode for this exception
     * 
     * @return the error code associated with this exception.
     */
    public String getErrorCode() {
        return m_errorCode;
    }

    /**
     * method to return arguments associated with the exception
     * 
     * @return the parameterized Arguments used for the exception.
     */
    public Object[] getParams() {
        return m_args;
    }
    
    /**
     * Return the errorCode of the first IException in the cause chain,
     * or the code of this exception if there is none or its code is null.
     * 
     * @return the general code associated with this exception.
     */    
    public String getDeeperErrorCode() {
        
        // The search stops at the first IException in the chain even when its code is null.
        // Non-IException links are skipped over.
        String code = m_errorCode;
        Throwable baseException = getCause();
        while (baseException != null) {
            IException baseEx;
            if (baseException instanceof IException) {
                baseEx = (IException) baseException;
                String tmpErrorCode = baseEx.getErrorCodeString();
                // keep the toplevel code if this one is null
                if (tmpErrorCode != null) {
                    code = tmpErrorCode;
                }
                break;
            } else {
                // re-try on new Exception
                baseException = baseException.getCause();
            }
        }
        return code;
    }

    /**
     * static method to rebuild an Exception object from the String representation.
     * 
     * @param s a fully representative string which represents an exception hierarchy
     * @return a throwable which represents the deserialized exception.
     */
    static Throwable deserialize(String s) {
        return ExceptionSerializer.deserialize(s);
    }
    
    /*
     * Private methods
     */
    
    /**
     * retrieves the error messages for the given exception
     */
    private void getErrorMessages() {
        // Steps run in this order: the English text goes into m_defaultErrorMessage, not into the
        // map. Then the installed locales are cached. Then the JVM default locale is cached if it
        // is neither English nor already listed.
        if (m_resourceID != null && m_classLoader != null) {
            try {
                // let's always get the English resource
                ResourceBundle defaultBundle = ResourceBundle.getBundle(m_resourceID,
                                                                        Locale.ENGLISH,
                                                                        m_classLoader);
                m_defaultErrorMessage = constructErrorMessage(defaultBundle, Locale.ENGLISH);                                      
            } catch (MissingResourceException mre) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(ExceptionWorker.class.getName() +
                            ".getErrorMessage(): cannot obtain default string English bundle. " + m_resourceID + ", strID: " + m_strID);
                }
            }
            List locales = null;
            try {
                locales = getSupportedLanguages();
            } catch (LangException fe) {
                // This flag makes serialize scan the class path for bundle locales later.
                m_installedLanguagesMissing = true;
                LOG.error("getErrorMessage(): cannot obtain installed locales");
            }
            cacheErrorMessages(locales);
            
            Locale defaultLocale = Locale.getDefault();
            if (defaultLocale != null && !defaultLocale.equals(Locale.ENGLISH) && 
                    (locales == null || !locales.contains(defaultLocale))) {
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID,
                                                                     defaultLocale,
                                                                     m_classLoader);
                    String message = constructErrorMessage(bundle, defaultLocale);
                    m_errorMessages.put(defaultLocale, message);
                } catch (MissingResourceException mre2) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(ExceptionWorker.class.getName() + ".getErrorMessage(): cannot obtain resource bundle. " + m_resourceID + ", strID: " + m_strID+", locale: " + defaultLocale.toString());
                    }
                }
            }
        } else {
            LOG.error("getErrorMessage():  resourceID or classLoader is null");
        }
    }
    
    /**
     * A null list does nothing. Existing entries are never replaced. Unlike getMessage, texts
     * equal to the English default are stored here. A locale that fails is logged and skipped.
     */
    private void cacheErrorMessages(List locales) {
        if (locales != null) {
            Iterator localeIter = locales.iterator();
            while (localeIter.hasNext()) {
                Locale locale = (Locale)localeIter.next();
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID,
                                                                     locale,
                                                                     m_classLoader);
                    String message = constructErrorMessage(bundle, locale);
                    if (!m_errorMessages.containsKey(locale)) {
                        m_errorMessages.put(locale, message);
                    }
                } catch (Exception ex) {
                    if(LOG.isDebugEnabled()){
                        LOG.debug("getErrorMessage(): cannot obtain string. bundle: " + m_resourceID + ", strID: " + m_strID + ", locale: " + locale, ex);
                    }
                }
            }
       }
    }
    
    private void checkForMoreLanguages() {
        if (m_installedLanguagesMissing) {
            // This scans the class loader's URLs for properties files whose names match the
            // bundle.
            List locales = ResourceFinder.findResourceLocales(m_classLoader, m_resourceID);
            cacheErrorMessages(locales);
        }
    }
    
    private List getSupportedLanguages() throws LangException {
        LangMgr lmgr = LangMgr.makeLangMgr();
        return lmgr.getInstalledLocales();
    }
    
    /**
     * verifies the given arguments
     * 
     * @param args arguments which will be verified
     * @return an empty array if the given arguments are null, otherwise a new array
     *              with the non-String, non-Date, non-Number and non-Boolean objects converted in strings.
     */
    private Object[] verifyArguments(Object[] args) {
        // Only String, Date, Number and Boolean are kept as they are. Other objects become their
        // toString() text and null becomes the string "null". The result is always a new array,
        // and null input gives an empty array.
        if (args != null) {
            Object[] verifiedArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Object arg =  args[i];
                if (arg instanceof String || arg instanceof Date ||
                        arg instanceof Number || arg instanceof Boolean) {
                    verifiedArgs[i] = arg;
                } else if (arg != null) {
                    verifiedArgs[i] = arg.toString();
                } else {
                    verifiedArgs[i] = "null";
                }
            }
            return verifiedArgs;
        }
        return new Object[]{};
    }

    
    /**
     * prints the stack trace in the {@link System#err}.
     */
    protected void printStackTrace() {
        printStackTrace(System.err);
    }
    
    /**
     * print the stack trace 
     * 
     * @param s the stream where the stack trace will be printed
     */
    protected void printStackTrace(PrintStream s) {
        // A stored stack trace string is printed verbatim. Otherwise the trace of the cause of
        // m_exception is printed, or with no cause m_exception itself, whose own trace is unknown.
        if (m_stackTrace != null) {
            s.print(m_stackTrace);
        } else if (m_exception.getCause() != null) {
            m_exception.getCause().printStackTrace(s);
        } else {
            s.println(m_exception);
        }
    }
    
    /**
     * retrieve text from a bundle
     * 
     * @param bundle the bundle
     * @param locale the locale of the message
     * @return the localized error message
     */
    private String constructErrorMessage(ResourceBundle bundle, Locale locale) {
        String message = null;
        // IInternalException may build its own text. Returning null falls back to the plain bundle
        // key.
        if (m_exception instanceof IInternalException) {
            message = ((IInternalException)m_exception).constructErrorMessage(bundle, locale, m_strID);
        }
        if (message == null) {
            // This throws MissingResourceException when the key is absent, and callers catch it.
            // With code "E42" the result is "text (E42)"; an empty code appends nothing.
            message = bundle.getString(m_strID);
            if (m_errorCode != null && m_errorCode.length() != 0) {
                message += " (" + m_errorCode + ")";
            }
        }
        return message;
    }

    /**
     * assigns the errorCode by obtaining it directly from the Java resource bundle 
     */
    private void initErrorCode() {
        // This runs only when no code was passed in. It reads the key m_strID + "_code" in the
        // message locale, which is the thread locale or else the JVM default.
        if (m_errorCode == null) {
            Locale defaultLocale = getMessageLocale();
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID,
                                                                 defaultLocale,
                                                                 m_classLoader);
                // build the message code key. For example will look for: SI_SESSION_code
                m_errorCode = bundle.getString(m_strID + "_code");
            } catch (MissingResourceException mre2) {
                if(LOG.isDebugEnabled()){
                    LOG.debug("getErrorMessage(): cannot obtain string. bundle: " + m_resourceID + ", strID: " + m_strID + "_code", mre2);
                }
            }
        }
    }

}
