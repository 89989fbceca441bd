/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog.log4j;

import org.apache.log4j.Logger;

/**
 * A log4j logger of the trace log.
 */
public class TraceLogLogger extends Logger
{
   protected TraceLogLogger(String name)
   {
      super(name);
   }
}
