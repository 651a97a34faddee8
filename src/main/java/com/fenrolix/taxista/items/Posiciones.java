package com.fenrolix.taxista.items;

public class Posiciones {
	/**
	 * A position of a past service.
	 */
	public String lat = "";
	public String lon = "";
}
