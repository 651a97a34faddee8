/*
 * Full-screen alert for a cancelled service. Each resume vibrates in a loop and plays the cancel
 * sound on the music stream. The sound is the one saved under "key_sound_cancel", or a sound
 * bundled with the app. DTMF tones are added only while a phone call is active or ringing. The
 * button finishes the activity; finishing stops all alerts and sets ValoresEstaticos.Libre to 1,
 * and onDestroy stops them again.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.dtmf.DTMFGenerator;
import com.fenrolix.taxista.dtmf.DTMFGeneratorAPI1;
import com.fenrolix.taxista.dtmf.DTMFGeneratorAPI5;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;

public class Servicio_Cancelado extends Activity {
	private Context mContext;
	private DTMFGenerator mToneGenerator;
	private Vibrator mVibrator;
	private ButtonRectangle volver;
	/**
	 * One stream used both for the volume calls and for playback.
	 */
	private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
    private AudioManager mAudioManager;
    private int mCurrentVolume;
    private MediaPlayer mPlayer;
    
    /**
     * The error handler stops and releases the player and clears the field, so the next onResume
     * builds a new one.
     */
    private void createMPlayer(){
    	mPlayer = new MediaPlayer();
		// Detect errors from MediaPlayer
		if (mPlayer != null) {
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.e("Error occurred while playing audio.");
					mp.stop();
					mp.release();
					mPlayer = null;
					return true;
				}
			});
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.servicio_cancelado);
		mContext = this;
		// Chooses the tone generator class by platform level: below ECLAIR uses the API1 version,
		// otherwise the API5 one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			mToneGenerator = new DTMFGeneratorAPI1();
		} else {
			mToneGenerator = new DTMFGeneratorAPI5();	
		}
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = mAudioManager.getStreamVolume(AUDIO_STREAM);
        createMPlayer();
        if (mPlayer != null) {
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					Log.i("Error occurred while playing audio.");
					mp.stop();
					mp.release();
					mPlayer = null;
					return true;
				}
			});
        }
        
		volver = (ButtonRectangle) this.findViewById(R.id.ep_Buton_inicio);
		volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		// Tones are only added while the phone is off-hook or ringing.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
				|| tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			mToneGenerator.startDtmfTones();
		}
		// Waits 0 ms, vibrates 200 ms, pauses 500 ms; repeat index 0 loops the whole pattern until
		// cancel().
		mVibrator.vibrate(new long[]{0, 200, 500}, 0);
		// Rebuilds the player if the error handler released it.
		if (mPlayer == null) {
			createMPlayer();
		}
		// Skipping a player already playing keeps a resume from restarting the looping sound.
		if (mPlayer != null && !mPlayer.isPlaying()) {
			try {
				mAudioManager.setStreamVolume(AUDIO_STREAM, mAudioManager.getStreamVolume(AUDIO_STREAM), 0);
	        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        	String sound = "android.resource://" + getPackageName() + "/" + R.raw.nuevo_servicio;
	        	Uri alertSound = Uri.parse(pref.getString("key_sound_cancel", sound));
	        	                
	        	// Reset returns a reused player to the idle state, which setDataSource requires;
	        	// the stream type must be set before prepare.
	        	mPlayer.reset();
	        	mPlayer.setDataSource(this, alertSound);   		
	        	mPlayer.setAudioStreamType(AUDIO_STREAM);
				mPlayer.setLooping(true);
				// Synchronous prepare, so start can follow at once; a bad URI ends in the
				// IOException branch and leaves the screen silent.
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalStateException e) {
				Log.e("Error al reproducir el ringtone\n" + e.getMessage());
			} catch (IOException e) {
				Log.e("Error al reproducir el ringtone\n" + e.getMessage());
			}
		}

		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mToneGenerator.stopDtmfTones();
		mVibrator.cancel();
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Alerts keep running through a pause that is not a finish, such as the screen turning
		// off.
		if (isFinishing()){
			mToneGenerator.stopDtmfTones();
			mVibrator.cancel();
			if (mPlayer != null) {
				if (mPlayer.isPlaying())
					mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			ValoresEstaticos.Libre=1;
		}
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
