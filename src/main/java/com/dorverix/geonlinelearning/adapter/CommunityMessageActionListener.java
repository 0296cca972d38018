/*
 * Callback for reporting that a forward action was chosen on a message.
 */
package com.dorverix.geonlinelearning.adapter;

public interface CommunityMessageActionListener {
	public void onForwardAction();
}
