/*
 * Zone entry of four public strings, each starting empty.
 */
package com.fenrolix.taxista.items;

public class Zona {
	public String codigo = "";
	public String nombre = "";
	public String numero_taxis = "";
	public String numero_servicios = "";
}
