package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.activities.Aviso_Pasajero;
import com.fenrolix.taxista.activities.InformeIngresos;
import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.Nuevo_Servicio;
import com.fenrolix.taxista.activities.Pasajero_Abordo;
import com.fenrolix.taxista.activities.Pasajero_Ausente;
import com.fenrolix.taxista.activities.PaymentWait;
import com.fenrolix.taxista.activities.Servicio_Cancelado;
import com.fenrolix.taxista.activities.Servicio_Cancelado_Taxista;
import com.fenrolix.taxista.activities.Servicio_en_Curso;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxista.alarma.FotoService;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import servidor.ServidorDespacho.Registro;

/** A service from the offer to its end, each screen started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest extends Escenario {

	/** A service for taxi 5678 in the server; estado "" is an offer, 6/7/10/11 a service in progress. */
	private String servicio(String estado) {
		// tiempo_respuesta "20" makes the offer close on its own after 20 s. The 19 s and 21 s
		// checks below rely on this.
		Map<String, String> campos = new HashMap<String, String>();
		campos.put("licencia", "5678");
		campos.put("estado", estado);
		campos.put("nombre", "Lucía Martín");
		campos.put("telefono", "611222333");
		campos.put("calle", "Calle de Atocha");
		campos.put("numero", "20");
		campos.put("latitud", "40.4120");
		campos.put("longitud", "-3.6990");
		campos.put("tiempo_respuesta", "20");
		campos.put("show_indications_button", "true");
		campos.put("show_customer_telephone", "true");
		// Returns the service id the server gives. The screens must carry that id in their "id"
		// extra.
		return servidor.control("oferta", campos);
	}

	/** The main screen of taxi 5678 sends a position; the app opens the screen the reply asks for. */
	private MainActivity principal;

	private <T extends Activity> T trasInformar(Class<T> pantalla) {
		// Kept in a field so tests can feed GPS fixes to the main screen.
		principal = abrir(MainActivity.class, conLogin(MainActivity.class, "5678", "2222"));
		ejecutarServicio(DataService.class);
		// One position report is run. Its reply decides which screen the app starts.
		return siguiente(pantalla);
	}

	private static void confirmar() {
		// Polls until a dialog is showing, presses its positive button, then resets the shadow.
		// Without the reset, a later call would find this old dialog.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
	}

	@Test
	public void laOfertaSuenaMuestraElClienteYAlAceptarEmpiezaElServicio() {
		// The alert sound is stored before the offer arrives, so the offer plays it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_sound", "android.resource://com.fenrolix.taxistaTBM/" + R.raw.relax).commit();
		String id = servicio("");
		Nuevo_Servicio oferta = trasInformar(Nuevo_Servicio.class);
		assertEquals("Lucía Martín", ((TextView) oferta.findViewById(R.id.ns_cliente_dato)).getText().toString());
		assertTrue(((TextView) oferta.findViewById(R.id.ns_direccion_dato)).getText().toString().contains("Calle de Atocha"));
		assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertTrue(sonidos.contains(sonido("android.resource://com.fenrolix.taxistaTBM/" + R.raw.relax)));
		// With no "hora" on the service, the scheduled-time view stays invisible.
		assertEquals(View.INVISIBLE, oferta.findViewById(R.id.h_programados).getVisibility());

		oferta.findViewById(R.id.ns_Boton_Aceptar).performClick();
		Servicio_en_Curso enCurso = siguiente(Servicio_en_Curso.class);
		assertEquals(0, ValoresEstaticos.Libre);
		assertEquals("6", servidor.servicios.get(0).v("estado"));
		assertEquals(id, enCurso.getIntent().getStringExtra("id"));
		assertTrue(oferta.isFinishing());

		// The next position report opens no second screen for the accepted service.
		ValoresEstaticos.tiempo_res = 0;
		Robolectric.buildService(DataService.class, conLogin(DataService.class, "5678", "2222")).create().startCommand(0, 1);
		// tiempo_res was cleared to 0 above. Seeing 30000 again shows the report has been handled.
		esperar(() -> ValoresEstaticos.tiempo_res == 30000);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void rechazarLibraAlTaxiYUnaOfertaYaAsignadaAvisa() {
		servicio("");
		Nuevo_Servicio oferta = trasInformar(Nuevo_Servicio.class);
		// Set to busy first, so a value of 1 afterwards proves that rejecting frees the taxi.
		ValoresEstaticos.Libre = 0;
		oferta.findViewById(R.id.ns_Boton_Rechazar).performClick();
		confirmar();
		esperar(oferta::isFinishing);
		assertEquals(1, ValoresEstaticos.Libre);
		assertTrue(servidor.servicios.isEmpty());

		servicio("");
		Nuevo_Servicio otra = trasInformar(Nuevo_Servicio.class);
		// The server marks the service as taken (estado 6) between the offer and the accept.
		// Accepting must then fail with a toast.
		servidor.servicios.get(0).put("estado", "6");
		otra.findViewById(R.id.ns_Boton_Aceptar).performClick();
		esperar(otra::isFinishing);
		assertEquals("El servicio ya no está disponible", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laOfertaSeCierraSolaAlAcabarSuTiempo() {
		servicio("");
		servidor.servicios.get(0).put("hora", "21:00");
		Nuevo_Servicio oferta = trasInformar(Nuevo_Servicio.class);
		// The "hora" from the server replaces 00:00 in the h_programados text.
		assertEquals(app.getString(R.string.h_programados).replace("00:00", "21:00"), ((TextView) oferta.findViewById(R.id.h_programados)).getText().toString());
		// With tiempo_respuesta 20, the offer is still open at 19 s and must be finished by 21 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(!oferta.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(oferta.isFinishing());
	}

	@Test
	public void enCursoConsultaElEstadoYAbreCancelado() {
		String id = servicio("6");
		Servicio_en_Curso enCurso = trasInformar(Servicio_en_Curso.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.41);
		fix.setLongitude(-3.7);
		principal.onLocationChanged(fix);
		// Runs the fix through. The route then starts at this fix (saddr) and ends at the
		// service's coordinates (daddr), kept as the server's strings.
		shadowOf(Looper.getMainLooper()).idle();
		enCurso.findViewById(R.id.navigatorIntent).performClick();
		Intent mapa = shadowOf(app).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?saddr=40.41,-3.7&daddr=40.4120,-3.6990", mapa.getDataString());

		servidor.control("cancelar", Map.of("id", id));
		// The in-progress screen must notice the cancellation on the server within 10 s of
		// main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ActivityController<Servicio_Cancelado> cancelado = controlador(Servicio_Cancelado.class);
		assertTrue(enCurso.isFinishing());
		assertTrue(sonidos.contains(sonido("android.resource://com.fenrolix.taxistaTBM/" + R.raw.nuevo_servicio)));
		assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
		ValoresEstaticos.Libre = 0;
		cancelado.get().findViewById(R.id.ep_Buton_inicio).performClick();
		cancelado.pause();
		assertEquals(1, ValoresEstaticos.Libre);
	}

	@Test
	public void unServicioProgramadoCuentaHastaLaRecogidaYSuenaAlLlegar() {
		servicio("6");
		// Pickup is 2 minutes ahead. Because "hora" drops the seconds, it is really 1–2 minutes
		// ahead, so after 3 s the countdown reads 00:xx or 01:xx.
		java.time.LocalDateTime recogida = java.time.LocalDateTime.now().plusMinutes(2);
		java.time.LocalDateTime comienzo = java.time.LocalDateTime.now().minusMinutes(5);
		java.time.format.DateTimeFormatter dia = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
		java.time.format.DateTimeFormatter hora = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
		servidor.servicios.get(0).putAll(Map.of("show_timestamps", "true", "fecha", recogida.format(dia),
				"hora", recogida.format(hora), "fecha_comienzo", comienzo.format(dia), "hora_comienzo", comienzo.format(hora)));
		Servicio_en_Curso enCurso = trasInformar(Servicio_en_Curso.class);
		assertTrue(((TextView) enCurso.findViewById(R.id.h_programados)).getText().toString().contains(recogida.format(hora)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(((TextView) enCurso.findViewById(R.id.countDown)).getText().toString().matches("0[01]:[0-5][0-9]"));
		String gopro3 = "android.resource://com.fenrolix.taxistaTBM/" + R.raw.gopro3;
		assertTrue(!sonidos.contains(sonido(gopro3)));
		// Once pickup time is reached, gopro3 plays and the chronometer is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(sonidos.contains(sonido(gopro3)));
		assertEquals(View.VISIBLE, enCurso.findViewById(R.id.countDownChronometer).getVisibility());
	}

	@Test
	public void cancelarDesdeEnCursoAbreElAvisoDelTaxista() {
		servicio("6");
		Servicio_en_Curso enCurso = trasInformar(Servicio_en_Curso.class);
		ValoresEstaticos.Libre = 0;
		enCurso.findViewById(R.id.sc_Boton_Cancelar).performClick();
		confirmar();
		ActivityController<Servicio_Cancelado_Taxista> cancelado = controlador(Servicio_Cancelado_Taxista.class);
		assertTrue(servidor.servicios.isEmpty());
		cancelado.get().findViewById(R.id.ep_Buton_inicio).performClick();
		cancelado.pause();
		assertEquals(1, ValoresEstaticos.Libre);
	}

	@Test
	public void unServicioQueYaNoExisteCierraLaPantalla() {
		servicio("6");
		Servicio_en_Curso enCurso = trasInformar(Servicio_en_Curso.class);
		servidor.servicios.clear();
		// With the service gone from the server, the screen must close within 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		esperar(enCurso::isFinishing);
		assertEquals("El servicio no existe", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avisarAlPasajeroYQueSubaAbreElViajeConSusFotos() {
		String id = servicio("6");
		Servicio_en_Curso enCurso = trasInformar(Servicio_en_Curso.class);
		enCurso.findViewById(R.id.sc_Boton_Avisar).performClick();
		Aviso_Pasajero aviso = siguiente(Aviso_Pasajero.class);
		// Notifying the passenger sets estado 10 on the server.
		assertEquals("10", servidor.servicios.get(0).v("estado"));
		assertEquals("Lucía Martín", ((TextView) aviso.findViewById(R.id.ns_cliente_dato)).getText().toString());
		aviso.findViewById(R.id.ap_Boton_Abordo).performClick();
		Pasajero_Abordo viaje = siguiente(Pasajero_Abordo.class);
		assertEquals(id, viaje.getIntent().getStringExtra("id"));
		assertTrue(aviso.isFinishing());

		// The ride's photo alarm asks for a photo; the alert button on the ride screen takes and uploads it.
		ejecutarServicio(FotoService.class);
		esperar(() -> servidor.fotos.size() == 1);
		assertEquals("/servicios/upload_photo", servidor.fotos.get(0).ruta);
		assertEquals(id, servidor.fotos.get(0).id);
	}

	@Test
	public void pasajeroAusenteCancelaYCierraElAviso() {
		servicio("11");
		Aviso_Pasajero aviso = trasInformar(Aviso_Pasajero.class);
		assertTrue(aviso.getIntent().getBooleanExtra("ausente", false));
		// Estado 11 opens Aviso_Pasajero with "ausente" set, and that screen starts
		// Pasajero_Ausente for a result.
		Intent paraAusente = shadowOf(aviso).getNextStartedActivityForResult().intent;
		Pasajero_Ausente ausente = abrir(Pasajero_Ausente.class, paraAusente);
		assertEquals(app.getString(R.string.pa_info2) + " 611222333", ((TextView) ausente.findViewById(R.id.pa_info)).getText().toString());
		ValoresEstaticos.Libre = 0;
		ausente.findViewById(R.id.pa_CancelarS).performClick();
		confirmar();
		esperar(ausente::isFinishing);
		// Result code 4 is what makes Aviso_Pasajero finish when the result is fed back.
		assertEquals(4, shadowOf(ausente).getResultCode());
		assertEquals(1, ValoresEstaticos.Libre);
		assertTrue(servidor.servicios.isEmpty());
		shadowOf(aviso).receiveResult(paraAusente, 4, null);
		assertTrue(aviso.isFinishing());
	}

	@Test
	public void finalizarElViajePideLosImportesYConPasarelaEsperaElPago() {
		servicio("7");
		Pasajero_Abordo viaje = trasInformar(Pasajero_Abordo.class);
		viaje.findViewById(R.id.pab_Finalizar).performClick();
		InformeIngresos informe = siguiente(InformeIngresos.class);
		// Entry 3 of the server history is expected to hold the finish. An extra entry before it
		// shifts the index.
		assertEquals("finished", servidor.historial.get(3).v("estado"));
		assertEquals(servidor.historial.get(3).v("ticket_number"), ((EditText) informe.findViewById(R.id.choose_ii_idticket)).getText().toString());
		((EditText) informe.findViewById(R.id.choose_ii_importe_servicio)).setText("12");
		informe.findViewById(R.id.use_payment_gateway).performClick();
		assertEquals(View.VISIBLE, informe.findViewById(R.id.agrupations_layout).getVisibility());
		informe.findViewById(R.id.ii_siguiente).performClick();
		// With the payment gateway on, Next without a chosen group only shows a toast.
		assertEquals(app.getString(R.string.must_select_agrupation), ShadowToast.getTextOfLatestToast());
		((Spinner) informe.findViewById(R.id.agrupations)).setSelection(1);
		// Lets the spinner's selection callback run before Next is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		informe.findViewById(R.id.ii_siguiente).performClick();
		PaymentWait pago = siguiente(PaymentWait.class);
		assertEquals("Hospital Central", servidor.historial.get(3).v("agrupation_name"));
		ValoresEstaticos.Libre = 0;
		pago.findViewById(R.id.continue_button).performClick();
		assertEquals(1, ValoresEstaticos.Libre);
	}

	@Test
	public void sinImportesQuePedirFinalizarLibraAlTaxi() {
		// With skip_amounts set, finishing must free the taxi without opening InformeIngresos.
		servidor.config.put("skip_amounts", "true");
		servicio("7");
		Pasajero_Abordo viaje = trasInformar(Pasajero_Abordo.class);
		ValoresEstaticos.Libre = 0;
		viaje.findViewById(R.id.pab_Finalizar).performClick();
		esperar(viaje::isFinishing);
		assertEquals(1, ValoresEstaticos.Libre);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
