package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenrolix.taxista.activities.CVersion;
import com.fenrolix.taxista.activities.eTaxista;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Startup: the launcher restarts itself with its theme, checks the version file and continues to the login. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest extends Escenario {

	private CVersion lanzar() throws Exception {
		servidor.arrancar(80);
		// The launcher restarts itself with its theme, so the screen to check is the second
		// CVersion it starts, not the one opened here.
		abrir(CVersion.class, new Intent(app, CVersion.class));
		return siguiente(CVersion.class);
	}

	@Test
	public void mismaVersionMuestraContinuarYAbreElLogin() throws Exception {
		CVersion version = lanzar();
		View continuar = version.findViewById(R.id.ButtonContinuar);
		esperar(() -> continuar.getVisibility() == View.VISIBLE);
		System.out.println("Pantalla de inicio:\n" + textos(version));
		// Passes only while the server's default version equals the app's own.
		assertTrue(textos(version).contains("1.0.0.28"));
		continuar.performClick();
		eTaxista login = siguiente(eTaxista.class);
		System.out.println("Pantalla de acceso:\n" + textos(login));
		assertTrue(login.findViewById(R.id.ButtonLoginEnter).isShown());
	}

	@Test
	public void otraVersionAvisaYCierra() throws Exception {
		// Any version other than the app's makes the launcher show a toast and finish.
		servidor.config.put("version", "2.0.0.1");
		CVersion version = lanzar();
		esperar(version::isFinishing);
		assertEquals(app.getString(R.string.wrong_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinServidorAvisaYCierra() throws Exception {
		// An empty version reads as no answer from the server.
		servidor.config.put("version", "");
		// With THEME set to false the launcher does not restart itself, so this instance is the
		// one that checks and finishes.
		CVersion version = abrir(CVersion.class, new Intent(app, CVersion.class).putExtra("THEME", false));
		esperar(version::isFinishing);
		assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
	}
}
