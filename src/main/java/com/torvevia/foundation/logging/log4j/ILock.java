package com.torvevia.foundation.logging.log4j;

/**
 * A lock that protects access to a log file.
 * 
 * @see LockProtectedRollingFileAppender.LockType
 */
public interface ILock
{
   /**
    * Blocks until the lock is held.
    */
   public void acquire() throws LockException;
   
   /**
    * Releases the lock.
    */
   public void release() throws LockException;
   
   /**
    * Releases the lock and any resource behind it.
    */
   public void dispose() throws LockException;
}
