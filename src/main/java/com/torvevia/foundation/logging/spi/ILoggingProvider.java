package com.torvevia.foundation.logging.spi;

import com.torvevia.foundation.logging.ILogger;

/**
 * A logging implementation that {@link com.torvevia.foundation.logging.LoggerManager} installs
 * and vends loggers from.
 * 
 * @threadsafety
 *	By definition, logging implementations are thread-safe.
 */
public interface ILoggingProvider {
	
	/**
	 * Loads the provider's configuration; called once the provider is installed.
	 */
	public void initializeConfiguration();
	
	/**
	 * Drops the current configuration and loads it again.
	 */
	public void reconfigure();
	
	/**
	 * Gets the logger of the given name.
	 */
	public ILogger getLogger(String name);
	
	/**
	 * Gets the nested diagnostic context of this provider.
	 */
	public INDC getNDCInterface();
	
	/**
	 * Releases the provider's resources; called when it is replaced.
	 */
	public void dispose();
}
