/*
 * Driver entry made of public string fields, each starting as an empty string.
 */
package com.fenrolix.taxista.items;

public class Taxista {
	public String descripcion = "";
	public String codigo = "";
	public String tiempo = "";
	public String precision = "";
    public String usual_driver_avatar = "";
    public String usual_driver_name = "";
}
