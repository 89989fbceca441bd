package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.spi.ILoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A utility to ensure that the {@link ILoggingProvider} has been
 * initialized, and vend {@link ILogger ILoggers}.  Normally, this class
 * is used internally; the provider is transparently bootstrapped the first
 * time it is needed by code in other packages of bac.foundation.  Other packages
 * should access logging only through {@link #getLogger(String)}.
 * 
 */
public abstract class LoggerManager 
{
   /**
    * Bootstraps the logging system.
    */
   static
   {
      // Runs once, when the class is initialized. Every path in setProviderFromConfig installs a
      // provider, with the stub as the last resort, so getLogger can use s_provider without a null
      // check.
      setProviderFromConfig();
   }
   
   /**
    * A stub {@link ILoggingProvider}.
    */
   private static class StubLoggingProvider implements ILoggingProvider
   {
      /**
       * The stub ILogger.
       */
      static StubLogger s_stubLogger = new StubLogger();
      
      /**
       * The stub INDC
       */
      static StubNDC s_ndc = new StubNDC();
      
      /**
       * Class constructor.
       */
      private StubLoggingProvider()
      {
      }

      /*
       *=================================================
       * Implemented methods
       *=================================================
       */
      public void reconfigure()
      {
         // Reconfiguration is not supported.
      }

      /**
       * The stub hands out one shared StubLogger and one shared StubNDC, whatever logger name is
       * asked for.
       */
      public void initializeConfiguration() {}
      public INDC getNDCInterface() { return s_ndc; }
      public void dispose() {}
      public ILogger getLogger(String name) { return s_stubLogger; }
   }
   
   /**
    * The "master switch" to disable logging.
    */
   public static final String LOGGING_KEY = "bobj.logging";
   
   /**
    * The system property that names the logging provider to use.  Optional;
    * by default, a
    * {@link com.torvevia.foundation.logging.log4j.Log4jProvider} will be 
    * used.
    */
   public static final String LOGGING_PROVIDER_KEY = "bobj.logging.provider";
   
   /**
    * Used whenever LOGGING_PROVIDER_KEY is not set.
    */
   public static final String DEFAULT_PROVIDER = "com.torvevia.foundation.logging.log4j.Log4jProvider";
   
   /**
    * The current {@link ILoggingProvider}.
    */
   private static ILoggingProvider s_provider;
   
   /**
    * Creates an instance of a logging provider with the given provider
    * classname.
    * 
    * @param providerName the current logging provider class name
    * @return the logging provider instance
    */
   private static ILoggingProvider createLoggingProviderInstance(String providerName)
      throws
         ClassNotFoundException,
         ClassCastException,
         IllegalAccessException,
         InstantiationException,
         InvocationTargetException,
         NoSuchMethodException
   {
      BootstrapLogger.debug("Attempting to instance a logging provider of type " + providerName + ".");

      // Class.forName looks only in the loader that loaded this class. If that fails, the thread's
      // context class loader is tried, which can see classes the first cannot. If that lookup
      // fails too, its ClassNotFoundException propagates.
      Class clazz = null;
      try 
      {
         clazz = Class.forName(providerName);
      }
      catch (ClassNotFoundException cnf)
      {
         // Try loading the class from the context classloader.
         clazz = Thread.currentThread().getContextClassLoader().loadClass(providerName);
      }
      catch (NoClassDefFoundError error)
      {
         // Try loading the class from the context classloader.
         clazz = Thread.currentThread().getContextClassLoader().loadClass(providerName);
      }
     
      // The provider must have a public no-argument constructor; otherwise NoSuchMethodException
      // is thrown.
      Constructor ctor = clazz.getConstructor();
      // Passing null as the varargs array means "no arguments".
      Object object = ctor.newInstance(null);
      // Throws ClassCastException if the named class does not implement ILoggingProvider.
      ILoggingProvider provider = (ILoggingProvider)object;

      BootstrapLogger.debug("Instancing was successful.");
      
      return provider;
   }
   
   /**
    * Changes the current provider to a stub that can't do anything.  Should
    * be used only for emergencies.
    */
   public static void disable()
   {
      // setProvider disposes the provider being replaced.
      setProvider(new StubLoggingProvider());
   }
   
   /**
    * Gets a logger from the active provider.
    * 
    * @param name The logger name; typically the fully-qualified class name
    *             of the class using the returned logger.
    * @return An instance of {@link ILogger} that can be used as desired.
    */
   public static ILogger getLogger(String name)
   {
      return s_provider.getLogger(name);
   }
   
   /**
    * Gets a logger from the active provider.
    * 
    * @param clazz A {@link Class} whose name will be used as the name
    *              of the returned logger.  The class is typically the
    *              class that will receive the returned logger.
    * @return An instance of {@link ILogger} that can be used as desired.
    */
   public static ILogger getLogger(Class clazz)
   {
      return s_provider.getLogger(clazz.getName());
   }
   
   /**
    * Gets the {@link Class} of the current provider type, or
    * <code>null</code> if no provider is installed (i.e. logging is 
    * {@link #disable()}ed.
    */
   public static Class getProviderType()
   {
      // The stub counts as "no provider", so it is reported as null rather than as its own class.
      return s_provider instanceof StubLoggingProvider ? 
         null :
         s_provider.getClass();
   }
   
   /**
    * Indicates if logging is enabled or disabled.  Logging is disabled
    * if {@link #disable()} has been called.
    */
   public static boolean isEnabled()
   {
      return !(s_provider instanceof StubLoggingProvider);
   }
   
   /**
    * Tells the installed provider to reconfigure itself.
    */
   public static void reconfigureProvider()
   {
      s_provider.reconfigure();
   }
   
   /**
    * Reads the system properties to determine the
    * logging provider and instances it.
    */
   private static void setProviderFromConfig()
   {
      String loggingProperty = System.getProperty(LOGGING_KEY);
      // Only an explicit value that Boolean.valueOf does not read as true disables logging. If the
      // property is unset, logging stays on. For example, "no" disables it and "TRUE" leaves it
      // on.
      if ( (loggingProperty != null) && (! Boolean.valueOf(loggingProperty)))
      {
         setProvider(new StubLoggingProvider());
         BootstrapLogger.debug("Logging is disabled; using the stub implementation.");
      }
      else
      {
         try 
         {
            //default a null value
            setProvider(System.getProperty(LOGGING_PROVIDER_KEY));
         }
         catch (Throwable t)
         {
            // Throwable is caught so that class-loading errors cannot escape the static
            // initializer and leave this class unusable. The stub is installed instead.
            BootstrapLogger.error("Could not set the configured logging provider.", t);
            BootstrapLogger.warn("Falling back to the stub implementation.");
            setProvider(new StubLoggingProvider());
         }
      }
   }
   
   /**
    * Sets the current provider from the given class name of an
    * implementation of {@link ILoggingProvider}.
    * 
    * @param className The class name of the desired logging implementation,
    *                  or <code>null</code> for the default provider.
    */
   public static void setProvider(String className)
      throws
         ClassNotFoundException,
         ClassCastException,
         IllegalAccessException,
         InstantiationException,
         NoSuchMethodException,
         InvocationTargetException
   {
      ILoggingProvider provider = null;
      
      if (className == null) 
      {
         BootstrapLogger.debug("Logging provider has not been specified; using a default provider.");
         provider = createLoggingProviderInstance(DEFAULT_PROVIDER);
      }
      else
         provider = createLoggingProviderInstance(className);
         
      // If installing fails, the newly created provider is disposed so it is not left open. Once
      // it is installed the provider it replaced is disposed already, so the stub takes its
      // place. The original exception still propagates.
      boolean success = false;
      try
      {
         setProvider(provider);
         success = true;
      }
      finally
      {
         if (! success)
         {
            if (s_provider == provider)
               setProvider(new StubLoggingProvider());
            else
               provider.dispose();
         }
      }
   }
   
   /**
    * Sets the current provider from the given implementation of
    * {@link ILoggingProvider}.
    * 
    * @param provider The desired logging implementation.
    */
   public static void setProvider(ILoggingProvider provider)
   {
      // Null is rejected before the current provider is disposed, so a bad call leaves the current
      // provider working.
      if (provider == null)
         throw new NullPointerException();
      
      //release the current provider
      if (s_provider != null)
         s_provider.dispose();
      
      s_provider = provider;
      // The provider is assigned first, then configured. After that, the NDC facade is pointed at
      // the provider's own NDC implementation.
      s_provider.initializeConfiguration();
      NDC.setNDCInterface(provider.getNDCInterface());
   }
   
   /**
    * Does nothing; exists only so we can force class initialization.
    */
   static void touch() {} 
}
