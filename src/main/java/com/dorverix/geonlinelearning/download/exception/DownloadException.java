package com.dorverix.geonlinelearning.download.exception;

/**
 * Base class of the download failures; the message is kept as given.
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message goes to Exception unchanged, so getMessage returns exactly what the thrower
	 * passed.
	 */
	public DownloadException(String message) {
		super(message);
	}
}
