package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.spi.ILoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of <code>ILogger</code>, manages logging configuration, and provides access to the implementation of
 * the Foundation and platform logging SPI.
 *
 * When this class is first loaded, the following configuration properties are read to configure the logging
 * implementation:
 *
 * <dl>
 * <dt>bobj.logging</dt>
 * <dd>If this value is specified and is anything other than "true" (ignoring case), the Foundation logging
 * implementation will be a {@link StubLogger stub logger}. If not specified or if the value is "true", the provider
 * is created.</dd>
 *
 * <dt>bobj.logging.provider</dt>
 * <dd>The fully qualified class name of the {@link ILoggingProvider logging provider} to create.</dd>
 * </dl>
 */
public abstract class LoggerManager {

    public static final String LOGGING_KEY = "bobj.logging" ;

    public static final String LOGGING_PROVIDER_KEY = "bobj.logging.provider" ;

    public static final String DEFAULT_PROVIDER = "com.torvevia.foundation.logging.log4j.Log4jProvider" ;

    /**
     * Replaced as a whole by setProvider. Every logger request and the NDC go through whichever
     * provider is current.
     */
    private static ILoggingProvider s_provider ;



    static
    {
        // Runs once when the class is loaded, so a provider is in place before getLogger is first
        // used.
        setProviderFromConfig() ;
    }



    /**
     * This is a do nothing method.
     *
     * Calling it forces this class to be loaded, so that the static initializer runs before use.
     */
    static void touch()
    {
    }



    private static ILoggingProvider createLoggingProviderInstance( final String providerName ) throws ClassNotFoundException,
                                                                                                      ClassCastException,
                                                                                                      IllegalAccessException,
                                                                                                      InstantiationException,
                                                                                                      InvocationTargetException,
                                                                                                      NoSuchMethodException
    {
        BootstrapLogger.debug( "Attempting to instance a logging provider of type " + providerName + "." ) ;
        Class clazz = null ;

        try {
            clazz = Class.forName( providerName ) ;
        }
        catch( ClassNotFoundException localEx )
        {
        	// Fallback for a provider class that this class's loader cannot see but the calling
        	// thread's context loader can.
        	clazz = Thread.currentThread().getContextClassLoader().loadClass(providerName);
        }

        Constructor ctor = clazz.getConstructor() ;
        // The provider needs a public no-argument constructor. Null is passed as the argument
        // array, which such a constructor accepts.
        Object instance = ctor.newInstance( null ) ;
        // A class that does not implement ILoggingProvider fails here with ClassCastException.
        ILoggingProvider provider = ( ILoggingProvider ) instance ;
        BootstrapLogger.debug( "Instancing was successful." ) ;
        return provider ;
    }



    /**
     * Disables the logging implementation.
     *
     * <p>
     * This method works by replacing the current {@link ILoggingProvider} with a stub provider that always returns the
     * same {@link ILogger} and {@link INDC} instances.
     *
     */
    public static void disable()
    {
        // Only the provider is switched. This class keeps no record of loggers it has already
        // returned, so those are not replaced here.
        LoggerManager.setProvider( new StubLoggingProvider() ) ;
    }



    /**
     * Gets an instance of {@link ILogger} based on the specified name.
     *
     * @param name the name to use to generate a <code>ILogger</code> instance
     * @return a <code>ILogger</code> instance
     * @see com.torvevia.foundation.logging.spi.ILoggingProvider#getLogger(String)
     */
    public static ILogger getLogger( final String name )
    {
        // Under the stub provider all names share one StubLogger.
        return s_provider.getLogger( name ) ;
    }



    /**
     * Gets an instance of {@link ILogger} based on the specified class name.
     *
     * @param clazz the class to use to generate a <code>ILogger</code> instance
     * @return a <code>ILogger</code> instance
     * @see com.torvevia.foundation.logging.spi.ILoggingProvider#getLogger(String)
     */
    public static ILogger getLogger( final Class clazz )
    {
        return s_provider.getLogger( clazz.getName() ) ;
    }



    /**
     * Gets the runtime type of the configured {@link ILoggingProvider logging provider}.
     *
     * @return the runtime type of the configured <code>ILoggingProvider</code> or <code>null</code> if logging is disabled.
     * @see StubLoggingProvider
     */
    public static Class getProviderType()
    {
        return ( s_provider instanceof StubLoggingProvider ) ? null : s_provider.getClass() ;
    }



    /**
     * Returns a boolean value indicating whether logging is enabled.
     *
     * @return <code>true</code> if logging is enabled, otherwise <code>false</code>.
     * @see #getProviderType()
     */
    public static boolean isEnabled()
    {
        return !( s_provider instanceof StubLoggingProvider ) ;
    }



    /**
     * Causes the logging provider to be reconfigured.
     *
     * @see ILoggingProvider#reconfigure()
     */
    public static void reconfigureProvider()
    {
        s_provider.reconfigure() ;
    }



    private static void setProviderFromConfig()
    {
        final String loggingProperty = System.getProperty( LoggerManager.LOGGING_KEY ) ;

        // If logging is not disabled in configuration, then set up the real provider.
        // Otherwise, just load the stubs.

        if ( ( loggingProperty == null ) || ( Boolean.valueOf( loggingProperty ).booleanValue() ) )
        {
            try {
                LoggerManager.setProvider( System.getProperty( LOGGING_PROVIDER_KEY ) ) ;
            }
            catch( Throwable throwable )
            {
                BootstrapLogger.error( "Could not instantiate the configured logging provider.", throwable ) ;
                BootstrapLogger.warn( "Falling back to the stub implementation." ) ;
                LoggerManager.setProvider( new StubLoggingProvider() ) ;
            }
        }
        else
        {
            LoggerManager.setProvider( new StubLoggingProvider() ) ;
            BootstrapLogger.debug( "Logging is disabled; using the stub implementation." ) ;
        }
    }



    /**
     * Configures this logging framework to use the given {@link ILoggingProvider} implementation.
     *
     * @param provider the <code>ILoggingProvider</code> to use.
     * @throws NullPointerException if <code>provider</code> is <code>null</code>.
     */
    public static void setProvider( final ILoggingProvider provider )
    {
        // The old provider is disposed before the new one is installed. s_provider is assigned
        // before initializeConfiguration, so if that call throws, the new provider stays current
        // and the old one is already disposed.
        if ( provider == null )
        {
            throw new NullPointerException() ;
        }
        // If there's already a provider, dispose of it first.
        if ( s_provider != null )
        {
            s_provider.dispose() ;
        }

        s_provider = provider ;
        provider.initializeConfiguration() ;
        // The NDC is switched together with the provider, so context data goes to the same
        // implementation as the log output.
        NDC.setNDCInterface( provider.getNDCInterface() ) ;
    }



    /**
     * Configures this logging framework to use a new instance of the named provider class, or of the default
     * provider if the name is <code>null</code>.
     */
    public static void setProvider( final String providerName ) throws ClassNotFoundException,
                                                                       ClassCastException,
                                                                       IllegalAccessException,
                                                                       InstantiationException,
                                                                       NoSuchMethodException,
                                                                       InvocationTargetException
    {
        ILoggingProvider provider = null ;

        // A null name selects DEFAULT_PROVIDER, which is also the result when
        // bobj.logging.provider is unset.
        if ( providerName == null ) {
            BootstrapLogger.debug( "Logging provider has not been specified; using a default provider." ) ;
            provider = createLoggingProviderInstance( DEFAULT_PROVIDER ) ;
        }
        else {
            provider = createLoggingProviderInstance( providerName ) ;
        }

        LoggerManager.setProvider( provider ) ;
    }



    private static class StubLoggingProvider implements ILoggingProvider {

        /**
         * Static, so every stub provider hands out the same logger and NDC instances.
         */
        static StubLogger s_stubLogger = new StubLogger() ;
        static StubNDC s_ndc = new StubNDC() ;


        public void initializeConfiguration()
        {
            // Do nothing; stateless provider.
        }



        public void reconfigure()
        {
            // Do nothing; stateless provider.
        }



        public ILogger getLogger( final String name )
        {
            return s_stubLogger ;
        }




        public INDC getNDCInterface()
        {
            return s_ndc ;
        }


        public void dispose()
        {
            // Do nothing.

        }

    }

} // End public class LoggerManager
