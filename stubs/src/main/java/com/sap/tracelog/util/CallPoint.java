/*
 * Stand-in for the TraceLog library, which no registry serves: only the members this project
 * calls. See the README.
 */
package com.sap.tracelog.util;

/**
 * Names the place a trace line is written from.
 */
public final class CallPoint
{
   /**
    * The caller of the tracing method.
    */
   public static final CallPoint CALLER = new CallPoint();

   private CallPoint()
   {
   }
}
