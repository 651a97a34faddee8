/*
 * Background service that, on each start, builds a login XML from the intent's licencia and pin.
 * It runs a ThreadMapa against the "/mapa/obtener_taxis" path with that XML. The thread reports
 * back through handlerFinalizar, which forwards the result to the static handler registered with
 * setServiceHandler and then stops the service. If the intent is null or the thread cannot start,
 * the service stops itself without forwarding anything.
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

public class DataService_mapa extends Service{

	
	private ThreadMapa threadmapa;
	private Bundle extras;
	private Context mContext; 
	/**
	 * Static, so one receiver is shared by every instance of this service. It stays set until
	 * setServiceHandler replaces it, and may be null, in which case results are dropped.
	 */
	private static Handler handlermapa = null;
	
	/**
	 * Built when the service is created, so messages are handled on the thread that created it. A
	 * new Message is built because the incoming one is still being dispatched and cannot be sent
	 * again. The service then stops itself after each result.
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
			
		
		// The system can restart the service with a null intent. Without this check, getExtras
		// would fail.
		if(intent!=null){
		
			extras = intent.getExtras();
	
            // The intent must carry extras. A missing licencia or pin is passed on to the XML
            // builder as null.
            String data = XmlBuilder.xmlLoginTaxista(extras.getString("licencia"), extras.getString("pin"));            				
			// A new thread is made on every start. Each start therefore runs its own request, and
			// each reply stops the service.
			threadmapa = new ThreadMapa(mContext,handlerFinalizar,data,"/mapa/obtener_taxis", false);

			try {
				Log.d("DataService_mapa. servicio lanzado");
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
     * Sets the static receiver for all later results. Pass null to stop forwarding.
     */
    public static void setServiceHandler(Handler handlermapa) {
    	DataService_mapa.handlermapa = handlermapa;
    }	
}
