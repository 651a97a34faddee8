// Maps v1 stand-in (the map renderer can't be had here): one marker of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected Drawable mMarker;

	/** The title and snippet are not shown. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	/** The item's own marker, or null to use the overlay's default one. */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
