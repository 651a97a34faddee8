package com.fenrolix.taxista.dtmf;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The same tones as DTMFGeneratorAPI1, on the DTMF stream that API 5 added.
 */
public class DTMFGeneratorAPI5 extends DTMFGeneratorAPI1 {

	public DTMFGeneratorAPI5() {
		super();
		// The superclass's generator is released first to free its native resources; 50 is the
		// volume, out of 100.
		mToneGenerator.release();
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
	}
}
