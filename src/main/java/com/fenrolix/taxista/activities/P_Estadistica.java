/*
 * Shows the details of one taxi service. onCreate copies the intent extras into fields and fills
 * the date, time, address, grouping and state views. Each onResume posts a detail request on a
 * ThreadConexion and holds a modal progress dialog open. handlerConexion then parses the reply
 * into servicio and the agrupaciones list, shows the rating and the amounts, and may reveal the
 * Ingresos button. That button forwards servicio, the groupings, the credentials and every
 * incoming extra to InformeIngresos, so it relies on a reply having been handled first.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.items.Agrupacion;
import com.fenrolix.taxista.items.Estadisticas;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class P_Estadistica extends Activity {
	private ProgressDialog pDialog;
	private Context mContext;
	private XMLParser _xmlp;
	// TextViews
	private TextView tv_fecha;
	private TextView tv_hora;
	private TextView tv_calle;
	private TextView tv_agrupacion;
	private TextView tv_estado;
	private TextView tv_tipo;
	private TextView tv_amounts;
	private RatingBar ratingBar;
	
	// Boton
	private ButtonRectangle ep_Ingresos;
	private ButtonRectangle ep_Atras;
	
	// Estadistica
	private Estadisticas servicio;

	// Lista de agrupaciones
	private List<Agrupacion> agrupaciones = new ArrayList<Agrupacion>();
	
	// Datos
	private Bundle extras;
	private String codigo;
	private String servicio_id;
	private String fecha;
	private String hora;
	private String comienzo;
	private String calle;
	private String piso;
	private String numero;
	private String latitud;
	private String longitud;
	private String extra;
	private String estado;
	private String nombre_estado;
	private String login;
	private String pass;
	private String nombre_agrupacion;
	private Float valoracion;
	

	/**
	 * The handler is built on the activity's thread, so the views can be touched here. A what of 0
	 * means the request succeeded, and obj then holds the reply text.
	 */
	private Handler handlerConexion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first clears the dialog on both branches, including the failure toast.
			pDialog.dismiss();
			if (msg.what == 0) {
				servicio = _xmlp.parseaDetallesServicio(msg.obj.toString());
				// The same reply text feeds both parsers: details into servicio, groupings into
				// agrupaciones for the Ingresos screen.
				parseaAgrupaciones(msg.obj.toString());
				ratingBar.setMax(5);
				try {
					// The detail reply carries no rating, so the one the list passed is shown.
					ratingBar.setRating(valoracion);
				} catch (Exception e) {
					ratingBar.setRating(0);
				}
				tv_tipo.setText(servicio.tipo);
				// Each non-empty field adds a "label: value" line, and a blank line separates the
				// charges from paid and pending. For example, amount 10, total 12 and paid 12 give
				// three lines, with a gap before the paid one.
				String txt_amount = "";
				if(!servicio.amount.equals("")) 
					txt_amount += getString(R.string.ii_importe_servicio) + ": " + servicio.amount + "\n";
				if(!servicio.gateway.equals(""))
					txt_amount += getString(R.string.ii_importe_portico) + ": " + servicio.gateway + "\n";
				if(!servicio.toll.equals(""))
					txt_amount += getString(R.string.ii_importe_peajes) + ": " + servicio.toll + "\n";
				if(!servicio.other_amount.equals(""))
					txt_amount += getString(R.string.ii_otros_importes) + ": " + servicio.other_amount + "\n";
				if(!servicio.total_without_tip.equals(""))
					txt_amount += getString(R.string.ii_importe_total_sin_propina) + ": " + servicio.total_without_tip + "\n";
				if(!servicio.tip.equals(""))
					txt_amount += getString(R.string.ii_importe_propina) + ": "+ servicio.tip + "\n";
				if(!servicio.total.equals(""))
					txt_amount += getString(R.string.ii_importe_total) +": "+ servicio.total + "\n";
				
				txt_amount += "\n";
				
				if(!servicio.paid.equals(""))
					txt_amount += getString(R.string.ii_importe_pagado) + ": "+ servicio.paid + "\n";
				if(!servicio.pending.equals("")) 
					txt_amount += getString(R.string.ii_importe_pendiente) + ": "+ servicio.pending + "\n";
				
				tv_amounts.setText(txt_amount);
				
				// The button is revealed when the total is not positive or nothing is paid. Total
				// 12 with paid 0 shows it; total 12 with paid 5 leaves the visibility as the
				// layout set it.
				if(!(servicio.numeric_total > 0) || servicio.numeric_paid == 0)
					ep_Ingresos.setVisibility(View.VISIBLE);
				
				pDialog.dismiss();
			} else {
				// Toast
				Toast toast = Toast.makeText(mContext, "No se cargo información del servicio", Toast.LENGTH_LONG);
				toast.show();
			}

		}
	};
	
	/**
	 * Fills agrupaciones with the <agrupation> elements of the reply, dropping what an earlier
	 * call stored.
	 */
	private void parseaAgrupaciones(String xml) {
		// onResume refetches on every return, so clearing here keeps groups from piling up across
		// replies.
		agrupaciones.clear();
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			// Hack para los XMLs que tienen
			// un blanco al principio o no
			// arrancan con <..., hay que
			// cortar lo que esta antes del .
			try {
				// Text before the first "<?xml" is cut off. If there is none, indexOf gives -1,
				// substring throws, and the catch logs it and parses the text unchanged.
				if (!xml.startsWith("<?xml")) {
					int i = xml.indexOf("<?xml");
					xml = xml.substring(i);
				}
			} catch (IndexOutOfBoundsException e) {
				Log.e(getClass().getName(), ".parsealogin -- Error al parsear agrupaciones en el XML:\n", xml, "\n", e.getMessage());
			}
			xpp.setInput(new StringReader(xml));

			// Me tengo que posicionar en el
			// primer elemento agrupaciones
			// !!!!
			int eventType = xpp.getEventType();

			// Each start tag named agrupation begins a new Agrupacion, and the inner loop consumes
			// events up to its matching end tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation")) {
					Agrupacion agr = new Agrupacion();
					// Reads until the matching end tag. Name and id are each taken from the first
					// TEXT event after their start tag; an empty one keeps its default.
					while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("agrupation"))) {
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")) {
							// An empty child element reaches its own END_TAG before any TEXT. That
							// end tag is not agrupation, so the inner loop carries on to the next
							// event.
							while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG)
								eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								agr.name = xpp.getText();
						} else if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_id")) {
							while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG)
								eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT)
								agr.id = xpp.getText();
						}
						// Proximo
						eventType = xpp.next();
					}
					// Agrego la agrupacion
					agrupaciones.add(agr);
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.info_servicio);

		mContext = this;

		// Parser para los distintos XML
		_xmlp = new XMLParser();

		// Obtengo los valores de los extras del intent
		extras = getIntent().getExtras();
		// login, pass and servicio_id are needed later by the detail request in onResume, and
		// login and pass are also forwarded to InformeIngresos.
		codigo = extras.getString("codigo");
		servicio_id = extras.getString("servicio_id");
		fecha = extras.getString("fecha");
		hora = extras.getString("hora");
		comienzo = extras.getString("comienzo");
		calle = extras.getString("calle");
		numero = extras.getString("numero");
		piso = extras.getString("piso");
		latitud = extras.getString("latitud");
		longitud = extras.getString("longitud");
		extra = extras.getString("extra");
		estado = extras.getString("estado");
		nombre_estado = extras.getString("nombre_estado");
		nombre_agrupacion = extras.getString("nombre_agrupacion");
		// When no rating extra is present, this falls back to 0.
		valoracion = extras.getFloat("valoracion", 0);
		login = extras.getString("login");
		pass = extras.getString("pass");
		
		// Boton Atras e Ingresos
		ep_Atras = (ButtonRectangle) findViewById(R.id.ep_Atras);
		ep_Ingresos = (ButtonRectangle) findViewById(R.id.ep_Ingresos);

		// TextViews
		tv_fecha = (TextView) findViewById(R.id.d_Fecha);
		tv_hora = (TextView) findViewById(R.id.d_Hora);
		tv_calle = (TextView) findViewById(R.id.d_Calle);
		tv_agrupacion = (TextView) findViewById(R.id.d_NombreAgrupacion);
		tv_estado = (TextView) findViewById(R.id.d_Estado);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		tv_tipo = (TextView) findViewById(R.id.d_Tipo);
		tv_amounts = (TextView) findViewById(R.id.d_Amounts);
		// Convierto el formato de la fecha antes de ponerla en el textView
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
		DateFormat time = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(comienzo.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		tv_fecha.setText(fmt.format(date));
		tv_hora.setText(time.format(date));
		// The address is shown as "calle numero, piso".
		tv_calle.setText(calle + " " + numero + ", " + piso);
		tv_agrupacion.setText(nombre_agrupacion);
		tv_estado.setText(nombre_estado);

		// Boton Atras
		ep_Atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		// Boton Ingresos
		ep_Ingresos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClass(mContext, InformeIngresos.class);
				
				i.putExtra("allow_skip_amounts", true);
				
				i.putExtra("permalink", servicio.ticket_number);
				i.putExtra("id", servicio.servicio_id );
				
				i.putExtra("estadistica", servicio);
				i.putExtra("agrupation", servicio.nombre_agrupacion);
				i.putExtra("licencia", login);
				i.putExtra("pin", pass);
				// The incoming extras are copied after the explicit puts, so any key they share
				// replaces the value set above.
				i.putExtras(P_Estadistica.this.extras);
				// The cast holds because agrupaciones is created as an ArrayList. Agrupacion must
				// be Parcelable for this extra.
				i.putParcelableArrayListExtra("agrupations_array", (ArrayList<Agrupacion>)agrupaciones);
				startActivity(i);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		String data = null;
		/**
		 * POST de detalle del servicio
		 */
		data = XmlBuilder.xmlDetalleServicio(login, pass, servicio_id);
		ThreadConexion threadLog = new ThreadConexion(this, handlerConexion, data, "/servicios/detail", false);
		threadLog.start();
		// Any earlier dialog is dismissed before the field is replaced, so it cannot be left
		// showing without a reference.
		if (pDialog != null)
			pDialog.dismiss();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Por favor espere.."); //$NON-NLS-1$
		pDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so it stays until handlerConexion dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
		
		super.onResume();
	}
	


}
