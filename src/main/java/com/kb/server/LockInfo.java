package com.kb.server;

import java.io.Serializable;

/**
 * Lock information.
 * Holds the necessary information for a lock.
 */
public class LockInfo implements Serializable {
	/**
	 * Serializable form of a lock, written as an array to clients by the locks request.
	 */
	public final Object target;
	public final LockMode mode;

	public LockInfo(Object target, LockMode mode) {
		this.target = target;
		this.mode = mode;
	}
}
