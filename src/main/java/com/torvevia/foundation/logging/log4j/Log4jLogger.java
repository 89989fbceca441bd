/*
 * Extends TraceLogLogger to provide ILogger's assertion and entry/exit tracing, and wraps file
 * appenders in TraceLogAppender. Each logging method checks the level first and then calls
 * forcedLog with this class's name, so Log4j can find the caller's frame above this class.
 * Appender calls go through a shared, synchronized weak map from each file appender to its single
 * wrapper, so addAppender, removeAppender and isAttached all see the same wrapper.
 */
package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.ILogger;
import com.sap.tracelog.log4j.TraceLogAppender;
import com.sap.tracelog.log4j.TraceLogLogger;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;

/**
 * Extends {@link TraceLogLogger} to provide the interface
 * {@link ILogger}.
 *  
 */
class Log4jLogger extends TraceLogLogger implements ILogger
{
   /**
    * Fully-qualified class name; passed to forcedLog.
    */
   private static String FQCN = Log4jLogger.class.getName();

   /**
    * Maps <code>Appender</code>s to corresponding <code>TraceLogAppender</code>s.
    */
   private static Map<Appender, TraceLogAppender> appenderMap = Collections.synchronizedMap(new WeakHashMap<Appender, TraceLogAppender>());
   
   Log4jLogger(String name)
   {
      super(name);
   }
   
   /*
    *=================================================
    * ILogger implemented methods
    *=================================================
    */

   public void assertTrue(boolean assertion)
   {
      // A failed assertion never throws. It logs at ERROR with a new AssertionError, whose stack
      // trace shows where the check failed.
      if (! assertion)
         if (isEnabledFor(Level.ERROR))
            forcedLog(FQCN, Level.ERROR, "Assertion failed.", new AssertionError());
   }

   public void assertTrue(boolean assertion, String msg)
   {
      if (! assertion)
         if (isEnabledFor(Level.ERROR))
            forcedLog(FQCN, Level.ERROR, "Assertion failed: " + msg, new AssertionError());
   }

   public void assertNotNull(Object object)
   {
      if (object == null)
         if (isEnabledFor(Level.ERROR))
            forcedLog(FQCN, Level.ERROR, "Assertion failed: reference is null.", new AssertionError());
   }

   public void assertNotNull(Object object, String msg)
   {
      if (object == null)
         if (isEnabledFor(Level.ERROR))
            forcedLog(FQCN, Level.ERROR, "Assertion failed: " + msg, new AssertionError());
   }

   public void assertEqual(Object obj1, Object obj2)
   {
      // Two identical references pass, including two nulls. A null obj1 with a non-null obj2 fails
      // without calling equals; for example, assertEqual(null, "a") logs "Assertion failed: null
      // is not equal to a.".
      if (isEnabledFor(Level.ERROR))
         if (obj1 != obj2)
            if (obj1 == null || ! obj1.equals(obj2))
               forcedLog(FQCN,
                         Level.ERROR,
                         "Assertion failed: " + obj1 + " is not equal to " + obj2 + ".",
                         new AssertionError());
   }

   public void logEntry(String className, String methodName, Object[] parameters)
   {
      if (isEnabledFor(Level.DEBUG))
      {
         StringBuffer msgBuffer = new StringBuffer("Entering ");
         msgBuffer.append(className).append(".").append(methodName);
         // With null or empty parameters the message is just "Entering C.m"; with {1, "x"} it
         // becomes "Entering C.m (1, x)".
         if (parameters != null && parameters.length > 0)
         {
            msgBuffer.append(" (").append(parameters[0]);
            for (int i = 1; i < parameters.length; ++i)
               msgBuffer.append(", ").append(parameters[i]);
            msgBuffer.append(")");
         }

         forcedLog(FQCN, Level.DEBUG, msgBuffer, null);
      }
   }

   public Object logReturn(String className, String methodName, Object returnValue)
   {
      if (isEnabledFor(Level.DEBUG))
         forcedLog(FQCN, Level.DEBUG, "Leaving " + className + "." + methodName + " (" + returnValue + ")", null);

      // The value comes back unchanged whether or not it was logged, so a call can wrap a return
      // expression.
      return returnValue;
   }

   public void logReturn(String className, String methodName)
   {
      if (isEnabledFor(Level.DEBUG))
         forcedLog(FQCN, Level.DEBUG, "Leaving " + className + "." + methodName, null);
   }

   public boolean isErrorEnabled()
   {
      return isEnabledFor(Level.ERROR);
   }

   public boolean isFatalEnabled()
   {
      return isEnabledFor(Level.FATAL);
   }

   public boolean isWarnEnabled()
   {
      return isEnabledFor(Level.WARN);
   }

   /**
    * Replaces file appenders with a corresponding TraceLogAppender,
    * creating and caching one if asked to.
    */
   private Appender convertAppender(Appender appender, boolean createIfNotFound)
   {
      if (appender == null)
         return null;
      
      // An appender that was already wrapped maps to its wrapper, so removal and lookup find what
      // addAppender attached.
      Appender converted = appenderMap.get(appender);
      if (converted != null)
         return converted;      
      // Removal and lookup never create wrappers; an appender that was never wrapped is passed on
      // as it is.
      if (!createIfNotFound)
         return appender;
      
      // LockProtectedRollingFileAppender extends WriterAppender, not FileAppender, so it needs its
      // own check. Any other appender is attached without a wrapper.
      if (appender instanceof FileAppender
      || appender instanceof LockProtectedRollingFileAppender)
      {
         TraceLogAppender tla = new TraceLogAppender();
         tla.copy(appender);
         // Another logger may have stored a wrapper for the same appender meanwhile; that one is
         // kept, so every logger attaches the same wrapper.
         TraceLogAppender stored = appenderMap.putIfAbsent(appender, tla);
         return stored != null ? stored : tla;
      }
      else
         return appender;  
   }

   public void addAppender(Appender appender)
   {
      Appender converted = convertAppender(appender, true);
      // Attaches the wrapper, not the caller's file appender.
      super.addAppender(converted);
   }

   public void removeAppender(Appender appender)
   {
      Appender converted = convertAppender(appender, false);
      super.removeAppender(converted);
   }
   
   public boolean isAttached(Appender appender)
   {
      // A file appender counts as attached when its cached wrapper is attached.
      return super.isAttached(convertAppender(appender, false));
   }
}
