/*
 * Lists the driver's scheduled services and opens the detail of the one tapped. Each onResume
 * sends the login data to "/servicios/listado_servicios_programados" on a ThreadConexion and shows
 * a loading dialog. handlerConexion parses the XML reply into tx, sets the list adapter over that
 * list and hides the dialog. Item clicks read from the same list, and Back moves the whole task to
 * the background instead of closing the screen.
 */
package com.fenrolix.taxista.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.adapters.ListaServiciosAdapter;
import com.fenrolix.taxista.items.Servicios;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

public class Servicios_Programados extends ListActivity {

	private String login;
	private String pass;
	private Bundle extras;
	private Context mContext;
	private ProgressDialog pDialog;
	private XMLParser _xmlp;
	/**
	 * Filled by handlerConexion; list positions index straight into it.
	 */
	private ArrayList<Servicios> tx;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this); 
		setContentView(R.layout.servicios_programados);

		// Recibir parametros iniciales
		extras = getIntent().getExtras();
		login = extras.getString("licencia");
		pass = extras.getString("pin");

		mContext = this;
		_xmlp = new XMLParser();
		// Built once and shown again on each resume; the user cannot dismiss it.
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setMessage("Cargando Servicios...");
		pDialog.setIndeterminate(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter wraps this same list, so the position indexes tx directly; tx is replaced on
		// each reload.
		Servicios servicio = tx.get(position);
		Intent i = new Intent(mContext, P_Servicio.class);
		// An undisclosed address goes on as the list shows it: pending, without number, floor or postal code.
		boolean sobre = servicio.undisclosed_address.equals("true");
		i.putExtra("nombre", sobre ? getString(R.string.pending_address) : servicio.nombre);
		i.putExtra("numero", sobre ? "" : servicio.numero);
		i.putExtra("fecha", servicio.fecha);
		i.putExtra("hora", servicio.hora);
		i.putExtra("cp", sobre ? "" : servicio.cp);
		i.putExtra("piso", sobre ? "" : servicio.piso);
		startActivity(i);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {

		// Peticion del listado de servicios programados
		String data = XmlBuilder.xmlLoginTaxista(login, pass);
		ThreadConexion thread = new ThreadConexion(this, handlerConexion, data,
				"/servicios/listado_servicios_programados", false);
		thread.start();

		// PDialog de cargando servicios
		pDialog.show();

		super.onResume();
	}

	// Manejador de la respuesta del listado de servicios
	private Handler handlerConexion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 means obj carries the XML text; any other value only shows a toast, and
			// the dialog is hidden in both cases.
			if (msg.what == 0) {
				// msg.obj trae el XML recibido
				// Obtener la lista de Servicios
				tx = _xmlp.parseaServicios(msg.obj.toString());
				setListAdapter(new ListaServiciosAdapter(mContext, tx));

			} else {

				Toast.makeText(Servicios_Programados.this.mContext,
						"No cargaron mensajes", Toast.LENGTH_LONG).show();
			}
			// Ocultar el PDialog
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		
		// Only the first press acts, when the repeat count is 0; repeats from a held key go to the
		// default handling, and moveTaskToBack keeps this activity alive.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			moveTaskToBack(true);
			res = true;
		}
		else
			res = super.onKeyDown(keyCode, event);
		
		return res;
	}
}
