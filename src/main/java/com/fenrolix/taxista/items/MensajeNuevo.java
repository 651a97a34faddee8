package com.fenrolix.taxista.items;

/**
 * Fields start as empty text, so an absent value never reads as null.
 */
public class MensajeNuevo {
	/**
	 * Reply announcing a new message.
	 */
	public String descripcion = "";
	public String codigo = "";
	public String tiempo = "";
	public String precision = "";
}
