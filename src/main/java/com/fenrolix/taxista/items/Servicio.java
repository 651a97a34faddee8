/*
 * Pairs a code with a list of Servicios, both starting non-null.
 */
package com.fenrolix.taxista.items;

import java.util.ArrayList;

public class Servicio {
	public String codigo = "";
	public ArrayList<Servicios> lista = new ArrayList<Servicios>();
}
