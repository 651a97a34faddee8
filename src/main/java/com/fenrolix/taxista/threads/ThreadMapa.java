package com.fenrolix.taxista.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.maps.Cuadrante;
import com.fenrolix.taxista.maps.Marco;
import com.fenrolix.taxista.maps.Punto;
import com.fenrolix.taxista.maps.XMLParserMapa;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Downloads the map XML once and parses it twice, once for quadrants and frame and once for
 * points.
 */
public class ThreadMapa extends Thread {
	private Handler myHandler;
	private ArrayList<Cuadrante> cuadrantes;
	private Marco marco;
	private ArrayList<Punto> puntos;
	public static final int FIN_THREAD_MAPA = 123;
	
	private Context mContext;
	private String mData, mUrl;
	private boolean mCliente;
	
	public ThreadMapa(Context context, Handler handlerMapa, String data, String url, boolean cliente) {
		myHandler = handlerMapa;
		mContext = context;
		mData = data;
		mUrl = url;
		mCliente = cliente;
	}

	@Override
	public void run() {
		Log.d("ThreadMapa. Thread lanzado");
		int resCuadrados = 0;
		int resPuntos = 0;
		
		Message msg = new Message();

		try {
			// A null reply makes the parse methods throw, and the general catch below reports it
			// as what -1.
			String xml = Connector.getData(mContext, mData, mUrl, mCliente);
			
			resCuadrados = parseCuadrados(xml);
			if (resCuadrados == 0)
				resPuntos = parsePuntos(xml);
		} catch (SocketTimeoutException ste) {
			Log.i("Error de conexion con los mapas\n" + ste.getMessage());
			msg.what = -1;
			msg.obj = null;
			myHandler.sendMessage(msg);
			// The handler receives the message itself, so execution returns here to avoid sending
			// a second message.
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			msg.what = -1;
			msg.obj = null;
			myHandler.sendMessage(msg);
			return;
		}

		// A success message goes out only if both parses returned 0. If parseCuadrados failed, it
		// has already sent its own -1 or -2, and the points were not parsed.
		if (resCuadrados == 0 && resPuntos == 0) {
			msg.what = 0;
			DatosMapa datosMapa = new DatosMapa();
			datosMapa.cuadrantes = cuadrantes;
			datosMapa.marco = marco;
			datosMapa.puntos = puntos;
			
			msg.obj = datosMapa;
			myHandler.sendMessage(msg);
		}
		// This calls Thread.run() with no Runnable set, so it has no effect.
		super.run();
	}

	/**
	 * Returns 0 and stores the quadrants and frame when parsing succeeds. On a "500", empty or
	 * rejected reply it returns -1 and also posts its own error message.
	 */
	private int parseCuadrados(String xml) {
		Message msg = new Message();
		
		if (xml.equals("500")) {
			msg.what = -2;
			msg.obj = null;
			myHandler.sendMessage(msg);
		} else if (xml.equals("")) {
			msg.what = -1;
			msg.obj = null;
			myHandler.sendMessage(msg);
		} else {
			XMLParserMapa parser = new XMLParserMapa();
			int cod = parser.parse(xml);

			if (cod != -1) {
				cuadrantes = parser.getCuadrantes();
				marco = parser.getMarco();
				return 0;
			}
			msg.what = -1;
			myHandler.sendMessage(msg);
		}

		return -1;
	}

	/**
	 * Works the same way as parseCuadrados but keeps the points; run() calls it only after
	 * parseCuadrados succeeded, so the handler gets one error message.
	 */
	private int parsePuntos(String xml) {
		Message msg = new Message();
		if (xml.equals("500")) {
			msg.what = -2;
			msg.obj = null;
			myHandler.sendMessage(msg);
		} else if (xml.equals("")) {
			msg.what = -1;
			msg.obj = null;
			myHandler.sendMessage(msg);
		} else {
			msg.what = 0;
			XMLParserMapa parser = new XMLParserMapa();
			int cod = parser.parse(xml);

			if (cod != -1) {
				puntos = parser.getPuntos();
				return 0;
			} 
		}
		
		return -1;
	}

	/**
	 * Bundles the results sent as obj when what is 0.
	 */
	public static class DatosMapa {
		public ArrayList<Cuadrante> cuadrantes;
		public Marco marco;
		public ArrayList<Punto> puntos;
	}
}
