// Maps v1 stand-in (the map renderer can't be had here): converts between map points and screen pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
