/*
 * Checks how RollingProcessFileAppender names its file and its backups. The static helpers
 * writeAndList and contents are also used by RollingTimeStampedFileAppenderTest with other
 * appenders. Each test writes a few one-line events, then checks the folder's sorted names and the
 * text that survives.
 */
package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollingProcessFileAppenderTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   /**
    * Writes one line an event through the appender, rolling after each, with two backups, and
    * lists the file's folder.
    */
   static String[] writeAndList(RollingFileAppender appender, File file, int events)
   {
      appender.setFile(file.getPath());
      appender.setLayout(new PatternLayout("%m%n"));
      // One byte, so every event rolls the file.
      appender.setMaximumFileSize(1);
      appender.setMaxBackupIndex(2);
      appender.activateOptions();
      for (int i = 0; i < events; ++i)
         appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.INFO, "line" + i, null));
      appender.close();
      // Sorted because File.list has no fixed order.
      String[] names = file.getParentFile().list();
      Arrays.sort(names);
      return names;
   }

   /**
    * The named files' text, one after the other.
    */
   static String contents(File folder, String... names) throws IOException
   {
      StringBuilder text = new StringBuilder();
      // Files.readString decodes as UTF-8. A missing file throws IOException.
      for (String name : names)
         text.append(Files.readString(new File(folder, name).toPath()));
      return text.toString();
   }

   private String[] writeAndList(String fileName, int events)
   {
      return writeAndList(new RollingProcessFileAppender(), new File(m_folder.getRoot(), fileName), events);
   }

   @Test
   public void fileNameGetsTimestampAndProcessIdAndRollsIntoBakBackups()
   {
      // The value 42 shows up as the last part of the file name. It is cleared in finally so other
      // tests never see it.
      System.setProperty("businessobjects.logging.process", "42");
      try
      {
         String[] names = writeAndList("app.log", 3);
         assertEquals(3, names.length);
         // After sorting, ".bak1.log" and ".bak2.log" come before ".log" because 'b' is less than
         // 'l', so names[2] is the live file.
         String stem = names[2].substring(0, names[2].length() - ".log".length());
         assertTrue(names[2], stem.matches("app_\\d{8}_\\d{6}_42"));
         // Three events with two backups give the live file plus bak1 and bak2, all sharing the
         // stem app_<8 digits>_<6 digits>_42.
         assertArrayEquals(new String[] {stem + ".bak1.log", stem + ".bak2.log", stem + ".log"}, names);
      }
      finally
      {
         System.clearProperty("businessobjects.logging.process");
      }
   }

   @Test
   public void nameWithoutExtensionInDottedFolderGetsNoneAndKeepsBackupsThere() throws Exception
   {
      // The dot in "logs.d" is not taken as an extension. The live name has none, and each backup
      // just appends ".bakN".
      String[] names = writeAndList("logs.d/app", 4);
      assertEquals(3, names.length);
      assertTrue(names[0], names[0].matches("app_\\d{8}_\\d{6}"));
      assertArrayEquals(new String[] {names[0], names[0] + ".bak1", names[0] + ".bak2"}, names);
      // Read oldest to newest (bak2, bak1, live), the files give only line2 and line3, so line0
      // and line1 were dropped beyond the two backups.
      assertEquals("line2\nline3\n", contents(new File(m_folder.getRoot(), "logs.d"), names[2], names[1], names[0]));
   }
}
