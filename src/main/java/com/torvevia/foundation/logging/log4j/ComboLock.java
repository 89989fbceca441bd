package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Wraps a {@link PropertyLock} and a file lock to provide inter-process
 * locking capability.
 * 
 */
class ComboLock implements ILock
{
   /**
    * The file being locked; may not exist before we attempt to lock.
    */
   private File m_lockFile;
   
   /**
    * Our backup "lock."
    */
   private PropertyLock m_propLock;
   
   /**
    * A stream open on our lock file.
    */
   private FileOutputStream m_fout;
   
   /**
    * The underlying file lock.
    */
   private FileLock m_fileLock;
   
   /**
    * Class constructor.
    * 
    * @param lockFileName The name of the file to lock.
    * @throws IOException If the underlying stream can't be opened.
    */
   public ComboLock(String lockFileName) throws IOException
   {
      m_lockFile = new File(lockFileName);
      // Opening the stream creates the lock file if needed.
      m_fout = new FileOutputStream(m_lockFile);
      // The in-process lock is keyed by canonical path, so different spellings of the same file
      // share one lock.
      m_propLock = new PropertyLock(m_lockFile.getCanonicalPath());
   }
   
   /**
    * @see com.torvevia.foundation.logging.log4j.ILock#dispose()
    */
   public void dispose() throws LockException
   {
      try
      {
         // The lock is released before the stream is closed. The stream is closed even if release
         // throws.
         release();
      }
      finally
      {
         try
         {
            m_fout.close();
         }
         catch (IOException ioe)
         {
            throw new LockException(ioe);
         }
      }
   }

   /**
    * @see com.torvevia.foundation.logging.log4j.ILock#acquire()
    */
   public void acquire() throws LockException
   {
      boolean locked = false;
      
      // The in-process lock is taken before the file lock. FileChannel.lock throws
      // OverlappingFileLockException if another thread in this JVM already holds an overlapping
      // lock, so threads must be serialized first.
      m_propLock.acquire();
      try
      {
         m_fileLock = m_fout.getChannel().lock();
         locked = true;
      }
      catch (IOException ioe)
      {
         throw new LockException(ioe);
      }
      finally
      {
         // If the file lock could not be obtained, the in-process lock is dropped again so other
         // threads are not blocked forever.
         if (! locked)
            m_propLock.release();
      }
   }

   /**
    * @see com.torvevia.foundation.logging.log4j.ILock#release()
    */
   public void release() throws LockException
   {
      try
      {
         // Nothing is held before the first acquire, as when an unused appender is closed.
         if (m_fileLock != null)
            m_fileLock.release();
      }
      catch (IOException ioe)
      {
         throw new LockException(ioe);
      }
      finally
      {
         // The in-process lock is released even when releasing the file lock fails.
         m_propLock.release();
      }
   }
}
