/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog.log4j;

import com.sap.tracelog.EventInfo;

import org.apache.log4j.Level;

/**
 * Maps a log4j level to the trace events of a unit.
 */
public final class Log4jLevelMapping
{
   public static final Log4jLevelMapping debug = new Log4jLevelMapping(Level.DEBUG);
   public static final Log4jLevelMapping info = new Log4jLevelMapping(Level.INFO);
   public static final Log4jLevelMapping warn = new Log4jLevelMapping(Level.WARN);
   public static final Log4jLevelMapping error = new Log4jLevelMapping(Level.ERROR);
   public static final Log4jLevelMapping fatal = new Log4jLevelMapping(Level.FATAL);

   private final Level m_level;

   private Log4jLevelMapping(Level level)
   {
      m_level = level;
   }

   /**
    * Gets the events of the named unit at this level.
    */
   public EventInfo unit(String name)
   {
      return new EventInfo(name, m_level);
   }
}
