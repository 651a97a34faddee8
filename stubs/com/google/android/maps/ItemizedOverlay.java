// Maps v1 stand-in (the map renderer can't be had here): a list of markers, drawn at their points,
// whose taps are hit-tested against each marker's bounds.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = projection.toPixels(items.get(i).getPoint(), null);
			Rect b = markerOf(items.get(i)).getBounds();
			int x = tap.x - at.x, y = tap.y - at.y;
			if (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom)
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// This stub draws no marker shadows; the Maps ItemizedOverlay draws a sheared shadow of
		// each marker in the shadow pass.
		if (shadow)
			return;
		for (Item item : items) {
			Point at = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(at.x, at.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}
}
