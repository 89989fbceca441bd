package com.torvevia.foundation.logging;

import com.torvevia.foundation.logging.spi.INDC;

import java.util.Stack;

/**
The <b>NDC</b> (nested diagnotic context) class provides a mechanism by which
the
logging context can be nested, allowing separate modules or separate threads to
log in the same ILogger while keeping the output distinguishable.

<p>
<b>NDC</b> must be used with a nontrivial ILoggingProvider implementation.

@see ILoggingProvider
@see INDC
*/
public class NDC
{
	/**
	Nested diagnostic context interface.
	<p>
	This is set to the value specified in LoggerManager.setProvider()
	whenever the provider changes.
	*/
	private static INDC s_delegate;

	/**
	Calls LoggerManager's static init method so that it is
	guaranteed the logging system has been set up first.
	*/
	static
	{
		// Referencing LoggerManager forces its initializer, which sets s_delegate before any
		// static method of this class can be used.
		LoggerManager.touch();
	}

	/**
	Sets delegate for INDC method calls. Called by LoggerManager whenever provider
	changes.
	*/
	static void setNDCInterface(INDC delegate)
	{
		NDC.s_delegate = delegate;
	}

	/**
	Hidden constructor
	*/
	private NDC(Stack stack)
	{
		// Holds the stack that cloneNDC copied, until inheritNDC installs it on another thread.
		m_stack = stack;
	}

	/**
	Looks at the top of this thread's stack, but doesn't remove any
	items.
	*/
	public static String peek()
	{
		return s_delegate.peek();
	}

	/**
	Removes the top item from the NDC stack.
	*/
	public static String pop()
	{
		return s_delegate.pop();
	}

	/**
	Pushes an item onto the stack representing this thread's context.
	*/
	public static void push(String message)
	{
		// All operations go to whichever provider was current when they are called, not when the
		// thread started.
		s_delegate.push(message);
	}

	/**
	Completely clears the NDC stack for this thread.
	*/
	public static void remove()
	{
		s_delegate.remove();
	}

	/**
	Retrieves the depth of the stack for this thread.
	*/
	public static int getDepth()
	{
		return s_delegate.getDepth();
	}

	/**
	Sets the maximum depth of the stack for this thread.
	*/
	public static void setDepth(int depth)
	{
		s_delegate.setDepth(depth);
	}

	/**
	Saves a NDC stack in the current thread context.
	*/
	public static void inheritNDC(NDC context)
	{
		// context must be non-null. Its stack is passed to the delegate as it is.
		s_delegate.inheritStack(context.m_stack);
	}

	/**
	Clones the NDC stack of the current thread context. Must be
	associated with another thread by inheritNDC before pop() and push()
	is called.
	*/
	public static NDC cloneNDC()
	{
		// The copy is taken from the current provider's NDC.
		return new NDC(s_delegate.cloneStack());
	}

	/**
	Storage for the NDC stack.
	*/
	private Stack m_stack;
}
