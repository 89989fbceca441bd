package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.spi.ConfigurableLoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;
import com.sap.tracelog.log4j.TraceLogAppender;

import java.net.URL;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

/**
 * The logging provider which loads logging configuration from a properties file.</br>
 * 
 * The optional system property below allows for a completely externalized bootstrap configuration of the Log4j API.<ul>
 * 	<li><b>bobj.logging.log4j.override</b> - When set, it specifies a fully qualified path to a Log4j configuration
 * 	for internal logging. For example:<br></br>
 * 		"-Dbobj.logging.log4j.override=/tmp/log4j.properties"</li>
 * </ul>
 * 
 * The following system properties control the default 'BusinessObjects.Logging' configuration algorithm:<ul>
 * 	<li><b>bobj.logging.log4j.config</b> - When set, it specifies an alternative configuration file name.</li>
 * </ul>
 * 
 * @threadsafety
 * 	The class is thread safe.
 */
public class Log4jProvider extends ConfigurableLoggingProvider {
	/**
	 * When set, this property bypasses the class path lookup entirely; only the named file is
	 * applied.
	 */
	public static final String OVERRIDE_KEY = "bobj.logging.log4j.override";
	public static final String CONFIGURATION_KEY = "bobj.logging.log4j.config";
	
	public static final String DEFAULT_CONFIG_NAME = "log4j.properties";
	public static final String RELATIVE_CONFIG_PATH = "META-INF/BusinessObjects.Logging/log4j";
	
	/**
	 * One NDC instance is shared by every provider loaded through this class's loader;
	 * getNDCInterface always returns it.
	 */
	private static Log4jNDC s_ndc = new Log4jNDC();
	
	/**
	 * [threadsafety] explanation:
	 * 	Only getLogger() and dispose() interact with m_hierarchy.
	 */
	// [threadsafety: write_once]
	private SpecializedHierarchy m_hierarchy;
	
	/**
	 * Constructor
	 */
	public Log4jProvider() {
		// The root logger starts with level OFF until a configuration is applied.
		//
		m_hierarchy = new SpecializedHierarchy(new Log4jRootLogger(Level.OFF));
	}
	
	/*
	 * Configures this provider from the properties file at the given URL.
	 * 
	 * @param url - The location of the file to configure from.
	 */
	public void configure(URL url) {
		new PropertyConfigurator().doConfigure(url, m_hierarchy);
	}
	
	/*
	 * Configures this provider from the given configuration file.
	 * 
	 * @param fileName - The name of the file to configure from.
	 */
	public void configure(String fileName) {
		new PropertyConfigurator().doConfigure(fileName, m_hierarchy);
	}
	
	/*
	 * @see ILoggingProvider.dispose()
	 */
	public void dispose() {
		m_hierarchy.shutdown();
		// m_hierarchy is left set; it is not used after shutdown().
	}
	
	/*
	 * @see ILoggingProvider.getLogger(String)
	 */
	public ILogger getLogger(String loggerName) {
		// The cast relies on SpecializedHierarchy creating every logger through
		// makeNewLoggerInstance, whatever factory a caller passes.
		return (ILogger)m_hierarchy.getLogger(loggerName);
	}
	
	/*
	 * @see ILoggingProvider.getNDCInterface()
	 */
	public INDC getNDCInterface() {
		return s_ndc;
	}
	
	/**
	 * Method for initializing this class with a logging configuration; this is called by framework.
	 */
	public void initializeConfiguration() {
		
		// Check if the logger configuration should be overridden.
		String overrideFile = System.getProperty(OVERRIDE_KEY);
		
		// If there is an override path, use only that path to configure.
		if(overrideFile != null) {
			BootstrapLogger.debug("Overriding the default configuration mechanism and configuring from the file " + overrideFile + ".");
			
			// With an override, the resources under RELATIVE_CONFIG_PATH are never read, even if
			// the override file is missing.
			new PropertyConfigurator().doConfigure(overrideFile, m_hierarchy);
		}
		// Otherwise, use the default algorithm.
		else {
			// Example: with the config property unset, the resource name is
			// "META-INF/BusinessObjects.Logging/log4j/log4j.properties", and every copy of it on
			// the class path is applied.
			configureResources(RELATIVE_CONFIG_PATH + "/" + System.getProperty(CONFIGURATION_KEY, DEFAULT_CONFIG_NAME));
		}
		
		// Make sure the root logger has a TraceLog appender, adding one only if none is configured yet.
		boolean traceLogAppenderFound = false;
		// This runs after configuration so that a TraceLogAppender declared in a file is not added
		// twice; afterwards the root always has at least one.
		Enumeration e = m_hierarchy.getRootLogger().getAllAppenders();
		while( e.hasMoreElements()) {
			Object obj = e.nextElement();
			if(obj instanceof TraceLogAppender) {
				traceLogAppenderFound = true;
				break;
			}
		}
		if( !traceLogAppenderFound) {
			m_hierarchy.getRootLogger().addAppender(new TraceLogAppender());
		}
	}
	
	/**
	 * @see ILoggingProvider.reconfigure()
	 */
	public void reconfigure() {
		// resetConfiguration removes appenders and puts the root at DEBUG, so the root is set back
		// to OFF to match the constructor before the files are applied again.
		m_hierarchy.resetConfiguration();
		m_hierarchy.getRootLogger().setLevel(Level.OFF);
		initializeConfiguration();
	}
}
