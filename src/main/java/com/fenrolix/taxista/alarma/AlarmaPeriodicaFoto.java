package com.fenrolix.taxista.alarma;

import android.content.Context;

/**
 * Asks FotoService for a photo every interval, to be uploaded to url with the service id if any.
 */
public class AlarmaPeriodicaFoto extends AlarmaPeriodica {

	public AlarmaPeriodicaFoto(Context ctx, String licencia, String pin, String url) {
		super(ctx, FotoService.class, licencia, pin);
		// Added after the superclass has put licencia and pin.
		mIntent.putExtra("url", url);
	}

	public AlarmaPeriodicaFoto(Context ctx, String licencia, String pin, String url, String serviceId) {
		this(ctx, licencia, pin, url);
		// Without this constructor the intent carries no id extra at all.
		mIntent.putExtra("id", serviceId);
	}
}
