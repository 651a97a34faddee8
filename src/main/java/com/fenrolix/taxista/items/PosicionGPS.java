package com.fenrolix.taxista.items;

public class PosicionGPS {
	/**
	 * Reply to a position send: send period, precision and the taxi's place in its stop or zone.
	 */
	public String codigo = "";
	public String descripcion = "";
	public String tiempo = "";
	public String precision = "";
	/**
	 * Stop and zone fields stay empty when the reply leaves them out.
	 */
	public String parada = "";
	public String posicion_parada = "";
	public String zona = "";
	public String posicion_zona = "";
}
