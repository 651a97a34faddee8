package com.fenrolix.taxista;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxistaTBM.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorDespacho;

/**
 * Starts the dispatch server stand-in from stubs/datos.xml for each test and points the app's URL
 * settings at it; helpers wait for the app's background threads and read what screens show.
 */
public abstract class Escenario {
	protected ServidorDespacho servidor;
	protected String url;
	protected Application app;
	/** The sounds the app played. */
	protected final List<DataSource> sonidos = new ArrayList<DataSource>();

	@Before
	public void arrancarServidor() throws Exception {
		app = RuntimeEnvironment.getApplication();
		servidor = new ServidorDespacho(new File("stubs/datos.xml"));
		// Port 0 lets the system choose a free port; arrancar returns the one it got.
		url = "http://127.0.0.1:" + servidor.arrancar(0);
		// Both API URLs go to the same server. commit() writes before returning, so the first
		// screen already reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.preferences_debug_url_apitaxi_key), url)
				.putString(app.getString(R.string.preferences_debug_url_apicliente_key), url).commit();
		// Static fields outlive a test in the same JVM, so each test resets them to the same
		// starting values.
		ValoresEstaticos.Libre = 1;
		ValoresEstaticos.tiempo_res = 30000;
		DataService.resetCoordinates();
		// Robolectric's media player plays any sound the app names as ten minutes long.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> {
			sonidos.add(fuente);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void esperar(BooleanSupplier condicion) {
		// The deadline is 10000 ms from now.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			// Background threads post their results to the main looper, so it has to run before
			// the condition can change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			// The condition is checked before the deadline, so a condition that becomes true late
			// still passes.
			assertTrue("timed out", System.currentTimeMillis() < fin);
			try {
				// The pause gives the app's threads and the server time to progress between looper
				// runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, of the given class, created and resumed. */
	public <T extends Activity> T siguiente(Class<T> clase) {
		return controlador(clase).get();
	}

	/**
	 * This takes the started intent off the queue, so a second call waits for the next start.
	 * setup() creates, starts and resumes the activity.
	 */
	public <T extends Activity> ActivityController<T> controlador(Class<T> clase) {
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// On a mismatch the message is the class that was actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(clase.getName()));
		return Robolectric.buildActivity(clase, intent).setup();
	}

	public DataSource sonido(String uri) {
		return DataSource.toDataSource(app, android.net.Uri.parse(uri));
	}

	/** Runs the next service the app started (as the system would), which must be of the given class. */
	public void ejecutarServicio(Class<? extends Service> clase) {
		esperar(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(clase.getName()));
		// The service is created and gets one start command with flags 0 and start id 1.
		Robolectric.buildService(clase, intent).create().startCommand(0, 1);
	}

	/** The login extras MainActivity and its tabs get. */
	public Intent conLogin(Class<?> clase, String licencia, String pin) {
		// Some screens read the login from these static fields rather than from the extras.
		ValoresEstaticos.licencia = licencia;
		ValoresEstaticos.pin = pin;
		return new Intent(app, clase).putExtra("licencia", licencia).putExtra("pin", pin)
				.putExtra("nombre", "Ana Pérez").putExtra("avatar", url + "/avatar/" + licencia + ".png");
	}

	/** The last request body the server got on that path. */
	public String peticion(String ruta) {
		// The server records requests under its own lock. Each entry is {path, body}, and the
		// search goes from newest to oldest.
		synchronized (servidor) {
			for (int i = servidor.peticiones.size() - 1; i >= 0; i--)
				if (servidor.peticiones.get(i)[0].equals(ruta))
					return servidor.peticiones.get(i)[1];
		}
		// If the path was never requested, the result is null.
		return null;
	}

	public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clase, intent);
		return c.setup().get();
	}

	/** Every visible text under the view, one per line. */
	public static String textos(View v) {
		StringBuilder b = new StringBuilder();
		// Invisible and gone views are skipped along with everything under them.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Empty texts are left out, and each text ends with a newline.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(textos(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	public static String textos(Activity a) {
		return textos(a.getWindow().getDecorView());
	}
}
