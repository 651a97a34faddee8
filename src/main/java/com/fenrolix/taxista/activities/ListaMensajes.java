/*
 * Fetches the driver's messages from "/mensajes/listado" each time the screen resumes and shows
 * them with total and unread counts; a tap opens P_Mensaje with the whole list and the tapped
 * position. While the screen is in front the "show_new_message_popup" preference is true, and
 * onPause sets it back to false.
 */
package com.fenrolix.taxista.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.adapters.ListaMensajesAdapter;
import com.fenrolix.taxista.alarma.Notificaciones;
import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

public class ListaMensajes  extends ListActivity {
	
	/**
	 * Replaced wholesale by each successful reply; list positions index straight into it because
	 * the adapter is built from the same list.
	 */
	private ArrayList<Mensaje> mensajes;
	private Context mContext;
	private Bundle extras;
	private Bundle extras2;
	private ProgressDialog pDialog;
	private String login;
	private String pass;
	private XMLParser _xmlp;
	private TextView TextVinfo,tvNumMensajes;
	private SharedPreferences mSharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
	    setContentView(R.layout.pantalla_mensajes);
	    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    //Cancelamos la notificación de mensaje pulsada y leida.
	    Notificaciones.getInstance(this).cancel(Notificaciones.TIPO_MENSAJE);
	    // The intent must carry "licencia" and "pin"; with no extras at all, getExtras returns
	    // null and this throws.
	    extras = this.getIntent().getExtras();
	    login = extras.getString("licencia");
	    pass = extras.getString("pin");
	    
	    TextVinfo = (TextView) findViewById(R.id.ep_sinleer);

		_xmlp = new XMLParser();
		mContext = this;
		ListView lv = getListView();		
		tvNumMensajes = (TextView) findViewById(R.id.n_mensajes);
		
		// One dialog is built here, shown on each onResume and dismissed by handlerConexion after
		// either outcome.
		pDialog = new ProgressDialog(mContext);  
        pDialog.setCancelable(false);  
        pDialog.setMessage("Cargando Mensajes...");  
        pDialog.setIndeterminate(true); 
		
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Mensaje mensaje = mensajes.get(position);
			    Intent i = new Intent(Intent.ACTION_VIEW);
			  	i.setClass(getApplicationContext(), P_Mensaje.class); 
			   
			   	extras2 = new Bundle();
			   	// putParcelableArrayList only accepts a list of Parcelable items, so Mensaje must
			   	// implement Parcelable; the detail screen gets the full list plus the index under
			   	// "n".
			   	extras2.putParcelableArrayList("tx_mensajes", mensajes);
			   	extras2.putString("id", mensaje.mensaje_id);
			   	extras2.putInt("n", position);
			   	extras2.putBoolean("leido" ,mensaje.leido);
			   	extras2.putString("mode", mensaje.mode);
			   	extras2.putString("alert_id", mensaje.alert_id);
			   	extras2.putString("login", login);
			   	extras2.putString("pass", pass);
			   	i.putExtras(extras2);
			   	startActivity(i);
			}
		});

	}
	/**
	 * Counts the messages whose leido is false; an empty list gives 0, and three messages with one
	 * read give 2.
	 */
	private int CuantosSinLeer(ArrayList<Mensaje> mensajes){
		int sinLeer = 0;
		
		int l = mensajes.size();
		for (int i =0; i < l; i++){
			Mensaje m = mensajes.get(i);
			if (m.leido == false){
				sinLeer++;
			}
		}	
		
		return sinLeer;
	}
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/*HANDLER DE CONEXION*/
	private Handler handlerConexion = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					mensajes = _xmlp.parseaMensajes(msg.obj.toString()); 
					setListAdapter(new ListaMensajesAdapter(mContext, mensajes));
					// For five messages this reads "(5) " followed by the localized label.
					tvNumMensajes.setText("(" + mensajes.size() + ") " + getString(R.string.cv_Mensaje));
					int num = CuantosSinLeer(mensajes);
					TextVinfo.setText(" " +num+" "+getString(R.string.ep_sinleer));
				break;
				
				default:					
					Toast.makeText(mContext, "No cargaron mensajes", Toast.LENGTH_LONG).show();
				break;
			}
			// Dismissed after both branches, so a failed load does not leave the non-cancelable
			// dialog on screen.
			pDialog.dismiss();
		}
	};
	
	@Override
    protected void onResume()
    {
		// The request carries only the login credentials; the same builder makes the body for the
		// stops and zones lists.
		String datos = XmlBuilder.xmlLoginTaxista(login, pass);	        
		ThreadConexion mThreadConexion = new ThreadConexion(ListaMensajes.this, handlerConexion, datos, "/mensajes/listado", false);
		mThreadConexion.start();		
		pDialog.show();
		
		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		// commit writes synchronously and returns whether it succeeded; the result is only logged
		// and the screen goes on either way.
		editorSharedPrefrences.putBoolean("show_new_message_popup", true); 
		if(editorSharedPrefrences.commit()){
			Log.i(getClass().getName()+".onResume(): OK al guardar en sharedPreferences el valor true de "+"show_new_message_popup");
		}else{
			Log.i(getClass().getName()+".onResume(): Error al guardar en sharedPreferences el valor true de "+"show_new_message_popup");
		}
        super.onResume();
    }
	
	@Override
	protected void onPause(){

		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		editorSharedPrefrences.putBoolean("show_new_message_popup", false); 
		if(editorSharedPrefrences.commit()){
			Log.i(getClass().getName()+".onPause(): OK al guardar en sharedPreferences el valor false de "+"show_new_message_popup");
		}else{
			Log.i(getClass().getName()+".onPause(): Error al guardar en sharedPreferences el valor false de "+"show_new_message_popup");
		}
		
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	 
	        // A first back press sends the task to the background and consumes the key; repeats
	        // and other keys get the default handling.
	        this.moveTaskToBack(true);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}
}
