/*
 * Pops up a dialog for an incoming message or alert, built from the Intent extras, while posting
 * the message notification and, on a background thread, reporting the message id as read to the
 * server. The activity is itself the dialog's click and cancel listener, so each button press and
 * each cancel ends in onClick or onCancel, which clear the message notification and finish the
 * activity. In "alert" mode the dialog is tinted red and its positive button opens the alert map
 * with the alert id; in any other mode it opens the message list. The negative button turns off
 * the new-message popup preference.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.Notificaciones;
import com.fenrolix.taxistaTBM.R;

import java.net.SocketTimeoutException;

/**
 * This is where the application lets the user choose how to see the message when it's received.
 */
public class P_Mensaje_Emergente extends Activity implements
DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private String descripcion;
	private String titulo;
	private String id;
	private String hora;
	private String fecha;
	private TextView desc;
	private TextView tituloView;
	private TextView fechaView;
	private TextView horaView;
	/**
	 * Credentials from the extras, sent with the read receipt and passed on as licencia and pin to
	 * whichever screen the positive button opens.
	 */
	private String login;
	private String pass;
	/**
	 * The value "alert" selects alert behaviour and any other value means a plain message; it
	 * picks the dialog colour, the positive button label and the screen that button opens.
	 */
	private String mode;
	/**
	 * Read from the extras only in alert mode; otherwise it stays null and is never used.
	 */
	private String alert_id;
	private Notificaciones mNotificaciones;

	private Context mContext;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext=this;
		// The extras and their "mode" entry must be present, because both are dereferenced without
		// a check.
		Bundle extras= this.getIntent().getExtras();
		descripcion = extras.getString("cuerpo_mensaje");
		titulo = extras.getString("titulo");
		fecha = extras.getString("fecha");
		hora = extras.getString("hora");
		login = extras.getString("login");
		pass = extras.getString("pass");
		mode = extras.getString("mode");

		// Get notification object.
		this.mNotificaciones = Notificaciones.getInstance(this);

		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.mensaje_emergente_cuerpo, null);
		final View title = inflater.inflate(R.layout.mensaje_emergente_titulo, null);
		// Both inflated views are tinted, so the whole dialog turns red for an alert.
		if (mode.equals("alert")) {
			alert_id = extras.getString("alert_id");
			view.setBackgroundColor(Color.RED);
			title.setBackgroundColor(Color.RED);
		}
		// All four text views, the title one included, are looked up in the body layout, not in
		// the inflated title layout.
		desc = ((TextView) view.findViewById(R.id.descripcion));
		tituloView = ((TextView) view.findViewById(R.id.Titulo));
		fechaView = ((TextView) view.findViewById(R.id.d_Fecha));
		horaView = ((TextView) view.findViewById(R.id.d_Hora));
		desc.setText(descripcion);
		tituloView.setText(titulo);
		fechaView.setText(fecha);
		horaView.setText(hora);
		id = extras.getString("id");

		// Show the message notification
		mNotificaciones.show(Notificaciones.TIPO_MENSAJE);

		AlertDialog.Builder builder= new AlertDialog.Builder(this);

		builder.setCustomTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(view);
		if (mode.equals("alert"))
			builder.setPositiveButton(R.string.view_map, this);
		else
			builder.setPositiveButton(R.string.read_messages,this);
		builder.setNegativeButton(android.R.string.no,this);
		// Cancelling the dialog, for example with Back, goes to onCancel rather than to onClick.
		builder.setOnCancelListener(this);
		
		AlertDialog dialogo= builder.create();
		dialogo.show();

		// Runs alongside the dialog, so the message is reported as read as soon as the popup
		// appears, whatever the user then picks; failures are only logged, with no retry.
		Thread miHilo = new Thread() { 
			public void run ()  {	 
				String leido = XmlBuilder.xmlMarcarLeido(
						login, 
						pass, 
						id);
				try {
					Connector.getData(mContext, leido, "/mensajes/leido", false);
				} catch(SocketTimeoutException e) {
					Log.i("Timeout marking msg as readed\n"+ e.getMessage());	
				} catch(Exception e) {
					Log.i("No se ha podico marcar como leido");
				}
				super.run();
			} 
		}; 
		miHilo.start();

	}

	

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only the positive and negative buttons are set, so which is one of those two; after either
	 * case the message notification is cancelled.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative case uses these preferences.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE://PositiveButton, to view map or to read message
		{
			Intent i= new Intent(Intent.ACTION_VIEW);
			if (mode.equals("alert")) {
				// The map screen gets mode and alert_id on top of the credentials that the message
				// list also receives.
				i.setClassName(getApplicationContext(), MapaAlerta.class.getName());
				i.putExtra("mode", mode);
				i.putExtra("alert_id", alert_id);
			} else {
				i.setClassName(getApplicationContext(), ListaMensajes.class.getName());
			}
			i.putExtra("licencia", login );
			i.putExtra("pin", pass );
			startActivity(i);
			finish();
			break;
		}
		// Turning off "show_new_message_popup" stops later popups, and nothing in this class turns
		// it back on.
		case DialogInterface.BUTTON_NEGATIVE://NegativeButton, to mute permanently the application
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putBoolean("show_new_message_popup", false);
			if(editor.commit()){
				Log.i(this.getClass().getName()+".onClick() button_negative: OK al guardar en sharedPreferences el valor false de "+
						"show_new_message_popup");
			}else{
				Log.i(this.getClass().getName()+".onClick() button_negative: Error al guardar en sharedPreferences el valor false de "+
				"show_new_message_popup");
			}
			finish();
			break;

		}
		mNotificaciones.cancel(Notificaciones.TIPO_MENSAJE);

	}

	/**
	 * A cancel closes the popup without opening another screen or changing any preference.
	 */
	public void onCancel(DialogInterface dialog) {
		// Cancel the message notification
		mNotificaciones.cancel(Notificaciones.TIPO_MENSAJE);

		finish();
	}

}
