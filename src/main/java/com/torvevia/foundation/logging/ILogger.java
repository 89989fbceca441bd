package com.torvevia.foundation.logging;

/**
 * The logger that {@link LoggerManager} hands out.  Every provider's
 * loggers implement it.
 */
public interface ILogger
{
   public boolean isDebugEnabled();
   public boolean isInfoEnabled();
   public boolean isWarnEnabled();
   public boolean isErrorEnabled();
   public boolean isFatalEnabled();

   public void debug(Object message);
   public void debug(Object message, Throwable t);
   public void info(Object message);
   public void info(Object message, Throwable t);
   public void warn(Object message);
   public void warn(Object message, Throwable t);
   public void error(Object message);
   public void error(Object message, Throwable t);
   public void fatal(Object message);
   public void fatal(Object message, Throwable t);

   /**
    * Logs a failed assertion at ERROR; nothing is thrown.
    */
   public void assertTrue(boolean assertion);
   public void assertTrue(boolean assertion, String msg);
   public void assertNotNull(Object object);
   public void assertNotNull(Object object, String msg);
   public void assertEqual(Object obj1, Object obj2);

   /**
    * Logs the entry into a method at DEBUG.
    */
   public void logEntry(String className, String methodName, Object[] parameters);

   /**
    * Logs the return from a method at DEBUG and gives back the returned value.
    */
   public Object logReturn(String className, String methodName, Object returnValue);
   public void logReturn(String className, String methodName);
}
