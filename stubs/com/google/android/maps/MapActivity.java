// Maps v1 stand-in (the map renderer can't be had here): the activity base class of map screens.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
