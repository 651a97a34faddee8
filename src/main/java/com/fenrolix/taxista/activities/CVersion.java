package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.threads.ThreadVersion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.ProgressBarIndeterminate;

/**
 * Startup screen. It compares the installed version name with the one the server reports, then
 * offers to continue or sends the user to the store.
 */
public class CVersion extends Activity {
	private Context mContext; 
	private String mVersionName;
	private ProgressBarIndeterminate progressBarTaxi;
	private TextView textView1;
	private ButtonRectangle btn_continue;
	
	//Método que recibe la información desde el thread que ha comprobado la versión
	private Handler handlerVersion = new Handler() {
		@Override
        //Gestionamos en el handler posibles Errores
		public void handleMessage(Message msg) {
			// what 0 means the check thread got a version string in msg.obj. Any other code is an
			// error.
			if (msg.what==0) {
				// The app can continue if the server version equals the installed one or is one of
				// the two listed versions. Any other value counts as outdated.
				if ((!((String)msg.obj).equals(mVersionName))&&(!((String)msg.obj).equals("1.0.0.19"))&&(!((String)msg.obj).equals("1.0.0.28"))) {
					Toast.makeText(mContext,getString(R.string.wrong_version), Toast.LENGTH_LONG).show();
					try {
						// The market: scheme needs a store app. If none is installed the exception
						// is logged, and the activity still closes below.
						startActivity(new Intent(Intent.ACTION_VIEW, 
									  		Uri.parse("market://details?id=com.fenrolix.taxistaTBM")));	
					}
					catch(Exception e) {
                        e.printStackTrace();
				}
				// Closes the activity whether or not the store opened, so an outdated build never
				// reaches the continue button.
				finish();
				}
    	    else { 
				// The versions match, so the progress indicator and text are swapped for the
				// continue button.
				progressBarTaxi.setVisibility(View.INVISIBLE);
        		textView1.setVisibility(View.INVISIBLE);
        		btn_continue.setVisibility(View.VISIBLE);
    		}
			}
			else {
                // On -2 (server error) the activity stays open with the progress bar still
                // showing. Other error codes close it.
                if (msg.what== -2) {	
                    Toast.makeText(mContext,getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
                else {  	
                    Toast.makeText(mContext,getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    finish();
                }	
			   
		    }
		}
		
							
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Recogemos el boolean que nos dirá si se cargó el tema predefinido o no.
		Intent intent = getIntent();
		// Missing extra defaults to true, so a plain launch goes through the theme path first.
		boolean need_theme = intent.getBooleanExtra("THEME", true);
		//Comprobamos que no se cargó el tema, en dicho caso, lo aplicamos.
		if (need_theme) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Theme id 1 is used when the user has never picked one.
			int theme_id = sharedPreferences.getInt("key_theme", 1);
			//Llamamos a la función changeToTheme para aplicar el tema a ésta actividad.
			Bundle b = new Bundle();
			// This branch neither sets a layout nor starts the check. The activity is expected to
			// be relaunched with THEME set to false.
			ThemeUtils.changeToTheme(this,theme_id,b);
		}
		//Terminado el proceso de elección de tema completamos la activity.
		else {
			setContentView(R.layout.comp_version);			
			//Tomamos las vista del layout de comprobar versión
		    progressBarTaxi = (ProgressBarIndeterminate)findViewById(R.id.ProgressBarTaxi);
		    textView1= (TextView)findViewById(R.id.textView1);
		    btn_continue= (ButtonRectangle)findViewById(R.id.ButtonContinuar);
		    								
		    btn_continue.setOnClickListener(new View.OnClickListener() {
		    								
		    	@Override
		    	public void onClick(View v) {
		    		startActivity(new Intent(mContext,eTaxista.class));
		    		finish();		    		
		    	}});
		   

		    //Cargamos el contexto
		    mContext= this;
		    
		    //Obtenemos el nombre de la versión actual de la app
            mVersionName="";
        	
            // If the package lookup fails, mVersionName stays empty, so any server version other
            // than the two listed ones counts as outdated.
            try {
				mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
	    	}
	        
        	TextView version = (TextView)findViewById(R.id.versionName);  	
            version.setText(mVersionName);

    //Ejecutamos el Thread que comprobará mediante un servidor web la última versión
            ThreadVersion thread = new ThreadVersion(handlerVersion,"http://updates.example/updates/cliente_android/elite.txt");
	        // The result comes back through handlerVersion on the main thread.
	        thread.start();
	    }
	}
		

	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
