package com.elrivo.adwoad;

/**
 * An error reported to the listeners: a numeric code and its name.
 */
public final class ErrorCode {
	private final int errorCode;
	private final String errorString;

	ErrorCode(int code, String name) {
		errorCode = code;
		errorString = name;
	}

	/**
	 * @return The numeric error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return The name of the error.
	 */
	public String getErrorString() {
		return errorString;
	}

	public String toString() {
		return errorCode + " " + errorString;
	}
}
