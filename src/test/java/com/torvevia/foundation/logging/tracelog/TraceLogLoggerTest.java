/*
 * Gives log4j's "tracelog.unit" logger its own in-memory appender and checks that the
 * TraceLogProvider logger for that unit reports levels and writes through it.
 */
package com.torvevia.foundation.logging.tracelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvevia.foundation.logging.ILogger;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class TraceLogLoggerTest
{
   @Test
   public void loggerWritesTraceEventsOfItsUnitAtEachLevel()
   {
      StringWriter trace = new StringWriter();
      Logger unit = Logger.getLogger("tracelog.unit");
      unit.setLevel(Level.INFO);
      // Without additivity, events are not also passed to the root's appenders.
      unit.setAdditivity(false);
      unit.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), trace));
      try
      {
         ILogger logger = new TraceLogProvider().getLogger("tracelog.unit");
         assertFalse(logger.isDebugEnabled());
         assertTrue(logger.isInfoEnabled());
         assertTrue(logger.isFatalEnabled());
         logger.debug("hidden");
         // At INFO, the entry and return calls write nothing, which the line checks below bear
         // out.
         logger.logEntry("C", "m", new Object[] {"a"});
         assertEquals("v", logger.logReturn("C", "m", "v"));
         logger.info("i");
         logger.warn("w", new IllegalStateException("boom"));
         logger.error("e");
         // Raising the log4j level between calls changes what the same ILogger writes next.
         unit.setLevel(Level.DEBUG);
         logger.logEntry("C", "m", new Object[] {"a", "b"});
         logger.logReturn("C", "n");
      }
      finally
      {
         // log4j loggers are shared across the JVM, so the appender is removed even when an
         // assertion fails.
         unit.removeAllAppenders();
      }
      String[] lines = trace.toString().split(System.lineSeparator());
      assertEquals("INFO i", lines[0]);
      assertEquals("WARN w", lines[1]);
      assertEquals("java.lang.IllegalStateException: boom", lines[2]);
      // The last lines are counted from the end because the stack trace adds a varying number of
      // lines after "boom".
      assertEquals("ERROR e", lines[lines.length - 3]);
      assertEquals("DEBUG Entering C.m (a, b)", lines[lines.length - 2]);
      assertEquals("DEBUG Leaving C.n", lines[lines.length - 1]);
   }
}
