/*
 * onCreate fills the static hooks of LVATabUtilities and then builds one action-bar tab per raw
 * tab file. Each tab carries its fragment as the tab tag. The tab listener methods read that tag
 * back and attach or detach the fragment in android.R.id.content. Support fragments go through the
 * support manager in their own transaction, and framework ones through the framework manager.
 */
package com.brideno.LynFit;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brideno.core.LVAAboutTabPlain;
import com.brideno.core.LVAAboutTabSegmentedController;
import com.brideno.core.LVAExtrasTab;
import com.brideno.core.LVAGridAllTab;
import com.brideno.core.LVAMusicGridTab;
import com.brideno.core.LVAMusicListTab;
import com.brideno.core.LVATabUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * The main screen: one action-bar tab per raw properties_tabN (N = 0, 1, 2 ... while the file
 * exists), titled by its TabTitle and holding the fragment its TabType names.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These globals must be set before the loop below. Adding the first tab selects it, which
		// adds its fragment, and that fragment may already use them.
		LVATabUtilities.WatchVideoClass = LVAWatchVideo.class;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LVATabUtilities.appProperties = LVATabUtilities.readPropertiesFile(this, "properties_app");

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Counting stops at the first missing index: with properties_tab0, properties_tab1 and
		// properties_tab3, only two tabs are made.
		for (int position = 0; getResources().getIdentifier("properties_tab" + position, "raw", getPackageName()) != 0; position++) {
			Map<String, String> tabProperties = LVATabUtilities.readPropertiesFile(this, "properties_tab" + position);
			// A missing TabTitle leaves the tab untitled. A missing TabType makes the string
			// switch in createTab throw NullPointerException.
			actionBar.addTab(actionBar.newTab().setText(tabProperties.get("TabTitle"))
					.setTag(createTab(tabProperties.get("TabType"), position)).setTabListener(this));
		}
	}

	/** The fragment of the named tab type; support fragments but LVAMusicGridTab, a framework one. */
	private Object createTab(String tabType, int position) {
		// Only the three tab types that read their own tabN files receive the position. An unknown
		// type stops start-up with IllegalArgumentException.
		switch (tabType) {
		case "LVAAboutTabSegmentedController":
			return new LVAAboutTabSegmentedController();
		case "LVAAboutTabPlain":
			LVAAboutTabPlain aboutTab = new LVAAboutTabPlain();
			aboutTab.setPosition(position);
			return aboutTab;
		case "LVAGridAllTab":
			LVAGridAllTab gridTab = new LVAGridAllTab();
			gridTab.setPosition(position);
			return gridTab;
		case "LVAExtrasTab":
			LVAExtrasTab extrasTab = new LVAExtrasTab();
			extrasTab.setPosition(position);
			return extrasTab;
		case "LVAMusicListTab":
			return new LVAMusicListTab();
		case "LVAMusicGridTab":
			return new LVAMusicGridTab();
		default:
			throw new IllegalArgumentException("Unknown TabType " + tabType);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Support fragments need their own committed transaction, because the supplied ft belongs
		// to the framework fragment manager. Framework fragments simply join ft.
		if (tab.getTag() instanceof Fragment) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) tab.getTag()).commit();
		} else {
			ft.add(android.R.id.content, (android.app.Fragment) tab.getTag());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		if (tab.getTag() instanceof Fragment) {
			getSupportFragmentManager().beginTransaction().remove((Fragment) tab.getTag()).commit();
		} else {
			// Removed now: the tab selected next may be a support fragment, added before ft runs
			getFragmentManager().beginTransaction().remove((android.app.Fragment) tab.getTag()).commit();
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Reselecting leaves the current fragment in place.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}
}
