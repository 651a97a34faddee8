/*
 * Keeps one process-wide wrapper around the system NotificationManager that shows or cancels two
 * kinds of status-bar notification. The type constant is also passed as the notification id, so
 * showing a type again replaces that notification and cancel with the same type removes it. Both
 * notifications open an activity of the app by explicit class name and pass the stored licencia
 * and pin.
 */
package com.fenrolix.taxista.alarma;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxistaTBM.R;

public class Notificaciones {
	
	private Context mContext;
	private NotificationManager mNotManager;
	/**
	 * The values double as notification ids for notify and cancel.
	 */
	public static final int TIPO_SERVICIO = 0;
	public static final int TIPO_MENSAJE = 1;
	
	private static Notificaciones instance = null;

	private Notificaciones() {
		super();
	}
	
	private Notificaciones(Context ctx) {
		super();
		mContext = ctx;
		mNotManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Lazily builds the single instance from the first context given; contexts passed on later
	 * calls are ignored.
	 */
	public static Notificaciones getInstance(Context ctx) {	
		if (instance == null) {
			instance = new Notificaciones(ctx);
		}
		return instance;		
	}
	
	public void cancel(int tipo) {
		mNotManager.cancel(tipo);
	}
	
	public void cancelAll() {
		mNotManager.cancelAll();
	}
	
	/**
	 * TIPO_SERVICIO builds a notification that cannot be cleared and opens CVersion as a launcher
	 * entry. TIPO_MENSAJE builds one with ticker text, a sound from a raw resource and lights, and
	 * opens ListaMensajes.
	 */
	public void show(int tipo) {
        Notification notification = null;
        PendingIntent contentIntent;
		String msg;
		Intent intent;
		switch (tipo) {
        case TIPO_SERVICIO:
    		notification = new Notification(R.drawable.icono, null, 0);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.fenrolix.taxistaTBM", "com.fenrolix.taxista.activities.CVersion");
			intent.putExtra("licencia",ValoresEstaticos.licencia);
			intent.putExtra("pin", ValoresEstaticos.pin);
			// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
			// keeps its identity and only has its extras replaced, such as new licencia and pin
			// values.
			contentIntent = PendingIntent.getActivity(mContext, 
				      0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(mContext, 
					      mContext.getString(R.string.app_name), mContext.getString(R.string.status_bar_message), 
					      contentIntent);
	        notification.flags = Notification.FLAG_NO_CLEAR;
        	break;
        case TIPO_MENSAJE:
			// Notificacion nuevos mensajes
    		notification = new Notification(R.drawable.ic_stat_sobre, null, 0);
        	msg = mContext.getString(R.string.new_message_notification);
        	intent = new Intent(Intent.ACTION_VIEW);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setClassName("com.fenrolix.taxistaTBM", "com.fenrolix.taxista.activities.ListaMensajes");
    		intent.putExtra("licencia", ValoresEstaticos.licencia);
    		intent.putExtra("pin", ValoresEstaticos.pin);
    		contentIntent = PendingIntent.getActivity(mContext, 
    			      0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	    notification.setLatestEventInfo(mContext, msg, msg, contentIntent);
    	    notification.tickerText = msg;
    	    notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.nuevo_mensaje);
    		// Plain assignment, so FLAG_SHOW_LIGHTS is the only flag set on this notification.
    		notification.flags = Notification.FLAG_SHOW_LIGHTS;
    		break;
        default:
        	break;
        }
        mNotManager.notify(tipo, notification);
	}
}
