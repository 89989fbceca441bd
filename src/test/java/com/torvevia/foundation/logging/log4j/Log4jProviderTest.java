/*
 * Configures Log4jProvider through system properties and checks the loggers it hands out and the
 * files they write. CONFIGURATION_KEY names a class-path resource and OVERRIDE_KEY names a
 * properties file. setUp points test.log.dir at the temporary folder, and the tests then find
 * job.log and locked/app.log there. tearDown disposes the provider and clears all three properties
 * so the next test starts with none of them set.
 */
package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvevia.foundation.logging.ILogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.tracelog.log4j.TraceLogAppender;

public class Log4jProviderTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   private Log4jProvider m_provider;

   @Before
   public void setUp()
   {
      // Set before the provider is created and configured, so the written files land in the
      // temporary folder.
      System.setProperty("test.log.dir", m_folder.getRoot().getPath());
      m_provider = new Log4jProvider();
   }

   @After
   public void tearDown()
   {
      m_provider.dispose();
      System.clearProperty(Log4jProvider.CONFIGURATION_KEY);
      System.clearProperty(Log4jProvider.OVERRIDE_KEY);
      System.clearProperty("test.log.dir");
   }

   private List<String> lines(String path) throws Exception
   {
      return Files.readAllLines(new File(m_folder.getRoot(), path).toPath());
   }

   /**
    * Counts only the TraceLogAppender instances among the logger's appenders. Collections.list
    * turns log4j's Enumeration into a list.
    */
   private static int traceLogAppenders(Category logger)
   {
      int count = 0;
      for (Object appender : Collections.list(logger.getAllAppenders()))
         if (appender instanceof TraceLogAppender)
            ++count;
      return count;
   }

   @Test
   public void configuresFromClassPathResourceAndWrapsFileAppenders() throws Exception
   {
      System.setProperty(Log4jProvider.CONFIGURATION_KEY, "provider-test.properties");
      m_provider.initializeConfiguration();

      Logger job = (Logger)m_provider.getLogger("job");
      // The appender named FILE on "job" comes back as a TraceLogAppender, yet job.log is still
      // written below.
      assertTrue(job.getAppender("FILE") instanceof TraceLogAppender);
      Category root = job.getParent();
      // The root holds exactly one appender, and that appender is a TraceLogAppender.
      assertEquals(1, Collections.list(root.getAllAppenders()).size());
      assertEquals(1, traceLogAppenders(root));

      m_provider.getLogger("job").info("written");
      m_provider.getLogger("locked").warn("locked line");
      assertEquals(Collections.singletonList("INFO written"), lines("job.log"));
      // The line must contain "|==|W||", then any text, then exactly fifteen '|' characters
      // directly before the message.
      assertTrue(lines("locked/app.log").get(0).matches(".*\\|==\\|W\\|\\|.*\\|{15}locked line"));
      assertTrue(new File(m_folder.getRoot(), "locked/app.log.lock").exists());
   }

   @Test
   public void loggersCheckLevelsAndLogAssertionsAndEntryReturn() throws Exception
   {
      System.setProperty(Log4jProvider.CONFIGURATION_KEY, "provider-test.properties");
      m_provider.initializeConfiguration();
      ILogger logger = m_provider.getLogger("job");
      ILogger quiet = m_provider.getLogger("job.quiet");

      // job logs DEBUG, while job.quiet drops WARN but keeps ERROR.
      assertTrue(logger.isDebugEnabled());
      assertFalse(quiet.isWarnEnabled());
      assertTrue(quiet.isErrorEnabled());
      logger.debug("d");
      logger.fatal("f", new IllegalStateException("boom"));
      // A true condition writes nothing. A false one writes "Assertion failed: " plus the message
      // at ERROR.
      logger.assertTrue(true, "never");
      logger.assertTrue(false, "false");
      logger.assertNotNull(null);
      logger.assertEqual("a", "b");
      // Two nulls count as equal and write nothing.
      logger.assertEqual(null, null);
      // Arguments are joined as "(1, a)". logReturn writes "Leaving C.m (v)" and returns "v",
      // while the form without a value writes "Leaving C.n".
      logger.logEntry("C", "m", new Object[] {Integer.valueOf(1), "a"});
      assertEquals("v", logger.logReturn("C", "m", "v"));
      logger.logReturn("C", "n");
      // These two calls are below job.quiet's level and are dropped. Its failed assertion is still
      // written at ERROR, and it lands in job.log.
      quiet.warn("hidden");
      quiet.logEntry("C", "hidden", null);
      quiet.assertTrue(false);

      List<String> lines = lines("job.log");
      assertEquals("DEBUG d", lines.get(0));
      assertEquals("FATAL f", lines.get(1));
      assertEquals("java.lang.IllegalStateException: boom", lines.get(2));
      // Drops the tab-indented stack frames and the "java.lang." exception line, leaving only
      // message lines to compare.
      lines.removeIf(line -> line.startsWith("\t") || line.startsWith("java.lang."));
      assertEquals(Arrays.asList("DEBUG d", "FATAL f",
                                           "ERROR Assertion failed: false",
                                           "ERROR Assertion failed: reference is null.",
                                           "ERROR Assertion failed: a is not equal to b.",
                                           "DEBUG Entering C.m (1, a)",
                                           "DEBUG Leaving C.m (v)",
                                           "DEBUG Leaving C.n",
                                           "ERROR Assertion failed."),
                   lines);
   }

   @Test
   public void overrideFileAloneConfiguresAndReconfigureStartsOver() throws Exception
   {
      File override = m_folder.newFile("override.properties");
      String fileAppender = "log4j.appender.F=org.apache.log4j.FileAppender\n"
                            + "log4j.appender.F.File=" + new File(m_folder.getRoot(), "extra.log").getPath() + "\n"
                            + "log4j.appender.F.layout=org.apache.log4j.SimpleLayout\n";
      // Written as ISO-8859-1, the encoding java.util.Properties reads. The override turns the
      // root OFF with a single TraceLogAppender and gives only "extra" an appender.
      Files.write(override.toPath(), ("log4j.rootLogger=OFF, T\n"
                                      + "log4j.appender.T=com.sap.tracelog.log4j.TraceLogAppender\n"
                                      + "log4j.logger.extra=INFO, F\n" + fileAppender).getBytes("ISO-8859-1"));
      System.setProperty(Log4jProvider.CONFIGURATION_KEY, "provider-test.properties");
      System.setProperty(Log4jProvider.OVERRIDE_KEY, override.getPath());
      m_provider.initializeConfiguration();

      Logger extra = (Logger)m_provider.getLogger("extra");
      // job ends up with no appenders, so the resource's appenders are not applied next to the
      // override.
      assertFalse(((Logger)m_provider.getLogger("job")).getAllAppenders().hasMoreElements());
      assertTrue(extra.getAllAppenders().hasMoreElements());
      assertEquals(1, traceLogAppenders(extra.getParent()));

      // The rewritten override drops appender F. After reconfigure, extra has no appenders and the
      // root still holds exactly one TraceLogAppender, not two.
      Files.write(override.toPath(), "log4j.logger.other=INFO\n".getBytes("ISO-8859-1"));
      m_provider.reconfigure();
      assertFalse(extra.getAllAppenders().hasMoreElements());
      assertEquals(1, traceLogAppenders(extra.getParent()));
   }
}
