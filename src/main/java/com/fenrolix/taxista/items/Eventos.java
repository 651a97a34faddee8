package com.fenrolix.taxista.items;

public class Eventos {
	/**
	 * An event of a past service.
	 */
	public String nombre = "";
	/**
	 * Coordinates are kept as text, exactly as the server sent them.
	 */
	public String lat = "";
	public String lon = "";
}
