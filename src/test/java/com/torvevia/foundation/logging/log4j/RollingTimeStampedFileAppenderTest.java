package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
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
      appender.setFile(new File(m_folder.getRoot(), fileName).getPath());
      appender.setLayout(new PatternLayout("%m%n"));
      appender.setDatePattern("'_'yyyyMMdd");
      appender.setMaximumFileSize(1);
      appender.setMaxBackupIndex(2);
      appender.activateOptions();
      for (int i = 0; i < events; ++i)
         appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.INFO, "line" + i, null));
      appender.close();
      String[] names = new File(m_folder.getRoot(), fileName).getParentFile().list();
      Arrays.sort(names);
      return names;
   }

   private static String stamp()
   {
      SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
      day.setTimeZone(TimeZone.getTimeZone("GMT"));
      return day.format(new Date());
   }

   @Test
   public void rollsIntoBackupsNamedWithDatePatternInMadeFolder()
   {
      String stamp = stamp();
      assertArrayEquals(new String[] {"app.log", "app_" + stamp + ".1.log", "app_" + stamp + ".2.log"},
                        writeAndList("new/app.log", 2));
   }

   @Test
   public void nameWithoutExtensionInDottedFolderKeepsBackupsThere() throws Exception
   {
      String stamp = stamp();
      assertArrayEquals(new String[] {"app", "app_" + stamp + ".1", "app_" + stamp + ".2"}, writeAndList("logs.d/app", 4));
      File folder = new File(m_folder.getRoot(), "logs.d");
      assertEquals("line2\nline3\n", Files.readString(new File(folder, "app_" + stamp + ".2").toPath())
                                      + Files.readString(new File(folder, "app_" + stamp + ".1").toPath())
                                      + Files.readString(new File(folder, "app").toPath()));
   }
}
