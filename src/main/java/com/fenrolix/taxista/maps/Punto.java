package com.fenrolix.taxista.maps;

/**
 * A taxi position and status filled by XMLParserMapa. Fields left unset stay 0, null or false.
 */
public class Punto {

	private float latitud;
	private float longitud;
	private String licencia, telefono;
	private boolean libre, servicio;
	private boolean ItemPulsado;
	
	public Punto() {
		ItemPulsado = false;
	}
	
	public float getLatitud() {
		return latitud;
	}
	public void setlatitud(float f) {
		this.latitud = f;
	}
	public float getLongitud() {
		return longitud;
	}
	public void setlongitud(float f) {
		this.longitud = f;
	}

	public String getLicencia() {
		return licencia;
	}
	public void setlicencia(String licencia) {
		this.licencia = licencia;
	}
	public String getTelefono() {
		return telefono;
	}
	public void settelefono(String string) {
		this.telefono = string;
	}	
	
	public boolean getLibre() {
		return libre;
	}
	
	public void setlibre(boolean bool) {
		this.libre = bool;
	}

	public boolean getServicio() {
		return servicio;
	}
	public void setservicio(boolean bool) {
		this.servicio = bool;
	}
	
	//si hemos tocado encima de un <item< de la seccion de resultados
	public boolean getItemPulsado() {
		return ItemPulsado;
	}
	public void setItemPulsado(boolean item) {
		ItemPulsado = item;
	}
	
	
	
}
