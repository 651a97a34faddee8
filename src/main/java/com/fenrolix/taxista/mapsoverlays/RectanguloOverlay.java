/*
 * Draws one rectangle between two geographic corners as a layer on a MapView, styled by a type
 * constant chosen at construction; its pixel position is recomputed from the map projection on
 * every draw.
 */
package com.fenrolix.taxista.mapsoverlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class RectanguloOverlay extends Overlay {
	GeoPoint mizq;
	Point puntoIzq;
	GeoPoint mder;
	Point puntoDer;
	Paint mPincel;
	public final static int TIPO_MARCO = 0;
	public final static int TIPO_VERDE = 1;
	public final static int TIPO_NARANJA = 2;
	public final static int TIPO_ROJO = 3;
	
	public RectanguloOverlay(GeoPoint supiz, GeoPoint infder, int tipo) {
		super();
		mder = infder;
		mizq = supiz;
		mPincel = new Paint();
		// TIPO_MARCO gives a 4-pixel opaque black outline, the other three listed types a fill at
		// alpha 30 of 255, and any other value a stroke with alpha 0 that paints nothing visible.
		switch (tipo) {
		case TIPO_MARCO:
			mPincel.setStyle(Paint.Style.STROKE);
			mPincel.setStrokeWidth(4);
			mPincel.setARGB(255, 0, 0, 0);
			break;
		case TIPO_ROJO:
			mPincel.setStyle(Paint.Style.FILL);
			mPincel.setARGB(30, 255, 0, 0);
			break;
		case TIPO_VERDE:
			mPincel.setStyle(Paint.Style.FILL);
			mPincel.setARGB(30, 0, 255, 0);
			break;
		case TIPO_NARANJA:
			mPincel.setStyle(Paint.Style.FILL);
			mPincel.setARGB(30, 255, 255, 0);
			break;
		default:
			mPincel.setStyle(Paint.Style.STROKE);
			mPincel.setARGB(0, 0, 0, 0);
			break;
		}
		
		
	}
	
    @Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The rectangle casts no shadow, so it is drawn in the normal pass only.
		if (shadow)
			return false;
        Point punto1 = mapView.getProjection().toPixels(mder, null);
        Point punto2 = mapView.getProjection().toPixels(mizq, null);
        
        // Taking the minimum and maximum on each axis makes the corner order irrelevant: pixels
        // (100,200) and (40,50) give left 40, top 50, right 100, bottom 200.
        float left = punto1.x > punto2.x ? punto2.x : punto1.x;
        float top = punto1.y < punto2.y ? punto1.y : punto2.y;
        
        float right = punto1.x > punto2.x ? punto1.x : punto2.x;
        float bottom = punto1.y > punto2.y ? punto1.y : punto2.y;
        
        canvas.drawRect(left, top, right, bottom, mPincel);
        return true;
	}
}
