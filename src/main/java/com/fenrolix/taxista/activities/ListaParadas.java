/*
 * Loads the stops list from "/stops/list" on every resume and shows it through
 * ListaParadasAdapter; tapping a row opens P_Parada. The progress dialog shown in onResume is
 * dismissed by handlerConexion whether or not the load worked.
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
import com.fenrolix.taxista.adapters.ListaParadasAdapter;
import com.fenrolix.taxista.items.Paradas;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

public class ListaParadas extends ListActivity {
	
	private ArrayList<Paradas> paradas;	
	private Context mContext;
	private Bundle extras;
	private ProgressDialog pDialog;
	private String login;
	private String pass;
	private XMLParser _xmlp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
	    setContentView(R.layout.pantalla_paradas);
	    
	    
	    // Requires "licencia" and "pin" extras in the launching intent; without any extras,
	    // getExtras returns null and this throws.
	    extras = this.getIntent().getExtras();
	    login = extras.getString("licencia");
	    pass = extras.getString("pin");
	    
		mContext = this;
		_xmlp = new XMLParser();
		
		pDialog = new ProgressDialog(mContext);  
        // Unlike the messages screen, back can close this dialog; the request keeps running and
        // its reply still fills the list.
        pDialog.setCancelable(true);  
        pDialog.setMessage("Cargando Paradas...");  
        pDialog.setIndeterminate(true); 
	   
	}

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/*HANDLER DE CONEXION*/
	private Handler handlerConexion = new Handler(){
		public void handleMessage(Message msg) {		
			switch(msg.what){
				case 0:
					paradas = _xmlp.parseaParadas(msg.obj.toString());
					setListAdapter(new ListaParadasAdapter(mContext, paradas));
					
				break;
				
				default:
					Toast.makeText(mContext, "No cargaron paradas", Toast.LENGTH_LONG).show();
				break;
					
			}
			pDialog.dismiss();
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The whole list goes with the tapped position, as ListaMensajes does for P_Mensaje.
		Intent i = new Intent(mContext, P_Parada.class);
		// ArrayList matches putExtra's Serializable overload, so the list is serialized into the
		// intent and every Paradas in it must be serializable at runtime.
		i.putExtra("tx_paradas", paradas);
		i.putExtra("n", position);
		startActivity(i);
	}

	@Override
    protected void onResume()
    {
		String datos = XmlBuilder.xmlLoginTaxista(login, pass);
	    
	    // Each resume, including a return from P_Parada, sends a fresh request and replaces
	    // paradas.
	    ThreadConexion mThreadConexion = new ThreadConexion(this, handlerConexion, datos, "/stops/list", false);
	    mThreadConexion.start();	   
	    pDialog.show();
        super.onResume();        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	 
	        // A first back press moves the task to the background and consumes the key.
	        this.moveTaskToBack(true);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}
}
