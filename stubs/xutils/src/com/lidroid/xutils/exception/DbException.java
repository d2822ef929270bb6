/*
 * Stand-in for the xUtils library (com.lidroid.xutils), which no registry serves:
 * the database error the app catches.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a cause constructor here, unlike xUtils.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
