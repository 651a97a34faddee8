// Maps v1 stand-in (the map renderer can't be had here): follows the GPS provider of the
// LocationManager while enabled, keeps the last fix and runs the first-fix runnables on a worker thread.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * No dot marks the fix on the map here; Maps draws one.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final ArrayList<Runnable> firstFix = new ArrayList<Runnable>();
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		try {
			// Only GPS is followed here; Maps also listens to the network provider.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (known != null)
				onLocationChanged(known);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		return lastFix == null ? null
				: new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (lastFix == null) {
			firstFix.add(runnable);
			return false;
		}
		new Thread(runnable).start();
		return true;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		lastFix = location;
		for (Runnable r : firstFix)
			new Thread(r).start();
		firstFix.clear();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
