package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TabHost;

import com.fenrolix.taxista.Utils.RoundedImageView;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.activities.ListaEstadisticas;
import com.fenrolix.taxista.activities.ListaMensajes;
import com.fenrolix.taxista.activities.ListaParadas;
import com.fenrolix.taxista.activities.ListaZonas;
import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.MapaFenrolix;
import com.fenrolix.taxista.activities.Pantalla_Espera;
import com.fenrolix.taxista.activities.Servicios_Programados;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxista.views.LedView;
import com.fenrolix.taxistaTBM.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.TextView;
import android.widget.ToggleButton;

/** The main screen, the periodic position reports and the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class PantallaPrincipalTest extends Escenario {

	/**
	 * Opens the main screen with the login extras that conLogin builds for this licence and PIN.
	 */
	private MainActivity abrirPrincipal(String licencia, String pin) {
		return abrir(MainActivity.class, conLogin(MainActivity.class, licencia, pin));
	}

	/** The intent the main screen gives tab i (Robolectric's TabHost starts no tab activities). */
	static Intent pestana(MainActivity main, int i) {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// The shadow reads only the current tab spec, so tab i must be selected first; it stays
		// selected after the call.
		tabs.setCurrentTab(i);
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	private Pantalla_Espera espera(MainActivity main) {
		// Built from the tab's own intent, so the waiting screen gets the same extras the main
		// screen gives it.
		return abrir(Pantalla_Espera.class, pestana(main, MainActivity.TAB_ESPERA));
	}

	@Test
	public void muestraPestanasLedsYMenuConSalida() {
		MainActivity main = abrirPrincipal("1234", "1111");
		// The array index is the tab index, so reordering the tabs means reordering this list.
		Class<?>[] orden = { Pantalla_Espera.class, ListaParadas.class, ListaZonas.class, ListaMensajes.class,
				Servicios_Programados.class, MapaFenrolix.class, ListaEstadisticas.class };
		for (int i = 0; i < orden.length; i++) {
			assertEquals(orden[i].getName(), pestana(main, i).getComponent().getClassName());
			assertEquals("1234", pestana(main, i).getStringExtra("licencia"));
		}
		assertEquals(0, ((LedView) main.findViewById(R.id.l_srv)).getStatus());
		assertEquals(3, ((LedView) main.findViewById(R.id.l_es)).getStatus());

		assertEquals("Ana Pérez", ((TextView) main.findViewById(R.id.txt_profile)).getText().toString());
		RoundedImageView avatar = main.findViewById(R.id.user_image);
		// The avatar is set later than onCreate, so the test polls until a bitmap 48 pixels wide
		// is in place.
		esperar(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);

		main.findViewById(R.id.activity_main_content_button_menu).performClick();
		// The SlidingMenu is the fourth ancestor of txt_exit; changing how the menu layout nests
		// breaks this cast.
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.txt_exit).getParent().getParent().getParent().getParent();
		assertTrue(menu.isMenuShowing());
		main.findViewById(R.id.txt_exit).performClick();
		// Pressing exit closes the menu before the confirmation dialog opens.
		assertFalse(menu.isMenuShowing());
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ask_exit), shadowOf(salir).getMessage().toString());
		salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(main::isFinishing);
	}

	@Test
	public void gpsDesactivadoPreguntaSiActivarlo() {
		MainActivity main = abrirPrincipal("1234", "1111");
		// Calls the LocationListener callback directly, in place of the system turning GPS off.
		main.onProviderDisabled(LocationManager.GPS_PROVIDER);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.ask_gps_act), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, ((LedView) main.findViewById(R.id.l_gps)).getStatus());
	}

	@Test
	public void elInformeDePosicionEnviaElGpsYMuestraElPuestoEnLaParada() {
		MainActivity main = abrirPrincipal("5678", "2222");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4720);
		fix.setLongitude(-3.6825);
		fix.setAccuracy(12);
		main.onLocationChanged(fix);
		esperar(() -> ((LedView) main.findViewById(R.id.l_sat)).getStatus() == 0);

		// The waiting screen is opened before the report, so it is there to show the position the
		// reply brings.
		TextView puesto = espera(main).findViewById(R.id.Stop_info);
		servidor.config.put("periodo", "20");
		ejecutarServicio(DataService.class);
		esperar(() -> peticion("/posiciongps") != null);
		// Worked example: latitude 40.4720 is sent as 40.472, and accuracy 12.0f as 12. A fresh
		// login is free (libre 1).
		assertTrue(peticion("/posiciongps"), peticion("/posiciongps").contains("<latitud>40.472</latitud><longitud>-3.6825</longitud><precision>12</precision><libre>1</libre>"));
		esperar(() -> puesto.getText().length() > 0);
		assertEquals(app.getString(R.string.PosicionParadaUnificada) + ": 1º\n" + app.getString(R.string.PosicionZona) + ": 1º",
				puesto.getText().toString());
		// A period of "20" from the server becomes 20000 in tiempo_res, so the server's seconds
		// become milliseconds.
		assertEquals(20000, ValoresEstaticos.tiempo_res);
		// The alarm was re-armed at the new period: it starts the next report now.
		ejecutarServicio(DataService.class);
	}

	@Test
	public void cerradaLaPantallaPrincipalUnNuevoPeriodoNoRearmaLaAlarma() {
		// Built with a controller, not abrir, so the screen can be destroyed by hand further down.
		org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric
				.buildActivity(MainActivity.class, conLogin(MainActivity.class, "5678", "2222")).setup();
		// The main screen starts DataService on its own at setup. That intent is kept so the
		// report can be run after the screen is gone.
		esperar(() -> shadowOf(app).peekNextStartedService() != null);
		Intent informe = shadowOf(app).getNextStartedService();
		c.pause().stop().destroy();
		servidor.config.put("periodo", "20");
		org.robolectric.Robolectric.buildService(DataService.class, informe).create().startCommand(0, 1);
		esperar(() -> ValoresEstaticos.tiempo_res == 20000);
		// Runs anything the report posted. With the main screen destroyed, no further service
		// start may be queued.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.junit.Assert.assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void conGpsDePruebasEnviaEsasCoordenadasYElPuestoEnLaZona() {
		// The debug GPS preferences must be written before the main screen opens. "40.4150" is
		// expected to go out as 40.415 and "-3.7000" as -3.7.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.preferences_debug_gps_checkbox_key), true)
				.putString(app.getString(R.string.preferences_debug_gps_latitude_key), "40.4150")
				.putString(app.getString(R.string.preferences_debug_gps_longitude_key), "-3.7000").commit();
		MainActivity main = abrirPrincipal("5678", "2222");
		TextView puesto = espera(main).findViewById(R.id.Stop_info);
		ejecutarServicio(DataService.class);
		esperar(() -> peticion("/posiciongps") != null);
		assertTrue(peticion("/posiciongps").contains("<latitud>40.415</latitud><longitud>-3.7</longitud>"));
		esperar(() -> puesto.getText().length() > 0);
		// With the debug position, only the zone line is shown, with no stop line.
		assertEquals(app.getString(R.string.PosicionZona) + ": 1º", puesto.getText().toString());
	}

	@Test
	public void laPantallaDeEsperaCambiaLibreYOcupadoYLoEnvia() {
		MainActivity main = abrirPrincipal("5678", "2222");
		Pantalla_Espera espera = espera(main);
		ToggleButton libre = espera.findViewById(R.id.Libre);
		// Free is the starting state. One click makes the taxi busy, and the next report must
		// carry libre 0.
		assertTrue(libre.isChecked());
		libre.performClick();
		assertEquals(0, ValoresEstaticos.Libre);
		assertEquals(app.getString(R.string.info_ocu), ((TextView) espera.findViewById(R.id.Espera_info)).getText().toString());
		ejecutarServicio(DataService.class);
		esperar(() -> peticion("/posiciongps") != null);
		assertTrue(peticion("/posiciongps").contains("<libre>0</libre>"));
	}
}
