/*
 * Adapts the ILogger interface to TraceLog by holding one EventInfo channel per level, created
 * once from the logger name in the constructor. Each level method forwards its message, and
 * optional Throwable, to its channel's println with CallPoint.CALLER. Each isXxxEnabled method
 * asks its channel's wouldTrace. Assertion methods write to AdminLog.ERROR only when the check
 * fails and never throw, so execution continues. Entry and return tracing build their text only
 * when the debug channel would trace.
 */
package com.torvevia.foundation.logging.tracelog;

import com.torvevia.foundation.logging.ILogger;
import com.sap.tracelog.AdminLog;
import com.sap.tracelog.EventInfo;
import com.sap.tracelog.log4j.Log4jLevelMapping;
import com.sap.tracelog.util.CallPoint;

/**
 * An implementation of the ILogger interface on top of
 * TraceLog.
 */
public class TraceLogLogger implements ILogger {

   /**
    * TraceLog event info for assert
    */
   private final EventInfo Assert = AdminLog.ERROR;
   /**
    * TraceLog event info for Log4JLevel.DEBUG
    */
   private final EventInfo debug;
   /**
    * TraceLog event info for Log4JLevel.INFO
    */
   private final EventInfo info;
   /**
    * TraceLog event info for Log4JLevel.WARN
    */
   private final EventInfo warn;
   /**
    * TraceLog event info for Log4JLevel.ERROR
    */
   private final EventInfo error;
   /**
    * TraceLog event info for Log4JLevel.FATAL
    */
   private final EventInfo fatal;

   /**
    * Constructs a TraceLogger
    *
    * @param loggerName Name of the logger
    */
   public TraceLogLogger(String loggerName) {
      // Each level's mapping produces a unit bound to the same logger name. The fields are final,
      // so a logger's channels are fixed once this constructor returns.
      debug = Log4jLevelMapping.debug.unit(loggerName);
      info = Log4jLevelMapping.info.unit(loggerName);
      warn = Log4jLevelMapping.warn.unit(loggerName);
      error = Log4jLevelMapping.error.unit(loggerName);
      fatal = Log4jLevelMapping.fatal.unit(loggerName);
   }

   /**
    * @see ILogger#assertEqual(Object,Object)
    */
   public void assertEqual(Object obj1, Object obj2) {
      // Passes when both are the same reference (including both null) or when obj1 is non-null and
      // equals obj2. obj2.equals is never called, so assertEqual(null, "a") fails and logs
      // "Assertion failed: null is not equal to a."
      if (!(obj1 == obj2 || (obj1 != null && obj1.equals(obj2)))) {
         // A failed assertion is only logged at error level; no exception is thrown and the caller
         // keeps running.
         Assert.println(CallPoint.CALLER,
                        "Assertion failed: " + obj1 + " is not equal to "
                              + obj2 + ".");
      }
   }

   /**
    * @see ILogger#assertNotNull(Object)
    */
   public void assertNotNull(Object object) {
      if (object == null) {
         Assert.println(CallPoint.CALLER,
                        "Assertion failed: reference is null.");
      }
   }

   /**
    * @see ILogger#assertNotNull(Object,String)
    */
   public void assertNotNull(Object object, String msg) {
      if (object == null) {
         // A null msg is still concatenated, giving "Assertion failed: null".
         Assert.println(CallPoint.CALLER, "Assertion failed: " + msg);
      }
   }

   /**
    * @see ILogger#assertTrue(boolean)
    */
   public void assertTrue(boolean assertion) {
      if (!assertion) {
         Assert.println(CallPoint.CALLER, "Assertion failed.");
      }
   }

   /**
    * @see ILogger#assertTrue(boolean,String)
    */
   public void assertTrue(boolean assertion, String msg) {
      if (!assertion) {
         Assert.println(CallPoint.CALLER, "Assertion failed: " + msg);
      }
   }

   /**
    * @see ILogger#debug(Object)
    */
   public void debug(Object message) {
      debug.println(CallPoint.CALLER, message);
   }

   /**
    * @see ILogger#debug(Object,Throwable)
    */
   public void debug(Object message, Throwable t) {
      // TraceLog takes the Throwable before the message, the reverse of the ILogger parameter
      // order; the other Throwable overloads follow the same order.
      debug.println(CallPoint.CALLER, t, message);
   }

   /**
    * @see ILogger#error(Object)
    */
   public void error(Object message) {
      error.println(CallPoint.CALLER, message);
   }

   /**
    * @see ILogger#error(Object,Throwable)
    */
   public void error(Object message, Throwable t) {
      error.println(CallPoint.CALLER, t, message);
   }

   /**
    * @see ILogger#fatal(Object)
    */
   public void fatal(Object message) {
      fatal.println(CallPoint.CALLER, message);
   }

   /**
    * @see ILogger#fatal(Object,Throwable)
    */
   public void fatal(Object message, Throwable t) {
      fatal.println(CallPoint.CALLER, t, message);
   }

   /**
    * @see ILogger#info(Object)
    */
   public void info(Object message) {
      info.println(CallPoint.CALLER, message);
   }

   /**
    * @see ILogger#info(Object,Throwable)
    */
   public void info(Object message, Throwable t) {
      info.println(CallPoint.CALLER, t, message);
   }

   /**
    * @see ILogger#isDebugEnabled()
    */
   public boolean isDebugEnabled() {
      // The same wouldTrace check guards logEntry and the logReturn methods, so this answer
      // predicts whether they produce output.
      return debug.wouldTrace();
   }

   /**
    * @see ILogger#isErrorEnabled()
    */
   public boolean isErrorEnabled() {
      return error.wouldTrace();
   }

   /**
    * @see ILogger#isFatalEnabled()
    */
   public boolean isFatalEnabled() {
      return fatal.wouldTrace();
   }

   /**
    * @see ILogger#isInfoEnabled()
    */
   public boolean isInfoEnabled() {
      return info.wouldTrace();
   }

   /**
    * @see ILogger#isWarnEnabled()
    */
   public boolean isWarnEnabled() {
      return warn.wouldTrace();
   }

   /**
    * @see ILogger#logEntry(String,String,Object[])
    */
   public void logEntry(String classname, String methodname, Object[] args) {
      // The guard skips building the message string when debug tracing is off.
      if (debug.wouldTrace()) {
         StringBuffer msgBuffer = new StringBuffer("Entering ");
         msgBuffer.append(classname).append(".").append(methodname);
         // With null or empty args the message has no parentheses, e.g. "Entering C.m". With args
         // {1, "x"} the first element goes in before the loop and the rest are comma-prefixed,
         // giving "Entering C.m (1, x)".
         if (args != null && args.length > 0) {
            msgBuffer.append(" (").append(args[0]);
            for (int i = 1; i < args.length; i++) {
               msgBuffer.append(", ").append(args[i]);
            }
            msgBuffer.append(")");
         }
         debug.println(CallPoint.CALLER, msgBuffer);
      }
   }

   /**
    * @see ILogger#logReturn(String,String,Object)
    */
   public Object logReturn(String classname, String methodname, Object returnVal) {
      if (debug.wouldTrace()) {
         debug.println(CallPoint.CALLER, "Leaving " + classname + "."
               + methodname + " (" + returnVal + ")");
      }
      // returnVal is returned unchanged whether or not tracing is on, so a caller can wrap its
      // result as return logger.logReturn("C", "m", value).
      return returnVal;
   }

   /**
    * @see ILogger#logReturn(String,String)
    */
   public void logReturn(String classname, String methodname) {
      // Without a return value the message has no parentheses, e.g. "Leaving C.m".
      if (debug.wouldTrace()) {
         debug.println(CallPoint.CALLER, "Leaving " + classname + "."
               + methodname);
      }
   }

   /**
    * @see ILogger#warn(Object)
    */
   public void warn(Object message) {
      warn.println(CallPoint.CALLER, message);
   }

   /**
    * @see ILogger#warn(Object,Throwable)
    */
   public void warn(Object message, Throwable t) {
      warn.println(CallPoint.CALLER, t, message);
   }
}
