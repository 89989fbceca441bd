/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog.log4j;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes log4j events to the trace log: to the appender it copied, if any, or else to the logger
 * of the same name in log4j's default hierarchy.
 */
public class TraceLogAppender extends AppenderSkeleton
{
   private Appender m_copied;

   public TraceLogAppender()
   {
   }

   /**
    * Takes over the given appender: events are passed on to it, and closing closes it.
    */
   public void copy(Appender appender)
   {
      m_copied = appender;
      setName(appender.getName());
   }

   protected void append(LoggingEvent event)
   {
      if (m_copied != null)
      {
         m_copied.doAppend(event);
         return;
      }
      Logger trace = LogManager.getLogger(event.getLoggerName());
      if (trace.isEnabledFor(event.getLevel()))
         trace.callAppenders(event);
   }

   public void close()
   {
      closed = true;
      if (m_copied != null)
         m_copied.close();
   }

   public boolean requiresLayout()
   {
      return false;
   }
}
