package com.torvevia.foundation.exception;

import java.util.HashMap;
import java.util.Locale;

/**
 * Exception whose message is looked up per locale in resource bundles by an ExceptionWorker. The
 * worker is built in every constructor, after the cause is set, and it reads the cause back
 * through this instance.
 */
public class CheckedException extends Exception implements IException {
	/** Serial Version ID */
	private static final long serialVersionUID = 3463723770006874966L;
	private ExceptionWorker m_worker;
	/**
	 * a constructor that takes the resource id, the string id, a String errorCode, additional arguments
	 * and a wrapped exception class extending Throwable. Replacement of String errorCode can 
	 * occur in other L10n resource bundles
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 
	 * The ClassLoader of this instance's class is used to load
	 * the locales for this Exception 
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param errorCode String error code
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(String resourceID, String strID, String errorCode,Object[] args, Throwable cause)
	{
		// The cause can only be set here, because setCause always throws. getDetailMessage and
		// getErrorCodeString both read it through the worker.
		super(cause);
		// Passing this lets the worker reach the cause. The final true marks the owner as a
		// checked exception.
		m_worker = new ExceptionWorker(resourceID, strID, this.getClass().getClassLoader(), errorCode, args, this, true);
	}
	/**
	 * a constructor that takes the resource id, the string id, an errorCode, additional arguments
	 * and a wrapped exception class extending Throwable. Replacement of String errorCode can 
	 * occur in other L10n resource bundles. The ClassLoader argument given is used to load the 
	 * locales for this Exception
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 

	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param errorCode String error code
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param classloader ClassLoader
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(String resourceID, String strID, String errorCode,Object[] args, ClassLoader classloader,Throwable cause)
	{
		super(cause);
		m_worker = new ExceptionWorker(resourceID, strID, classloader, errorCode, args, this, true);
	}
	/**
	 * a constructor that takes the resource id, the string id, an errorCode, additional arguments
	 * and a wrapped exception class extending Throwable. For this variant, the CheckedException 
	 * use the ClassLoader of the <code>loaderSource</code> argument to load the locales that have 
	 * localized messages for this exception. If <code>loaderSource</code> is null, the ClassLoader
	 * of this instance's class is used.
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 
     * <p>
	 * @param loaderSource Throwable whose ClassLoader is used, may be null
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param errorCode String error code
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(String resourceID, String strID, String errorCode,Object[] args, Throwable cause, 
			Throwable loaderSource)
	{
		super(cause);
		// The bundles come from the loader that defined loaderSource's class. For a class from the
		// bootstrap loader this is null, and the worker then only logs an error and loads no
		// messages.
		ClassLoader classloader = (loaderSource==null?getClass().getClassLoader():loaderSource.getClass().getClassLoader());
		m_worker = new ExceptionWorker(resourceID, strID, classloader, errorCode, args, this, true);
	}
	/**
	 * A constructor that takes the resource id, the string id, additional arguments and a wrapped
	 * exception class extending Throwable. The ClassLoader of this instance's class is used to load
	 * the locales for this Exception's message
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 
     * <p>
     * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(String resourceID, String strID,Object[] args, Throwable cause)
	{
		super(cause);
		// No error code is given here, so the worker reads it from the English bundle under the
		// key strID + "_code".
		m_worker = new ExceptionWorker(resourceID, strID, this.getClass().getClassLoader(),args, this, true);
	}
	/**
	 * A constructor that takes the resource id, the string id, additional arguments and a wrapped
	 * exception class extending Throwable. The ClassLoader argument is used to load the locales for
	 * this Exception's message
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 
     * <p>
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param classloader ClassLoader to use when reading in the resources
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(String resourceID, String strID,Object[] args, ClassLoader classloader, Throwable cause)
	{
		super(cause);
		m_worker = new ExceptionWorker(resourceID, strID, classloader,args, this, true);
	}
	
	/**
	 * A constructor that takes the resource id, the string id, additional arguments and a wrapped
	 * exception class extending Throwable. Replacement of String errorCode can 
	 * occur in other L10n resource bundles. The ClassLoader used to 
	 * load the message L10n strings are taken from the argument <code>loaderSource</code>.
     * If the wrapped exception is an IException, errorcode from that exception 
     * is preferred over this exception's errorcode 
     * <p>
	 * @param loaderSource Throwable whose ClassLoader is used; if null, the ClassLoader of this instance's class is used
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param cause Throwable to be wrapped
	 */
	public CheckedException(Throwable loaderSource, String resourceID, String strID,Object[] args, Throwable cause)
	{
		super(cause);
		ClassLoader classloader = (loaderSource==null?getClass().getClassLoader():loaderSource.getClass().getClassLoader());
		m_worker = new ExceptionWorker(resourceID, strID, classloader,args, this, true);
	}
	/**
	 * A constructor that takes the resource id, the string id and additional arguments.
	 * The ClassLoader of this instance's class is used to load the locales for
	 * this Exception's message
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 */
	public CheckedException(String resourceID, String strID, Object[] args)
	{
		// There is no cause, so getDetailMessage returns only this exception's own message.
		super();
		m_worker = new ExceptionWorker(resourceID, strID, getClass().getClassLoader(), args, this, true);
	}
	/**
	 * A constructor that takes the resource id, the string id, additional arguments and a
	 * ClassLoader. The ClassLoader argument is used to load the locales for
	 * this Exception's message
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 * @param classloader ClassLoader to use when reading in the resources
	 */
	public CheckedException(String resourceID, String strID, Object[] args, ClassLoader classloader)
	{
		super();
		m_worker = new ExceptionWorker(resourceID, strID, classloader, args, this, true);
	}
	/**
	 * A constructor that takes the resource id, the string id and additional arguments.
	 * Replacement of String errorCode can  occur in other L10n resource bundles. 
	 * The ClassLoader used to load the locales for this Exception's message
	 * are taken from the argument <code>loaderSource</code>.
	 * @param loaderSource Throwable whose ClassLoader is used; if null, the ClassLoader of this instance's class is used
	 * @param resourceID String resource id
	 * @param strID String string id
	 * @param args Object[] Additional parameters for error resource bundle
	 */
	public CheckedException(Throwable loaderSource, String resourceID, String strID,Object[] args)
	{
		// There is no explicit super call, so this instance has no cause.
		ClassLoader classloader = (loaderSource==null?getClass().getClassLoader():loaderSource.getClass().getClassLoader());
		m_worker = new ExceptionWorker(resourceID, strID, classloader, args, this, true);
	}
	
	/**
	 * a constructor that takes errorcode, additional arguments
	 * and a wrapped exception class extending Throwable.
	 * Replacement of String errorCode can occur in other L10n resource bundles
	 * Error codes are better reused, in multiple messages that for example
	 * just have different argument substitutions.
	 * The ClassLoader used to load the locales for this Exception's message
	 * are taken from the class loader of this instance's class.
	 * @param thrown Throwable, the cause which
	 * this exception will carry inside.
	 * @param args Object[] Additional values used when formatting the L10n strings
	 * @param errorCode String error code
	 */
	protected CheckedException(String errorCode, Object[] args, Throwable thrown)
	{
		super(thrown);
		// The bundle and key come from the runtime class name. For a class a.b.MyEx the bundle is
		// "a/b/MyExResources" and the key is "MyEx". The args are stored as given, without the
		// conversion the other constructors apply.
		m_worker = new ExceptionWorker(errorCode, args, getClass().getClassLoader(),this, true);
	}
	
	/**
	 * a constructor that takes errorcode, additional arguments
	 * and a wrapped exception class extending Throwable.
	 * Replacement of String errorCode can occur in other L10n resource bundles
	 * Error codes are better reused, in multiple messages that for example
	 * just have different argument substitutions.
	 * The ClassLoader used to load the locales for this Exception's message
	 * are taken from the class loader of this instance's class.
	 * @param thrown Throwable, the cause which this
	 * exception will carry inside
	 * @param args Object[] Additional values used when formatting the L10n strings
	 * @param errorCode String error code
	 */
	public CheckedException(Object[] args, Throwable thrown, String errorCode)
	{
		super(thrown);
		m_worker = new ExceptionWorker(errorCode, args, getClass().getClassLoader(),this, true);
	}
	
	
	
	/**
	 * a constructor that takes errorcode, additional arguments
	 * and a wrapped exception class extending Throwable.
	 * Replacement of String errorCode can occur in other L10n resource bundles
	 * Error codes are better reused, in multiple messages that for example
	 * just have different argument substitutions.
	 * The ClassLoader used to load the locales for this Exception's message
	 * are taken from the class loader <code>loader</code>
	 * @param thrown Throwable, the cause which
	 * this exception will carry inside.
	 * @param errorCode String error code
	 * @param args Object[] Additional values used when formatting the L10n strings
	 * @param loader Classloader use to load messages this exception knows about
	 */
	public CheckedException(String errorCode, Object[] args, ClassLoader loader, Throwable thrown)
	{
		super(thrown);
		// The loader must not be null; the worker asserts this.
		m_worker = new ExceptionWorker(errorCode, args, loader,this, true);
	}

	/**
	 * a constructor that takes errorcode, additional arguments
	 * and a wrapped exception class extending Throwable.
	 * Replacement of String errorCode can occur in other L10n resource bundles
	 * Error codes are better reused, in multiple messages that for example
	 * just have different argument substitutions.
	 * The ClassLoader used to load the locales for this Exception's message
	 * are taken from the class loader of <code>loaderSource</code>
	 * @param loaderSource is an exception which may be null, used to
	 * determine the ClassLoader the Exception ought to use
	 * @param thrown Throwable, the cause which
	 * this exception will carry inside.
	 * @param errorCode String error code
	 * @param args Object[] Additional values used when formatting the L10n strings
	 */
	public CheckedException(Throwable loaderSource, Object[] args, Throwable thrown, String errorCode)
	{
		super(thrown);
		// A loaderSource from the bootstrap loader yields a null loader, which trips the worker's
		// assertion when assertions are enabled.
		ClassLoader loader = (loaderSource==null?getClass().getClassLoader():loaderSource.getClass().getClassLoader());
		m_worker = new ExceptionWorker(errorCode, args, loader,this, true);
	}

	/** 
	 * The cause of a CheckedException can only be given to its constructor. Calling this
	 * method always throws an UnsupportedOperationException
	 */
	public void setCause(Throwable cause)
	{
		// The worker reads the cause through getCause, so the cause can only be fixed at
		// construction.
		throw new UnsupportedOperationException("Please pass the cause to the constructor");
	}
	

	/**
	 * Messages come only from customMsgMap, keyed by Locale. No bundle is consulted, so a locale
	 * missing from the map gives a null message. The map is stored, not copied.
	 */
	protected CheckedException(Object[] args,Throwable thrown,String errorCode, HashMap customMsgMap)
	{
		super(thrown);
		m_worker = new ExceptionWorker(errorCode, args, this,customMsgMap, true);
	}
	
	/**
	 * Like the map constructor above, but with no cause.
	 */
	protected CheckedException(Object[] args,String errorCode, HashMap customMsgMap)
	{
		super();
		m_worker = new ExceptionWorker(errorCode, args, this,customMsgMap, true);
	}
	
    /**
     * Get the exception (error) message for the locale as specified in the
     * user client thread or using default locale as specified in
     * construction into this exception.
     * <p>
     * The precedence is as follows:
     * <ul>
     * <li> Message obtained using the current locale of the thread in which the
     * method call is invoked
     * <li> If the Locale is not known or not installed, the default message
     * using the default locale for the message is returned.
     * </ul>
     */

	public String getMessage() {
		// The locale is the one set by setThreadLocale on the calling thread, otherwise the JVM
		// default.
		return getMessage(getMessageLocale());
	}

    /**
     * Get the exception (error) message for the locale
     * <p>
     * The precedence is as follows:
     * <ul>
     * <li> Message obtained using the specified locale
     * <li> If the Locale is not known or not installed, the default message
     * using the default locale for the message is returned.
     * </ul>
     */
	public String getMessage(Locale locale){
		// This returns null when there is no cached message for the locale, no bundle text, and no
		// English default.
		return m_worker.getMessage(locale);
	}

    /**
     * Get the detailed exception (error + debugging info) for the locale as
     * specified in the user client thread or using default locale as specified
     * in construction into this exception
     * <P>
     * The precedence is as follows: Message obtained using the current locale
     * of the thread in which the method call is invoked If the Locale is not
     * known or not installed, the default message using the default locale for
     * the message is returned.
     */
	public String getDetailMessage(){
		// The thread locale applies to the whole chain, including causes that are IException.
		return getDetailMessage(getMessageLocale());
	}

    /**
     * Get the detailed exception (error + debugging info) for the specified
     * locale
     * <p>
     * The precedence is as follows:
     * <ul>
     * <li>Message obtained using the specified locale
     * <li>If the Locale is not known or not installed, the default message
     * using the default locale for the message is returned.
     * </ul>
     */
	public String getDetailMessage(Locale loc){
		// This is this exception's message, a space, then the cause's detail. IException causes
		// add their own detail recursively. Plain causes add their getLocalizedMessage, which may
		// be the text "null".
		return m_worker.getDetailMessage(loc); 
	}

    /**
     * Get the ambient locale set in the thread
     */
	public static Locale getMessageLocale(){
		// Thread-local, so a value set on one thread has no effect on another.
		return ExceptionWorker.getMessageLocale();
	}

    /**
     * Serialize this exception. The purpose of this method is to create the
     * exception in the client which is then formatted to some
     * locale-appropriate message.
     */
	public String serialize() {
		// The stack trace is taken from this instance when serialize is called and is stored
		// beside the cached messages and args.
		String stackTrace = ExceptionSerializer.getStackTrace(this);
		return m_worker.serialize(stackTrace);
	}

    /**
     * if this method is called in the thread before the exception is thrown,
     * the locale submitted is the one used for locating the L10n message
     * inserted in the resource bundle
     * 
     */
	public static void setThreadLocale(Locale loc){
		// The value stays on the thread until it is set again, so a pooled thread keeps it for
		// later exceptions.
		ExceptionWorker.setThreadLocale(loc);
	}

    /**
     * Get the ID string that was used during the formation of this instance.
     * 
     * @return the error code of this exception
     */
	public String getErrorId(){
		// This is only this exception's own code, resolved at construction, and may be null.
		return m_worker.getErrorCode();
	}
	
	/**
	 * Walks the cause chain to the first IException and returns its code if that is not null,
	 * otherwise this exception's code. Non-IException causes in between are skipped.
	 */
	public String getErrorCodeString(){
		return m_worker.getDeeperErrorCode();
	}
	
	/**
	 * This is the same worker instance, not a copy, so subclasses that change it affect this
	 * exception.
	 */
	protected ExceptionWorker getWorker() {
		return m_worker;
	}
	
	/**
	 * This is the worker's own array, not a copy. Except for the constructors that take only an
	 * error code and a class loader, values other than String, Date, Number or Boolean have been
	 * turned into strings, and nulls into "null".
	 */
	public Object[] getParams() {
		return m_worker.getParams();
	}	
}
