/*
 * Shows a map of taxi data that refreshes periodically. onResume registers mHandlerMapa with
 * DataService_mapa and starts an AlarmaPeriodica_mapa with the login and pin; onPause unregisters
 * the handler and cancels the alarm. Each data message arrives on the UI thread, where the handler
 * clears the overlays and redraws quadrants, a frame and taxi points. It also stores a centre
 * point and spans that the "mi marco" button later zooms to. Two buttons swap between the
 * own-location view and that stored view, and a third toggles satellite mode. A tapped taxi's
 * licencia comes back through setPulsado and is passed to the next item overlay that is built.
 */
package com.fenrolix.taxista.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.maps.AlarmaPeriodica_mapa;
import com.fenrolix.taxista.maps.Cuadrante;
import com.fenrolix.taxista.maps.DataService_mapa;
import com.fenrolix.taxista.maps.HelloItemizedOverlay;
import com.fenrolix.taxista.maps.OverlayTaxi;
import com.fenrolix.taxista.maps.Punto;
import com.fenrolix.taxista.mapsoverlays.RectanguloOverlay;
import com.fenrolix.taxista.threads.ThreadMapa;
import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.Random;

public class MapaFenrolix extends MapActivity implements HelloItemizedOverlay.PulsadoListener {

	// ----------------------------------------------------------------------
	// Atributos

	/**
	 * Tipos de datos recibidos que se van a pintar en el mapa
	 */
	public static final int CUADRANTES = 0;
	/**
	 * Only CUADRANTES is matched in mHandlerMapa, and one such message carries quadrants, frame
	 * and points together in its DatosMapa; a message with MARCO or PUNTOS falls to the default
	 * branch and is only logged.
	 */
	public static final int MARCO = 1;
	public static final int PUNTOS = 2;

	// Necesario para los overlays.
	private MyLocationOverlay myLocationOverlay;

	private MapView mapa = null;
	/**
	 * Centre used by the mimarco button; it stays null until a message with a frame or points sets
	 * it, so the button does nothing before then.
	 */
	private GeoPoint point;
	private Bundle extras;
	private Context mContext;
	private ImageButton mipos;
	private ImageButton satelite;
	private String login, pass;
	private boolean pos_satelite = false;
	/**
	 * Holds this activity so the anonymous Handler, where "this" is the Handler, can register it
	 * as the tap listener.
	 */
	private MapaFenrolix instance;
	private ImageButton mimarco;
	private String mLicencia; // licencia pulsada en el mapa

	/**
	 * Seconds; onResume multiplies it by 1000 for the alarm.
	 */
	public static int tiempo_refresco = 30;// segundos
	private AlarmaPeriodica_mapa mAlarma;

	/**
	 * Spans in microdegrees (degrees times 1E6), as zoomToSpan expects.
	 */
	private int span_lat, span_long;

	// ----------------------------------------------------------------------
	// Manejadores

	/**
	 * Manejador para que se ejecute en el hilo de la interfaz. Se envía desde
	 * el hilo de datos para que se dibuje el mapa con los datos
	 * que ha recibido tras atender la petición del server.
	 */
	private Handler mHandlerMapa = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("Handler de mapas lanzado");

			// Tipo de datos que contiene el objeto
			switch (msg.what) {
			// Overlays are cleared first so each refresh replaces the previous drawing, then the
			// location overlay is re-added so the own position survives the clear.
			case CUADRANTES:
				// Para no tener todos los cuadrantes anteriores
				mapa.getOverlays().clear();
				mapa.getOverlays().add(myLocationOverlay);
				mapa.removeAllViews();

				// Dibujo los datos obtenidos
				ThreadMapa.DatosMapa datos = (ThreadMapa.DatosMapa) msg.obj;
				if (datos != null) {

					if (datos.cuadrantes != null) {
						Log.i(getClass().getSimpleName(),
								". Pintando cuadrantes. n cuadrantes = ",
								Integer.toString(datos.cuadrantes.size()));
						for (Cuadrante cuadrante : datos.cuadrantes) {
							// Degrees become integer microdegrees, truncated by the cast: 40.4
							// gives about 40400000.
							GeoPoint punto_inicio = new GeoPoint(
									(int) (cuadrante.getLatitudInicio() * 1E6),
									(int) (cuadrante.getLongitudInicio() * 1E6));
							GeoPoint punto_fin = new GeoPoint(
									(int) (cuadrante.getLatitudFinal() * 1E6),
									(int) (cuadrante.getLongitudFinal() * 1E6));

							// Dibujo el cuadrante
							RectanguloOverlay myRectanguloOverlay = new RectanguloOverlay(
									punto_inicio, punto_fin,
									cuadrante.getDensidad());

							// Añado al mapa el cuadrante
							mapa.getOverlays().add(myRectanguloOverlay);
						}

					}

					// The frame gets its own rectangle style, and its centre and size become the
					// target of the mimarco button without moving the map now.
					if (datos.marco != null) {
						Log.i(getClass().getSimpleName(), ". Pintando marco");
						GeoPoint punto_inicio_marco = new GeoPoint(
								(int) ((datos.marco.getlatitud_marco_inicio()) * 1E6),
								(int) (datos.marco.getlongitud_marco_Inicio() * 1E6));
						GeoPoint punto_fin_marco = new GeoPoint(
								(int) ((datos.marco.getlatitud_marco_fin()) * 1E6),
								(int) (datos.marco.getlongitud_marco_fin() * 1E6));

						// Dibujo el rectangulo del marco
						RectanguloOverlay myRectanguloOverlaymarco = new RectanguloOverlay(
								punto_inicio_marco, punto_fin_marco, RectanguloOverlay.TIPO_MARCO);
						mapa.getOverlays().add(myRectanguloOverlaymarco);

						// Coordenadas centro del rectangulo
						datos.marco.coordenadascentro();
						point = new GeoPoint(
								(int) (datos.marco.getlatitudcentro() * 1E6),
								(int) (datos.marco.getlongitudcentro() * 1E6));
						// Both spans are taken from the marco; the point block below may replace them.
						span_lat = (int) ((datos.marco.getlatitud_marco_fin() - datos.marco
								.getlatitud_marco_inicio()) * 1E6);
						span_long = (int) ((datos.marco.getlongitud_marco_fin() - datos.marco
								.getlongitud_marco_Inicio()) * 1E6);
					}

					if (datos.puntos != null) {
						Log.i(getClass().getSimpleName(),
								". Pintando puntos. n puntos = ",
								Integer.toString(datos.puntos.size()));
						// Agregamos los puntos recibidos
						Drawable drawable = getResources().getDrawable(
								R.drawable.ic_taxi_map_search);
						HelloItemizedOverlay<Object> itemizedoverlay = new HelloItemizedOverlay<Object>(
								drawable, getApplicationContext(), mapa, mLicencia);
						itemizedoverlay.setPulsadoListener(instance);
						// Extremes start at the opposite ends of the valid ranges, so the first
						// point replaces all four.
						float longi_mayor = -180, longi_menor = 180, latitud_mayor = -90, latitud_menor = 90;
						for (Punto taxi : datos.puntos) {
							// With a single point the "mayor" values end up equal to that point's
							// coordinates, which the one-point branch below relies on.
							if (taxi.getLongitud() >= longi_mayor) {
								longi_mayor = taxi.getLongitud();
							}
							if (taxi.getLongitud() < longi_menor) {
								longi_menor = taxi.getLongitud();
							}

							if (taxi.getLatitud() >= latitud_mayor) {
								latitud_mayor = taxi.getLatitud();
							}
							if (taxi.getLatitud() < latitud_menor) {
								latitud_menor = taxi.getLatitud();
							}
							GeoPoint geopoint = new GeoPoint(
									(int) (taxi.getLatitud() * 1E6),
									(int) (taxi.getLongitud() * 1E6));
							OverlayTaxi overlayitem = new OverlayTaxi(mContext,
									geopoint, "", "", taxi);
							// Added geopoint
							itemizedoverlay.addOverlay(overlayitem);
							// si ese taxi es el pulsado... lo marco
							if (taxi.getItemPulsado()) {
								// Re-taps the taxi flagged as pressed, so the selection is shown
								// again after the redraw.
								itemizedoverlay.onTap(geopoint, mapa);
							}
						}

						// An empty item overlay is not added to the map.
						if (itemizedoverlay.size() > 0) {
								mapa.getOverlays().add(itemizedoverlay);
						}
						
						//si solo hay un punto, centro esa ubicacion
						if (itemizedoverlay.size() == 1) {
							// One point: a fixed 30000 microdegree span (0.03 degrees), and the
							// map zooms and moves at once, whereas the multi-point branch only
							// stores the values for the mimarco button.
							span_lat = 30000;
							span_long = span_lat;
							point = new GeoPoint(
									(int) (latitud_mayor * 1E6),
									(int) (longi_mayor * 1E6));		
							mapa.getController().zoomToSpan( span_lat,
									span_long);
							mapa.getController().animateTo(point);
						}
						//si hay mas de un punto calculado los limites y me centro sobre esos
						if (itemizedoverlay.size() > 1) {
							// Bounding box of all points; for example, longitudes -3.70 and -3.74
							// give a span of 40000 and a centre of 0.02 + (-3.74) = -3.72.
							span_long = (int) ((longi_mayor - longi_menor) * 1E6);
							span_lat = (int) ((latitud_mayor - latitud_menor) * 1E6);
							point = new GeoPoint(
									(int) ((Math.abs(latitud_mayor
											- latitud_menor)/2 + latitud_menor) * 1E6),
									(int) ((Math.abs(longi_mayor - longi_menor)/2 + longi_menor) * 1E6));							
						}

					}

				}
				break;

			// Any other msg.what leaves the map untouched apart from the log.
			default:
				Log.e("Error al recibir los datos para rellenar el mapa");
				break;
			}

			super.handleMessage(msg);
		}
	};

	private Handler mHandlerButtons = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Se asigna el tema
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.mapa);

		instance = this;
		extras = getIntent().getExtras();

		mContext = this;

		// Extras must be present with "licencia" and "pin"; they become the credentials handed to
		// the alarm in onResume.
		login = extras.getString("licencia");
		pass = extras.getString("pin");

		mapa = (MapView) findViewById(R.id.mapview);
		mapa.setBuiltInZoomControls(true);
		mapa.setSatellite(false);

		// Created here and enabled and disabled in onResume and onPause.
		myLocationOverlay = new MyLocationOverlay(this, mapa);

		// buttons
		mimarco = (ImageButton) findViewById(R.id.mimarco);
		mipos = (ImageButton) findViewById(R.id.mipos);
		satelite = (ImageButton) findViewById(R.id.satelite);

		// Boton mi posicion
		mipos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMyLocation();
			}
		});

		// Boton mi marco
		mimarco.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// point is null until data has arrived, so a press before then is ignored.
				if (point != null) {
					mapa.getController().zoomToSpan(span_lat,
							span_long);
					mapa.getController().animateTo(point);
					mipos.setVisibility(View.VISIBLE);
					mimarco.setVisibility(View.INVISIBLE);
				}
			}
		});

		// boton para configurar el tipo de mapa.
		satelite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos_satelite mirrors the map mode so that each press flips both the mode and the
				// icon.
				if (!pos_satelite) {
					satelite.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_map_on_old));
					mapa.setSatellite(true);
					pos_satelite = true;
				} else {
					satelite.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_map_off_old));
					mapa.setSatellite(false);
					pos_satelite = false;
				}
			}
		});
		// centramos en mi posicion
		mipos.performClick();

	}

	private void gotoMyLocation() {
		// The runnable waits for the first location fix and runs off the UI thread, which is why
		// the button visibility change is posted through mHandlerButtons.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				GeoPoint point = myLocationOverlay.getMyLocation();
				Location location = myLocationOverlay.getLastFix();
				// span en microgrados a partir de la precision en metros
				int span = (int) ((location.getAccuracy() * 2) / 111111.111D * 1E6);
				// Span is twice the accuracy in metres, at about 111111 m per degree: an accuracy
				// of 50 m gives 100 / 111111.111 * 1E6 = 900 microdegrees.
				mapa.getController().zoomToSpan(span, span);
				mapa.getController().animateTo(point);
				mHandlerButtons.post(new Runnable() {
					@Override
					public void run() {
						mipos.setVisibility(View.INVISIBLE);
						mimarco.setVisibility(View.VISIBLE);
					}
				});

			}
		});
	}

	/**
	 * Required by MapActivity; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {

		// The handler is cleared before the alarm is cancelled, so data arriving in between no
		// longer reaches this paused activity.
		myLocationOverlay.disableMyLocation();

		// Paro la alarma.
		DataService_mapa.setServiceHandler(null); /* Elimino el manejador */
		mAlarma.cancelAlarm();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Para no tener todos los cuadrantes anteriores
		mapa.getOverlays().clear();
		mapa.getOverlays().add(myLocationOverlay);

		myLocationOverlay.enableMyLocation();
		// activo el boton correspondiente
		mipos.setVisibility(View.VISIBLE);
		mimarco.setVisibility(View.INVISIBLE);

		DataService_mapa.setServiceHandler(mHandlerMapa);
		mAlarma = new AlarmaPeriodica_mapa(this, login, pass);
		// La constante que recibe el metodo viene en milisegundos
		mAlarma.setAlarm(tiempo_refresco * 1000);

		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog waitDialog = null;
		// Only id 2 builds a dialog, one that cannot be dismissed and shows indeterminate
		// progress; any other id returns null.
		switch (id) {
		case 2:
			waitDialog = new ProgressDialog(mContext);
			waitDialog.setCancelable(false);
			waitDialog.setMessage(getString(R.string.cargalocalizacion));
			waitDialog.setIndeterminate(true);
			break;
		default:
			break;
		}
		return waitDialog;
	}

	@Override
	public void setPulsado(String licencia) {
		// Kept and passed to each HelloItemizedOverlay built on later refreshes.
		mLicencia = licencia;
		Log.w("Licencia pulsada = ", licencia);
	}

	// cuando se pulsa el boton back me envia a atras y no se cierra el map
	// activity principal
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press sends the whole task to the background instead of finishing this
		// activity; repeats from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * METODO PARA CREAR PRUEBAS
	 */
	private void annadirPuntosPrueba() {
		// Builds four sample taxis near a fixed position. Before each taxi's marker is placed, the
		// position moves by up to 0.03 degrees per axis in a random direction, using a time-seeded
		// Random so each call differs. taxi1's Punto keeps the starting coordinates while its
		// marker uses the moved ones; taxis 3 and 4 are marked libre.
		float latitud = 40.4F; // MADRID
		float longitud = -3.72F; // MADRID

		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_taxi_map_search);
		HelloItemizedOverlay<Object> itemizedoverlay = new HelloItemizedOverlay<Object>(drawable,
				getApplicationContext(), mapa, mLicencia);

		// pulsado
		itemizedoverlay.setPulsadoListener(this);

		// ///////////////////////////////////////
		// AÑADIR PUNTOS////////////////////////

		Punto taxi1 = new Punto();
		taxi1.setlicencia("11111");
		taxi1.setlatitud(latitud);
		taxi1.setlongitud(longitud);

		Random random = new Random(System.currentTimeMillis());
		if (random.nextBoolean()) {
			latitud += random.nextFloat() * 0.03F;
		} else {
			latitud -= random.nextFloat() * 0.03F;
		}

		if (random.nextBoolean()) {
			longitud += random.nextFloat() * 0.03F;
		} else {
			longitud -= random.nextFloat() * 0.03F;
		}

		GeoPoint geopoint = new GeoPoint((int) (latitud * 1E6),
				(int) (longitud * 1E6));
		OverlayTaxi overlayitem = new OverlayTaxi(this, geopoint, "", "", taxi1);

		// Added geopoint
		itemizedoverlay.addOverlay(overlayitem);

		if (random.nextBoolean()) {
			latitud += random.nextFloat() * 0.03F;
		} else {
			latitud -= random.nextFloat() * 0.03F;
		}

		if (random.nextBoolean()) {
			longitud += random.nextFloat() * 0.03F;
		} else {
			longitud -= random.nextFloat() * 0.03F;
		}

		Punto taxi2 = new Punto();
		taxi2.setlicencia("22222");
		taxi2.setlatitud(latitud);
		taxi2.setlongitud(longitud);

		GeoPoint geopoint2 = new GeoPoint((int) (latitud * 1E6),
				(int) (longitud * 1E6));
		OverlayTaxi overlayitem2 = new OverlayTaxi(this, geopoint2, "", "",
				taxi2);

		// Added geopoint
		itemizedoverlay.addOverlay(overlayitem2);

		if (random.nextBoolean()) {
			latitud += random.nextFloat() * 0.03F;
		} else {
			latitud -= random.nextFloat() * 0.03F;
		}

		if (random.nextBoolean()) {
			longitud += random.nextFloat() * 0.03F;
		} else {
			longitud -= random.nextFloat() * 0.03F;
		}

		Punto taxi3 = new Punto();
		taxi3.setlicencia("33333");
		taxi3.setlatitud(latitud);
		taxi3.setlongitud(longitud);
		taxi3.setlibre(true);

		GeoPoint geopoint3 = new GeoPoint((int) (latitud * 1E6),
				(int) (longitud * 1E6));
		OverlayTaxi overlayitem3 = new OverlayTaxi(this, geopoint3, "", "",
				taxi3);

		// Added geopoint
		itemizedoverlay.addOverlay(overlayitem3);

		if (random.nextBoolean()) {
			latitud += random.nextFloat() * 0.03F;
		} else {
			latitud -= random.nextFloat() * 0.03F;
		}

		if (random.nextBoolean()) {
			longitud += random.nextFloat() * 0.03F;
		} else {
			longitud -= random.nextFloat() * 0.03F;
		}

		Punto taxi4 = new Punto();
		taxi4.setlicencia("44444");
		taxi4.setlatitud(latitud);
		taxi4.setlongitud(longitud);
		taxi4.setlibre(true);

		GeoPoint geopoint4 = new GeoPoint((int) (latitud * 1E6),
				(int) (longitud * 1E6));
		OverlayTaxi overlayitem4 = new OverlayTaxi(this, geopoint4, "", "",
				taxi4);

		// Added geopoint
		itemizedoverlay.addOverlay(overlayitem4);

		Log.w("MapaFenrolix.annadirPuntosPrueba. ", "tamano lista overlays = ",
				String.valueOf(itemizedoverlay.size()));

		mapa.getOverlays().add(itemizedoverlay);

	}

}
