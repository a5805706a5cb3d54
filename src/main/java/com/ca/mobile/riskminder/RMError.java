/*
 * Wraps a failure cause and message together with an integer code that callers read from the
 * errorCode field.
 */
package com.ca.mobile.riskminder;

/**
 * Checked error raised by the collectors, carrying an error code beside the message and cause.
 */
class RMError extends Exception {

	private static final long serialVersionUID = 1L;

	final int errorCode;

	RMError(Throwable cause, int errorCode, String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}
}
