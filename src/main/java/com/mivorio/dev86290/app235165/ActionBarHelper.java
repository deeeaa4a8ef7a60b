/*
 * Builds the shared action bar from two parallel resource arrays, matched by index:
 * activity_classes gives each section's class name and activity_titles gives its title.
 * getActionBarMode finds a screen's index from its class name. applyMode turns that index into a
 * list-navigation spinner whose listener starts the chosen section, and updateMode selects the
 * screen's own entry again. handleOptionsItem serves the menu that inflateCommonItems adds: About
 * opens the dialog and home returns to Podcast3552. The two arrays have to stay the same length
 * and order, since a spinner position taken from the titles is used to index the class names.
 */
package com.mivorio.dev86290.app235165;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar shared by the screens. The sections are the screens listed in R.array.activity_classes
 * (class names relative to the package) with their titles in R.array.activity_titles; a screen's
 * index in that list is its action bar mode.
 */
final class ActionBarHelper {

	/**
	 * Id handed to Activity.showDialog for About; the activity's own dialog code decides what id 0
	 * shows.
	 */
	private static final int DIALOG_ABOUT = 0;

	private ActionBarHelper() { }

	/** The activity's index in R.array.activity_classes, or -1 when it is not a section. */
	static int getActionBarMode(Activity activity) {
		final String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
		// Entries are relative names, so a class matches only as the app package, a dot and the
		// entry; a screen listed second in the array gives 1.
		final String prefix = activity.getPackageName() + ".";
		for (int i = 0; i < classNames.length; i++) {
			if (activity.getClass().getName().equals(prefix + classNames[i])) {
				return i;
			}
		}
		// An unlisted screen gets -1. applyMode and updateMode ignore it, and getActivityTitle
		// turns it into the app name.
		return -1;
	}

	/** The title of section index, or the app name when there is no such section. */
	static String getActivityTitle(Context context, int index) {
		final String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		return (index >= 0 && index < titles.length) ? titles[index] : context.getString(R.string.app_name);
	}

	static void setDisplayHomeUp(ActionBar bar, boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	static void setActionBarTitle(ActionBar bar, String title) {
		bar.setTitle(title);
	}

	/**
	 * Shows the sections as the bar's navigation list with section mode selected; choosing another
	 * section starts it. A screen that is no section keeps its title.
	 */
	static void applyMode(ActionBar bar, int mode) {
		if (bar == null || mode < 0) {
			return;
		}
		// With the themed context, the spinner rows follow the bar's theme rather than the
		// activity's.
		final Context context = bar.getThemedContext();
		final ArrayAdapter adapter = new ArrayAdapter(context, R.layout.sherlock_spinner_item,
				context.getResources().getStringArray(R.array.activity_titles));
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		// The title is hidden because the selected spinner row already shows it.
		bar.setDisplayShowTitleEnabled(false);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The callbacks are set before mode is selected, so that selection reaches
		// SectionNavigationListener, which returns false for its own position and starts nothing.
		bar.setListNavigationCallbacks(adapter, new SectionNavigationListener(context, mode));
		bar.setSelectedNavigationItem(mode);
	}

	/** Selects the screen's own section again, e.g. when it comes back from another section. */
	static void updateMode(ActionBar bar, int mode) {
		// Selects only in list mode and only when another index is shown, so a screen without
		// navigation, or one already showing its entry, is left alone.
		if (bar != null && mode >= 0 && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
				&& bar.getSelectedNavigationIndex() != mode) {
			bar.setSelectedNavigationItem(mode);
		}
	}

	/** Adds the menu items every screen has. */
	static void inflateCommonItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/** Handles the common items and home-up; false for any other item. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			activity.showDialog(DIALOG_ABOUT);
			return true;
		case android.R.id.home:
			// Home clears every screen above Podcast3552 and reuses that instance rather than
			// stacking a new one, then finishes the current screen.
			final Intent up = new Intent(activity, Podcast3552.class);
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(up);
			activity.finish();
			return true;
		default:
			return false;
		}
	}

	/** Starts the section chosen in the navigation list, unless it is the current one. */
	static final class SectionNavigationListener implements ActionBar.OnNavigationListener {
		private final Context context;
		private final int mode;

		SectionNavigationListener(Context context, int mode) {
			this.context = context;
			this.mode = mode;
		}

		@Override
		public boolean onNavigationItemSelected(int position, long id) {
			// Choosing the screen's own entry starts nothing, so applyMode's first selection does
			// not relaunch the screen.
			if (position == mode) {
				return false;
			}
			final String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
			// The position indexes activity_classes, so the spinner's titles must line up with it
			// entry for entry.
			final Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + classNames[position]);
			// CLEAR_TOP with SINGLE_TOP brings a section that is already in the stack forward
			// instead of adding a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Android refuses to start an activity from a context that is not an activity unless
			// NEW_TASK is set.
			if (!(context instanceof Activity)) {
				// The bar's themed context may wrap the application rather than the activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
