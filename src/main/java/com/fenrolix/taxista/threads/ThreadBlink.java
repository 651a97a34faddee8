/*
 * Ticks a handler by sending an empty message 0 every 500 ms until fin() clears the volatile flag,
 * which other threads can do.
 */
package com.fenrolix.taxista.threads;

import android.os.Handler;

public class ThreadBlink extends Thread {
	
	private Handler myHandler;
	private volatile boolean activo = true;
	
	
	public ThreadBlink(Handler handler) {
		myHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			while (activo) {
				sleep(500);
				myHandler.sendEmptyMessage(0);
			}
		} catch (Exception ex) {
		}
	}

	public void fin() {
		activo = false;
	}
}
