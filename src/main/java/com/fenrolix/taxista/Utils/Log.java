/*
 * Wraps android.util.Log behind a DEBUG_MODE switch; while it is false every method does nothing.
 */
package com.fenrolix.taxista.Utils;

public class Log {
	/**
	 * Etiqueta para identificar la aplicación en los mensajes de log
	 */
	public static final String DEBUG_TAG = "com.fenrolix.taxistaTBM";
	public static final boolean DEBUG_MODE = false;
	/**
	 * Joins the messages with a space after each, so i("a", "b") logs "a b " under DEBUG_TAG.
	 */
	public static void i(String... messages) {
		if (DEBUG_MODE) {
			String log = "";
			for (int i = 0; i < messages.length; i++) {
				log += messages[i] + " ";
			}
			android.util.Log.i(DEBUG_TAG, log);
		}
	}
	/**
	 * Builds the text like i and also writes it at info level, as do d and w.
	 */
	public static void v(String... messages) {
		if (DEBUG_MODE) {
			String log = "";
			for (int i = 0; i < messages.length; i++) {
				log += messages[i] + " ";
			}
			android.util.Log.i(DEBUG_TAG, log);
		}
	}
	public static void d(String... messages) {
		if (DEBUG_MODE) {
			String log = "";
			for (int i = 0; i < messages.length; i++) {
				log += messages[i] + " ";
			}
			android.util.Log.i(DEBUG_TAG, log);
		}
	}
	public static void w(String... messages) {
		if (DEBUG_MODE) {
			String log = "";
			for (int i = 0; i < messages.length; i++) {
				log += messages[i] + " ";
			}
			android.util.Log.i(DEBUG_TAG, log);
		}
	}
	public static void e(String... messages) {
		if (DEBUG_MODE) {
			String log = "";
			for (int i = 0; i < messages.length; i++) {
				log += messages[i] + " ";
			}
			android.util.Log.e(DEBUG_TAG, log);
		}
	}
	/**
	 * Passes the throwable on so its stack trace is logged with the message.
	 */
	public static void e(String message, Throwable t) {
		if (DEBUG_MODE) {
			android.util.Log.e(DEBUG_TAG, message, t);
		}
	}
}
