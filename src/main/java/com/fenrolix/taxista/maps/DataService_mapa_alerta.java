/*
 * Service that fetches one map alert: it reads licencia, pin and alert_id from the starting
 * intent. It builds the XML with those values and runs a ThreadMapa against "/mapa/get_alert". The
 * thread's reply reaches handlerFinalizar, which copies the message to the static handler set by
 * setServiceHandler and stops the service. A null intent or a failed thread start stops the
 * service without sending anything on. The flow matches DataService_mapa except for the extra id
 * and the path.
 */
package com.fenrolix.taxista.maps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.threads.ThreadMapa;

public class DataService_mapa_alerta extends Service{

	
	private ThreadMapa threadmapa;
	private Bundle extras;
	private Context mContext; 
	/**
	 * Shared by all instances through static state, and separate from DataService_mapa's own
	 * receiver. If it is null, replies are dropped after the service stops.
	 */
	private static Handler handlermapa = null;
	
	/**
	 * Copies what and obj into a fresh Message because the one being handled cannot be resent. It
	 * then calls stopSelf, so each reply ends the service.
	 */
	private Handler handlerFinalizar = new Handler(){
		@Override
        public void handleMessage(Message msg){
   			Log.d("handlerFinalizar reenv\u00c3\u00ada mensaje a handlermapa");
   			Message msg2 = new Message();
   			msg2.what = msg.what;
   			msg2.obj = msg.obj;
 			if (handlermapa != null) handlermapa.sendMessage(msg2);
   			stopSelf();
  		}			
	};
	
	
	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		super.onCreate();
		
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
			
		
		// A restart by the system may deliver a null intent, which is handled by stopping.
		if(intent!=null){
		
			extras = intent.getExtras();
	                                
			Log.i("ALERT_ID en data service :"+extras.getString("alert_id")); //Saco el alert_id de los extras del intent
            String data = XmlBuilder.xmlEstandarID(extras.getString("licencia"), extras.getString("pin"), extras.getString("alert_id")); //Le paso los datos de licencia, pin y alert_id para que me genere el XML de datos comunes y el ID de la alerta            				
			
            threadmapa = new ThreadMapa(mContext,handlerFinalizar,data,"/mapa/get_alert", false); //Se lo paso al servicio /mapa/get_alert

			// Each start creates a fresh thread, so two quick starts run two requests in parallel.
			// Each reply calls stopSelf.
			try {
				Log.d("DataService_mapa_alerta. servicio lanzado");
				threadmapa.start();
			} catch (IllegalThreadStateException e) {
				Log.w("El thread de los mapas ya estaba ejecut\u00c3\u00a1ndose. ", e.getMessage());
				stopSelf();				
			}

		}
		else{ 
			Log.e("Error al iniciar el servicio, intent = null");
			stopSelf();			
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    /**
     * Replaces the receiver for every later reply. Registering null silences delivery.
     */
    public static void setServiceHandler(Handler handlermapa) {
    	DataService_mapa_alerta.handlermapa = handlermapa;
    }	
}
