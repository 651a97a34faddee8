package com.fenrolix.taxista.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenrolix.taxista.Utils.Log;

public class AlarmaPeriodica_mapa {
	private Handler mHandler;
	private Context mContext;
	private Intent mIntent;
	private Runnable mRunnable;
	private long interval;	

	public AlarmaPeriodica_mapa (Context ctx, String user, String pass) {
		mContext = ctx;
		mIntent = new Intent(mContext, DataService_mapa.class);
		Bundle bundle = new Bundle();
		bundle.putString("licencia", user);
		bundle.putString("pin", pass);
		mIntent.putExtras(bundle);
	}

	// Inicia una alarma periódica que ejecuta el servicio de obtención de taxis para el mapa del cliente según el intervalo especificado
	public void setAlarm(final long intervalo) {
		interval = intervalo;
		
		// One Handler serves every call, so cancelAlarm removes the runnable wherever it was
		// queued.
		if (mHandler == null)
			mHandler = new Handler();
		
		// While a runnable exists, a repeat call only changes the interval, which takes effect
		// after the next run.
		if (mRunnable == null) {
			mRunnable = new Runnable() {
			    public void run() {
			    	Log.i("AlarmaPeriodica_mapa.Runnable: starting DataService_mapa");
			    	mContext.startService(mIntent);
			    	mHandler.postDelayed(this, interval);
			    }
			};
			mHandler.post(mRunnable); // Lanza el servicio inmediatamente y vuelve a intentarlo tras pasar el intervalo
		}
	}

	public void cancelAlarm() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
			// Clearing the runnable lets a later setAlarm start the cycle again.
			mRunnable = null;
		}
	}
}
