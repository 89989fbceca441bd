package com.torvevia.foundation.logging.spi;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * The <code>ConfigurableLoggingProvider</code> defines an abstract
 * <code>ILoggingProvider</code> implementation that provides a utility
 * service to initialize and reconfigure any logger sources available to the
 * provider.
 */
public abstract class ConfigurableLoggingProvider implements ILoggingProvider
{
	/**
	 * Default constructor.
	 */
	public ConfigurableLoggingProvider()
	{
		return;
	}

	/**
	 * Configures the provider from the URL source.
	 * 
	 * @param u the URL to uniquely and absolutely identify the resource
	 */
	protected abstract void configure(java.net.URL u);

	/**
	 * Configures from all resources of the provided name found by the
	 * thread context, class or system classloader.
	 * <p>
	 * This method is not thread-safe.
	 * 
	 * @param n the resource name to search for
	 */
	protected void configureResources(String n)
	{
		BootstrapLogger.debug("Configuring with all resources named " + n
				+ ".");

		// The loader is chosen in order: thread context, then this class's own, then system. If
		// none is accessible, configuration is skipped with a warning.
		ClassLoader cl = null;

		try
		{
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch (SecurityException e)
		{
		}

		// A null context loader, which threads may have, also triggers the fallback.
		if (cl == null)
		{
			try
			{
				// todo: is this proper?
				cl = this.getClass().getClassLoader();
				BootstrapLogger
						.debug("Locating resources using the class context classloader.");
			}
			catch (SecurityException se)
			{
				try
				{
					cl = ClassLoader.getSystemClassLoader();
					BootstrapLogger
							.debug("Locating resources using the system classloader.");
				}
				catch (SecurityException se2)
				{
					BootstrapLogger
							.warn("Unable to access any class loader; skipping configuration.");
					return;
				}
			}
		}
		else
		{
			BootstrapLogger
					.debug("Locating resources using the thread context classloader.");
		}

		Enumeration e = null;

		// getResources* never throw SecurityException:
		// java.net.URLClassLoader, java.lang.ClassLoader, java.security.SecureClassLoader
		// sun.boot.class.loader
		try
		{
			// All matches across the loader and its parents are returned. configure may therefore
			// run several times, once per URL in enumeration order. With no match it is never
			// called.
			e = cl.getResources(n);
		}
		catch (IOException ioe)
		{
			BootstrapLogger
					.error(
							"IOException occured while getting resources from the classloader.",
							ioe);
			return;
		}

		while (e.hasMoreElements())
		{
			URL url = (URL) e.nextElement();

			BootstrapLogger.debug("Configuring from " + url + ".");
			configure(url);
		}
	}
}
