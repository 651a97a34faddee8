package com.fenrolix.taxista.items;

/**
 * Fields start as empty text, so an absent value reads as "" and never as null.
 */
public class Estado {
	/**
	 * State of a service in progress (codigo_estado 4: the customer cancelled).
	 */
	public String codigo = "";
	public String codigo_estado = "";
	public String estado = "";
}
