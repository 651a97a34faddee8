package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.activities.MapaAlerta;
import com.fenrolix.taxista.activities.MapaFenrolix;
import com.fenrolix.taxista.maps.DataService_mapa;
import com.fenrolix.taxista.maps.DataService_mapa_alerta;
import com.fenrolix.taxista.maps.HelloItemizedOverlay;
import com.fenrolix.taxista.maps.OverlayTaxi;
import com.fenrolix.taxista.mapsoverlays.RectanguloOverlay;
import com.fenrolix.taxistaTBM.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/** The taxis map tab and the map of an alert, over the Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest extends Escenario {

	private static HelloItemizedOverlay<?> taxis(MapView mapa) {
		// The first HelloItemizedOverlay is the taxi layer; it is null until the first reply.
		for (Overlay o : mapa.getOverlays())
			if (o instanceof HelloItemizedOverlay)
				return (HelloItemizedOverlay<?>) o;
		return null;
	}

	@Test
	public void elMapaDeTaxisPintaCuadrantesYTaxisQueMuestranSuLicencia() {
		// The controller is kept so the screen can be paused later.
		ActivityController<MapaFenrolix> c = org.robolectric.Robolectric
				.buildActivity(MapaFenrolix.class, conLogin(MapaFenrolix.class, "1234", "1111")).setup();
		MapaFenrolix pantalla = c.get();
		MapView mapa = pantalla.findViewById(R.id.mapview);
		// The screen starts DataService_mapa, and the test runs it as the system would.
		ejecutarServicio(DataService_mapa.class);
		esperar(() -> taxis(mapa) != null);
		assertTrue(peticion("/mapa/obtener_taxis").contains("<licencia>1234</licencia>"));
		int cuadrantes = 0;
		for (Overlay o : mapa.getOverlays())
			if (o instanceof RectanguloOverlay)
				cuadrantes++;
		assertEquals(5, cuadrantes);
		HelloItemizedOverlay<?> taxis = taxis(mapa);
		assertEquals(3, taxis.size());
		// Layout and drawing at 480x800 run every overlay's draw code on a real canvas.
		mapa.layout(0, 0, 480, 800);
		mapa.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		pantalla.findViewById(R.id.mimarco).performClick();
		// In microdegrees: 40439750 is 40.43975 and -3694000 is -3.694.
		assertEquals(new GeoPoint(40439750, -3694000), mapa.getMapCenter());
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.mipos).getVisibility());

		// The tap falls on taxi 5678; true means an item was hit.
		assertTrue(taxis.onTap(new GeoPoint(40472500, -3683000), mapa));
		TextView globo = mapa.findViewById(R.id.licenciaTexto);
		assertEquals(View.VISIBLE, globo.getVisibility());
		assertEquals("Licencia: 5678", globo.getText().toString());
		View raiz = mapa.findViewById(R.id.balloon_main_layout);
		// The balloon background for a free taxi is set on the parent of balloon_main_layout, not
		// on that layout itself.
		assertNull(raiz.getBackground());
		assertEquals(R.drawable.balloon_overlay_bg_free, shadowOf(((View) raiz.getParent()).getBackground()).getCreatedFromResId());
		// The map centres on the tapped taxi, within 1 microdegree.
		assertEquals(40472500, mapa.getMapCenter().getLatitudeE6(), 1);

		pantalla.findViewById(R.id.satelite).performClick();
		assertTrue(mapa.isSatellite());

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(ubicacion(40.45, -3.69));
		esperar(() -> pantalla.findViewById(R.id.mimarco).getVisibility() == View.VISIBLE
				&& mapa.getMapCenter().equals(new GeoPoint(40450000, -3690000)));

		c.pause();
		// Once paused, 60 s of looper time must start no further update service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static Location ubicacion(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The time is set to now so the location is not treated as old.
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void elMapaDeUnaAlertaMuestraElTaxiQueLaDio() {
		String alerta = servidor.control("alerta", Map.of("licencia", "9012"));
		MapaAlerta pantalla = abrir(MapaAlerta.class, conLogin(MapaAlerta.class, "1234", "1111")
				.putExtra("mode", "alert").putExtra("alert_id", alerta));
		MapView mapa = pantalla.findViewById(R.id.mapview);
		ejecutarServicio(DataService_mapa_alerta.class);
		esperar(() -> taxis(mapa) != null);
		// The request names the alert by its id.
		assertTrue(peticion("/mapa/get_alert").contains("<id>" + alerta + "</id>"));
		// Only the taxi that raised the alert is shown.
		assertEquals(1, taxis(mapa).size());
		assertEquals("9012", ((OverlayTaxi) taxis(mapa).getItem(0)).getTaxi().getLicencia());
		assertFalse(mapa.isSatellite());

		// The first fix centres the map on the phone and swaps the position button for the frame one.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(ubicacion(40.45, -3.69));
		esperar(() -> pantalla.findViewById(R.id.mimarco).getVisibility() == View.VISIBLE
				&& mapa.getMapCenter().equals(new GeoPoint(40450000, -3690000)));
	}
}
