package com.torvevia.foundation.exception;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * This deserialized UncheckedException is the result of a successful
 * deserialization process from the serialized form of an original exception.
 */
public class DeserializedRuntineException extends UncheckedException{
	
	/**
	 * This points to the same worker the superclass constructor built, so the overrides below act
	 * on the shared state.
	 */
	private ExceptionWorker m_worker;
	
	protected DeserializedRuntineException(Object[] args, Throwable thrown,
			String errorCode, HashMap customMsgMap) {
		super(args, thrown, errorCode, customMsgMap);
		this.m_worker = getWorker();
	}

	protected DeserializedRuntineException(Object[] args, String errorCode,
			HashMap customMsgMap) {
		super(args, errorCode, customMsgMap);
		this.m_worker = getWorker();
	}

	/**
	 * The stack trace filled in for this instance does not reflect where the
	 * original exception was thrown, so the stack trace saved in the worker
	 * is printed instead, when one is present.
	 */
	public void printStackTrace() {
		m_worker.printStackTrace();
	}
	
	public void printStackTrace(PrintStream s){
		m_worker.printStackTrace(s);
	}
	
	/**
	 * Stores the text that printStackTrace prints instead of this instance's own trace.
	 */
	protected void setStackTrace(String stack) {
		m_worker.setStackTrace(stack);
	}


}
