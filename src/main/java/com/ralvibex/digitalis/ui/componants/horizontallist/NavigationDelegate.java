package com.ralvibex.digitalis.ui.componants.horizontallist;

/**
 * A delegate which should be notified whenever a Navigation operation is triggered.
 */
public interface NavigationDelegate
{
	/**
	 * Takes no arguments, so the implementer decides where "back" leads.
	 */
	void onNavigateBack();
}
