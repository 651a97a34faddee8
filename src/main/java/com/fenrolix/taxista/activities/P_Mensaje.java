/*
 * Shows one message out of a list passed in the intent, at the index given by the "n" extra. The
 * previous and next buttons reopen this activity at n-1 or n+1 and finish the current one. An
 * unread message is marked read through a background POST whose reply is only logged. Alert mode
 * adds a map button. While this screen is in the foreground, the shared preference
 * show_new_message_popup is true, and it is set false on pause.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;

public class P_Mensaje extends Activity {
	private String descripcion;
	private String titulo;
	private String fecha;
	private String hora;
	private String id;
	private String num_mensajes;
	private String mode;
	private String alert_id;

	private TextView desc;
	private TextView titleView, dateView, timeView;
	private TextView n_m;
	private ButtonRectangle ep_Atras, m_menos, m_mas, mapButton;
	private Bundle extras;
	private ArrayList<Mensaje> mensajes;
	private String login;
	private String pass;
	private SharedPreferences mSharedPreferences;
	/**
	 * The reply of the mark-read request only produces a log line; the screen does not change.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.i("Mensaje marcado como leido correctamente");
			} else {
				Log.i("Error al marcar Mensaje marcado como leido ");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.mensaje);		
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		ep_Atras = (ButtonRectangle) findViewById(R.id.ep_Atras);
		m_menos = (ButtonRectangle) findViewById(R.id.m_menos);
		m_mas = (ButtonRectangle) findViewById(R.id.m_mas);
		extras = getIntent().getExtras();
		// The list and the index both come from the extras, and the index must lie inside the
		// list.
		mensajes = extras.getParcelableArrayList("tx_mensajes");
		int pos = extras.getInt("n");
		descripcion = mensajes.get(pos).descripcion;
		fecha = mensajes.get(pos).fecha;
		titulo = mensajes.get(pos).titulo;
		hora = mensajes.get(pos).hora;
		mode = extras.getString("mode");
		alert_id = extras.getString("alert_id");
		// Oculto el menos en el primer mensaje
		if (pos == 0)
			m_menos.setVisibility(View.INVISIBLE);
		// Oculto el mas en el ultimo mensaje
		if (pos == mensajes.size() - 1)
			m_mas.setVisibility(View.INVISIBLE);
		// Obtengo los valores de los extras del intent
		login = extras.getString("login"); //$NON-NLS-1$
		pass = extras.getString("pass"); //$NON-NLS-1$
		// The counter is 1-based; index 2 in a list of 5 reads "label 3 / 5".
		num_mensajes = getString(R.string.cv_Mensaje) + " " + (pos + 1) + " / " + mensajes.size();
		desc = (TextView) findViewById(R.id.descripcion);
		titleView = (TextView) findViewById(R.id.Titulo);
		dateView = (TextView) findViewById(R.id.d_Fecha);
		timeView = (TextView) findViewById(R.id.d_Hora);
		n_m = (TextView) findViewById(R.id.n_m);
		desc.setText(descripcion);
		titleView.setText(titulo);
		dateView.setText(fecha);
		timeView.setText(hora);
		n_m.setText(num_mensajes);
		
		// mode is compared with equals, so the caller is expected to always supply it. Only
		// "alert" adds the map button, which passes the alert id and credentials under the keys
		// licencia and pin.
		if (mode.equals("alert")) {
			mapButton = (ButtonRectangle) findViewById(R.id.view_map_button);
			mapButton.setVisibility(View.VISIBLE);
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClassName(getApplicationContext(), MapaAlerta.class.getName());
					i.putExtra("mode", mode);
					i.putExtra("alert_id", alert_id);
					i.putExtra("licencia", login);
					i.putExtra("pin", pass);
					startActivity(i);
				}
			});
		}

		// id must be read before marcarComoLeido runs, because the request body is built from it.
		id = extras.getString("id");

		// getBoolean returns false for a missing key, so an absent "leido" also marks the message
		// read.
		if (extras.getBoolean("leido") == false) {
			marcarComoLeido();
		}
		// Atras
		ep_Atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Menos
		m_menos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), P_Mensaje.class);
				// The shared extras bundle is changed in place for the neighbour: its index, its
				// read flag and its id. Finishing afterwards leaves only one message screen on the
				// back stack.
				if (mensajes.size() >= pos - 1 && pos - 1 >= 0) {
					Mensaje mensaje = mensajes.get(pos - 1);
					extras.putInt("n", pos - 1);
					extras.putBoolean("leido", mensaje.leido);
					extras.putString("id", mensaje.mensaje_id);
					i.putExtras(extras);
					startActivity(i);
					finish();
				}
			}
		});
		// Mas
		m_mas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), P_Mensaje.class);
				// Next is allowed only while an item exists after pos.
				if (mensajes.size() > pos + 1) {
					Mensaje mensaje = mensajes.get(pos + 1);
					extras.putInt("n", pos + 1);
					extras.putBoolean("leido", mensaje.leido);
					extras.putString("id", mensaje.mensaje_id);
					i.putExtras(extras);
					startActivity(i);
					finish();
				}
			}
		});
	}
	
	
	private void marcarComoLeido() {
		Log.i("Mensaje le\u00c3\u00addo");
		// The request carries the credentials and the message id to the mark-read endpoint.
		String data = XmlBuilder.xmlMarcarLeido(login, pass, id);
		ThreadConexion threadTaxi = new ThreadConexion(this, mHandler, data, "/mensajes/leido", false);
		threadTaxi.start();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onPause() {
		// commit writes synchronously and returns false on failure; a failure is only logged here.
		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		editorSharedPrefrences.putBoolean("show_new_message_popup", false);
		if (!editorSharedPrefrences.commit())
			Log.i(getClass().getName() + ".onPause(): Error al guardar en sharedPreferences el valor false de " + "show_new_message_popup");
		else
			Log.i(getClass().getName() + ".onPause(): OK al guardar en sharedPreferences el valor false de " + "show_new_message_popup");
		
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		// Setting the flag on resume and clearing it on pause keeps it true exactly while this
		// screen is visible.
		editorSharedPrefrences.putBoolean("show_new_message_popup", true);
		if (!editorSharedPrefrences.commit())
			Log.i(getClass().getName() + ".onResume(): Error al guardar en sharedPreferences el valor true de " + "show_new_message_popup");
		else
			Log.i(getClass().getName() + ".onResume(): OK al guardar en sharedPreferences el valor true de " + "show_new_message_popup");
		
		super.onResume();
	}

}
