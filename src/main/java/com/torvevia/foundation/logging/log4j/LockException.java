package com.torvevia.foundation.logging.log4j;

/**
 * Thrown when an {@link ILock} can't be created, acquired or released.
 */
public class LockException extends Exception
{
   private static final long serialVersionUID = 1L;

   public LockException(Throwable cause)
   {
      super(cause);
   }
}
