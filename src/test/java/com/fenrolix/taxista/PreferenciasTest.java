package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.Preferences;
import com.fenrolix.taxista.activities.SoundSelection;
import com.fenrolix.taxista.activities.eTaxista;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Preferences, opened from the sliding menu, and the sound selection dialog. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciasTest extends Escenario {

	/**
	 * Kept so tests can pause and resume the main screen around the preference changes.
	 */
	private ActivityController<MainActivity> principal;

	private ActivityController<Preferences> preferencias() {
		// Preferences is opened with the main screen's button, as in the app, not built on its
		// own.
		principal = org.robolectric.Robolectric.buildActivity(MainActivity.class, conLogin(MainActivity.class, "1234", "1111")).setup();
		principal.get().findViewById(R.id.btn_preferencias).performClick();
		return controlador(Preferences.class);
	}

	private static void pulsar(Preferences p, String clave) {
		Preference pref = p.findPreference(clave);
		// Calls the preference's click listener directly. A preference with no listener throws
		// NullPointerException here.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	@Test
	public void elTemaDeNocheSeGuardaYLaPantallaPrincipalLoSigue() {
		ActivityController<Preferences> c = preferencias();
		((ListPreference) c.get().findPreference("KEY_THEME")).setValue("2");
		Spanned titulo = (Spanned) c.get().findPreference("KEY_THEME").getTitle();
		assertEquals(Color.WHITE, titulo.getSpans(0, titulo.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		// The main screen pauses first and Preferences second. key_theme is expected to hold the
		// int 2 only once Preferences has paused.
		principal.pause();
		c.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(2, prefs.getInt("key_theme", 1));
		// Resuming the main screen must recreate it: the old one finishes, and a new one with
		// NightTheme keeps the licence extra.
		principal.resume();
		MainActivity nueva = siguiente(MainActivity.class);
		assertTrue(principal.get().isFinishing());
		assertEquals(R.style.NightTheme, (int) shadowOf(nueva).callGetThemeResId());
		assertEquals("1234", nueva.getIntent().getStringExtra("licencia"));
	}

	@Test
	public void borrarLosDatosOlvidaElAccesoGuardado() throws Exception {
		eTaxista login = abrir(eTaxista.class, new android.content.Intent(app, eTaxista.class));
		((EditText) login.findViewById(R.id.login_edit_phone)).setText("1234");
		((EditText) login.findViewById(R.id.login_edit_pin)).setText("1111");
		((android.widget.CheckBox) login.findViewById(R.id.CheckBox01)).setChecked(true);
		login.findViewById(R.id.ButtonLoginEnter).performClick();
		esperar(() -> new File(app.getFilesDir(), "ciphertext").exists());
		// Drops the activities the login started, so they are not taken for the Preferences screen
		// opened next.
		shadowOf(app).clearNextStartedActivities();

		Preferences p = preferencias().get();
		pulsar(p, "KEY_DELETE_CREDENTIALS");
		// Deleting the credentials must remove both the ciphertext file and the keystore file.
		assertFalse(new File(app.getFilesDir(), "ciphertext").exists());
		assertFalse(new File(app.getFilesDir(), "keystore").exists());
		assertEquals(app.getString(R.string.deleted_credentials), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laPruebaDeCamaraHaceUnaFotoYGuardaElMetodoAceptado() {
		Preferences p = preferencias().get();
		pulsar(p, "KEY_TAKE_PICTURE_METHOD");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		File[] fotos = app.getFilesDir().listFiles((dir, nombre) -> nombre.startsWith("foto_"));
		// The camera test must leave exactly one foto_ file in the files directory.
		assertEquals(1, fotos.length);
		assertTrue(dialogo.findViewById(R.id.imageView1) instanceof ImageView);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.preference_camera_config_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("key_take_picture", PreferenceManager.getDefaultSharedPreferences(app).getString("key_take_picture_method", ""));
	}

	@Test
	public void elegirUnSonidoLoGuardaParaLasOfertas() {
		ActivityController<Preferences> c = preferencias();
		pulsar(c.get(), "KEY_ALERT_SOUND");
		// The sound picker is started for a result with type "alert". For that type, the locution
		// cancel view is hidden.
		Intent paraElegir = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals("alert", paraElegir.getStringExtra("type"));
		SoundSelection eleccion = abrir(SoundSelection.class, paraElegir);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(android.view.View.GONE, dialogo.findViewById(R.id.cancel_locution).getVisibility());
		dialogo.findViewById(R.id.relax).performClick();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(eleccion::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(eleccion).getResultCode());
		// Robolectric does not pass results between activities, so the picker's result is handed
		// back by hand.
		shadowOf(c.get()).receiveResult(paraElegir, Activity.RESULT_OK, shadowOf(eleccion).getResultIntent());
		assertEquals("android.resource://com.fenrolix.taxistaTBM/" + R.raw.relax,
				PreferenceManager.getDefaultSharedPreferences(app).getString("key_sound", ""));

		// Closed by the system with no answer, the dialog's looping sound stops.
		ActivityController<SoundSelection> otra = org.robolectric.Robolectric.buildActivity(SoundSelection.class, paraElegir).setup();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.relax).performClick();
		// Reads the private field mPlayer by reflection. Renaming that field breaks this test.
		android.media.MediaPlayer sonando = org.robolectric.util.ReflectionHelpers.getField(otra.get(), "mPlayer");
		otra.pause().stop().destroy();
		// END is the state a MediaPlayer reaches after release(), so destroying the picker must
		// release the looping sound.
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(sonando).getState());
	}
}
