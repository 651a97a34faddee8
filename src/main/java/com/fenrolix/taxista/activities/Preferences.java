/*
 * Settings screen loaded from the preferences XML resource that reacts to clicks on four entries:
 * deleting saved credentials, testing the camera capture method, and picking the alert and cancel
 * sounds. Sound picks go through the SoundSelection activity, and the returned URI is stored in
 * the default shared preferences. The camera test clears the stored method, opens a yes/no dialog,
 * and takes a picture. The dialog answer then either saves the method, retries once with the
 * preview method, or clears it. Theme changes recolour the list immediately, and onPause saves the
 * chosen theme as an int for other screens.
 */
package com.fenrolix.taxista.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.GuardadoCredenciales;
import com.fenrolix.taxista.Utils.TakePictureNoPreview;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxistaTBM.R;

import java.io.File;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener, TakePictureNoPreview.OnPictureTaken, SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Created on each camera test and read again in onClick, so its takePictureMethod holds the
	 * method that produced the picture currently on screen.
	 */
	private TakePictureNoPreview tkPicture;
	/**
	 * Replaced every time a camera dialog is built, so pictureTaken draws into the most recent
	 * dialog.
	 */
	private ImageView imageContent;

	private Preference photoPreference, alertOnUnplugPreference;
	private Preference deleteCredentialsPreference, alertSoundPreference, cancelSoundPreference;
	private ListPreference themePreference;
	private AlertDialog.Builder builder;
	private ProgressDialog progress;
	
    /**
     * Request codes let onActivityResult tell which sound picker returned.
     */
    private static final int REQ_CODE_PICK_SOUNDFILE = 0;
    private static final int REQ_CODE_PICK_CANCELSOUND = 1;
	
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editorSharedPreferences;
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A single editor kept for the activity's lifetime and reused by onPause and
        // onActivityResult.
        editorSharedPreferences = mSharedPreferences.edit();
		// ####### Inicialización de los botones de configuración #######
		photoPreference = getPreferenceManager().findPreference("KEY_TAKE_PICTURE_METHOD");
		// Only these four preferences get this listener; the unplug-alert and theme entries are
		// fetched only so setPreferenceTheme can recolour their titles.
		photoPreference.setOnPreferenceClickListener(this);

        alertOnUnplugPreference = getPreferenceManager().findPreference("KEY_ALERT_ON_UNPLUG");

		deleteCredentialsPreference = getPreferenceManager().findPreference("KEY_DELETE_CREDENTIALS");
		deleteCredentialsPreference.setOnPreferenceClickListener(this);

		themePreference = (ListPreference) getPreferenceScreen().findPreference("KEY_THEME");
		
		alertSoundPreference = getPreferenceManager().findPreference("KEY_ALERT_SOUND");
		alertSoundPreference.setOnPreferenceClickListener(this);
		
		cancelSoundPreference = getPreferenceManager().findPreference("KEY_ALERT_SOUND_CANCEL");
		cancelSoundPreference.setOnPreferenceClickListener(this);
		
		// ######## Cambio de estilo#####
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Applies the last saved theme, defaulting to 1 (white background, black titles), before
		// the user changes anything.
		setPreferenceTheme(mSharedPreferences.getInt("key_theme",1));
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
            // Reacts only to the list preference; parseInt requires its stored value to be a
            // numeric string, otherwise NumberFormatException is thrown.
            if (key.equals("KEY_THEME")) {
            	setPreferenceTheme(Integer.parseInt(themePreference.getValue().toString()));
    		}
    }
    @Override
    protected void onPause() {
    	// Copies the list preference's string value into the int key "key_theme", which onCreate
    	// reads back, and hands the same number to ThemeUtils for the other activities.
    	editorSharedPreferences.putInt("key_theme", Integer.parseInt(themePreference.getValue().toString())); 
    	editorSharedPreferences.apply();
    	ThemeUtils.setsTheme(Integer.parseInt(themePreference.getValue().toString()));
        super.onPause();
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every branch returns true, so the click always counts as handled.
		if(preference == deleteCredentialsPreference){
			new GuardadoCredenciales(this).borrarArchivos();
			Toast.makeText(this, getString(R.string.deleted_credentials),Toast.LENGTH_SHORT).show();
		}else{
			if(preference == photoPreference){
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editorSharedPreferences = mSharedPreferences.edit();
				
				// Empties the stored method before testing, so the previous value is gone if the
				// test is abandoned or fails.
				editorSharedPreferences.putString("key_take_picture_method", "");
				editorSharedPreferences.commit();
				
				// Only created here and shown in the retry branch of onClick; pictureTaken hides
				// it when a picture arrives.
				progress = new ProgressDialog(this);
				LayoutInflater inflater = LayoutInflater.from(this);
		        View view = inflater.inflate(R.layout.camera_config, null);  
		        imageContent = (ImageView) view.findViewById(R.id.imageView1);
		        
		        View title = inflater.inflate(R.layout.camera_config_title, null);
		        builder = new AlertDialog.Builder(this);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setView(view);
		        builder.setCustomTitle(title);
		        builder.setPositiveButton(android.R.string.yes, this);
		        builder.setNegativeButton(android.R.string.no, this);
		        // The dialog is shown before capture starts, so pictureTaken can fill its image
		        // view when the picture arrives.
		        builder.create().show();
		        	
				tkPicture = new TakePictureNoPreview(this);
				// The test picture stays on the device; it is only displayed in the dialog.
				tkPicture.uploadToServer = false;
				tkPicture.takePictureMethod = "key_take_picture";
				tkPicture.setOnPictureTakenListener(this);
				try {
					// Capture failures are only printed, leaving the dialog open with no image.
					tkPicture.takePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(preference == alertSoundPreference){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClass(this, SoundSelection.class);
				i.putExtra("type", "alert");
				startActivityForResult(i, REQ_CODE_PICK_SOUNDFILE);
			} else if(preference == cancelSoundPreference){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClass(this, SoundSelection.class);
				i.putExtra("type", "cancel");
				startActivityForResult(i, REQ_CODE_PICK_CANCELSOUND);
			}
		}
		return true;

	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_PICK_SOUNDFILE && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			// Both pickers return the URI under the extra "key_sound"; only the request code
			// decides which preference key receives it.
			Uri audioFileUri = (Uri) data.getExtras().get("key_sound");
			// A cancelled pick, a missing extra or a null URI leaves the saved sound unchanged.
			if (audioFileUri != null) {
				editorSharedPreferences.putString("key_sound", audioFileUri.toString());
				editorSharedPreferences.commit();
			}
		}
		if (requestCode == REQ_CODE_PICK_CANCELSOUND && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			Uri audioFileUri = (Uri) data.getExtras().get("key_sound");
			if (audioFileUri != null) {
				editorSharedPreferences.putString("key_sound_cancel", audioFileUri.toString());
				editorSharedPreferences.commit();
			}
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Unmutes the system stream on every button of the camera dialog, whatever the answer.
		mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM,false);
		if(which == DialogInterface.BUTTON_POSITIVE){
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editorSharedPreferences = mSharedPreferences.edit();
			
			// Yes saves whichever method produced the displayed picture: "key_take_picture" on the
			// first try, or "key_take_preview" after a retry.
			editorSharedPreferences.putString("key_take_picture_method", tkPicture.takePictureMethod);
			editorSharedPreferences.commit();
			Toast.makeText(this, R.string.preference_camera_config_ok,Toast.LENGTH_SHORT).show();
		}
		else{
			// No after the first attempt retries once with the preview method; no after that retry
			// falls to the else branch and clears the method.
			if(tkPicture.takePictureMethod=="key_take_picture"){
				LayoutInflater inflater = LayoutInflater.from(this);
		        View view = inflater.inflate(R.layout.camera_config, null);
		        View title = inflater.inflate(R.layout.camera_config_title, null);
		        imageContent = (ImageView) view.findViewById(R.id.imageView1);
		        
		        builder = new AlertDialog.Builder(this);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
		        builder.setView(view);
		        builder.setCustomTitle(title);
			    builder.setPositiveButton(android.R.string.yes, this);
		        builder.setNegativeButton(android.R.string.no, this);
		        
		        // Switching the method before takePicture makes the retry capture with preview,
		        // and a later yes saves this value.
		        tkPicture.takePictureMethod = "key_take_preview";
		        try {
					tkPicture.takePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			    builder.create().show();
		        // Shows the progress dialog until pictureTaken hides it.
		        progress.show();
			}else{
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editorSharedPreferences = mSharedPreferences.edit();
				
				editorSharedPreferences.putString("key_take_picture_method", "");
				editorSharedPreferences.commit();
				
				Toast.makeText(this, R.string.preference_camera_config_nok,Toast.LENGTH_SHORT).show();	
			}
		}
	}

	@Override
	public void pictureTaken(File image) {
		// The progress dialog is only created by a camera test click, which runs before any
		// capture that can reach this callback.
		if(progress.isShowing()){
			progress.hide();
		}
		if(imageContent!=null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels; for example, a 1280x960
			// photo becomes 640x480.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
			imageContent.setImageBitmap(bm);
		}
	}
	
	/**
	 * Theme 1 means white background with black titles, and any other value means black background
	 * with white titles. Concatenating a title turns it into plain text, so earlier colour tags
	 * are dropped, not nested, when switching repeatedly.
	 */
	private void setPreferenceTheme(int themeInt){
		if(themeInt == 1){
			getListView().setBackgroundColor(Color.rgb(255, 255, 255));
    		deleteCredentialsPreference.setTitle(Html.fromHtml("<font color='black'>"+deleteCredentialsPreference.getTitle()+"</font>"));
    		photoPreference.setTitle(Html.fromHtml("<font color='black'>"+photoPreference.getTitle()+"</font>"));
            alertOnUnplugPreference.setTitle(Html.fromHtml("<font color='black'>"+alertOnUnplugPreference.getTitle()+"</font>"));
    		themePreference.setTitle(Html.fromHtml("<font color='black'>"+themePreference.getTitle()+"</font>"));
    		alertSoundPreference.setTitle(Html.fromHtml("<font color='black'>"+alertSoundPreference.getTitle()+"</font>"));
    		cancelSoundPreference.setTitle(Html.fromHtml("<font color='black'>"+cancelSoundPreference.getTitle()+"</font>"));
    	}else{
    		getListView().setBackgroundColor(Color.rgb(0, 0, 0));
    		deleteCredentialsPreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+deleteCredentialsPreference.getTitle()+"</font>"));
    		photoPreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+photoPreference.getTitle()+"</font>"));
            alertOnUnplugPreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+alertOnUnplugPreference.getTitle()+"</font>"));
    		themePreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+themePreference.getTitle()+"</font>"));
    		alertSoundPreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+alertSoundPreference.getTitle()+"</font>"));
    		cancelSoundPreference.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+cancelSoundPreference.getTitle()+"</font>"));
    	}
	}
}
