/*
 * Runs the lock-protected rolling appender against a temporary folder and checks what it leaves on
 * disk. Most tests build an appender with appender(), push events through write(), and then
 * compare the folder's sorted names or a file's bytes. Because the maximum size is one byte, each
 * written event overflows the file and rolls it. write() always calls activateOptions, then
 * doAppend for each event, then close, in that order. The remaining tests cover how lock-type
 * names are parsed, a second close, and an appender whose file was never set.
 */
package com.torvevia.foundation.logging.log4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvevia.foundation.logging.log4j.LockProtectedRollingFileAppender.LockType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LockProtectedRollingFileAppenderTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   /**
    * A null path leaves the file unset. The "%m" layout adds no line separator, so a rolled file
    * holds exactly one message, such as "line3".
    */
   private LockProtectedRollingFileAppender appender(String path, String lockType)
   {
      LockProtectedRollingFileAppender appender = new LockProtectedRollingFileAppender();
      if (path != null)
         appender.setFile(new File(m_folder.getRoot(), path).getPath());
      appender.setLayout(new PatternLayout("%m"));
      appender.setLockType(lockType);
      // One byte is below any message length, so a roll follows every event.
      appender.setMaxFileSize("1");
      appender.setMaxBackupIndex(2);
      return appender;
   }

   private static void write(LockProtectedRollingFileAppender appender, int events)
   {
      appender.activateOptions();
      for (int i = 0; i < events; ++i)
         appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.INFO, "line" + i, null));
      appender.close();
   }

   /**
    * File.list gives no fixed order, so the names are sorted before assertArrayEquals compares
    * them. A folder that does not exist makes list return null, and the sort then throws.
    */
   private String[] list(String folder)
   {
      String[] names = new File(m_folder.getRoot(), folder).list();
      Arrays.sort(names);
      return names;
   }

   @Test
   public void lockTypeNamesIgnoreCase()
   {
      assertSame(LockType.INTER_PROC, LockType.fromString("interproc"));
      assertSame(LockType.INTRA_PROC, LockType.fromString("INTRAPROC"));
      assertSame(LockType.NONE, LockType.fromString("None"));
      // A null name gives NONE, the same as "None".
      assertSame(LockType.NONE, LockType.fromString(null));
      try
      {
         LockType.fromString("Global");
         fail();
      }
      catch (IllegalArgumentException e)
      {
         // The exception message is exactly the rejected name.
         assertEquals("Global", e.getMessage());
      }
   }

   @Test
   public void rollOverKeepsAtMostMaxBackupIndexBackupsInMadeFolder() throws Exception
   {
      // With four events and two backups, only app.1.log and app.2.log remain and no app.log is
      // left. The backup number goes before the extension, and the folders "new/dir" did not exist
      // beforehand.
      write(appender("new/dir/app.log", "IntraProc"), 4);
      assertArrayEquals(new String[] {"app.1.log", "app.2.log"}, list("new/dir"));
      // The newest event, line3, sits in backup 1.
      assertEquals("line3", new String(Files.readAllBytes(new File(m_folder.getRoot(), "new/dir/app.1.log").toPath())));
   }

   @Test
   public void interProcLeavesLockFileAndClosesUnusedAndClosesTwiceQuietly()
   {
      LockProtectedRollingFileAppender used = appender("a/app.log", "InterProc");
      write(used, 1);
      // After one event, the log has rolled to app.1.log and the lock file stays behind after
      // close.
      assertArrayEquals(new String[] {"app.1.log", "app.log.lock"}, list("a"));
      PrintStream err = System.err;
      ByteArrayOutputStream secondClose = new ByteArrayOutputStream();
      // log4j's internal messages go to System.err, so capturing it during the second close shows
      // whether that close reports anything.
      System.setErr(new PrintStream(secondClose, true));
      try
      {
         used.close();
      }
      finally
      {
         // Restored in finally so later tests do not write into the capture.
         System.setErr(err);
      }
      assertEquals("", secondClose.toString());
      // With no events, activation and close leave only the lock file and no log file.
      write(appender("b/app.log", "InterProc"), 0);
      assertArrayEquals(new String[] {"app.log.lock"}, list("b"));
   }

   @Test
   public void usePIDAndDatePatternGoIntoNames()
   {
      LockProtectedRollingFileAppender appender = appender("pid/app.log", "None");
      appender.setUsePID(true);
      // The quoted '_' is a literal in the pattern, so the date part reads "_" followed by
      // yyyyMMdd.
      appender.setDatePattern("'_'yyyyMMdd");
      write(appender, 1);
      SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
      day.setTimeZone(TimeZone.getTimeZone("GMT"));
      String[] names = list("pid");
      assertEquals(1, names.length);
      // The expected name is app, then a segment free of '_' and '.' for the process id, then "_"
      // and the GMT day, then ".1.log".
      assertTrue(names[0], names[0].matches("app_[^_.]+_" + day.format(new Date()) + "\\.1\\.log"));
   }

   @Test
   public void unsetFileNameRefusesToWrite()
   {
      final List<String> errors = new ArrayList<String>();
      LockProtectedRollingFileAppender appender = appender(null, "None");
      // Collects error messages in a list instead of letting the handler print them.
      appender.setErrorHandler(new OnlyOnceErrorHandler()
         {
         public void error(String message)
         {
            errors.add(message);
         }
         });
      appender.activateOptions();
      appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("t"), Level.INFO, "lost", null));
      appender.close();
      // The appender has no name, so "[null]" appears in the message. One message is recorded even
      // though an event was appended.
      assertEquals(Collections.singletonList("No output file set for the appender named [null]."), errors);
      // Nothing at all is created in the temporary folder.
      assertEquals(0, m_folder.getRoot().list().length);
   }
}
