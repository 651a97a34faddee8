/*
 * Fetches the state of a service in progress with Connector.getData and posts one message to the
 * handler from finally. A "500" reply gives what -2. An empty reply or a parse failure gives -1
 * with null obj. Any other reply gives what 0 with an Object array holding the parsed Estandar and
 * an Estado, which is filled only when the Estandar code reads as 6.
 */
package com.fenrolix.taxista.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.items.Estado;
import com.fenrolix.taxista.items.Estandar;

import java.net.SocketTimeoutException;

public class ThreadServicioEnCurso extends Thread {
	private Handler myHandler;
	private String mData, mUrl;
	private boolean mCliente;
	
	private Context mContext;
	
	public ThreadServicioEnCurso(Context context, Handler handler, String data, String url, boolean cliente) {
		myHandler = handler;
		mData = data;
		mUrl = url;
		mCliente = cliente;
		mContext = context;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Estado estado = null;
		
		try {

			msg.obj = Connector.getData(mContext, mData, mUrl, mCliente);

			if (msg.obj.toString().equals("500")) {
				msg.what = -2;
				msg.obj = null;
			} else if (msg.obj.toString().equals("")) {
				msg.what = -1;
				msg.obj = null;
			} else {
				msg.what = 0;

				XMLParser parser = new XMLParser();
				// Obtenemos un mensaje estándar con el código de respuesta
				// obtenido
				Estandar respuesta = parser.parseaEstandar(msg.obj.toString());
				
				// Integer.parseInt accepts leading zeros, so both "006" and "6" select the state
				// parse. A non-numeric code jumps to the NumberFormatException branch.
				if(Integer.parseInt(respuesta.codigo) == 6){
					estado = parser.parseaEstado(msg.obj.toString());
				}
				
				// Index 0 is the response and index 1 is the state or null, and the handler must
				// read them in that order.
				Object[] resultado = {respuesta, estado};
				
				msg.obj = resultado; 
			}

		} catch (SocketTimeoutException ste) {
			Log.i("Timeout de conexión en la alarma periódica\n"
					+ ste.getMessage());
		} catch (NumberFormatException nfe) {
			Log.i("Error al parsear el código de respuesta\n"
					+ nfe.getMessage());
			msg.what = -1;
			msg.obj = null;
		} catch (Exception ex) {
			Log.i("Error al obtener el estado del servicio\n"
					+ ex.getMessage());
			msg.what = -1;
			msg.obj = null;
		} finally {
			myHandler.sendMessage(msg);
		}
	}
	
}
