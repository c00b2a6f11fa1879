package com.prilevan.permissionanalyzer;

/**
 * Thrown when a host or a path cannot be scanned.
 */
public class ScanException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScanException(String message, Throwable cause) {
		super(message, cause);
	}
}
