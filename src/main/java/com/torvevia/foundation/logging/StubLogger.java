/*
 * A logger whose every method does nothing, used by LoggerManager's stub provider as the one
 * shared instance returned for every logger name when logging is disabled or the configured
 * provider cannot be installed. Callers that test a level before building a message skip that
 * work, since every level reports off.
 */
package com.torvevia.foundation.logging;

/**
 * Implements the ILogger interface without doing anything
 */
public class StubLogger implements ILogger
{
   /**
    * Every level reports off and every call is a no-op. logReturn gives back the value it is
    * passed.
    */
   public boolean isDebugEnabled() { return false; }
   public boolean isInfoEnabled() { return false; }
   public boolean isWarnEnabled() { return false; }
   public boolean isErrorEnabled() { return false; }
   public boolean isFatalEnabled() { return false; }
   public void debug(Object message) { }
   public void debug(Object message, Throwable t) { }
   public void info(Object message) { }
   public void info(Object message, Throwable t) { }
   public void warn(Object message) { }
   public void warn(Object message, Throwable t) { }
   public void error(Object message) { }
   public void error(Object message, Throwable t) { }
   public void fatal(Object message) { }
   public void fatal(Object message, Throwable t) { }
   /**
    * A false assertion is neither logged nor thrown here, so failures pass silently while the stub
    * is active.
    */
   public void assertTrue(boolean assertion) { }
   public void assertTrue(boolean assertion, String msg) { }
   public void assertNotNull(Object object) { }
   public void assertNotNull(Object object, String msg) { }
   public void assertEqual(Object obj1, Object obj2) { }
   /**
    * The parameters array is never read, so null or empty arrays are accepted.
    */
   public void logEntry(String className, String methodName, Object[] parameters) { }
   /**
    * Because the value passes through unchanged, a wrapped return expression behaves the same with
    * logging disabled.
    */
   public Object logReturn(String className, String methodName, Object returnValue) { return returnValue; }
   public void logReturn(String className, String methodName) { }
}
