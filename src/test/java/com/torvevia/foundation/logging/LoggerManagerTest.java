/*
 * Checks that LoggerManager installs Log4j by default and hands out one cached logger per name.
 * The enabled state and provider chosen while the class loads depend on system properties.
 * Switching providers by class name is covered, and disabling installs a stub whose loggers do
 * nothing. Because the manager's state is static, each test ends by resetting to the default
 * provider. Class-load behaviour is tested in a separate class loader so the static initializer
 * runs again.
 */
package com.torvevia.foundation.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvevia.foundation.logging.log4j.Log4jProvider;
import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.tracelog.TraceLogLogger;
import com.torvevia.foundation.logging.tracelog.TraceLogProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class LoggerManagerTest
{
   @After
   public void restoreDefaultProvider() throws Exception
   {
      // A null class name puts the default provider back, undoing any switch or disable made by a
      // test.
      LoggerManager.setProvider((String)null);
   }

   /**
    * Loads LoggerManager afresh with the given system properties set, and tells whether it came up
    * enabled.
    */
   private static boolean enabledAtClassLoad(String... keysAndValues) throws Exception
   {
      // The new loader gets the code sources of LoggerManager and of Log4j, with the platform
      // loader as parent, so it loads its own LoggerManager and runs its static initializer
      // afresh.
      URL[] path = {LoggerManager.class.getProtectionDomain().getCodeSource().getLocation(),
                    org.apache.log4j.Logger.class.getProtectionDomain().getCodeSource().getLocation()};
      // A clone of the system properties is kept so every key set below is undone in finally.
      Properties saved = (Properties)System.getProperties().clone();
      for (int i = 0; i < keysAndValues.length; i += 2)
         System.setProperty(keysAndValues[i], keysAndValues[i + 1]);
      try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()))
      {
         // Passing true initializes the class now, while the test's properties are still set.
         Class<?> manager = Class.forName(LoggerManager.class.getName(), true, loader);
         // The manager from the new loader is a distinct class, so isEnabled is called by
         // reflection.
         return (Boolean)manager.getMethod("isEnabled").invoke(null);
      }
      finally
      {
         System.setProperties(saved);
      }
   }

   @Test
   public void defaultProviderIsLog4jAndHandsOutOneLoggerPerName()
   {
      ILogger logger = LoggerManager.getLogger(LoggerManagerTest.class);
      assertEquals(Log4jProvider.class, LoggerManager.getProviderType());
      assertTrue(LoggerManager.isEnabled());
      assertSame(logger, LoggerManager.getLogger(LoggerManagerTest.class.getName()));
      // Reconfiguring keeps the cached logger, so the same instance is returned afterwards.
      LoggerManager.reconfigureProvider();
      assertSame(logger, LoggerManager.getLogger(LoggerManagerTest.class));
   }

   @Test
   public void classLoadPropertiesPickProviderOrStub() throws Exception
   {
      assertTrue(enabledAtClassLoad());
      // The logging key set to "TRUE" keeps logging on, while "no" turns it off.
      assertTrue(enabledAtClassLoad(LoggerManager.LOGGING_KEY, "TRUE"));
      assertFalse(enabledAtClassLoad(LoggerManager.LOGGING_KEY, "no"));

      PrintStream err = System.err;
      ByteArrayOutputStream captured = new ByteArrayOutputStream();
      System.setErr(new PrintStream(captured, true));
      try
      {
         // A provider class that cannot be found leaves the manager disabled with the stub.
         assertFalse(enabledAtClassLoad(LoggerManager.LOGGING_PROVIDER_KEY, "com.example.Missing"));
         // A class that exists but is not a provider is treated the same way.
         assertFalse(enabledAtClassLoad(LoggerManager.LOGGING_PROVIDER_KEY, "java.lang.String"));
         // Without the bootstrap logger enabled, a failed provider set prints nothing to standard
         // error.
         assertFalse(captured.toString().contains("Could not set"));
         assertFalse(enabledAtClassLoad(LoggerManager.LOGGING_PROVIDER_KEY, "java.lang.String",
                                        BootstrapLogger.ENABLE_KEY, "true"));
         // With the bootstrap key set, the failure message is written to standard error.
         assertTrue(captured.toString().contains("Could not set the configured logging provider."));
      }
      finally
      {
         System.setErr(err);
      }
   }

   @Test
   public void setProviderNullKeepsCurrentAndDisableInstallsStub() throws Exception
   {
      try
      {
         // The cast selects the provider-object overload; null throws NullPointerException and the
         // current provider stays installed.
         LoggerManager.setProvider((com.torvevia.foundation.logging.spi.ILoggingProvider)null);
         fail();
      }
      catch (NullPointerException expected)
      {
      }
      assertEquals(Log4jProvider.class, LoggerManager.getProviderType());

      // Switching by class name installs that provider, and its loggers are of its own logger
      // type.
      LoggerManager.setProvider(TraceLogProvider.class.getName());
      assertEquals(TraceLogProvider.class, LoggerManager.getProviderType());
      assertTrue(LoggerManager.getLogger("t") instanceof TraceLogLogger);

      // Disabling installs the stub, which reports no provider type.
      LoggerManager.disable();
      assertFalse(LoggerManager.isEnabled());
      assertNull(LoggerManager.getProviderType());
      ILogger stub = LoggerManager.getLogger("t");
      assertFalse(stub.isErrorEnabled());
      // The stub's logReturn still hands back the given value, so code that logs and returns keeps
      // working.
      assertEquals("v", stub.logReturn("C", "m", "v"));
   }
}
