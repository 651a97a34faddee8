package com.fenrolix.taxista.alarma;

import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenrolix.taxista.activities.MainActivity;

/**
 * Shows the data connection on the SRV LED: green connected, orange connecting or suspended, red
 * disconnected.
 */
public class DataConnectionStateListener extends PhoneStateListener {
	private final Handler handlerLeds;

	public DataConnectionStateListener(Handler handlerLeds) {
		this.handlerLeds = handlerLeds;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		Message msg = new Message();
		// obj names the LED; what carries its state: 0 connected, 1 connecting or suspended, 2
		// disconnected.
		msg.obj = Integer.valueOf(MainActivity.LED_SRV);
		switch (state) {
		case TelephonyManager.DATA_CONNECTED:
			msg.what = 0;
			break;
		case TelephonyManager.DATA_CONNECTING:
		case TelephonyManager.DATA_SUSPENDED:
			msg.what = 1;
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			msg.what = 2;
			break;
		default:
			// 3 for any state not listed above.
			msg.what = 3;
			break;
		}
		// The handler applies the change on its own thread.
		handlerLeds.sendMessage(msg);
	}
}
