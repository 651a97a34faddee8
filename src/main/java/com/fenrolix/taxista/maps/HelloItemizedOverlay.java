/*
 * Map overlay of taxi markers that shows one info balloon for the marker the user taps. addOverlay
 * anchors each marker at its bottom centre, stores it and repopulates. If the taxi's licence
 * matches the one passed to the constructor, it also selects that taxi. onTap marks the item
 * pressed, creates or reuses the balloon, hides balloons of other overlays of this type, and
 * places the balloon at the point. It reports the selected licence to the PulsadoListener and
 * centres the map there. Touching the balloon's licence text clears the selection through
 * onBalloonTap.
 */
package com.fenrolix.taxista.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.views.BalloonOverlayView;
import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener must be set before any tap or before adding the taxi matching mLicencia, because
 * onTap and onBalloonTap call it without a null check.
 */
public class HelloItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backs createItem and size, so every change must be followed by populate before the map draws
	 * the overlay.
	 */
	private ArrayList<OverlayTaxi> mOverlays = new ArrayList<OverlayTaxi>();
	private MapController mMapController;
	private MapView mMapView;
	private BalloonOverlayView balloonView;
	private View clickRegion;
	private int viewOffsetWidth;
	private int viewOffsetHeight;
	private String licenciaMostrada=""; 
	private PulsadoListener mPulsadoListener; 

	
	/**
	 * Licence to select when added, compared with equals, so it must match exactly.
	 */
	private String mLicencia = "";
	
	public HelloItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}
	
	public HelloItemizedOverlay(Drawable defaultMarker, Context context, MapView mapa,String licencia) {
		super(boundCenterBottom(defaultMarker));
		mMapView = mapa;
		// Half the marker width and its full height. With a 40×60 marker, these become 20 and 60.
		// onTap uses them to place the balloon over the marker's top.
		viewOffsetWidth = defaultMarker.getIntrinsicWidth()/2;
		viewOffsetHeight = defaultMarker.getIntrinsicHeight();
		mMapController = mMapView.getController();
		mLicencia = licencia;
	}

	public void setPulsadoListener(PulsadoListener l) {
		this.mPulsadoListener = l;
	}
	
	public String getLicenciaMostrada() {
		return this.licenciaMostrada;
	}
	
	public void setLicenciaMostrada(String licencia) {
		this.licenciaMostrada = licencia;
	}

	
	public void addOverlay(OverlayTaxi overlay) {
	    
		// Re-anchors the item's own marker at its bottom centre, so it lines up with the default
		// marker.
		overlay.setMarker(boundCenterBottom(overlay.getMarker(0)));
		
	    mOverlays.add(overlay);
	    populate();

	    // The new item is the last one, so its index is size−1. Selecting it opens its balloon at
	    // once.
	    if (overlay.getTaxi().getLicencia().equals(mLicencia)) onTap(mOverlays.size()-1);
	}

	public void removeAll() {
		// Removing the list from itself empties it. populate then tells the map that no items
		// remain.
		mOverlays.removeAll(mOverlays);
		populate();
	}

	@Override
	protected OverlayTaxi createItem(int i) {
		return mOverlays.get(i);
	}

	@Override 
	public int size() {
		return mOverlays.size();
	}
	
	public String getLicenciadePuntos(int i) {
		
		final OverlayTaxi item = mOverlays.get(i);
		Punto punto = item.getTaxi();
		String licencia = punto.getLicencia();
		return licencia;
	}	
	
	public void setItemPulsado(int i) {
		OverlayTaxi item = mOverlays.get(i);
		item.getTaxi().setItemPulsado(true);
	}
	
	public void setItemNoPulsado(int i) {
		OverlayTaxi item = mOverlays.get(i);
		item.getTaxi().setItemPulsado(false);
	}
	
	public boolean getItemPulsado(int i) {
		OverlayTaxi item = mOverlays.get(i);
		return item.getTaxi().getItemPulsado();
	}
	
	public void setBalloonBottomOffset(int offset) {
		viewOffsetWidth = offset;
	}

	/**
	 * Hides the balloon, clears the item's pressed flag and reports an empty licence to the
	 * listener.
	 */
	protected void onBalloonTap(int index) {

		balloonView.setVisibility(View.INVISIBLE);
		setItemNoPulsado(index);
		mPulsadoListener.setPulsado("");		
	}

	@Override 
	final protected boolean onTap(final int index) {

		// Marks the item pressed before the checks below, which read this flag to decide whether
		// the balloon is shown.
		setItemPulsado(index);
		
		final int thisIndex = index;
		boolean isRecycled;
		
		final GeoPoint point = createItem(index).getPoint();
		// The first tap creates the balloon and finds its licence text view, which is the touch
		// region. Later taps reuse the same view and record the tapped licence.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mMapView.getContext(), viewOffsetWidth);
			clickRegion = balloonView.findViewById(R.id.licenciaTexto);
			isRecycled = false;
		} else {
			isRecycled = true;
			String licencia = getLicenciadePuntos(index);
			setLicenciaMostrada(licencia); 
		}
		
		// Kept hidden while its data and position change, so it does not flash at the old place.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mMapView.getOverlays();
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		balloonView.setData(createItem(index));

		// The offsets shift the balloon left by half the marker width and up by its height, each
		// less 2. For a 40×60 marker this gives −18 and −58 pixels from the point.
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT,
				point, -viewOffsetWidth+2, +0-viewOffsetHeight+2,
				-1);
		
		// MODE_MAP pins the view to the geographic point, so it moves when the map pans.
		params.mode = MapView.LayoutParams.MODE_MAP;
		
		// A new listener replaces the old one on each tap, so a balloon touch always clears the
		// latest tapped index.
		setBalloonTouchListener(thisIndex);

		if (getItemPulsado(index)) {
			balloonView.setVisibility(View.VISIBLE);
			mPulsadoListener.setPulsado(mOverlays.get(index).getTaxi().getLicencia());
		} else {
			balloonView.setVisibility(View.INVISIBLE);
			mPulsadoListener.setPulsado(""); 
		}
		
		// The view is added to the map only once, and later taps only update its layout params.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mMapView.addView(balloonView, params);
		}
		
		mMapController.animateTo(point);
		
		return true;
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof HelloItemizedOverlay && overlay != this) {
				((HelloItemizedOverlay) overlay).hideBalloon();
			}
		}
	}	
	
	private void setBalloonTouchListener(final int thisIndex) {
		try {
			// The lookup is on the runtime class. A subclass that does not declare onBalloonTap
			// itself throws NoSuchMethodException, so no touch listener is installed.
			this.getClass().getDeclaredMethod(
					"onBalloonTap", int.class);
		
			clickRegion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // The layout is found through the touched view's parent, so its background
                        // can show a pressed state.
                        View l =  ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
                        Drawable d = l.getBackground();
                       
                        // Down applies the pressed state and consumes the event, so the matching
                        // up event is still delivered here.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int[] states = {android.R.attr.state_pressed};
                            if (d != null) {
                                if (d.setState(states)) {
                                    d.invalidateSelf();
                                }
                            }
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // An empty state set clears the pressed look before the tap is
                            // handled.
                            int newStates[] = {};
                            if (d != null) {
                                if (d.setState(newStates)) {
                                    d.invalidateSelf();
                                }
                            }
							onBalloonTap(thisIndex);
							return true;
                        } else {
                            // item not recognised
                            return false;
                        }
                }
	      });
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay",	"setBalloonTouchListener reflection SecurityException");
			return;
		} catch (NoSuchMethodException e) {
			// method not overridden - do nothing
			return;
		}
	}

	/**
	 * Receives the selected taxi's licence, or an empty string when the selection is cleared.
	 */
	public interface PulsadoListener {
		public void setPulsado(String licencia);
	}
}
