package com.fenrolix.taxista.dtmf;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fenrolix.taxista.Utils.Log;

public class DTMFGeneratorAPI1 extends DTMFGenerator {

	public DTMFGeneratorAPI1() {
		super();
		// Tones play on the alarm stream at volume 50 out of ToneGenerator's 0 to 100 range.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
	}

	@Override
	public void startDtmfTones() {
		Log.i("Play tone");
		// The flag is reset before the worker starts, so a stop requested right after this call
		// is not overwritten.
		stopped = false;
		final Thread t = new Thread() {
			@Override
			public void run() {
				while(!stopped) {
					mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0);
					try {
						Thread.sleep(DTMFGenerator.DURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mToneGenerator.stopTone();
					try {
						Thread.sleep(DTMFGenerator.DURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Once released, this generator cannot play again, so a second start after a stop
				// needs a new instance.
				mToneGenerator.release();
				super.run();
			}			
		};
		t.start();
	}

}
