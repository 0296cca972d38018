/*
 * A DownloadException subtype whose only constructor passes its message string to the superclass.
 */
package com.dorverix.geonlinelearning.download.exception;

public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
