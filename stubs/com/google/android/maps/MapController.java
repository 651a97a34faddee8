// Maps v1 stand-in (the map renderer can't be had here): moves and zooms the MapView it belongs to.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Jumps to the point at once; Maps animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	/** Picks the closest zoom at which the given spans (micro-degrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.spanAt(zoom, true) < Math.abs(latSpanE6)
				|| mapView.spanAt(zoom, false) < Math.abs(lonSpanE6)))
			zoom--;
		mapView.setZoomLevel(zoom);
	}
}
