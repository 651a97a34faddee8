package com.fenrolix.taxista.items;

import java.io.Serializable;

/**
 * Serializable, so a stop can be put in an Intent or Bundle extra.
 */
public class Paradas implements Serializable {
	/**
	 * A taxi stop; licencia holds the licences of its taxis, one per line.
	 */
	public String codigo = "";
	public String nombre = "";
	public String licencia = "";
	public String numero_taxis = "";
}
