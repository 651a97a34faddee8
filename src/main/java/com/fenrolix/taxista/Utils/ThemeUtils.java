package com.fenrolix.taxista.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenrolix.taxistaTBM.R;

/**
 * Day (1) and night (any other value) themes, chosen by the int preference key_theme.
 */
public class ThemeUtils {
	/**
	 * Used only while key_theme has never been saved.
	 */
	private static int sTheme = 1;

	/**
	 * Stores the theme and restarts the same activity with its extras plus THEME=false.
	 */
	public static void changeToTheme(Activity activity, int theme, Bundle extras) {
		sTheme = theme;
		// commit writes at once, so the restarted activity reads the new theme.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("key_theme", theme).commit();
		Intent intent = new Intent(activity, activity.getClass());
		if (extras != null)
			intent.putExtras(extras);
		// Put after the caller's extras, so it overrides any THEME among them.
		intent.putExtra("THEME", false);
		activity.finish();
		activity.startActivity(intent);
	}

	/** Call before setContentView. */
	public static void onActivityCreateSetTheme(Activity activity) {
		// A saved preference wins over sTheme.
		int theme = PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_theme", sTheme);
		// Any value other than 1 gives the night theme.
		activity.setTheme(theme == 1 ? R.style.DayTheme : R.style.NightTheme);
	}

	public static void setsTheme(int theme) {
		sTheme = theme;
	}
}
