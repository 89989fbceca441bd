/*
 * Runs RollingTimeStampedFileAppender through RollingProcessFileAppenderTest.writeAndList with a
 * "'_'yyyyMMdd" date pattern and checks that backups take the GMT day and a number while the live
 * file keeps its name.
 */
package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollingTimeStampedFileAppenderTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   private String[] writeAndList(String fileName, int events)
   {
      RollingTimeStampedFileAppender appender = new RollingTimeStampedFileAppender();
      appender.setDatePattern("'_'yyyyMMdd");
      return RollingProcessFileAppenderTest.writeAndList(appender, new File(m_folder.getRoot(), fileName), events);
   }

   private static String stamp()
   {
      SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
      // The expected day is formatted in GMT.
      day.setTimeZone(TimeZone.getTimeZone("GMT"));
      return day.format(new Date());
   }

   @Test
   public void rollsIntoBackupsNamedWithDatePatternInMadeFolder()
   {
      String stamp = stamp();
      // Two events leave the live app.log plus two dated backups, and the folder "new" is created
      // as needed.
      assertArrayEquals(new String[] {"app.log", "app_" + stamp + ".1.log", "app_" + stamp + ".2.log"},
                        writeAndList("new/app.log", 2));
   }

   @Test
   public void nameWithoutExtensionInDottedFolderKeepsBackupsThere() throws Exception
   {
      String stamp = stamp();
      // Without an extension, the number is appended after the date, as in "app_<day>.1".
      assertArrayEquals(new String[] {"app", "app_" + stamp + ".1", "app_" + stamp + ".2"}, writeAndList("logs.d/app", 4));
      assertEquals("line2\nline3\n", RollingProcessFileAppenderTest.contents(new File(m_folder.getRoot(), "logs.d"),
                                                                             "app_" + stamp + ".2", "app_" + stamp + ".1", "app"));
   }
}
