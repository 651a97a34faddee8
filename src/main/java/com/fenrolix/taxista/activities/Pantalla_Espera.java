package com.fenrolix.taxista.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrolix.taxista.Utils.GuardadoCredenciales;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxista.items.PosicionGPS;
import com.fenrolix.taxistaTBM.R;

/**
 * Waiting screen showing the free/occupied state and the stop and zone positions.
 */
public class Pantalla_Espera extends Activity {
	/**
	 * This is static so other classes can reach the current instance, and it keeps the last
	 * created activity alive until it is replaced.
	 */
	public static Context mContext;
	private Context mApplicationContext;
	XMLParser xmlp;
	private Bundle mExtras;
	XmlBuilder xmlb;
	private ToggleButton libre;
	private TextView Espera_info;

	/*Declaracion de cocntsntes para identificaciones de su popiedad*/
	public static final int LOCATION_CHANGED = 0, PROVIDER_DISABLED=1 , PROVIDER_ENABLED=2 , STATUS_CHANGED=3;
	public static final int LED_GPS =0 , LED_SAT=1 , LED_SRV=2 , LED_ES=3;
	
	/**
	 * The handler runs on the main thread, where DataService messages arrive carrying a
	 * PosicionGPS in msg.obj; an empty parada or zona means the taxi is not in it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerStopInfo = new Handler(){

		public void handleMessage(Message msg) { 
			PosicionGPS posGPS = (PosicionGPS)msg.obj;
			LinearLayout StopInfoLayout = ((LinearLayout) findViewById(R.id.StopInfoLayout));
			TextView Stop_info = (TextView) findViewById(R.id.Stop_info);
			Stop_info.setText("");
			String parada_info = "";
			String zona_info = "";
			if (!posGPS.parada.equals("")) {
				// "UNIFIED" stops use their own label; the position is shown as an ordinal, for
				// example "3º".
				if (posGPS.parada.equals("UNIFIED")) {
					parada_info = getString(R.string.PosicionParadaUnificada) + ": "+ posGPS.posicion_parada+"º";
				} else {
					parada_info = getString(R.string.PosicionParada)+ ": "+ posGPS.posicion_parada+"º";
				}
			}
			if (!posGPS.zona.equals("")) {
				zona_info = getString(R.string.PosicionZona)+ ": "+ posGPS.posicion_zona+"º";
			}
			// When both lines are present they are joined by a newline; when neither is, the
			// layout is hidden but keeps its space.
			if (!parada_info.equals("") || !zona_info.equals("")) {
				StopInfoLayout.setVisibility(View.VISIBLE);
				if (!parada_info.equals("")) {
					Stop_info.setText(parada_info);
					if (!zona_info.equals(""))
						Stop_info.setText(Stop_info.getText()+"\n");
				}
				if (!zona_info.equals(""))
					Stop_info.setText(Stop_info.getText()+zona_info);
			} else {
				StopInfoLayout.setVisibility(View.INVISIBLE);
				Stop_info.setText("");						
			}	
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.pantalla_espera);

		this.mApplicationContext = this.getApplicationContext();

		mContext = this;
		this.Espera_info = (TextView)findViewById(R.id.Espera_info);
		this.libre = (ToggleButton)findViewById(R.id.Libre);
		Espera_info.setKeepScreenOn(true);
		// Cogemos los datos del login que nos han mandado
		
		this.mExtras = this.getIntent().getExtras();
		
		// With no extras, saved credentials come first and then the static values, and only if
		// neither exists does it go to CVersion and finish. The credentials read here are local
		// variables that are never used.
		if (mExtras == null) {
			GuardadoCredenciales gc = new GuardadoCredenciales(mApplicationContext);
			if (gc.hayDatosGuardados()) {
				String[] datos = gc.getDatos();
				if (datos != null) {
					String datosLicencia = datos[0];
					String datosPin = datos[1];
				}
			} else if (ValoresEstaticos.licencia != null && ValoresEstaticos.pin != null ) {
					String licencia = ValoresEstaticos.licencia;
					String pin = ValoresEstaticos.pin;
					
			} else {
				Intent i= new Intent(Intent.ACTION_VIEW);
				i.setClass(this, CVersion.class);
				startActivity(i);
				finish();
			}
			
		} else {
			String licencia = mExtras.getString("licencia");
			String pin = mExtras.getString("pin");
			
		}
		
		libre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checked means free (Libre 1), as onResume sets it; unchecked means occupied.
				if (isChecked) {
					Espera_info.setText(getString(R.string.info_libre));	
					/*En este caso cambiamos el valor de la variable estatica*/
					ValoresEstaticos.Libre = 1;

				} else {
					Espera_info.setText(getString(R.string.info_ocu));	
					/*En este caso cambiamos el valor de la variable estatica*/
					ValoresEstaticos.Libre = 0;

				}				
				Log.i("Libre = "+ ValoresEstaticos.Libre);//En este caso podremos ver el estatus en el momento que cambia
			}

		});
		
	}

	@Override
	protected void onResume()
	{
		/*
		 * En este caso es para que tome los datos de la variable estatica cuando vuelve a mostrar
		 * la actividad*/
		this.libre.setChecked(ValoresEstaticos.Libre == 1);
		// Registering in onResume and clearing in onPause means stop updates only reach this
		// activity while it is visible, and it is not leaked after it pauses.
		DataService.setHandlerStopInfo(handlerStopInfo);

		super.onResume();
	}
	

	@Override
	protected void onPause()
	{
		//Null the reference to the handler from the DataService, in order to not update this Activity
		DataService.setHandlerStopInfo(null);
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// Option to pause the activity when you exit by the "back" key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back sends the task to the background instead of destroying the activity, so the waiting
	    // screen and its state are kept; the repeat check ignores key auto-repeat.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	        moveTaskToBack(true);
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
