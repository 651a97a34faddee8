package com.fenrolix.taxista.maps;

/**
 * A map quadrant between two corners, in degrees, with its taxi density: 1 green, 2 yellow, 3 red
 * (0 draws as a frame).
 */
public class Cuadrante {
	/**
	 * A float keeps about 7 digits: near 40 degrees one step is about 0.000004 degrees, some 40
	 * cm. Nothing here orders Inicio before Final.
	 */
	private float latitudInicio;
	private float longitudInicio;
	private float latitudFinal;
	private float longitudFinal;
	/**
	 * Any int is stored; only 0 to 3 have a meaning.
	 */
	private int densidad;

	public float getLatitudInicio() {
		return latitudInicio;
	}

	public void setLatitudInicio(float latitudInicio) {
		this.latitudInicio = latitudInicio;
	}

	public float getLongitudInicio() {
		return longitudInicio;
	}

	public void setLongitudInicio(float longitudInicio) {
		this.longitudInicio = longitudInicio;
	}

	public float getLatitudFinal() {
		return latitudFinal;
	}

	public void setLatitudFinal(float latitudFinal) {
		this.latitudFinal = latitudFinal;
	}

	public float getLongitudFinal() {
		return longitudFinal;
	}

	public void setLongitudFinal(float longitudFinal) {
		this.longitudFinal = longitudFinal;
	}

	public int getDensidad() {
		return densidad;
	}

	public void setDensidad(int densidad) {
		this.densidad = densidad;
	}
}
