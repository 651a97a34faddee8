// Maps v1 stand-in (the map renderer can't be had here; no tiles are drawn): a view group that keeps
// a centre and zoom, projects points onto its pixels, draws its overlays, places child views at map
// points (LayoutParams.MODE_MAP) and hands taps to its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;
	private static final int TILE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double scale = scale(zoom);
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			// Latitude is scaled linearly here, unlike the Mercator projection of Maps, so points
			// far from the centre land off their real places.
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double scale = scale(zoom);
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/** Pixels per micro-degree at a zoom level: the world is 256 pixels wide at zoom 0. */
	private static double scale(int zoom) {
		return TILE * Math.pow(2, zoom) / 360e6;
	}

	/** Micro-degrees the view shows at a zoom level, across its height or its width. */
	int spanAt(int zoom, boolean latitude) {
		int pixels = latitude ? getHeight() : getWidth();
		return (int) ((pixels > 0 ? pixels : TILE) / scale(zoom));
	}

	void setCenter(GeoPoint point) {
		center = point;
		redraw();
	}

	int setZoomLevel(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		redraw();
		return zoom;
	}

	/** The controller may be called from any thread, as the first-fix runnables do. */
	private void redraw() {
		post(new Runnable() {
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		redraw();
	}

	public boolean isSatellite() {
		return satellite;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long when = System.currentTimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// The returned request to draw again at once is ignored here; Maps redraws when an
			// overlay returns true.
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift is read, as a tap; no drag pans and no pinch zooms this map, unlike
		// Maps.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point at = lp.mode == LayoutParams.MODE_MAP && lp.point != null
						? projection.toPixels(lp.point, null) : new Point();
				x = at.x + lp.x;
				y = at.y + lp.y;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return new LayoutParams(p.width, p.height, null, 0, 0, 0);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
