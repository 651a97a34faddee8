/*
 * Plain holder for one taxi's data as filled by XMLParserMapa: float coordinates, licence and
 * phone text, the libre and servicio flags, and a flag for whether its entry in the results was
 * touched. OverlayTaxi reads libre to choose its icon.
 */
package com.fenrolix.taxista.maps;

public class Punto {

	/**
	 * Unset coordinates stay 0.0, which is what parseataxis leaves when a taxi element has no
	 * latitud or longitud text.
	 */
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
	public void setlatitud(float latitud) {
		this.latitud = latitud;
	}
	public float getLongitud() {
		return longitud;
	}
	public void setlongitud(float longitud) {
		this.longitud = longitud;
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
	public void settelefono(String telefono) {
		this.telefono = telefono;
	}	
	
	public boolean getLibre() {
		return libre;
	}
	
	public void setlibre(boolean libre) {
		this.libre = libre;
	}

	public boolean getServicio() {
		return servicio;
	}
	public void setservicio(boolean servicio) {
		this.servicio = servicio;
	}
	
	//si hemos tocado encima de un <item< de la seccion de resultados
	public boolean getItemPulsado() {
		return ItemPulsado;
	}
	public void setItemPulsado(boolean pulsado) {
		ItemPulsado = pulsado;
	}
	
	
	
}
