/*
 * Displays one service's address, floor, date and time from the Intent extras, and closes when its
 * back button is pressed.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

public class P_Servicio extends Activity{

	private Bundle extras;
	private String calle;
	private String numero;
	private String fecha;
	private String hora;
	private String cp;
	private String piso;
	private TextView calleTV;
	private TextView pisoTV;
	private TextView horaTV;
	private TextView fechaTV;
	private String num_mensajes;
	private TextView n_m;
	private ButtonRectangle ep_Atras;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.servicio);
		ep_Atras = (ButtonRectangle)findViewById(R.id.serv_Atras);
		// The extras must be present, and every value is read as a String.
		extras=getIntent().getExtras();
		calle=extras.getString("nombre");
		numero = extras.getString("numero");
		fecha=extras.getString("fecha");
		hora = extras.getString("hora");
		cp = extras.getString("cp");
		piso=extras.getString("piso");
		calleTV = ((TextView) findViewById(R.id.calle_Serv));
		pisoTV =((TextView) findViewById(R.id.piso_Serv));
		n_m=((TextView) findViewById(R.id.n_m));
		horaTV=((TextView) findViewById(R.id.d_Hora));
		fechaTV=((TextView) findViewById(R.id.d_Fecha));
		// The street line is built as name and number, with the postal code on a second line; for
		// example nombre "X", numero "3" and cp "Y" show "X, 3" with "Y" below. A missing extra
		// shows as the text "null" here, because string concatenation turns null into "null".
		calleTV.setText(calle+", "+numero+"\n"+cp);
		pisoTV.setText(piso);
		horaTV.setText(hora);
		fechaTV.setText(fecha);
		n_m.setText(num_mensajes);
		// Back only finishes; nothing is returned to the screen that opened this one.
		ep_Atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	
}
