/*
 * Asks the driver for a yes/no confirmation. "Yes" opens Servicio_en_Curso through an explicit
 * ACTION_VIEW intent and closes this screen; "no" only closes it.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

public class Confirmacion_Viaje extends Activity{

	private ButtonRectangle si;
	private ButtonRectangle no;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be applied before setContentView so the layout is inflated with the
		// stored theme.
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.confirmacion_viaje);
		//Tomamos las vistas del Layout
		si= (ButtonRectangle)findViewById(R.id.cv_si);
		no= (ButtonRectangle)findViewById(R.id.cv_no);
		//Si pulsa no, cerramos la actividad
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cerramos la actividad
				finish();		
				
			}
		});
		//Si pulsa si lanzamos el intent hacia Servicio_en_Curso y cerramos la actividad
		si.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent i = new Intent(Intent.ACTION_VIEW);
				// setClassName(Context, String) takes the package from the context, so the target
				// must belong to this app.
				i.setClassName(getApplicationContext(),Servicio_en_Curso	.class.getName());
				startActivity(i);	
				// Finishing after the launch means back from Servicio_en_Curso does not return to
				// this question.
				finish();
			}
		});
	}
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
}
