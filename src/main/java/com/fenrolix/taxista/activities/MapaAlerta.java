/*
 * Shows alert points on a Google map and keeps the view framed on them. onCreate reads the
 * licence, pin and alert id from the launching intent and wires up the location and satellite
 * buttons. onResume registers mHandlerMapa with DataService_mapa_alerta and starts that service
 * with the same three values. onPause unregisters the handler and stops location updates. Each
 * CUADRANTES message rebuilds the overlays from the points it carries and zooms to fit them, and a
 * licence reported through setPulsado is handed to the overlay built on the next message.
 */
package com.fenrolix.taxista.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.maps.DataService_mapa_alerta;
import com.fenrolix.taxista.maps.HelloItemizedOverlay;
import com.fenrolix.taxista.maps.OverlayTaxi;
import com.fenrolix.taxista.maps.Punto;
import com.fenrolix.taxista.threads.ThreadMapa;
import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Implements PulsadoListener so the item overlay can report the licence of a tapped point back
 * through setPulsado.
 */
public class MapaAlerta extends MapActivity implements HelloItemizedOverlay.PulsadoListener {
    @Override
    protected boolean isRouteDisplayed() {
	return false;
    }

    private MapView mapa = null;
    /**
     * Holds this activity so the anonymous handler can register it as the overlay's listener,
     * since inside the handler this refers to the handler itself.
     */
    private MapaAlerta instance;
    // valores de msg.what para el handler del mapa
    public static final int CUADRANTES = 0;
    /**
     * Only CUADRANTES is handled by mHandlerMapa; MARCO, PUNTOS and any other value reach its
     * default branch, which only logs an error.
     */
    public static final int MARCO = 1;
    public static final int PUNTOS = 2;
    private Bundle extras;
    private Context mContext;
    private String login;
    private String pass, alert_id;
    // elementos de tipo mapview para posicionar el puntero
    private MyLocationOverlay myLocationOverlay;
    // botones accion superpuestos
    private boolean pos_satelite = false;
    private ImageButton mimarco, mipos, satelite;
    // objetos para centrar el mapa en determinada posicion
    private GeoPoint point;
    /**
     * Spans are in microdegrees, the unit GeoPoint uses, so 30000 means 0.03 degrees.
     */
    private int span_lat, span_long;
    /**
     * Last licence reported by setPulsado. It is null until a point is tapped, and it is passed to
     * each overlay that mHandlerMapa builds.
     */
    private String mLicencia;
    /**
     * Created on the main thread, so runnables posted to it from the first-fix callback touch the
     * views on that thread.
     */
    private Handler mHandlerButtons = new Handler();
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.mapa);
        instance = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Cojo los bundle del activity
        extras = getIntent().getExtras();
        mContext = this;
        // me guardo los valores del mapa
        login = extras.getString("licencia");
        // These keys are the same ones onResume puts back into the service intent; the activity
        // must be started with extras, or this code fails.
        pass = extras.getString("pin");
        alert_id = extras.getString("alert_id");
        // contenerdor padre de los overlays
        mapa = (MapView) findViewById(R.id.mapview);
        mapa.setBuiltInZoomControls(true);
        // vista del mapa, con satelite o sin el mapblanco
        mapa.setSatellite(false);
        // Created here but not enabled until onResume, and it is added to the map only by
        // mHandlerMapa.
        myLocationOverlay = new MyLocationOverlay(this, mapa);
        // alojamos los imagebuttons y los observamos
        mimarco = (ImageButton) findViewById(R.id.mimarco);
        mipos = (ImageButton) findViewById(R.id.mipos);
        satelite = (ImageButton) findViewById(R.id.satelite);
        mipos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMyLocation();
            }
        });
        // The frame button stays hidden until the first location fix swaps it in for the position
        // button.
        mimarco.setVisibility(View.INVISIBLE);
        satelite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos_satelite tracks the current map mode, so each tap flips both the map view
                // and the button icon.
                if (!pos_satelite) {
                    satelite.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_on_old));
                    mapa.setSatellite(true);
                    pos_satelite = true;
                } else {
                    satelite.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_off_old));
                    mapa.setSatellite(false);
                    pos_satelite = false;
                }
            }
        });
        // Runs gotoMyLocation at start-up; the fix it waits for can only arrive after onResume
        // enables location updates.
        mipos.performClick();
    }

    // metodo para centrar el mapa en la posicion actual del telefono
    private void gotoMyLocation() {
        // The runnable runs only once a location fix is available, so centring waits for the first
        // fix.
        myLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                GeoPoint point = myLocationOverlay.getMyLocation();
                Location location = myLocationOverlay.getLastFix();
                // Converts the accuracy radius in metres to a span in microdegrees, using about
                // 111111 metres per degree. For 50 m accuracy, 100 / 111111.111 is 0.0009 degrees,
                // which gives a span of 900.
                int span = (int) (((location.getAccuracy() * 2) / 111111.111) * 1E6);
                mapa.getController().zoomToSpan(span, span);
                mapa.getController().animateTo(point);
                // accion del hilo
                mHandlerButtons.post(new Runnable() {
                    @Override
                    public void run() {
                        // After centring, the position button is hidden and the frame button is
                        // shown.
                        mipos.setVisibility(View.INVISIBLE);
                        mimarco.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Stops location updates and clears the handler that onResume registered with the service.
        myLocationOverlay.disableMyLocation();
        DataService_mapa_alerta.setServiceHandler(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // modificamos el valor en sharedpreferences
        SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
        // Stores false under show_new_message_popup each time the activity comes to the front.
        editorSharedPrefrences.putBoolean("show_new_message_popup", false);
        if (editorSharedPrefrences.commit()) {
            Log.i(getClass().getName() + ".onResume(): OK al guardar en sharedPreferences el valor true de "
                    + "show_new_message_popup");
        } else {
            Log.i(getClass().getName() + ".onResume(): Error al guardar en sharedPreferences el valor true de "
                    + "show_new_message_popup");
        }
        // The handler is registered before the service is started, so it is in place by the time
        // the service is asked to run.
        DataService_mapa_alerta.setServiceHandler(mHandlerMapa);
        // Location updates start again, so the first fix centres the map on the phone.
        myLocationOverlay.enableMyLocation();
        // The service is started on every resume and gets the licence, pin and alert id taken from
        // the launching intent.
        Intent serv = new Intent(this, DataService_mapa_alerta.class);
        Bundle b = new Bundle();
        b.putString("licencia", login);
        b.putString("pin", pass);
        b.putString("alert_id", alert_id);
        serv.putExtras(b);
        startService(serv);

        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        switch (id) {
            // Id 2 gives a loading dialog that cannot be cancelled and shows no progress value;
            // any other id returns null, so no dialog is created.
            case 2: {
                dialog = new ProgressDialog(mContext);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.cargalocalizacion));
                dialog.setIndeterminate(true);
                return dialog;
            }
            default:
                return null;
        }
    }

    // necesario por la interfaz PulsadoLister
    @Override
    public void setPulsado(String licencia) {
        // The stored licence takes effect on the next CUADRANTES message, when it is passed to the
        // new overlay.
        mLicencia = licencia;
        Log.w("Licencia pulsada = ", licencia);
    }

    private Handler mHandlerMapa = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Handler de mapas lanzado");
            switch (msg.what) {
                case MapaAlerta.CUADRANTES: {
                    // borramos los anteriores, excepto el actual
                    mapa.getOverlays().clear();
                    mapa.getOverlays().add(myLocationOverlay);
                    mapa.removeAllViews();
                    // Obtenemos las variables
                    ThreadMapa.DatosMapa datos = (ThreadMapa.DatosMapa) msg.obj;
                    // With no data, the map is left showing only the location overlay.
                    if (datos == null || datos.puntos == null) {
                        break;
                    }
                    // Mostramos los puntos PULSABLES en el mapa
                    Log.i(this.getClass().getSimpleName(), ". Pintando puntos. nÂº puntos = ",
                            Integer.toString(datos.puntos.size()));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_taxi_map_search);
                    HelloItemizedOverlay<Object> itemizedoverlay = new HelloItemizedOverlay<Object>(drawable,
                            getApplicationContext(), mapa, mLicencia);
                    // The listener is instance rather than this, because this here refers to the
                    // handler.
                    itemizedoverlay.setPulsadoListener(instance);
                    // obtenemos longitudes y latitudes de las coordenadas
                    float longi_max = -180, longi_min = 180; // coordenadas de
                                                             // los puntos lo
                                                             // mayor y lo menor
                    float lat_max = -90, lat_min = 90;
                    // The bounds start with max at the lowest possible value and min at the
                    // highest, so the first point sets all four of them.
                    for (Punto taxi : datos.puntos) {
                        // sacamos los maximos de los diferentes puntos
                        if (taxi.getLongitud() >= longi_max)
                            longi_max = taxi.getLongitud();
                        if (taxi.getLongitud() < longi_min)
                            longi_min = taxi.getLongitud();
                        if (taxi.getLatitud() >= lat_max)
                            lat_max = taxi.getLatitud();
                        if (taxi.getLatitud() < lat_min)
                            lat_min = taxi.getLatitud();
                        // dibujamos el icono con la correspondiente posicion en
                        // el mapa
                        GeoPoint point = new GeoPoint((int) (taxi.getLatitud() * 1E6), (int) (taxi.getLongitud() * 1E6));
                        // Coordinates are converted to microdegrees; the local point shadows the
                        // field of the same name.
                        OverlayTaxi overlayitem = new OverlayTaxi(mContext, point, "", "", taxi);
                        itemizedoverlay.addOverlay(overlayitem);
                        // punto marcado como pulsado
                        if (taxi.getItemPulsado()) {
                            // select point in map
                            itemizedoverlay.onTap(point, mapa);
                        }
                    }
                    // dependiendo de la cantidad de puntos hacemos una accion u
                    // otra
                    if (itemizedoverlay.size() > 0) {
                        // The item overlay is added only when it holds at least one point.
                        mapa.getOverlays().add(itemizedoverlay);
                    }
                    // si solo hay un punto
                    if (itemizedoverlay.size() == 1) {
                        // span fijo para un solo punto
                        span_lat = 30000;
                        // A single point gives a box with no width, so a fixed span of 0.03
                        // degrees is used. The map centres on that point, whose coordinates
                        // lat_max and longi_max hold.
                        span_long = span_lat;
                        // centramos el mapa en el unico punto
                        point = new GeoPoint((int) (lat_max * 1E6), (int) (longi_max * 1E6));
                        mapa.getController().zoomToSpan(span_lat, span_long);
                        mapa.getController().animateTo(point);
                    }
                    // varios puntos, centrarlos todos en el mapa
                    if (itemizedoverlay.size() > 1) {
                        // calculamos el diferencial de las diferentes
                        // coordenadas
                        span_long = (int) ((longi_max - longi_min) * 1E6);
                        // For latitudes 40.40 and 40.46, span_lat is 60000 and the centre latitude
                        // is 0.06 / 2 + 40.40 = 40.43. Because max is never below min once points
                        // exist, Math.abs does not change the result.
                        span_lat = (int) ((lat_max - lat_min) * 1E6);
                        // colocamos el punto central en un intermedio entre los
                        // extremos
                        point = new GeoPoint((int) (((Math.abs(lat_max - lat_min)) / 2f + lat_min) * 1E6),
                                (int) (((Math.abs(longi_max - longi_min)) / 2f + longi_min) * 1E6));
                        mapa.getController().zoomToSpan(span_lat, span_long);
                        mapa.getController().animateTo(point);
                    }
                    break;
                }
                default:
                    // Any message other than CUADRANTES only logs this error and leaves the map as
                    // it was.
                    Log.e("Error al recibir los datos para rellenar el mapa de alerta");
            }
            super.handleMessage(msg);
        }
    };

}
