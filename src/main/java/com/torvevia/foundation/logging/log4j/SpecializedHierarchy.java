package com.torvevia.foundation.logging.log4j;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 *	Convenience class for special hierarchy implementations.
 */
public class SpecializedHierarchy extends Hierarchy implements LoggerFactory {
	
	/**
	 * Constructor
	 */
	public SpecializedHierarchy(Logger root) {
		super(root);
	}
	
	/**
	 * Return a logger instance by name, created by this factory.
	 * <p>
	 * If the named logger exist, it is returned. Otherwise, a new instance is created.
	 * 
	 * @return A <code>Logger</code> instance by name.
	 */
	public Logger getLogger(String loggerName) {
		// Passing this hierarchy as the factory makes every new logger a Log4jLogger, which
		// Log4jProvider casts to ILogger.
		return super.getLogger(loggerName, this);
	}
	
	/**
	 * Return a logger instance by name. The given factory is ignored; this hierarchy
	 * always acts as the factory.
	 * <p>
	 * If the named logger exist, it is returned. Otherwise, a new instance is created.
	 * 
	 * @return A <code>Logger</code> instance by name.
	 */
	@Override
	public Logger getLogger(String loggerName, LoggerFactory logFactory) {
		// The factory argument is ignored so that callers of the base API, such as
		// PropertyConfigurator, also get Log4jLogger instances.
		return super.getLogger(loggerName, this);
	}
	
	/**
	 * Creates a new {@link Log4jLogger} with the given name.
	 * 
	 * @return A new <code>Log4jLogger</code> instance. Never returns null.
	 */
	public Logger makeNewLoggerInstance(String name) {
		return new Log4jLogger(name);
	}
}
