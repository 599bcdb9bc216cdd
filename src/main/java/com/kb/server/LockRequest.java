package com.kb.server;

import java.io.Serializable;

/**
 * Lock request.
 * @field transaction requesting the lock.
 * @field target target to lock.
 * @field mode requested for target.
 * @field duration of the lock.
 * @field thread requesting the request.
 * @field status of the lock.
 * @field count nesting depth of this request.
 */
public class LockRequest
    implements Serializable {
    final Object target;

    /**
     * Status of request.
     * WAITING -- not yet granted (default)
     */
    private LockRequestStatus status = LockRequestStatus.WAITING;

    final Transaction transaction;

    private LockDuration duration;

    LockMode mode;

    /**
     * The mode a CONVERTING request is waiting to reach. It is null until a conversion is
     * requested.
     */
    private LockMode convertMode;

    /**
     * Nesting depth, starting at 1. Unlock decrements it and removes the request once it is not
     * above 1.
     */
    int count = 1;

    /**
     * Interrupted by grant() to wake the thread waiting on this request.
     */
    Thread thread;

    public String toString() {
	return new StringBuffer().append("[").append(transaction)
                                 .append(count > 1 ? 
                                         new StringBuffer()
                                         .append("request #")
                                         .append(count).toString() : "")
					 .append(" in ").append(mode)
                                         .append(" for ").append(duration)
                                         .append(" ").append(status)
                                         .append("]").toString();
    }

    LockRequest(Transaction t, Object target, LockMode mode,
		LockDuration duration,
		Thread thread) {
	transaction = t;
	this.target = target;
	this.mode = mode;
	this.duration = duration;
	this.thread = thread;
    }

    LockDuration duration() {
	return duration;
    }

    void setDuration(LockDuration duration) {
	this.duration = duration;
    }

    LockMode convertMode() {
	return convertMode;
    }

    void setConvertMode(LockMode mode) {
	convertMode = mode;
    }

    void setMode(LockMode mode) {
	this.mode = mode;
    }

    public LockRequestStatus status() {
        return status;
    }

    void setStatus(LockRequestStatus status) {
        this.status = status;
    }

    /**
     * Used when a waiter gives up, so that unlock removes the request regardless of its duration.
     */
    void makeInstant() {
	duration = LockDuration.INSTANT;
    }
}
