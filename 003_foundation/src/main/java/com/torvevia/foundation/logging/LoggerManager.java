package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.spi.ILoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The <code>LoggerManager</code> represents the reference implementation of the
 * Logger infrastructure, which holds the singleton instance of the
 * <code>ILoggingProvider</code> that backs the current loggers, or
 * <code>StubLoggingProvider</code> if no provider could be configured, or if
 * logging is completely disabled
 */
public abstract class LoggerManager
{

	/**
	 * Used when logging is disabled or the configured provider fails. Every logger name gets the
	 * same shared StubLogger, and the lifecycle methods do nothing.
	 */
	private static class StubLoggingProvider implements ILoggingProvider
	{
		public void dispose()
		{
			return;
		}

		public ILogger getLogger(String name)
		{
			return s_stubLogger;
		}

		public INDC getNDCInterface()
		{
			return s_ndc;
		}

		public void initializeConfiguration()
		{
			return;
		}

		public void reconfigure()
		{
			return;
		}

		static StubLogger s_stubLogger = new StubLogger();

		static StubNDC s_ndc = new StubNDC();
	}

	private static ILoggingProvider createLoggingProviderInstance(
			String providerName) throws ClassNotFoundException,
			ClassCastException, IllegalAccessException, InstantiationException,
			InvocationTargetException, NoSuchMethodException
	{
		BootstrapLogger
				.debug("Attempting to instance a logging provider of type "
						+ providerName + ".");

		Class clazz = null;
		try
		{
			// The class is loaded first through this class's own loader. On failure it is retried
			// with the thread context loader, so providers visible only to the application can
			// still load.
			clazz = Class.forName(providerName);
		}
		catch (ClassNotFoundException e)
		{
			clazz = Thread.currentThread().getContextClassLoader().loadClass(
					providerName);
		}

		// Providers need a public no-argument constructor and must implement ILoggingProvider, or
		// the cast below throws ClassCastException.
		Constructor ctor = clazz.getConstructor();

		Object o = ctor.newInstance(null);

		ILoggingProvider p = (ILoggingProvider) o;

		BootstrapLogger.debug("Instancing was successful.");

		return p;
	}

	/**
	 * Disables and disposes the currently configured logging provider, and then
	 * sets a stub logging provider.
	 */
	public static void disable()
	{
		setProvider(new StubLoggingProvider());
	}

	/**
	 * Returns an <code>ILogger</code> object.
	 * @param name the name of the logger to get.
	 * @return an <code>ILogger</code> object.
	 */
	public static ILogger getLogger(String name)
	{
		return s_provider.getLogger(name);
	}

	/**
	 * Returns an <code>ILogger</code> object for the given class.
	 * @param clazz the class for which to return a logger.
	 * @return an <code>ILogger</code> object.
	 */
	public static ILogger getLogger(Class clazz)
	{
		return s_provider.getLogger(clazz.getName());
	}

	/**
	 * Returns the current logging provider type, or <code>null</code> if no
	 * logging provider is set (the stub implementation is set).
	 * @return the current logging provider type
	 */
	public static Class getProviderType()
	{
		return (s_provider instanceof StubLoggingProvider) ? null : s_provider
				.getClass();
	}

	/**
	 * Returns whether the current logging provider is enabled (not a stub
	 * logger).
	 * @return <code>true</code> if the current logging provider is enabled;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isEnabled()
	{
		return !(s_provider instanceof StubLoggingProvider);
	}

	/**
	 * Triggers <code>ILoggingProvider.reconfigure()</code> on the currently
	 * configured logging provider.
	 */
	public static void reconfigureProvider()
	{
		s_provider.reconfigure();
	}

	private static void setProviderFromConfig()
	{
		String loggingProperty = System.getProperty(LOGGING_KEY);

		// Only an explicit value other than "true" (case ignored), such as "false" or "off",
		// disables logging. An unset property leaves logging enabled.
		if (loggingProperty != null && !Boolean.valueOf(loggingProperty))
		{
			setProvider(new StubLoggingProvider());
			BootstrapLogger
					.debug("Logging is disabled; using the stub implementation.");
		}
		else
		{
			try
			{
				setProvider(System.getProperty(LOGGING_PROVIDER_KEY));
			}
			catch (Throwable t)
			{
				BootstrapLogger.error(
						"Could not set the configured logging provider.", t);
				BootstrapLogger
						.warn("Falling back to the stub implementation.");
				setProvider(new StubLoggingProvider());
			}
		}
	}

	/**
	 * Sets the logging provider to an instance of the provider type.
	 * @param type the type of the <code>ILoggingProvider</code> to instance
	 *            and use as the logging provider.
	 * @exception ClassNotFoundException if the type cannot be found; see
	 *                <code>Class.forName(String)</code>.
	 * @exception IllegalAccessException the underlying class constructor is not
	 *                accessible; see
	 *                <code>Constructor.newInstance(Object[])</code>.
	 * @exception InstantiationException the underlying class is abstract; see
	 *                <code>Constructor.newInstance(Object[])</code>.
	 * @exception InvocationTargetException the underlying constructor throws an
	 *                exception; see <code>Constructor.newInstance(Object[])</code>.
	 * @exception NoSuchMethodException the requested method does not exist; see
	 *                <code>Class.getConstructor(Class[])</code>.
	 */
	public static void setProvider(String type) throws ClassNotFoundException,
			ClassCastException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException
	{
		ILoggingProvider p = null;

		if (type == null)
		{
			BootstrapLogger
					.debug("Logging provider has not been specified; using a default provider.");
			p = createLoggingProviderInstance(DEFAULT_PROVIDER);
		}
		else
		{
			p = createLoggingProviderInstance(type);
		}

		boolean success = false;

		try
		{
			setProvider(p);
			success = true;
		}
		finally
		{
			// A provider that fails to install is disposed so it is not left open. Once it is
			// installed the previous provider is disposed already, so the stub takes its place.
			if (!success)
			{
				if (s_provider == p)
				{
					setProvider(new StubLoggingProvider());
				}
				else
				{
					p.dispose();
				}
			}
		}
	}

	/**
	 * Sets the <code>ILoggingProvider</code> to return <code>ILogger</code>
	 * instances from {@link #getLogger(String)}.
	 * @param p A ILoggingProvider implementation instance.
	 * @exception NullPointerException <code>p</code> is <code>null</code>.
	 */
	public static void setProvider(ILoggingProvider p)
	{
		if (p == null)
		{
			throw new NullPointerException();
		}

		// s_provider is null only on the first call, made from the static initializer.
		if (s_provider != null)
		{
			s_provider.dispose();
		}

		s_provider = p;

		// reconfigure immediately
		p.initializeConfiguration();

		// Switches the shared NDC to the new provider's implementation along with the loggers.
		NDC.setNDCInterface(p.getNDCInterface());
	}

	/**
	 * A no-op method that touches the static initializer.
	 */
	static void touch()
	{
		return;
	}

	/**
	 * System property key for the LoggerManager enabled flag.
	 */
	public static final String LOGGING_KEY = "bobj.logging";

	/**
	 * System property key for the LoggerManager provider type.
	 */
	public static final String LOGGING_PROVIDER_KEY = "bobj.logging.provider";

	/**
	 * The default logging provider used if none is configured.
	 */
	public static final String DEFAULT_PROVIDER = "com.torvevia.foundation.logging.log4j.Log4jProvider";

	private static ILoggingProvider s_provider;

	static
	{
		// Runs once, on first use of the class. Every failure path ends with the stub installed,
		// so s_provider is non-null afterwards.
		setProviderFromConfig();
	}

}
