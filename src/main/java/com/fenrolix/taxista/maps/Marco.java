package com.fenrolix.taxista.maps;

import android.util.Log;

public class Marco {
	
    //Atributos Marco.
	
	private float latitud_marco_inicio;
	private float longitud_marco_Inicio;
	private float latitud_marco_fin;
	private float longitud_marco_fin;
	private float latitudcentro;
	private float longitudcentro;

	public float getlatitud_marco_inicio() {
		return latitud_marco_inicio;
	}
	
	public void setlatitud_marco_inicio(float latitudInicio) {
		this.latitud_marco_inicio = latitudInicio;
	}
	
	public float getlongitud_marco_Inicio() {
		return longitud_marco_Inicio;
	}
	
	public void setlongitud_marco_Inicio(float longitudInicio) {
		this.longitud_marco_Inicio = longitudInicio;
	}

	public float getlatitud_marco_fin() {
		return latitud_marco_fin;
	}
	
	public void setlatitud_marco_fin(float latitudFinal) {
		this.latitud_marco_fin = latitudFinal;
	}

	public float getlongitud_marco_fin() {
		return longitud_marco_fin;
	}

	public void setlongitud_marco_fin(float longitudFinal) {
		this.longitud_marco_fin = longitudFinal;
	}
	
	public void coordenadascentro () {
		
        float incrementolatitud;
        // The signed half-span gives the midpoint in either order: from 40 to 42 or from 42 to 40
        // the centre is 41.
        incrementolatitud=(latitud_marco_fin - latitud_marco_inicio)/2;
        latitudcentro=latitud_marco_inicio + incrementolatitud ;

		float incrementolongitud;
		// The same for longitude: if inicio is 2 and fin is 4, or the other way round, the centre is 3.
		incrementolongitud=(longitud_marco_fin - longitud_marco_Inicio)/2;
		longitudcentro=longitud_marco_Inicio+ incrementolongitud;
		Log.i("MAPAETAXI",latitudcentro+ ", "+longitudcentro);
	
	} 
	
	public float getlatitudcentro () {
		return latitudcentro;
	}

	public void setlatitudcentro (float latitudcentro) {
		this.latitudcentro= latitudcentro;
	}
	
	public float getlongitudcentro() {
		return longitudcentro;
	}

	public void setlongitudcentro (float longitudcentro) {
		this.longitudcentro= longitudcentro;
	}
	
}
