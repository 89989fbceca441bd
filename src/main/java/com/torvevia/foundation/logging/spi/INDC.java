package com.torvevia.foundation.logging.spi;

import java.util.Stack;

/**
 * The nested diagnostic context of a provider, to which
 * {@link com.torvevia.foundation.logging.NDC} delegates.
 */
public interface INDC {
	public String peek();
	public String pop();
	public void push(String msg);
	public void remove();
	public int getDepth();
	public void setDepth(int depth);
	public void inheritStack(Stack parent);
	public Stack cloneStack();
}
