/*
 * Mutable holder of one service's data as public string fields, with no behaviour of its own.
 * Every field starts as an empty string, so a fresh instance has no nulls until a caller assigns
 * one. It is not Parcelable, so it can only be passed within the process.
 */
package com.fenrolix.taxista.items;

public class ServicioColgado {

	public String codigo = "";
	public String descripcion = "";
	public String servicio_id = "";
	public String fecha = "";
	public String hora = "";
	public String nombre = "";
	public String telefono = "";
	public String viajero = "";
	public String calle = "";
	public String numero = "";
	public String piso = "";
	public String latitud = "";
	public String longitud = "";
	public String estado = "";
	public String tiempoTaxi = "";
	public String tiempoGPS = "";
	public String precision = "";
	public String undisclosed_address = "";
	public String show_timestamps = "";
	public String fecha_comienzo = "";
	public String hora_comienzo = "";
	
	public String show_customer_telephone = "";
	public String show_indications_button = "";
	
	public String datos_extra = "";
	
	public String type = "";
	
	public String vtelefono = "";
	
	public String destination_address = "";
	
	public String agrupacion = "";
}
