/*
 * Shows the debug settings: two API URLs, a checkbox, and latitude, longitude and accuracy values.
 * It colours their titles to match the stored theme and keeps each summary showing the current
 * stored value. onCreate loads the screen and tints it. onResume registers the change listener and
 * fills every summary, onSharedPreferenceChanged refreshes the summary of the key that changed,
 * and onPause unregisters the listener. A reset entry writes the string-resource defaults, commits
 * them and restarts the activity.
 */
package com.fenrolix.taxista.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxistaTBM.R;

public class DebugPreferences extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The default shared preferences, read directly for the summaries and written by the reset
	 * button.
	 */
	private SharedPreferences mSharedPreferences;
	private Preference prefApiTaxi, prefApiCliente, prefLatitude, prefLongitude,
			prefAccuracy, prefDefaultValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);

		// Obtenemos la referencia a las shared preferences

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Must run before the findPreference calls below. Until the XML is loaded, none of these
		// keys exist on the screen and the setTitle calls would fail.
		addPreferencesFromResource(R.xml.debug_preferences);

		// Recogemos la referencia a cada preference

		prefApiTaxi = findPreference(getString(R.string.preferences_debug_url_apitaxi_key));
		prefApiCliente = findPreference(getString(R.string.preferences_debug_url_apicliente_key));
		prefLatitude = findPreference(getString(R.string.preferences_debug_gps_latitude_key));
		prefLongitude = findPreference(getString(R.string.preferences_debug_gps_longitude_key));
		prefAccuracy = findPreference(getString(R.string.preferences_debug_gps_accuracy_key));
		prefDefaultValues = findPreference(getString(R.string.preferences_debug_default_values_button_key));
		prefDefaultValues.setOnPreferenceClickListener(this);

		// Theme 1, which is also the fallback when key_theme is unset, gets a white list with
		// black titles. Any other value, for example 2, gets a black list with #FFFFFF titles.
		// Each title is rewrapped in a font tag through Html.fromHtml, so the colour is carried by
		// the title text itself.
		if (mSharedPreferences.getInt("key_theme", 1) == 1) {
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
			this.prefApiTaxi.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefApiTaxi.getTitle() + "</font>"));
			this.prefApiCliente.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefApiCliente.getTitle() + "</font>"));
			this.prefLatitude.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefLatitude.getTitle() + "</font>"));
			this.prefLongitude.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefLongitude.getTitle() + "</font>"));
			this.prefAccuracy.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefAccuracy.getTitle() + "</font>"));
			this.prefDefaultValues.setTitle(Html.fromHtml("<font color='black'>"
					+ this.prefDefaultValues.getTitle() + "</font>"));
		} else {
			getListView().setBackgroundColor(Color.rgb(0, 0, 0));
			this.prefApiTaxi.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefApiTaxi.getTitle() + "</font>"));
			this.prefApiCliente.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefApiCliente.getTitle() + "</font>"));
			this.prefLatitude.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefLatitude.getTitle() + "</font>"));
			this.prefLongitude.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefLongitude.getTitle() + "</font>"));
			this.prefAccuracy.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefAccuracy.getTitle() + "</font>"));
			this.prefDefaultValues.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
					+ this.prefDefaultValues.getTitle() + "</font>"));
		}

	}

	/**
	 * Only the reset entry registers this listener. The key check still keeps other clicks from
	 * resetting anything, and returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals(
				getString(R.string.preferences_debug_default_values_button_key))) {

			SharedPreferences.Editor editor = mSharedPreferences.edit();

			editor.putString(getString(R.string.preferences_debug_url_apitaxi_key),
					getString(R.string.preferences_debug_url_apitaxi_default));

			editor.putString(getString(R.string.preferences_debug_url_apicliente_key),
					getString(R.string.preferences_debug_url_apicliente_default));

			// The checkbox is stored as a boolean, unlike the other entries, which are all
			// strings.
			editor.putBoolean(getString(R.string.preferences_debug_gps_checkbox_key),
					false);

			editor.putString(getString(R.string.preferences_debug_gps_latitude_key),
					getString(R.string.preferences_debug_gps_latitude_default));

			editor.putString(getString(R.string.preferences_debug_gps_longitude_key),
					getString(R.string.preferences_debug_gps_longitude_default));

			editor.putString(getString(R.string.preferences_debug_gps_accuracy_key),
					getString(R.string.preferences_debug_gps_accuracy_default));

			// commit writes synchronously, so the restarted activity reads the new values. While
			// this activity is resumed, each changed string key also reaches
			// onSharedPreferenceChanged.
			editor.commit();

			// Finishing and relaunching rebuilds the screen, so the preference widgets show the
			// reset values instead of the old ones.
			finish();
			startActivity(new Intent(this, DebugPreferences.class));
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {

		// Pairs with the registration in onResume, so a paused screen stops updating its
		// summaries.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();

	}

	@Override
	protected void onResume() {

		// Registers before setSummaries, so every change made from here on is reflected.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		setSummaries();

		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Preference pref = findPreference(key);
		// The checkbox holds a boolean and the reset entry is a button, so both are skipped.
		// SharedPreferences.getString throws ClassCastException on a non-string value. Every other
		// key mirrors its string value, or "" if the key was removed.
		if (!(key
				.equals(getString(R.string.preferences_debug_gps_checkbox_key)) || key
				.equals(getString(R.string.preferences_debug_default_values_button_key)))) {

			String stringValue = sharedPreferences.getString(key, "");
			pref.setSummary(stringValue);
		}

	}

	/**
	 * The fallbacks differ when a key is unset. The two URL entries show their summary string,
	 * while latitude, longitude and accuracy show their default value, which is the same value the
	 * reset button writes.
	 */
	private void setSummaries() {

		prefApiTaxi
				.setSummary(mSharedPreferences.getString(
						getString(R.string.preferences_debug_url_apitaxi_key),
						getString(R.string.preferences_debug_url_apitaxi_summary)));

		prefApiCliente
				.setSummary(mSharedPreferences
						.getString(
								getString(R.string.preferences_debug_url_apicliente_key),
								getString(R.string.preferences_debug_url_apicliente_summary)));

		prefLatitude.setSummary(mSharedPreferences.getString(
				getString(R.string.preferences_debug_gps_latitude_key),
				getString(R.string.preferences_debug_gps_latitude_default)));

		prefLongitude.setSummary(mSharedPreferences.getString(
				getString(R.string.preferences_debug_gps_longitude_key),
				getString(R.string.preferences_debug_gps_longitude_default)));

		prefAccuracy.setSummary(mSharedPreferences.getString(
				getString(R.string.preferences_debug_gps_accuracy_key),
				getString(R.string.preferences_debug_gps_accuracy_default)));

	}

}
