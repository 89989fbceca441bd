/*
 * Checks the pipe-separated line written by BOLayout in front of the event's formatted message.
 * The line holds a timestamp, importance and severity marks by level, a process field, a thread
 * name and the message. It also checks that layouts used at once on several threads each stamp
 * their own time, and that a message already in that shape passes through unchanged.
 */
package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class BOLayoutTest
{
   private static String format(Level level, String message)
   {
      BOLayout layout = new BOLayout();
      layout.setConversionPattern("%m");
      // Each call builds a fresh layout with pattern %m, so any text before the message comes from
      // the layout's own fields.
      return layout.format(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), level, message, null));
   }

   @Test
   public void lineHoldsTimeImportanceSeverityProcessThreadAndMessage()
   {
      String thread = Thread.currentThread().getName();
      // Keeps the thread name after its first '-'; with no dash, indexOf gives -1 and the whole
      // name stays, so "main" stays "main" and "Thread-3" becomes "3".
      thread = thread.substring(1 + thread.indexOf('-'));
      String line = format(Level.WARN, "msg");
      // Expected fields: millisecond timestamp, importance "==", severity "W", an empty field,
      // "0", the shortened thread name, a single space, fifteen separators and then the message.
      assertTrue(line, line.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\|==\\|W\\|\\|0\\|" + thread + "\\| \\|{15}msg"));
   }

   @Test
   public void importanceAndSeverityPerLevel()
   {
      Level[] levels = {Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL, Level.ALL};
      // Each entry is importance and severity for the matching level; DEBUG and INFO have an empty
      // severity, and ALL prints its name.
      String[] expected = {"<<|", "<=|", "==|W", ">=|E", ">>|E", "ALL|"};
      for (int i = 0; i < levels.length; ++i)
      {
         // A limit of -1 keeps empty fields, so an empty severity still occupies fields[2].
         String[] fields = format(levels[i], "m").split("\\|", -1);
         assertEquals(expected[i], fields[1] + "|" + fields[2]);
      }
   }

   @Test
   public void layoutsFormattingAtOnceEachGiveTheirOwnTime() throws Exception
   {
      // Four threads each format 100000 lines; the count of lines whose time falls outside the
      // window measured around the call must stay 0.
      final AtomicInteger wrong = new AtomicInteger();
      Thread[] threads = new Thread[4];
      for (int t = 0; t < threads.length; ++t)
      {
         threads[t] = new Thread()
         {
            public void run()
            {
               SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
               utc.setTimeZone(TimeZone.getTimeZone("UTC"));
               for (int i = 0; i < 100000; ++i)
               {
                  long before = System.currentTimeMillis();
                  String line = format(Level.INFO, "m");
                  long after = System.currentTimeMillis();
                  // The layout's timestamp is read as UTC from the start of the line.
                  long at = utc.parse(line, new ParsePosition(0)).getTime();
                  if (at < before || at > after)
                     wrong.incrementAndGet();
               }
            }
         };
         threads[t].start();
      }
      for (Thread thread : threads)
         thread.join();
      assertEquals(0, wrong.get());
   }

   @Test
   public void lineAlreadyHoldingPipeRunPassesUnchanged()
   {
      // A message that already holds a run of fifteen pipes is returned exactly as given, with no
      // fields added in front.
      assertEquals("a|||||||||||||||b", format(Level.ERROR, "a|||||||||||||||b"));
   }
}
