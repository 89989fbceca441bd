package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.INDC;

import java.util.Stack;

/**
 * NDC used with the stub provider. Pushed context is discarded, so peek and pop return "" and the
 * depth stays 0 whatever is called. cloneStack returns null, so callers copying stacks between
 * threads get null.
 */
class StubNDC implements INDC
{
	/**
	 * Default constructor.
	 */
	public StubNDC()
	{
	}

	/**
	 * No context is tracked; always returns an empty string.
	 * @return an empty string.
	 */
	public String peek()
	{
		return "";
	}

	/**
	 * No context is tracked; always returns an empty string.
	 */
	public String pop()
	{
		return "";
	}

	/**
	 * Ignores the pushed method context.
	 * @param context the method context being pushed onto the stack.
	 */
	public void push(String context)
	{
	}

	/**
	 * Does nothing.
	 */
	public void remove()
	{
	}

	/**
	 * Always returns a stack depth of zero.
	 */
	public int getDepth()
	{
		return 0;
	}

	/**
	 * Ignores the requested depth.
	 * @param depth the stack depth to reset the NDC to.
	 */
	public void setDepth(int depth)
	{
	}

	/**
	 * Ignores the stack to inherit.
	 * @param parent the stack of another thread.
	 */
	public void inheritStack(Stack parent)
	{
	}

	/**
	 * No stack is kept; always returns <code>null</code>.
	 */
	public Stack cloneStack()
	{
		return null;
	}
}
