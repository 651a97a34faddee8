/*
 * Shows one taxi stop taken from a serialized list of Paradas in the extras, picked by the index
 * "n", with previous and next buttons that step through the list. Each step starts a new instance
 * of this activity with the same extras and a changed index and finishes the current one, so only
 * one stop screen stays on the back stack. While the screen is resumed, the
 * "show_new_message_popup" preference is true; pausing sets it to false.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.items.Paradas;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;

public class P_Parada extends Activity{

	private Bundle extras;
	private ArrayList<Paradas> tx;
	private ButtonRectangle ep_Atras;
	private ButtonRectangle m_menos;
	private ButtonRectangle m_mas;
	private SharedPreferences mSharedPreferences;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.parada);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		ep_Atras = (ButtonRectangle)findViewById(R.id.ep_Atras);
		m_menos = (ButtonRectangle) findViewById(R.id.m_menos);
		m_mas = (ButtonRectangle) findViewById(R.id.m_mas);
		
		extras=getIntent().getExtras();
		// n must be a valid index from 0 to size-1; with a single stop, both arrows are hidden.
		int pos= extras.getInt("n");
		tx = (ArrayList<Paradas>) extras.getSerializable("tx_paradas");

		// Example: with 3 stops, n=0 hides the back arrow and n=2 hides the forward one, so paging
		// never leaves the list.
		if (pos==0){
			m_menos.setVisibility(View.INVISIBLE);
		}
		// The last stop of the list handed on by ListaParadas has no next one.
		if (pos == tx.size()-1){
			m_mas.setVisibility(View.INVISIBLE);
		}
		
		Paradas parada = tx.get(pos);
		((TextView) findViewById(R.id.nombre)).setText(parada.nombre);
		((TextView) findViewById(R.id.taxis)).setText(parada.numero_taxis);
		((TextView) findViewById(R.id.pr_info)).setText(parada.licencia);
		
		// Back just finishes, because earlier pages were already finished and are no longer on the
		// stack.
		ep_Atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		m_menos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				abrir(pos - 1);
			}
		});
		m_mas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				abrir(pos + 1);
			}
		});
	}
	
	/** Reopens this screen on stop n of the same list with the same extras, as P_Mensaje pages. */
	private void abrir(int n) {
		Intent i = new Intent(getApplicationContext(), P_Parada.class);
		// The shared extras Bundle is changed in place before being copied into the Intent;
		// everything else in it, the list included, goes along unchanged.
		extras.putInt("n", n);
		i.putExtras(extras);
		startActivity(i);
		// This instance pauses before the new one resumes, so after a page step the preference
		// ends up true.
		finish();
	}
	
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		// commit writes synchronously, and its result only decides which log line is written; a
		// failed write is not retried.
		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		editorSharedPrefrences.putBoolean("show_new_message_popup", false);
		if(editorSharedPrefrences.commit()){
			Log.i(this.getClass().getName()+".onPause(): OK al guardar en sharedPreferences el valor false de " +
					"show_new_message_popup");
		}else{
			Log.i(this.getClass().getName()+".onPause(): Error al guardar en sharedPreferences el valor false de " +
					"show_new_message_popup");
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
		// Setting true here undoes any earlier false, including the one written by the popup's
		// negative button, which uses the same key in the default preferences.
		editorSharedPrefrences.putBoolean("show_new_message_popup", true);
		if(editorSharedPrefrences.commit()){
			Log.i(this.getClass().getName()+".onResume(): OK al guardar en sharedPreferences el valor true de " +
					"show_new_message_popup");
		}else{
			Log.i(this.getClass().getName()+".onResume(): Error al guardar en sharedPreferences el valor true de " +
					"show_new_message_popup");
		}
		super.onResume();
	}
}
