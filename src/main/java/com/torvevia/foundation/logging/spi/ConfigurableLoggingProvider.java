package com.torvevia.foundation.logging.spi;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A specialized {@link ILoggingProvider} that can configure itself from URLs.
 * 
 * @threadsafety
 *	By definition, logging implementations are thread-safe.
 */
public abstract class ConfigurableLoggingProvider implements ILoggingProvider {
	
	/**
	 * Configures the provider from the supplied URL.
	 */
	protected abstract void configure(URL configurationURL);
	
	/**
	 * Helper method for performing the common aggregated file configuration operations.
	 * 
	 * @param fileName - The name of the logging configuration file to configure from.
	 */
	protected void configureResources(String fileName) {
		BootstrapLogger.debug("Configuring with all resources named " + fileName + ".");
		
		// Get the appropriate configuration resources. Prefer the thread context and then the class loader that loaded this class definition.
		//
		ClassLoader cl = null;
		try {
			// The context loader comes first so that configuration visible to the calling
			// application is found even if this class came from a parent loader.
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch(SecurityException se1) { /* Do nothing. */ }
		
		if(cl == null) {
			try {
				cl = getClass().getClassLoader();
				BootstrapLogger.debug("Locating resources using the class context classloader.");
			}
			catch(SecurityException se) {
				// The system loader is used only when asking for this class's loader is denied.
				try {
					cl = ClassLoader.getSystemClassLoader();
					BootstrapLogger.debug("Locating resources using the system classloader.");
				}
				catch(SecurityException se2) {
					BootstrapLogger.warn("Unable to access any class loader; skipping configuration.");
					return;
				}
			}
		}
		else {
			BootstrapLogger.debug("Locating resources using the thread context classloader.");
		}
		
		// Iterate over each configuration resource.
		//
		Enumeration<URL> e = null;
		try {
			// getResources returns every match from this loader and its parents; zero matches
			// leaves the configuration unchanged.
			e = cl.getResources(fileName);
		}
		catch(IOException ioe) {
			// Nothing can be done.
			BootstrapLogger.error("IOException occured while getting resources from the classloader.", ioe);
			return;
		}
		
		while(e.hasMoreElements()) {
			URL url = e.nextElement();
			BootstrapLogger.debug("Configuring from " + url + ".");
			// Resources are applied in enumeration order, each on top of the last, so later files
			// win on conflicting settings.
			configure(url);
		}
	}
}
