package com.fenrolix.taxista.items;

public class Servicios {
	/**
	 * A scheduled service; nombre is the street.
	 */
	public String codigo = "";
	public String servicio_id = "";
	/**
	 * Parsed by Color.parseColor in the list; text it rejects leaves the mark unfiltered.
	 */
	public String color = "";
	/**
	 * Only the exact text "true" hides the address.
	 */
	public String undisclosed_address = "";
	public String fecha = "";
	public String hora = "";
	public String nombre = "";
	public String numero = "";
	public String piso = "";
	public String cp = "";
	public String latitud = "";
	public String longitud = "";
}
