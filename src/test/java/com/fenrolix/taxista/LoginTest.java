package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenrolix.taxista.activities.DebugPreferences;
import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.eTaxista;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Login with licence and PIN against the dispatch server, the saved login and the debug settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Escenario {

	/**
	 * recordar ticks the box that saves the login.
	 */
	private eTaxista entrar(String licencia, String pin, boolean recordar) {
		eTaxista login = abrir(eTaxista.class, new Intent(app, eTaxista.class));
		((EditText) login.findViewById(R.id.login_edit_phone)).setText(licencia);
		((EditText) login.findViewById(R.id.login_edit_pin)).setText(pin);
		((android.widget.CheckBox) login.findViewById(R.id.CheckBox01)).setChecked(recordar);
		login.findViewById(R.id.ButtonLoginEnter).performClick();
		return login;
	}

	@Test
	public void loginCorrectoAbreLaPantallaPrincipal() {
		entrar("1234", "1111", false);
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1234", main.getStringExtra("licencia"));
		assertEquals("1111", main.getStringExtra("pin"));
		assertEquals("Ana Pérez", main.getStringExtra("nombre"));
		assertEquals(url + "/avatar/1234.png", main.getStringExtra("avatar"));
		// Without recordar, no login is written to disk.
		assertFalse(new File(app.getFilesDir(), "ciphertext").exists());
	}

	@Test
	public void pinIncorrectoAvisa() {
		eTaxista login = entrar("1234", "9999", false);
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.fail_login), ShadowToast.getTextOfLatestToast());
		// A wrong PIN leaves the form open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void sinServidorAvisaDeLaConexion() {
		servidor.parar();
		entrar("1234", "1111", false);
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		// With no server, nothing else is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void recordarGuardaCifradoYElSiguienteArranqueEntraSolo() throws Exception {
		entrar("1234", "1111", true);
		siguiente(MainActivity.class);
		File cifrado = new File(app.getFilesDir(), "ciphertext");
		assertTrue(cifrado.exists() && new File(app.getFilesDir(), "keystore").exists());
		// ISO-8859-1 maps each byte to one char, so a PIN stored as plain text would be found.
		assertFalse(new String(Files.readAllBytes(cifrado.toPath()), "ISO-8859-1").contains("1111"));

		eTaxista otra = abrir(eTaxista.class, new Intent(app, eTaxista.class));
		// With a saved login the form's layout is never set, so the button is not found.
		assertNull(otra.findViewById(R.id.ButtonLoginEnter));
		Intent main = siguiente(MainActivity.class).getIntent();
		assertEquals("1234", main.getStringExtra("licencia"));
		assertEquals("1111", main.getStringExtra("pin"));
		// The automatic login sends an XML body.
		assertTrue(peticion("/posiciongps/taxi_login").startsWith("<?xml"));
		// Opened with no extras, the main screen falls back to the saved login.
		assertFalse(abrir(MainActivity.class, new Intent(app, MainActivity.class)).isFinishing());

		// The server now refuses the saved PIN: the form comes back, filled in, and the files go.
		servidor.taxis.get(0).put("pin", "4444");
		// Reopening tries the saved PIN, gets refused and shows the form with the licence filled
		// in.
		otra = abrir(eTaxista.class, new Intent(app, eTaxista.class));
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("1234", ((EditText) otra.findViewById(R.id.login_edit_phone)).getText().toString());
		assertFalse(cifrado.exists());
	}

	@Test
	public void loginDeDepuracionAbreLosAjustesQueRestablecenLasUrl() {
		// Licence and PIN both "debugetaxi" open the debug settings instead of logging in.
		entrar("debugetaxi", "debugetaxi", false);
		DebugPreferences ajustes = siguiente(DebugPreferences.class);
		String clave = app.getString(R.string.preferences_debug_url_apitaxi_key);
		// The summary shows the URL set for this test.
		assertEquals(url, ajustes.findPreference(clave).getSummary());
		android.preference.Preference restablecer = ajustes.findPreference(app.getString(R.string.preferences_debug_default_values_button_key));
		// Restoring the defaults writes the default URL and closes the settings.
		restablecer.getOnPreferenceClickListener().onPreferenceClick(restablecer);
		assertEquals(app.getString(R.string.preferences_debug_url_apitaxi_default),
				android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString(clave, ""));
		assertTrue(ajustes.isFinishing());
	}
}
