package com.rentafen.android.broker;

import android.widget.ListView;

import org.junit.Test;

/**
 * The start: opens the launcher against the stand-in API server and prints what its first
 * screen shows. Run by the README's start command, not by the test suite.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		PropertyListTab tabs = launch();
		ListView list = loadedList(tabs);
		System.out.println("Tabs: " + tabTitle(tabs, 0) + " | " + tabTitle(tabs, 1) + "  (showing "
				+ tabTitle(tabs, tabs.getTabHost().getCurrentTab()) + ")");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(list.getAdapter().getItem(i) == null
					? "[" + tabs.getString(R.string.more_property) + "]" : row(list, i));
		}
	}
}
