package com.telbetia.phone.net;

/**
 * A failed call of the backend. The status code tells the screens what to show: 6001 is a message
 * from the server (an expired session or another notice; getMessage() carries its text), 9000 is
 * any other failure (no network, a bad HTTP status, an unreadable reply).
 */
public class HollyphoneException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The server refused the call with a message meant for the user. */
	public static final int SERVER_MESSAGE = 6001;

	/** Any other failure. */
	public static final int OTHER = 9000;

	private int statusCode = OTHER;

	public HollyphoneException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public HollyphoneException(Exception cause, int statusCode) {
		super(cause.getMessage(), cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
