/*
 * Map marker for one taxi whose icon follows the taxi's libre flag. Both icons are loaded when the
 * item is built, and getMarker picks one on every call, so updating the Punto or calling setTaxi
 * changes the icon returned by the next getMarker call.
 */
package com.fenrolix.taxista.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class OverlayTaxi extends OverlayItem{
	
	private Punto taxi;
	
	private final Drawable drawableFree;
	private final Drawable drawableTaken;
	
	public Punto getTaxi() {
		return taxi;
	}


	public void setTaxi(Punto taxi) {
		this.taxi = taxi;
	}


	/**
	 * With no taxi attached, as after the four-argument constructor, the item counts as taken and
	 * gets the taken icon.
	 */
	public boolean isFree(){
		if (taxi != null)
			return taxi.getLibre();
		else
			return false;	
	}
	
	
	public OverlayTaxi(Context context, GeoPoint p, String title, String snippet) {
		super(p, title, snippet);
		drawableFree = context.getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
		drawableTaken = context.getResources().getDrawable(R.drawable.ic_taxi_map_search);
	}
	
	public OverlayTaxi(Context context, GeoPoint p, String title, String snippet, Punto taxi) {
		super(p, title, snippet);
		this.taxi = taxi;
		drawableFree = context.getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
		drawableTaken = context.getResources().getDrawable(R.drawable.ic_taxi_map_search);
	}

	/**
	 * stateBitset is not consulted, so every item state shows the same icon.
	 */
	@Override
	public Drawable getMarker(int stateBitset) {
		return isFree() ? drawableFree : drawableTaken;
	}

	
}
