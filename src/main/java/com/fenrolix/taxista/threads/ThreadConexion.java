/*
 * Runs one Connector.getData request off the caller's thread and reports back to the handler. A
 * normal reply gives what 0 with the reply in obj. A reply of "500" gives -2 with null obj. An
 * empty reply or any exception gives -1 with null obj.
 */
package com.fenrolix.taxista.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.Log;

import java.net.SocketTimeoutException;

public class ThreadConexion extends Thread {
	private Handler myHandler;
	private String mData, mUrl;
	private boolean mCliente;
	
	private Context mContext;
	
	public ThreadConexion(Context context, Handler handler, String data, String url, boolean cliente) {
		myHandler = handler;
		mData = data;
		mUrl = url;
		mCliente = cliente;
		mContext = context;
	}
	
	
	public void run() {
		Message msg = new Message();
		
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
			}
		} catch (SocketTimeoutException ste) {
			Log.e("ThreadConexion. Timeout de conexión en la alarma periódica\n", ste.getMessage());
			msg.what = -1;
		} catch (Exception ex) {
			Log.e("ThreadConexion. Error\n", ex.getMessage());
			msg.what = -1;
			msg.obj = null;
		} finally {
			// The message is sent in finally, so the handler gets one message per run whichever
			// branch was taken.
			myHandler.sendMessage(msg);
		}
	}

}
