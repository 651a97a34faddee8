package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

/**
 * The passenger has been told the taxi is waiting. "On board" goes on to the ride; "absent" opens
 * Pasajero_Ausente and this screen closes when that one cancels the service (result 4). With the
 * extra ausente=true it goes to Pasajero_Ausente at once.
 */
public class Aviso_Pasajero extends Activity {
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQ_AUSENTE = 0;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView so the layout takes the theme.
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.aviso_pasajero);

		// The extras must be present; they are passed on unchanged to the next screens.
		extras = getIntent().getExtras();
		((TextView) findViewById(R.id.ns_cliente_dato)).setText(extras.getString("nombre"));
		((TextView) findViewById(R.id.ns_direccion_dato)).setText(extras.getString("calle") + " "
				+ extras.getString("numero") + " " + extras.getString("piso"));

		ButtonRectangle abordo = (ButtonRectangle) findViewById(R.id.ap_Boton_Abordo);
		abordo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finished so that back does not return to this screen.
				startActivity(new Intent(Aviso_Pasajero.this, Pasajero_Abordo.class).putExtras(extras));
				finish();
			}
		});

		ButtonRectangle ausente = (ButtonRectangle) findViewById(R.id.ap_Boton_Ausente);
		ausente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pasajeroAusente();
			}
		});

		// Called after the buttons are wired; this screen stays beneath Pasajero_Ausente until
		// that one returns.
		if (extras.getBoolean("ausente", false))
			pasajeroAusente();
	}

	private void pasajeroAusente() {
		// Started for a result so that a cancelled service (result 4) can close this screen too.
		startActivityForResult(new Intent(this, Pasajero_Ausente.class).putExtras(extras), REQ_AUSENTE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pasajero_Ausente returns 4 once the service has been cancelled.
		if (requestCode == REQ_AUSENTE && resultCode == 4)
			finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
