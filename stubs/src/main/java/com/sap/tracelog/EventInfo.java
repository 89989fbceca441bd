/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog;

import com.sap.tracelog.util.CallPoint;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A kind of trace event: the log4j logger of its unit, in log4j's default hierarchy, at one
 * level.
 */
public class EventInfo
{
   private final Logger m_logger;
   private final Level m_level;

   public EventInfo(String unit, Level level)
   {
      m_logger = Logger.getLogger(unit);
      m_level = level;
   }

   /**
    * Tells whether an event of this kind would be written.
    */
   public boolean wouldTrace()
   {
      return m_logger.isEnabledFor(m_level);
   }

   public void println(CallPoint callPoint, Object message)
   {
      m_logger.log(m_level, message);
   }

   public void println(CallPoint callPoint, Throwable t, Object message)
   {
      m_logger.log(m_level, message, t);
   }
}
