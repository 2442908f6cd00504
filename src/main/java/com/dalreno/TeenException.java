/*
 * Carries a numeric error code next to the message, so callers can branch on the code while still
 * showing the message text.
 */
package com.dalreno;

/**
 * Base of the app's checked exceptions. The message is errorDesc (the server's resultMessage,
 * shown to the user as is); it is null when only a code was given.
 */
public class TeenException extends Exception {

	private final int errorCode;

	public TeenException(int errorCode, String errorDesc) {
		super(errorDesc);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
