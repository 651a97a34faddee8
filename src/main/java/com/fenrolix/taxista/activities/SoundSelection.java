/*
 * Lets the user pick a notification sound in a dialog and returns the choice to the activity that
 * started it. onCreate inflates the sound_selector layout and shows only the alert sounds or only
 * the cancel sounds, according to the "type" extra, then shows that layout in an AlertDialog. Each
 * radio tap goes to onRadioButtonClicked, which turns the button id into an android.resource URI
 * and plays it in a loop. Every exit path (OK, No, cancel, destroy) first stops and releases the
 * shared mPlayer. OK returns the URI as the "key_sound" extra.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxistaTBM.R;

import java.io.IOException;

public class SoundSelection extends Activity implements
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Last URI chosen by a tap. It stays null until a button with a known id is checked, so
	 * pressing OK before any choice returns a null "key_sound" extra.
	 */
	private Uri selectedSound;
	/**
	 * At most one preview player exists at a time. Every path that replaces it or leaves the
	 * screen stops it if playing, releases it and nulls it first.
	 */
	private MediaPlayer mPlayer;
	private Context mContext;
	
	private RadioButton alertLocutionRadio;
	private RadioButton alertBipLocutionRadio;
	private RadioButton alertBeautifulmusicRadio;
	private RadioButton alertRelaxRadio;
	private RadioButton alertCrazyFrogRadio;
	private RadioButton alertCatDogRadio;
	private RadioButton alertBearRadio;
	private RadioButton alertMadridRadio;
	private RadioButton alertAtletiRadio;
	private RadioButton alertBarsaRadio;
	
	private RadioButton cancelLocutionRadio;
	private RadioButton cancelBipLocutionRadio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String type;
		
		mContext = this;
		
		// The parent is null because the view is handed to the dialog through setView rather than
		// attached to this activity's own content.
		View view = LayoutInflater.from(this).inflate(R.layout.sound_selector,
				null);
		
		alertLocutionRadio = (RadioButton) view
				.findViewById(R.id.alert_locution);
		alertBipLocutionRadio = (RadioButton) view
				.findViewById(R.id.alert_bip_locution);
		alertBeautifulmusicRadio = (RadioButton) view
				.findViewById(R.id.beautiful_music);
		alertRelaxRadio = (RadioButton) view.findViewById(R.id.relax);
		alertCrazyFrogRadio = (RadioButton) view.findViewById(R.id.crazy_frog);
		alertCatDogRadio = (RadioButton) view.findViewById(R.id.cat_dog);
		alertBearRadio = (RadioButton) view.findViewById(R.id.gummy_bear);
		alertMadridRadio = (RadioButton) view.findViewById(R.id.real_madrid);
		alertAtletiRadio = (RadioButton) view.findViewById(R.id.atleti);
		alertBarsaRadio = (RadioButton) view.findViewById(R.id.barca);
		
		cancelLocutionRadio = (RadioButton) view
				.findViewById(R.id.cancel_locution);
		
		cancelBipLocutionRadio = (RadioButton) view
				.findViewById(R.id.cancel_bip_locution);
		
		// The launching intent must carry extras with a "type" string, or this line throws. A
		// value other than "alert" or "cancel" leaves every button at the visibility the layout
		// gives it.
		type = this.getIntent().getExtras().getString("type");
		
		// "alert" shows the ten alert sounds and hides the two cancel sounds, and "cancel" does
		// the reverse. Neither branch touches the default_sound button handled below.
		if (type.equals("alert")){
			alertLocutionRadio.setVisibility(View.VISIBLE);
			alertBipLocutionRadio.setVisibility(View.VISIBLE);
			alertBeautifulmusicRadio.setVisibility(View.VISIBLE);
			alertRelaxRadio.setVisibility(View.VISIBLE);
			alertCrazyFrogRadio.setVisibility(View.VISIBLE);
			alertCatDogRadio.setVisibility(View.VISIBLE);
			alertBearRadio.setVisibility(View.VISIBLE);
			alertMadridRadio.setVisibility(View.VISIBLE);
			alertAtletiRadio.setVisibility(View.VISIBLE);
			alertBarsaRadio.setVisibility(View.VISIBLE);
			
			cancelLocutionRadio.setVisibility(View.GONE);
			cancelBipLocutionRadio.setVisibility(View.GONE);
		} else if(type.equals("cancel")){
			alertLocutionRadio.setVisibility(View.GONE);
			alertBipLocutionRadio.setVisibility(View.GONE);
			alertBeautifulmusicRadio.setVisibility(View.GONE);
			alertRelaxRadio.setVisibility(View.GONE);
			alertCrazyFrogRadio.setVisibility(View.GONE);
			alertCatDogRadio.setVisibility(View.GONE);
			alertBearRadio.setVisibility(View.GONE);
			alertMadridRadio.setVisibility(View.GONE);
			alertAtletiRadio.setVisibility(View.GONE);
			alertBarsaRadio.setVisibility(View.GONE);
			
			cancelLocutionRadio.setVisibility(View.VISIBLE);
			cancelBipLocutionRadio.setVisibility(View.VISIBLE);
		}

		// Create alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(view);
		// This activity is the listener for both buttons and for cancel, so every way out of the
		// dialog runs through onClick or onCancel.
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.no, this);

		builder.setOnCancelListener(this);

		builder.create().show();

	}

	@Override
	public void onCancel(DialogInterface dialog) {

		// onCancel covers back or a touch outside the dialog. It finishes without setResult, so
		// the caller gets the Activity default RESULT_CANCELED, the same as pressing No.
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

		}

		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;

		}
		// The preview is already released by this point, so both results leave no audio playing.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent i = new Intent();
			i.putExtra("key_sound", selectedSound);
			setResult(RESULT_OK, i);
			finish();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

	}

	public void onRadioButtonClicked(View view) {
		// If the tapped button reports unchecked, selectedSound keeps its earlier value, and that
		// earlier sound is played again below.
		boolean checked = ((RadioButton) view).isChecked();

		// A MediaPlayer that already has a data source cannot take a new one without a reset. Each
		// tap therefore discards the old player and builds a fresh one, which means mPlayer is
		// non-null when the switch runs.
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

		if(mPlayer == null){
			createMPlayer();
		}
		
		// Check which radio button was clicked
		switch (view.getId()) {
		
		case R.id.default_sound:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.nuevo_servicio);
            break;
		
		case R.id.alert_locution:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.alert_locution);
            break;
            
		case R.id.alert_bip_locution:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.alert_bip_locution);
            break;
            
		case R.id.cancel_locution:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.cancel_locution);
			break;
			
		case R.id.cancel_bip_locution:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.cancel_bip_locution);
			break;
			
		case R.id.beautiful_music:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.beautiful_music);
            break;
            
		case R.id.relax:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.relax);
            break;
            
		case R.id.crazy_frog:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.crazy_frog);
            break;
          
		case R.id.cat_dog:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.cat_dog_song);
            break;
        
		case R.id.gummy_bear:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.gummy_bear);
            break;
        
		case R.id.real_madrid:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.real_madrid);
            break;
            
		case R.id.atleti:
			if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.atletico);
            break;
            
        case R.id.barca:
        	if (checked)
				selectedSound =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + getPackageName() + "/" + R.raw.barca);
            break;
		}

		// The stream type must be set before prepare(). Here prepare() runs synchronously on the
		// UI thread. Looping keeps the preview going until another tap or a dialog exit. On an
		// exception the error is only logged and the player stays unstarted.
		if (mPlayer != null && !mPlayer.isPlaying() && selectedSound != null) {
			try {
				mPlayer.setDataSource(SoundSelection.this, selectedSound);
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalStateException e) {
				Log.e("Error al reproducir el ringtone\n" + e.getMessage());
			} catch (IOException e) {
				Log.e("Error al reproducir el ringtone\n" + e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases any remaining player if the activity is torn down while a preview is still
		// playing.
		if (mPlayer != null)
			mPlayer.release();
		super.onDestroy();
	}

	private void createMPlayer() {

		mPlayer = new MediaPlayer();
		if (mPlayer != null) {
			// Returning true marks the error as handled, so no completion callback follows.
			// Nulling the shared field makes the next tap or dialog exit skip the released player.
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("Error occurred while playing audio.");
					mp.stop();
					mp.release();
					mPlayer = null;
					return true;
				}
			});
		}
	}

}
