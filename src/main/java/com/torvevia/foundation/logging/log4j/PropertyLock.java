/*
 * Implements a named mutual-exclusion lock whose state lives in a JVM system property, so
 * instances built with the same name contend with each other; waiting and waking go through one
 * monitor shared by all instances.
 */
package com.torvevia.foundation.logging.log4j;

/* package */ class PropertyLock implements ILock {

	//
	// private members
	//
	private static final String LOCK_PREFIX = "bobj.logging.log4j.PropertyLock";
	private static final String LOCKED = "locked";
	private static final String UNLOCKED = "unlocked";
	/**
	 * Shared by every instance, so a release wakes waiters on all names.
	 */
	private static final Object s_monitor = System.class;

	private String m_lockProp;
	/**
	 * Set only by this instance's acquire, so another instance with the same name cannot release
	 * it.
	 */
	private boolean m_held;

	//
	// constructors
	//
	public PropertyLock(final String name) {
		m_lockProp = LOCK_PREFIX + '[' + name + ']';
	}

	//
	// public implementation of ILock
	//
	public void acquire() {
		synchronized (s_monitor) {
			boolean interrupted = false;
			// Rechecks after every wakeup, because notifyAll also wakes threads waiting on other
			// names.
			while (LOCKED == System.getProperty(m_lockProp, UNLOCKED)) {
				try {
					s_monitor.wait();
				} catch (InterruptedException ex) {
					// the lock is still awaited; the caller learns of the interrupt from its status
					interrupted = true;
				}
			}
			System.setProperty(m_lockProp, LOCKED);
			m_held = true;
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	public void dispose() {
		release();
	}

	public void release() {
		synchronized (s_monitor) {
			// A second release or dispose does nothing.
			if (!m_held) return;
			s_monitor.notifyAll();
			System.setProperty(m_lockProp, UNLOCKED);
			m_held = false;
		}
	}
}
