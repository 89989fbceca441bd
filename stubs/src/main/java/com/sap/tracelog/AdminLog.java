/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog;

import org.apache.log4j.Level;

/**
 * The administrator's log.
 */
public final class AdminLog
{
   public static final EventInfo ERROR = new EventInfo("AdminLog", Level.ERROR);

   private AdminLog()
   {
   }
}
