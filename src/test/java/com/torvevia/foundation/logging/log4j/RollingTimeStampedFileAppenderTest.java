package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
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

   @Test
   public void rollsIntoBackupsNamedWithDatePatternInMadeFolder()
   {
      RollingTimeStampedFileAppender appender = new RollingTimeStampedFileAppender();
      appender.setFile(new File(m_folder.getRoot(), "new/app.log").getPath());
      appender.setLayout(new PatternLayout("%m%n"));
      appender.setDatePattern("'_'yyyyMMdd");
      appender.setMaximumFileSize(1);
      appender.setMaxBackupIndex(2);
      appender.activateOptions();
      for (int i = 0; i < 2; ++i)
         appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.INFO, "line" + i, null));
      appender.close();

      SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
      day.setTimeZone(TimeZone.getTimeZone("GMT"));
      String stamp = day.format(new Date());
      String[] names = new File(m_folder.getRoot(), "new").list();
      Arrays.sort(names);
      assertArrayEquals(new String[] {"app.log", "app_" + stamp + ".1.log", "app_" + stamp + ".2.log"}, names);
   }
}
