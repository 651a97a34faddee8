package com.fenrolix.taxista.alarma;

import android.content.Context;

import com.fenrolix.taxista.Utils.ValoresEstaticos;

/**
 * Keeps sending positions (DataService) while an offer is shown, with the logged-in driver.
 */
public class AlarmaPeriodicaServicio extends AlarmaPeriodica {

	public AlarmaPeriodicaServicio(Context ctx) {
		// Read once here, so a later login is not picked up.
		super(ctx, ValoresEstaticos.licencia, ValoresEstaticos.pin);
	}
}
