// Stand-in for the QuickAction library's ActionItem (londatiga; no registry serves it).
// One entry of a QuickAction popup: an action id and a title.
package net.londatiga.android;

public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
