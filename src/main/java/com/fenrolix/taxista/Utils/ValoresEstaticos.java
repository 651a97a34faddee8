package com.fenrolix.taxista.Utils;

/**
 * Values shared by the whole app while it runs: the logged-in driver, the free/busy flag sent
 * with each position, the period between position sends and the accuracy a fix needs.
 */
public class ValoresEstaticos {
	/**
	 * Null until a driver logs in; photo uploads URL-encode both.
	 */
	public static String licencia;
	public static String pin;
	/** 1 free, 0 busy. */
	public static int Libre = 1;
	/** Milliseconds between position sends. */
	public static int tiempo_res = 30000;
	/** Metres: a fix whose accuracy radius is larger is not precise enough. */
	public static float MaxAccuracy = 50;
	/** The send period the app starts with, in milliseconds; logged when the server changes it. */
	public static int t = tiempo_res;

	/**
	 * Takes the server's precision_minima_metros. Empty or non-numeric text keeps the current value.
	 */
	public static void SetMaxAccuracy(String precision) {
		try {
			// "25.5" gives 25.5 and surrounding spaces are accepted; null ends in the catch like
			// bad text.
			MaxAccuracy = Float.parseFloat(precision);
		} catch (Exception e) {
			Log.w("Precision no valida: " + precision);
		}
	}
}
