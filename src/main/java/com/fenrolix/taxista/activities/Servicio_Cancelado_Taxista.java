/*
 * Plain screen for a cancelled taxi service whose button finishes the activity and which, when
 * finishing, sets ValoresEstaticos.Libre to 1.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

public class Servicio_Cancelado_Taxista extends Activity {
	ButtonRectangle volver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.taxi_cancelado);
		volver = (ButtonRectangle) this.findViewById(R.id.ep_Buton_inicio);
		volver.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v){
				finish();
			}	
		});
	}
	@Override
	protected void onPause(){
		// Only a real finish sets the flag; a pause alone, such as backgrounding, leaves Libre
		// unchanged.
		if(isFinishing()){
			ValoresEstaticos.Libre=1;
		}
		super.onPause();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
