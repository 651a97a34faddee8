/*
 * Base for tone players: subclasses override startDtmfTones, and stopDtmfTones sets the shared
 * volatile flag their loops poll.
 */
package com.fenrolix.taxista.dtmf;

import android.media.ToneGenerator;

public abstract class DTMFGenerator {
	
	public static final int DURATION = 1000;
	
	protected volatile boolean stopped = false;
	protected ToneGenerator mToneGenerator;

	public void startDtmfTones() {
	}

	public void stopDtmfTones() {
		stopped = true;
	}
}
