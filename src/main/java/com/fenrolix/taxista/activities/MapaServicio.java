/*
 * Shows a map centred on a fixed source point at zoom level 10, with built-in zoom controls. The
 * "eventos" and "posiciones" lists, login and pass are read from the launching intent's extras. A
 * two-point list from that source to a fixed destination is built locally.
 */
package com.fenrolix.taxista.activities;

import android.os.Bundle;

import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapaServicio extends MapActivity {
    private String login,pass;
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_servicio);
 
        Bundle bundle=getIntent().getExtras();
        // Extras must be non-null; the cast is unchecked, so a value of another type fails only
        // when it is used.
        ArrayList<String> eventos = (ArrayList<String>)bundle.getSerializable("eventos"); 
        ArrayList<String> posiciones = (ArrayList<String>)bundle.getSerializable("posiciones"); 
    	login=bundle.getString("login");
    	pass=bundle.getString("pass");
        MapView mapView = (MapView) findViewById(R.id.myMapView1);
        
        //Defino las coordenadas de origen
         double src_lat = 26.4583;
         double src_long = 80.3173;
         //Defino las coordenadas de destino
         double dest_lat = 26.53;
         double dest_long = 80.5;
         // Degrees to microdegrees: 26.4583 becomes about 26458300.
         GeoPoint src_point = new GeoPoint((int) (src_lat * 1E6),(int)(src_long * 1E6));
         //Creo otro punto
         GeoPoint dest_point = new GeoPoint((int) (dest_lat * 1E6), (int)(dest_long * 1E6));
         //Agrego ambos puntos a una lista
         List<GeoPoint> pointToDraw = new ArrayList<GeoPoint>();
         pointToDraw.add(src_point);
         pointToDraw.add(dest_point);
         
         mapView.getController().animateTo(src_point);
         mapView.getController().setZoom(10);
                 
         mapView.setBuiltInZoomControls(true);
        
    }
 
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
}
