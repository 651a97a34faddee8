package com.fenrolix.taxista.alarma;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenrolix.taxista.Utils.Log;

/**
 * Starts DataService with the driver's licencia and pin at once and then every interval, until
 * cancelled. The subclasses start other services the same way.
 */
public class AlarmaPeriodica {
	/**
	 * Bound to the looper of the thread that creates this object; every start runs there.
	 */
	private final Handler mHandler = new Handler();
	private final Context mContext;
	protected final Intent mIntent;
	private Runnable mRunnable;

	public AlarmaPeriodica(Context ctx, String licencia, String pin) {
		this(ctx, DataService.class, licencia, pin);
	}

	protected AlarmaPeriodica(Context ctx, Class<?> servicio, String licencia, String pin) {
		mContext = ctx;
		mIntent = new Intent(ctx, servicio);
		mIntent.putExtra("licencia", licencia);
		mIntent.putExtra("pin", pin);
	}

	/** A running alarm is replaced, so only one runs at a time. */
	public void setAlarm(final int intervalo) {
		// Without this, a second call would leave two loops starting the service.
		cancelAlarm();
		mRunnable = new Runnable() {
			public void run() {
				Log.i("AlarmaPeriodica: starting " + mIntent.getComponent().getShortClassName());
				mContext.startService(mIntent);
				// The next start is queued after this one, so an intervalo of 30000 gives a start
				// about every 30 s.
				mHandler.postDelayed(this, intervalo);
			}
		};
		// post rather than postDelayed makes the first start immediate.
		mHandler.post(mRunnable);
	}

	public void cancelAlarm() {
		if (mRunnable != null) {
			// Each run queues the next, so removing the queued run ends the loop.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}
}
