/*
 * Implements INDC as a do-nothing context stack: pushes and depth changes are dropped, and reads
 * return an empty string or zero.
 */
package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.INDC;

import java.util.Stack;

/**
 * Implements the INDC interface without doing anything
 */
public class StubNDC implements INDC
{
   public String peek() { return ""; }
   public String pop() { return ""; }
   public void push(String msg) { }
   public void remove() { }
   public int getDepth() { return 0; }
   public void setDepth(int depth) { }
   public void inheritStack(Stack parent) { }
   /**
    * Callers get null here, not an empty stack.
    */
   public Stack cloneStack() { return null; }
}
