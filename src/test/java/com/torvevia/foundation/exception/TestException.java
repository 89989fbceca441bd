package com.torvevia.foundation.exception;

/**
 * A checked exception whose message is read from the bundle named after the class,
 * TestExceptionResources, under the key TestException.
 */
public class TestException extends CheckedException
{
   private static final long serialVersionUID = 1L;

   public static final String RESOURCES = "com/torvevia/foundation/exception/TestExceptionResources";

   public TestException(String errorCode, Object[] args, Throwable cause)
   {
      super(errorCode, args, cause);
   }
}
