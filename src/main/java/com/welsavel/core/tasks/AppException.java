/*
 * A checked exception that keeps its message both in Exception and in the msg field, where
 * subclasses can read it.
 */
package com.welsavel.core.tasks;

/**
 * Base of the errors a task hands to its listener; keeps the message in msg.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	protected String msg;

	public AppException(String msg) {
		super(msg);
		this.msg = msg;
	}
}
