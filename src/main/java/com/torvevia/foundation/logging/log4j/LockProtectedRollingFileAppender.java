package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A file appender that uses a file for locking to protect access
 * to a log file, so that multiple processes can safely open the log
 * and roll into / out of it.  The file name can optionally have
 * the process id appended.
 * 
 * @see org.apache.log4j.WriterAppender 
 *
 */
public class LockProtectedRollingFileAppender extends WriterAppender
{
   /**
    * A fixed set of lock strategies. Each one's name is the text that fromString accepts.
    */
   public static abstract class LockType
   {
      public static LockType INTER_PROC = new LockType("InterProc")
      {
         public ILock createLock(String name) throws LockException
         {
            try
            {
               // Locks both across threads, through the property lock, and across processes,
               // through a lock on the file.
               return new ComboLock(name);
            }
            catch (IOException ioe)
            {
               throw new LockException(ioe);
            }
         }
      };
      public static LockType INTRA_PROC = new LockType("IntraProc")
      {
         public ILock createLock(String name)
         {
            // Coordinates only threads within this process.
            return new PropertyLock(name);
         }
      };
      public static LockType NONE = new LockType("None")
      {
         public ILock createLock(String name)
         {
            // Does no locking at all; concurrent writers are not coordinated.
            return new ILock()
               {
               public void acquire() {}
               public void dispose() {}
               public void release() {}
               };
         }
      };
      
      public static LockType fromString(String lockType)
      {
         // Matching ignores case. Null means "None", and any unknown name throws
         // IllegalArgumentException carrying that name.
         if (lockType == null || lockType.equalsIgnoreCase(NONE.toString()))
            return NONE;
         if (lockType.equalsIgnoreCase(INTER_PROC.toString()))
            return INTER_PROC;
         if (lockType.equalsIgnoreCase(INTRA_PROC.toString()))
            return INTRA_PROC;

         throw new IllegalArgumentException(lockType);
      }
      
      String m_name;
      
      protected LockType(String name)
      {
         m_name = name;
      }
      
      /**
       * Creates a lock.
       * @param name A string identifying the resource to be locked.
       * @throws LockException If the underlying lock can't be created.
       */
      public abstract ILock createLock(String name) throws LockException;
      
      /**
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
         return m_name;
      }
   }
   
   /**
    * The system property that supplies the process id.
    */
   private static String PID_PROPERTY = "businessobjects.logging.process";
   
   /**
    * The process id, as obtained from the system property {@link #PID_PROPERTY}
    * or generated.
    */
   private static final String s_PID;
   
   /**
    * Reads and caches the process id.
    */
   static
   {
      // A supplied id is used as it is. Otherwise a pseudo id is built.
      String pid = System.getProperty(PID_PROPERTY);
      if (pid == null)
      {
         //generate a pseudo-pid; collisions are possible
         pid = 
            Integer.toString(
               (new Object().hashCode() >> 2 & 0x000000FF) | ((int)System.currentTimeMillis() & 0x7FFFFF00)) + 
            'g';
      }
      s_PID = pid;
   }
   
   /**
    * The file to which we log.
    */
   private String m_fileName;
   
   /**
    * The name to which we log.  If {@link #m_usePID} is <code>true</code>,
    * then the process id will be added following an underscore and before
    * the file extension.
    * @see #m_ext
    */
   private String m_baseName;
   
   /**
    * The file's extension.  If there is none, then this field is the empty
    * string (i.e. not <code>null</code>).
    * @see #m_baseName 
    */
   private String m_ext;
   
   /**
    * <code>true</code> if we're using the process id as part of the
    * file name; <code>false</code> if not.
    * @see #m_baseName
    */
   private boolean m_usePID;
   
   /**
    * The current date pattern.
    */
   private String m_datePattern;
   
   private DateFormat m_dateFormat;
   
   /**
    * The maximum size of the log before it gets rolled over.
    */
   private long m_maxFileSize = 10 * 1024L * 1024L;
   
   /**
    * The maximum number of files to keep in the rolling stack.
    */
   private int m_maxBackupIndex = 1;
   
   /**
    * The type of lock to obtain in order to protect log I/O.
    */
   private LockType m_lockType = LockType.NONE;
   
   /**
    * The lock we'll use to protect log I/O.
    */
   private ILock m_lock;
   
   /**
    * Sets the date pattern to use when writing the date as an extension to the 
    * log file name when rolling over.
    * 
    * @param datePattern the date pattern 
    */
   public void setDatePattern(String datePattern)
   {
       m_datePattern = datePattern;
   }   
   
   /**
    * Sets the file name to which we'll write the log.
    * 
    * @param fileName The name of the file to which we'll write the log.
    * @see org.apache.log4j.FileAppender#setFile(String)
    */
   public void setFile(String fileName)
   {
      m_fileName = fileName;
   }
   
   /**
    * Gets the file name to which we write the log.
    */
   public String getFile()
   {
      return m_fileName;
   }
   
   /**
    * Sets the type of locking we should use.  Must be one of the
    * values "None", "InterProc", or "IntraProc", ignoring case.
    * 
    * @param lockType The type of lock we should use when accessing the log.
    */
   public void setLockType(String lockType)
   {
      m_lockType = LockType.fromString(lockType);
   }
   
   /**
    * Sets the maximum allowed size of the log file before it rolls over into
    * a backup file.  <code>value</code> must be a valid Java Long than can be
    * extended by one of the following suffixes: KB, MB, GB.  Case 
    * is ignored.  If <code>value</code> is invalid, 0 will be set.
    * <code>value</code> cannot be <code>null</code>.
    * 
    * @param value the size of the log file in bytes, KBs, MBs, or GBs.
    * @see org.apache.log4j.helpers.OptionConverter#toFileSize(String,long)
    */
   public void setMaxFileSize(String value)
   {
      if (value == null)
         throw new NullPointerException();
      
      // An unparseable size becomes 0. Any non-empty file is then larger than the limit, so the
      // log rolls after every write.
      m_maxFileSize = OptionConverter.toFileSize(value, 0);
   }
   
   /**
    * Sets the maximum number of backup files to retain.
    * @param maxBackupIndex The maximum number of log files to retain.
    */
   public void setMaxBackupIndex(int maxBackupIndex)
   {
      // With 0 or less, rollOver does nothing and the file grows without limit.
      m_maxBackupIndex = maxBackupIndex;
   }
   
   /**
    * Indicates whether to use the process id as part of the log-file name.
    * 
    * @param usePID <code>true</code> if we should add the process id; <code>false</code> if not.
    */
   public void setUsePID(boolean usePID)
   {
      m_usePID = usePID;
   }
   
   /**
    * @see org.apache.log4j.helpers.OptionHandler#activateOptions()
    */
   public void activateOptions()
   {
      if (m_datePattern != null)
      {
         try
         { 
            // The locale and zone are fixed, so backup names do not depend on host defaults. With
            // an invalid pattern m_dateFormat stays null and backup names carry no timestamp.
            m_dateFormat = new SimpleDateFormat(m_datePattern, Locale.ENGLISH);
            m_dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         }
         catch(IllegalArgumentException iae)
         {
            errorHandler.error("Date pattern is not recognized by SimpleDateFormat.");
         }
      }
      
      if (m_fileName != null)
      {
         //find the base name and extension
         //
         int dotAt = m_fileName.lastIndexOf('.');
         // A dot counts only if it comes after the last separator and is not the first character.
         // "logs/app.log" splits into "logs/app" and ".log", while "logs.d/app" and ".log" have no
         // extension.
         if (dotAt > 0 && dotAt > m_fileName.lastIndexOf(File.separatorChar))
         {
            m_baseName = m_fileName.substring(0,dotAt);
            m_ext = m_fileName.substring(dotAt);
         }
         else
         {
            m_baseName = m_fileName;
            m_ext = "";
         }

         //add process id?
         //
         if (m_usePID)
            m_baseName += '_' + s_PID;
         // With the process id, "app.log" becomes "app_1234.log".
         m_fileName = m_baseName + m_ext;
         
         //create the file folder if not exists
         //
         File folder = new File(m_fileName).getParentFile();
         if (folder != null && !folder.exists() && !folder.mkdirs())
         {
            // Only a warning here; a missing folder shows up later as a failure to open the log.
            LogLog.warn("Failed to create log folder: " + folder.getPath());
         }
         
         //create the lock
         //
         try
         {
            // Named after the final file name, so with usePID each process has its own lock file.
            m_lock = m_lockType.createLock(m_fileName + ".lock");
         }
         catch (LockException le)
         {
            // On failure m_lock stays null, and checkEntryConditions then refuses every write.
            errorHandler.error("Failed to create lock.", le, ErrorCode.GENERIC_FAILURE);
         }
      }
      else
         LogLog.error("Filename option is not set for [" + name + "]");

      super.activateOptions();
   }
   
   /**
    * @see org.apache.log4j.WriterAppender#close()
    */
   public void close()
   {
      try
      {
         // There is no lock when the file name was not set or the lock could not be created, and
         // a closed appender has disposed of its lock already.
         if (m_lock != null && !closed)
            m_lock.dispose();
      }
      catch (LockException le)
      {
         LogLog.error("Unable to dispose of lock.", le);
      }
      finally
      {
         // The superclass close runs even if disposing the lock fails.
         super.close();
      }
   }
   
   /**
    * @see org.apache.log4j.WriterAppender#checkEntryConditions()
    */
   protected boolean checkEntryConditions()
   {
      if (closed)
      {
         LogLog.warn("Not allowed to write to a closed appender.");
         return false;
      }
       
      if (m_fileName == null)
      {
         errorHandler.error("No output file set for the appender named [" + name + "].");
         return false;
      }     
      
      if (m_lock == null)
      {
         errorHandler.error("No lock set for the appender named [" + name + "].");
         return false;
      }
      
      if (layout == null)
      {
         errorHandler.error("No layout set for the appender named [" + name + "].");
         return false;
      }

      return true;
   }
   
   /**
    * @see org.apache.log4j.WriterAppender#subAppend(LoggingEvent)
    */
   protected void subAppend(LoggingEvent event)
   {
      //lock the file
      //
      if (! acquireLock())
         return;

      // The order is: lock, open, write, close, check size, roll over, unlock. The file is opened
      // per event and the rollover happens under the lock, so no other writer has the file open
      // while it is renamed.
      try
      {
         //open the log
         //
         if (! openLog())
            return;

         //write the event
         //
         try
         {
            super.subAppend(event);
         }
         finally
         {
            // Closing in finally releases the file handle before the size check and the rename.
            closeLog();
         }

         //roll the log over, if necessary
         //
         if ((new File(m_fileName)).length() > m_maxFileSize)
            rollOver();
      }
      finally
      {
         releaseLock();
      }
   }
   
   /**
    * Opens the log for appending.
    * 
    * @return <code>true</code> if the log was opened; <code>false</code> if not.
    */
   private boolean openLog()
   {
      //Construct our own QuietWriter so we can append
      try
      {
         // Opened in append mode for each event, because another process may have rolled the file
         // since the last write.
         qw = new QuietWriter(
                  createWriter(
                     new FileOutputStream(m_fileName, true)),
                  errorHandler);
         return true;
      }
      catch (IOException ioe)
      {
         errorHandler.error("Failed to open log file.", ioe, ErrorCode.FILE_OPEN_FAILURE);
         return false;
      }
   }
   
   /**
    * Closes the log.
    */
   private void closeLog()
   {
      try
      {
         qw.close();
      }
      catch (IOException ioe)
      {
         errorHandler.error("Failed to close log file.", ioe, ErrorCode.CLOSE_FAILURE);
      }
   }
   
   /**
    * Acquires a lock on the log.
    * 
    * @return <code>true</code> if the lock was acquired; <code>false</code> if not.
    */
   private boolean acquireLock()
   {
      try 
      {
         m_lock.acquire();
         return true;
      }
      catch (LockException le)
      {
         errorHandler.error("Failed to acquire a lock on the log.", le, ErrorCode.GENERIC_FAILURE);
         return false;
      }
   }
   
   /**
    * Releases the current lock.  Errors are logged, but no exception is
    * thrown
    */
   private void releaseLock()
   {
      try
      {
         m_lock.release();
      }
      catch (LockException le)
      {
         errorHandler.error("Failed to release the lock on the log.", le, ErrorCode.GENERIC_FAILURE);
      }
   }
   
   /**
    * Rollover the current files.
    */
   private void rollOver() 
   {
      LogLog.debug("maxBackupIndex=" + m_maxBackupIndex);

      if (m_maxBackupIndex > 0)
      {
         // The timestamp is the current one, so only backups carrying it are deleted or shifted.
         // Backups with another stamp are left alone.
         String timeStamp = m_dateFormat == null ?
            "" :
            m_dateFormat.format(new Date(System.currentTimeMillis()));

         //remove the highest file, if it exists
         //
         File file = new File(getIndexedFileName(m_maxBackupIndex, timeStamp));
         // Frees the highest slot. The results of delete and renameTo are not checked.
         if (file.exists())
            file.delete();

         //map {(filename,filename.m_maxBackupIndex-1,..,filename.1)  to
         //     (filename.m_maxBackupIndex,...,filename.2,filename.1) }
         //
         for (int i = m_maxBackupIndex - 1; i >= 1; --i)
         {
            // Works from the highest index down, so no rename lands on a file that has not been
            // moved yet.
            file = new File(getIndexedFileName(i, timeStamp));
            if (file.exists())
            {
               File target = new File(getIndexedFileName(i + 1, timeStamp));
               LogLog.debug("Renaming file " + file + " to " + target);
               file.renameTo(target);
            }
         }

         //rename the file
         //
         File target = new File(getIndexedFileName(1, timeStamp));
         file = new File(m_fileName);
         LogLog.debug("Renaming file " + m_fileName + " to " + target);
         // The live log becomes backup 1. The next openLog creates a new file under the original
         // name.
         file.renameTo(target);
      }
   }
   
   /**
    * Gets the fully-qualified name with the identifying index appended.
    * 
    * @param index     the index to be added on to the given file name.
    * @param timeStamp date that is set in user defined file
    * 
    * @return the fully-qualified name with the index appended 
    */
   private String getIndexedFileName(int index, String timeStamp)
   {
      // For example, base "logs/app", no timestamp, index 3 and ext ".log" give "logs/app.3.log".
      return m_baseName + timeStamp + '.' + index + m_ext;
   }
}
