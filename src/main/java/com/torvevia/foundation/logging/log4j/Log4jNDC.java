/*
 * Forwards every INDC call to the static methods of Log4j's NDC, so this object holds no state of
 * its own.
 */
package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.spi.INDC;

import java.util.Stack;

import org.apache.log4j.NDC;

/**
 * Implements INDC using the Log4j NDC. 
 */
class Log4jNDC implements INDC
{
   public String peek() { return NDC.peek(); }
   public String pop() { return NDC.pop(); }
   public void push(String msg) { NDC.push(msg); }
   public void remove() { NDC.remove(); }
   public int getDepth() { return NDC.getDepth(); }
   /**
    * Log4j's setMaxDepth trims the current stack down to the given depth.
    */
   public void setDepth(int depth) { NDC.setMaxDepth(depth); }
   public void inheritStack(Stack parent) { NDC.inherit(parent); }
   public Stack cloneStack() { return NDC.cloneStack(); }
}
