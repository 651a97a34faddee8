/*
 * Loads the zone list from "/zones/list" on every resume and shows it through ListaZonasAdapter;
 * rows have no tap handling. The dialog shown in onResume is dismissed by handlerConexion on
 * success and on failure alike.
 */
package com.fenrolix.taxista.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.adapters.ListaZonasAdapter;
import com.fenrolix.taxista.items.Zona;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

public class ListaZonas extends ListActivity {
	private ArrayList<Zona> zonas;	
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
	    setContentView(R.layout.lista_zonas);
	   
	    // Requires "licencia" and "pin" extras; without any extras getExtras returns null and this
	    // throws.
	    extras = this.getIntent().getExtras();
	    login = extras.getString("licencia");
	    pass = extras.getString("pin");
	    
		mContext = this;
		_xmlp = new XMLParser();
		
		pDialog = new ProgressDialog(mContext);  
        // The user can close the dialog with back; the pending reply still replaces the list when
        // it arrives.
        pDialog.setCancelable(true);  
        pDialog.setMessage(getString(R.string.checking_login));  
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
					// Each successful reply replaces zonas and the adapter; a failed one keeps
					// whatever list was shown before and shows the no_zonas text.
					zonas = _xmlp.parseaZonas(msg.obj.toString());
					setListAdapter(new ListaZonasAdapter(mContext, zonas));
					
				break;
				
				default:
					Toast.makeText(mContext, getString(R.string.no_zonas), Toast.LENGTH_LONG).show();
				break;
					
			}
			pDialog.dismiss();
		}
	};
	
	@Override
    protected void onResume()
    {
		String datos = XmlBuilder.xmlLoginTaxista(login, pass);
	    
	    // The request body holds only the credentials, and it is sent again on every resume.
	    ThreadConexion mThreadConexion = new ThreadConexion(this, handlerConexion, datos, "/zones/list", false);
	    mThreadConexion.start();	   
	    pDialog.show();
        super.onResume();        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	 
	        // A first back press sends the task to the background instead of closing the screen.
	        this.moveTaskToBack(true);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}
}
