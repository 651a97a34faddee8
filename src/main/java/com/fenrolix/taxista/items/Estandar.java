package com.fenrolix.taxista.items;

public class Estandar {
	/**
	 * Generic server reply. Every field defaults to an empty string, never null.
	 */
	public String codigo = "";
	public String descripcion = "";
	public String tiempo = "";
	/**
	 * An empty precision given to ValoresEstaticos.SetMaxAccuracy leaves MaxAccuracy as it was.
	 */
	public String precision = "";
}
