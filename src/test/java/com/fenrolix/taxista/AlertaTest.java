package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenrolix.taxista.activities.AlertCountDown;
import com.fenrolix.taxista.activities.Pantalla_Espera;
import com.fenrolix.taxista.alarma.FotoService;
import com.fenrolix.taxista.views.AlertView;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The emergency alert button and the alert raised when the charger is unplugged. */
@RunWith(RobolectricTestRunner.class)
public class AlertaTest extends Escenario {

	/**
	 * Sends only an ACTION_UP. Under Robolectric the uptime follows the paused main looper, so
	 * idleFor sets the gap between taps.
	 */
	private static void tocar(AlertView boton) {
		long t = SystemClock.uptimeMillis();
		boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private AlertView botonDeEspera() {
		// Logs in with licence 1234 and PIN 1111, the values the tests check against.
		Pantalla_Espera espera = abrir(Pantalla_Espera.class, conLogin(Pantalla_Espera.class, "1234", "1111"));
		return espera.findViewById(R.id.ButtonAlert);
	}

	@Test
	public void dosToquesCreanLaAlertaQueEnviaFotosYUnToqueLaDetiene() {
		AlertView boton = botonDeEspera();
		tocar(boton);
		assertFalse(boton.isChecked());
		tocar(boton);
		assertTrue(boton.isChecked());
		esperar(() -> servidor.alertas.size() == 1);
		ejecutarServicio(FotoService.class);
		esperar(() -> servidor.fotos.size() == 1);
		assertEquals("/alerts/upload_photo", servidor.fotos.get(0).ruta);
		assertEquals("1234", servidor.fotos.get(0).licencia);

		tocar(boton);
		assertFalse(boton.isChecked());
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.alert_stopped), ShadowToast.getTextOfLatestToast());
		assertEquals("false", servidor.alertas.get(0).v("activa"));
		// A minute of looper time with no service started shows the photo alarm was cancelled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void unToqueSoloOMasDeDosSegundosEntreToquesNoCreaNada() {
		AlertView boton = botonDeEspera();
		tocar(boton);
		// Three seconds outruns the two-second window, so this tap only arms again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		tocar(boton);
		assertFalse(boton.isChecked());
		assertTrue(servidor.alertas.isEmpty());
	}

	@Test
	public void armadaDeNuevoAntesDeDosSegundosElSegundoToqueLaEnciende() {
		AlertView boton = botonDeEspera();
		tocar(boton);
		tocar(boton);
		esperarRespuesta(boton);
		tocar(boton);
		esperarRespuesta(boton);
		// Counting from the first tap at 0: arming at 0, on, off, then arming again at 1 s. The
		// tap at 2.5 s falls inside only the second window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tocar(boton);
		// The first arming's two seconds run out here; the second arming's do not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		tocar(boton);
		assertTrue(boton.isChecked());
		esperarRespuesta(boton);
	}

	/** Waits until the button's last request has had its reply handled. */
	private static void esperarRespuesta(AlertView boton) {
		// Reads AlertView's private mThread by name, so renaming that field breaks these tests.
		Thread peticion = org.robolectric.util.ReflectionHelpers.getField(boton, "mThread");
		esperar(() -> !peticion.isAlive());
		// The reply is handled on the main thread, so that thread is idled too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unaAlertaYaActivaSigueEncendidaYSinServidorSeApaga() {
		// The server already holds an active alert for 1234, so the create finds it active: the
		// button stays on and no toast shows.
		servidor.control("alerta", java.util.Map.of("licencia", "1234"));
		AlertView boton = botonDeEspera();
		tocar(boton);
		tocar(boton);
		esperar(() -> peticion("/alerts/create") != null);
		esperarRespuesta(boton);
		assertTrue(boton.isChecked());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// With the server stopped the create fails, and the button turns off.
		servidor.parar();
		AlertView otro = botonDeEspera();
		tocar(otro);
		tocar(otro);
		// Turning it off sends a stop, which fails too.
		esperar(() -> ShadowToast.showedToast(app.getString(R.string.alert_not_stopped)));
		// Both failures show a toast, so showedToast checks the whole history, not only the
		// latest.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.alert_not_created)));
		assertFalse(otro.isChecked());
	}

	private AlertCountDown desenchufar() {
		// commit so the setting is in place before the broadcast is handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_ALERT_ON_UNPLUG", true).commit();
		conLogin(Pantalla_Espera.class, "1234", "1111");
		// setPackage keeps the broadcast within this app.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED).setPackage(app.getPackageName()));
		return siguiente(AlertCountDown.class);
	}

	@Test
	public void alDesconectarElCargadorElPinCancelaLaCuentaAtras() {
		AlertCountDown cuenta = desenchufar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		EditText pin = dialogo.findViewById(R.id.login_edit_pin);
		// A wrong PIN shows fail_login and keeps the screen open.
		pin.setText("0000");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.fail_login), ShadowToast.getTextOfLatestToast());
		assertFalse(cuenta.isFinishing());
		pin.setText("1111");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(cuenta.isFinishing());
		// The full countdown passes with no alert sent, so the right PIN stopped the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AlertCountDown.SEGUNDOS));
		assertTrue(servidor.alertas.isEmpty());
	}

	@Test
	public void sinPinAlAcabarLaCuentaAtrasSeDaLaAlerta() {
		desenchufar();
		AlertView boton = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ButtonAlert);
		// Without a PIN the countdown ends, the button turns on, FotoService is started and the
		// server gets an alert with licence 1234.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AlertCountDown.SEGUNDOS));
		assertTrue(boton.isChecked());
		// The start may not have happened yet, so the test waits for it.
		esperar(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(FotoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("1234", servidor.alertas.get(0).v("licencia"));
	}
}
