/*
 * Passes a photo request carried in its start extras to a handler registered through
 * setHandlerPhoto, then stops at once. No work runs in the service itself beyond posting that one
 * message.
 */
package com.fenrolix.taxista.alarma;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenrolix.taxista.Utils.Log;

public class FotoService extends Service {
	private Bundle extras;
	/**
	 * Static, so it is shared by all instances. While it is null, sendImageCaptureMsg sends
	 * nothing.
	 */
	private static Handler handlerPhoto;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			extras = intent.getExtras();
			sendImageCaptureMsg();	
			stopSelf();
		} else {
			Log.e("Error al iniciar el servicio de fotos, intent = null");
			stopSelf();
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setHandlerPhoto(Handler handler) {
		handlerPhoto = handler;
	}
	
	/**
	 * obj carries the "url" extra. what is the parsed "id" extra, or stays 0 when there is none;
	 * for example, "7" gives what 7.
	 */
	public void sendImageCaptureMsg() {			
		Log.i("sending image capture message");
		if (handlerPhoto != null) {
			Message msg = new Message();
			msg.obj = extras.getString("url");
			if (extras.getString("id") != null) {
				msg.what = Integer.parseInt(extras.getString("id"));
			}
			handlerPhoto.sendMessage(msg);	
		}
	}
}
