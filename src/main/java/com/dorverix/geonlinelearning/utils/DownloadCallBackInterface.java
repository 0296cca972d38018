/*
 * Listener for download progress, given the current position and total size.
 */
package com.dorverix.geonlinelearning.utils;

public interface DownloadCallBackInterface {
	public void callBack(long currentPosition, long totalSize);
}
