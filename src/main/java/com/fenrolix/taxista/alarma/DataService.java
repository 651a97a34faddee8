/*
 * Sends one position report to the server from a worker thread each time the service is started,
 * then acts on the coded reply and stops. onStart keeps the start intent's extras and starts the
 * single thread. run takes a copy of the static coordinates, or debug ones from preferences, and
 * posts them to "/posiciongps". It parses the reply and then updates the report interval, opens a
 * service screen or opens a message popup. LED changes go through whatever handler was registered
 * with setHandlerLeds, and handlerFinalizar sets the final LEDs and stops the service on the
 * thread that created it. The coordinates and the three handlers are static, so they are shared
 * with other code through the static getters and setters.
 */
package com.fenrolix.taxista.alarma;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.activities.Aviso_Pasajero;
import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.Nuevo_Servicio;
import com.fenrolix.taxista.activities.P_Mensaje_Emergente;
import com.fenrolix.taxista.activities.Pasajero_Abordo;
import com.fenrolix.taxista.activities.Servicio_en_Curso;
import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxista.items.PosicionGPS;
import com.fenrolix.taxista.items.ServicioColgado;
import com.fenrolix.taxista.items.ServicioNuevo;
import com.fenrolix.taxista.views.LedView;
import com.fenrolix.taxistaTBM.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class DataService extends Service {
	
	// Parametros GPS
	private static double lat = 0;
	private static double lon = 0;
	private static double prec = 0;
	/**
	 * Handlers registered from outside through the static setters. Each stays null until set, and
	 * each sender in this class checks for null first, so with no receiver registered the message
	 * is simply not sent.
	 */
	private static Handler handlerLeds;
	private static Handler handlerStopInfo;
	private static Handler handlerUpdateRequestTime;
	/**
	 * licencia and pin are read from the start extras inside run and reused by nuevoMensaje for
	 * the message list request.
	 */
	private String licencia;
	private String pin;
	/**
	 * Extras of the start intent. Every activity launched for a service reply first copies all of
	 * them, then adds its own keys.
	 */
	private Bundle extras;
	private SharedPreferences mSharedPreferences;
	private Context mContext;

	@Override
	public void onCreate() {
		// The application context is kept because the worker thread uses it for connectivity
		// checks, requests and starting activities.
		mContext = getApplicationContext();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate();
	}
	
	/**
	 * Created on the thread that builds the service, so the LEDs and stopSelf() run there and not
	 * on the worker thread. msg.what is the SRV LED colour: VERDE on success and ROJO on a
	 * connection or server failure.
	 */
	private Handler handlerFinalizar = new Handler() {
		public void handleMessage(Message msg) {
			setLed(MainActivity.LED_ES, LedView.GRIS);
			setLed(MainActivity.LED_SRV, msg.what);
			stopSelf();
		};
	};
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			extras = intent.getExtras();
			try {
				// thread is one field created together with the service, so a second start
				// delivered to the same instance makes start() throw IllegalThreadStateException;
				// that is logged and stopSelf is called.
				thread.start();
			} catch (IllegalThreadStateException ex) {
				Log.w("El thread de datos ya estaba ejecutandose. ", ex.getMessage());
				stopSelf();
			}
		} else {
			Log.e("Error al iniciar el servicio, intent = null");
			stopSelf();
		}
		// super.onStart runs after either branch, including the ones that have already called
		// stopSelf.
		super.onStart(intent, startId);
	}
	
	private Thread thread = new Thread() {
		private XMLParser xmlParser;
		@Override
		public void run() {
			// Local copies fix the coordinates for this report, so later writes to the statics by
			// other code do not change what is sent.
			double lat = DataService.lat;
			double lon = DataService.lon;
			double prec = DataService.prec;
			Message msg = new Message();
			// Starts as the success colour and is switched to ROJO by any request failure,
			// including one inside nuevoMensaje. It is then handed to handlerFinalizar as the SRV
			// LED colour.
			msg.what = LedView.VERDE;

			// With no connection nothing is sent. The LEDs are set and the service stopped here
			// because handlerFinalizar is not reached.
			if (!Connector.isConnected(mContext)) {
				setLed(MainActivity.LED_SRV, LedView.ROJO);
				setLed(MainActivity.LED_ES, LedView.GRIS);
				stopSelf();
				return;
			}	

			// Coordenadas de depuracion
			boolean gpsDebug = mSharedPreferences.getBoolean(getString(R.string.preferences_debug_gps_checkbox_key), false);
			// A NumberFormatException keeps whatever was parsed before it. If the latitude parses
			// and the longitude does not, both lat and DataService.lat take the debug latitude
			// while lon keeps the sensed value.
			if (gpsDebug) {
				try {
					lat = Double.parseDouble(mSharedPreferences.getString(getString(R.string.preferences_debug_gps_latitude_key), 
							getString(R.string.preferences_debug_gps_latitude_default)));
					DataService.setLat(lat);
					lon = Double.parseDouble(mSharedPreferences.getString(getString(R.string.preferences_debug_gps_longitude_key), 
							getString(R.string.preferences_debug_gps_longitude_default)));
					DataService.setLon(lon);
					// The debug accuracy only replaces the local copy; the static prec is not
					// written here, unlike lat and lon.
					prec = Double.parseDouble(mSharedPreferences.getString(getString(R.string.preferences_debug_gps_accuracy_key), 
							getString(R.string.preferences_debug_gps_accuracy_default)));
				} catch (NumberFormatException e) {
					Log.e(getClass().getName(), " Error al utilizar las coordenadas de depuracion\n", e.getMessage());
				}
			}

			Log.i("BroadcastReceiver lanzado. Lat = "+lat+". Lon = "+lon);
			Log.i("Mando las posiciones: pongo Led ES en VERDE");
			setLed(MainActivity.LED_ES, LedView.VERDE);

			// extras comes from onStart, which only starts the thread when the intent is non-null.
			licencia = extras.getString("licencia");
			pin = extras.getString("pin");
			xmlParser = new XMLParser();

			String mData;
			Log.i("Enviando coordenadas -> Lat: " + lat + ", Lon: " + lon);
			// Latitude and longitude both exactly 0 are treated as no fix: empty coordinates are
			// sent with accuracy "-1". Otherwise the accuracy is truncated, so 12.7 becomes "12".
			// The last field carries the current ValoresEstaticos.Libre value.
			if (lat == 0 && lon == 0){
				mData = XmlBuilder.xmlEnvioGPS(licencia, pin, "", "", "-1", String.valueOf(ValoresEstaticos.Libre));
			}else{
				mData = XmlBuilder.xmlEnvioGPS(licencia, pin, String.valueOf(lat), String.valueOf(lon), 
						String.valueOf((int)prec),  String.valueOf(ValoresEstaticos.Libre));
			}

			Log.i("Enviando coordenadas -> mData: " + mData);
			String respuesta;
			try{
				respuesta = Connector.getData(mContext, mData, "/posiciongps", false);
			}catch (SocketTimeoutException e) {
				Log.i("Timeout de conexion en la alarma periodica\n" + e.getMessage());
				msg.what = LedView.ROJO;
				respuesta = "";
			}catch (Exception e) {
				Log.i(" de conexion en la alarma periodica\n"+ e.getMessage());
				msg.what = LedView.ROJO;
				respuesta = "";
			}

			// An empty reply, from a failed request, or the literal text "500" counts as a server
			// failure, and parsing is skipped.
			if (TextUtils.isEmpty(respuesta) || TextUtils.equals(respuesta, "500")) {
				msg.what = LedView.ROJO;
			}else{
				Log.i("XML RECIBIDO:\n"+respuesta);
				// The parsed code selects the action: 1 is a normal position reply, 2 a new
				// service, 3 a pending service whose estado picks the screen, and 11 a new
				// message. Any other code does nothing, and the LED stays VERDE unless a failure
				// changed it.
				int codigo_res = xmlParser.parse(respuesta);
				Log.i("CODIGO RESP: "+ codigo_res);
				switch (codigo_res) {
				case 1:
					Log.i("CASO 1: recibo Normalmente");
					PosicionGPS posGPS = xmlParser.getPosicionGPS();
					actualizarPosicion(posGPS);
					break;
				case 2:
					Log.i("CAS0 2: Nuevo servicio!!");
					ServicioNuevo s = xmlParser.getServicioNuevo();
					nuevoServicio(s);
					break;
				case 3:
					Log.i("CAS0 3: SErvicio colgado!!");
					ServicioColgado servCol = xmlParser.getServicioColgado();
					// A pending service sets the accuracy limit and Libre to 0, so later position
					// reports send 0 in that field.
					ValoresEstaticos.SetMaxAccuracy(servCol.precision); // precision en el envio
					ValoresEstaticos.Libre = 0;
					// estado 6 opens the in-progress screen, 7 passenger on board, 10 passenger
					// waiting and 11 passenger absent. Any other value opens nothing.
					switch(Integer.parseInt(servCol.estado)){
					case 6:
						servicioEnCurso(servCol);
						break;
					case 7:
						pasajeroABordo(servCol);
						break;
					case 10:
						pasajeroEsperando(servCol);
						break;
					case 11:
						pasajeroAusente(servCol);
						break;
					default:
						break;
					}
					break;
				case 11:
					Log.i("CAS0 11: Nuevo mensaje!!");
					// msg is passed in so that a failed message-list request can turn the
					// finishing LED red.
					nuevoMensaje(msg);
					break;
				}
			}
			handlerFinalizar.sendMessage(msg);
		}

		// The preference "show_new_message_popup" acts as a guard. Only while it is false does
		// this set it to true, fetch the list and open a popup, and after a popup opens it stays
		// true. While it is true, code 11 replies do nothing here.
		private void nuevoMensaje(Message msg) {
			SharedPreferences mSharedPreferences = PreferenceManager.
					getDefaultSharedPreferences(mContext);
			boolean visibleNewMessagePopup = mSharedPreferences.
					getBoolean("show_new_message_popup", false);
			if(!visibleNewMessagePopup){
				SharedPreferences.Editor editorSharedPrefrences = mSharedPreferences.edit();
				editorSharedPrefrences.putBoolean("show_new_message_popup", true);
				if(editorSharedPrefrences.commit()){
					Log.i(this.getClass().getName() + ".nuevoMensaje(): OK al" +
							" guardar en sharedPreferences el valor true de " +
							"show_new_message_popup");
				}else{
					Log.i(this.getClass().getName() + ".nuevoMensaje(): Error al" +
							" guardar en sharedPreferences el valor true de " +
							"show_new_message_popup");
				}
	
				// The login XML for licencia and pin is reused as the request body for the message
				// list.
				String data = XmlBuilder.xmlLoginTaxista(licencia, pin);
				String respuesta;
				// A failed request leaves the response empty and sets msg.what to ROJO, so the
				// finishing LED shows an error.
				try{
					respuesta = Connector.getData(mContext, data, "/mensajes/listado", false);
				}catch (SocketTimeoutException e) {
					Log.i("Timeout de conexion en la alarma periodica\n" + e.getMessage());
					msg.what = LedView.ROJO;
					respuesta = "";
				}catch (Exception e) {
					Log.i(" de conexion en la alarma periodica\n"+ e.getMessage());
					msg.what = LedView.ROJO;
					respuesta = "";
				}
				ArrayList<Mensaje> listaMensajes = xmlParser.parseaMensajes(respuesta);
				boolean encontrado = false;
				Mensaje mensaje = null;
				int pos = 0;
				// Stops at the first unread message and marks it read in the local list. If every
				// message is already read, the loop runs to the end, so mensaje is the last
				// message and pos equals the list size. Example: with three messages and only the
				// second unread, mensaje is the second one and pos is 2.
				while(pos < listaMensajes.size() && !encontrado){
					mensaje = listaMensajes.get(pos);
					if(!mensaje.leido){
						encontrado = true;
						mensaje.leido = true;
					}
					pos++;
				}
				// With no message (a failed or empty list) no popup opens, and a later code 11 may
				// open one.
				if (mensaje == null) {
					editorSharedPrefrences.putBoolean("show_new_message_popup", false).commit();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(mContext, P_Mensaje_Emergente.class);
				Bundle extras = new Bundle();
				extras.putString("cuerpo_mensaje", mensaje.descripcion);
				extras.putString("titulo", mensaje.titulo);
				extras.putString("fecha", mensaje.fecha);
				extras.putString("hora", mensaje.hora);
				extras.putString("id", mensaje.mensaje_id);
				extras.putString("mode", mensaje.mode);
				extras.putString("alert_id", mensaje.alert_id);
				// "n" is pos, which is one past the found index, so it is the message's 1-based
				// position in the list.
				extras.putInt("n", pos);
				// The value is true in both outcomes: the found message was just marked read, and
				// with no unread message the last one was already read.
				extras.putBoolean("leido", mensaje.leido);
				extras.putString("login", licencia);
				extras.putString("pass", pin);
				intent.putExtras(extras);
				intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}

		/**
		 * Lanzamos la Activity de aviso de pasajero esperando
		 * @param servCol
		 */
		private void pasajeroEsperando(ServicioColgado servCol) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, Aviso_Pasajero.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Start extras go in first, so a server field with the same key, such as "id",
			// replaces the start-intent value.
			intent.putExtras(extras);
			intent.putExtra("id", servCol.servicio_id);
			intent.putExtra("fecha", servCol.fecha);
			intent.putExtra("hora", servCol.hora);
			intent.putExtra("nombre", servCol.nombre);
			intent.putExtra("telefono", servCol.telefono);
			intent.putExtra("viajero", servCol.viajero);
			intent.putExtra("viajero_telefono", servCol.vtelefono);
			intent.putExtra("calle", servCol.calle);
			intent.putExtra("numero", servCol.numero);
			intent.putExtra("piso", servCol.piso);
			intent.putExtra("latitud", servCol.latitud);
			intent.putExtra("longitud", servCol.longitud);
			intent.putExtra("tiempo_taxi", servCol.tiempoTaxi);
			intent.putExtra("show_customer_telephone", servCol.show_customer_telephone);
			intent.putExtra("datos_extra", servCol.datos_extra);
			intent.putExtra("type", servCol.type);	
			intent.putExtra("destination_address", servCol.destination_address);
			intent.putExtra("agrupation", servCol.agrupacion);
			mContext.startActivity(intent);
		}

		// Opens the same screen as pasajeroEsperando with "ausente" set to true. It passes fewer
		// fields: no traveller phone, extra data, type or destination.
		private void pasajeroAusente(ServicioColgado servCol) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, Aviso_Pasajero.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			intent.putExtra("id", servCol.servicio_id);
			intent.putExtra("fecha", servCol.fecha);
			intent.putExtra("hora", servCol.hora);
			intent.putExtra("nombre", servCol.nombre);
			intent.putExtra("telefono", servCol.telefono);
			intent.putExtra("viajero", servCol.viajero);
			intent.putExtra("calle", servCol.calle);
			intent.putExtra("numero", servCol.numero);
			intent.putExtra("piso", servCol.piso);
			intent.putExtra("latitud", servCol.latitud);
			intent.putExtra("longitud", servCol.longitud);
			intent.putExtra("tiempo_taxi", servCol.tiempoTaxi);
			intent.putExtra("show_customer_telephone", servCol.show_customer_telephone);
			intent.putExtra("agrupation", servCol.agrupacion);
			intent.putExtra("ausente", true);
			mContext.startActivity(intent);
		}

		// Opens the in-progress screen. Compared with the waiting screen, it adds the timestamp
		// flag, the start date and time, and the indications-button flag.
		private void servicioEnCurso(ServicioColgado servCol) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, Servicio_en_Curso.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			intent.putExtra("id", servCol.servicio_id);
			intent.putExtra("fecha", servCol.fecha);
			intent.putExtra("hora", servCol.hora);
			intent.putExtra("nombre", servCol.nombre);
			intent.putExtra("telefono", servCol.telefono);
			intent.putExtra("viajero", servCol.viajero);
			intent.putExtra("viajero_telefono", servCol.vtelefono);
			intent.putExtra("calle", servCol.calle);
			intent.putExtra("numero", servCol.numero);
			intent.putExtra("piso", servCol.piso);
			intent.putExtra("latitud", servCol.latitud);
			intent.putExtra("longitud", servCol.longitud);
			intent.putExtra("tiempo_taxi", servCol.tiempoTaxi);
			intent.putExtra("show_timestamps", servCol.show_timestamps);
			intent.putExtra("fecha_comienzo", servCol.fecha_comienzo);
			intent.putExtra("hora_comienzo", servCol.hora_comienzo);
			intent.putExtra("show_customer_telephone", servCol.show_customer_telephone);
			intent.putExtra("show_indications_button", servCol.show_indications_button);
			intent.putExtra("datos_extra", servCol.datos_extra);
			intent.putExtra("type", servCol.type);	
			intent.putExtra("destination_address", servCol.destination_address);
			intent.putExtra("agrupation", servCol.agrupacion);
			mContext.startActivity(intent);
		}

		// Opens the passenger-on-board screen. It carries the timestamp fields and destination,
		// but no telephone-visibility, extra-data or type keys.
		private void pasajeroABordo(ServicioColgado servCol) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, Pasajero_Abordo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			intent.putExtra("id", servCol.servicio_id);
			intent.putExtra("fecha", servCol.fecha);
			intent.putExtra("hora", servCol.hora);
			intent.putExtra("nombre", servCol.nombre);
			intent.putExtra("telefono", servCol.telefono);
			intent.putExtra("viajero", servCol.viajero);
			intent.putExtra("calle", servCol.calle);
			intent.putExtra("numero", servCol.numero);
			intent.putExtra("piso", servCol.piso);
			intent.putExtra("latitud", servCol.latitud);
			intent.putExtra("longitud", servCol.longitud);
			intent.putExtra("tiempo_taxi", servCol.tiempoTaxi);
			intent.putExtra("show_timestamps", servCol.show_timestamps);
			intent.putExtra("fecha_comienzo", servCol.fecha_comienzo);
			intent.putExtra("hora_comienzo", servCol.hora_comienzo);
			intent.putExtra("destination_address", servCol.destination_address);
			intent.putExtra("agrupation", servCol.agrupacion);
			mContext.startActivity(intent);
		}

		private void actualizarPosicion(PosicionGPS posGPS) {
			ValoresEstaticos.SetMaxAccuracy(posGPS.precision); // precision en el envio
			// The reply time is in seconds and tiempo_res is in milliseconds, so they are compared
			// as text after dividing. Example: tiempo_res 30000 gives "30". A reply of "30"
			// changes nothing, while "45" stores 45000 and posts 45000 to
			// handlerUpdateRequestTime. A reply such as "030" passes the text test, but the inner
			// comparison avoids rewriting an equal value.
			if (!posGPS.tiempo.equals(String.valueOf(ValoresEstaticos.tiempo_res / 1000))) {
				Log.i(String.valueOf(ValoresEstaticos.t));
				int t = Integer.parseInt(posGPS.tiempo)*1000 ;
				if (t != ValoresEstaticos.tiempo_res) {
					ValoresEstaticos.tiempo_res = t;
				}			
				if (handlerUpdateRequestTime != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = t;
					handlerUpdateRequestTime.sendMessage(msg);			
				}
			}
			// The parsed position goes to handlerStopInfo on every code-1 reply, whether or not
			// the interval changed.
			if (handlerStopInfo != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = posGPS;
				handlerStopInfo.sendMessage(msg);
			}
		}
		
		// Opens the new-service screen with the start extras plus every field of the parsed
		// service, including the undisclosed-address flag that only this screen receives.
		private void nuevoServicio(ServicioNuevo s) {
			Log.i("Nuevo Servicio: " + s.calle);
			ValoresEstaticos.SetMaxAccuracy(s.precision); // precision en el envio
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(mContext, Nuevo_Servicio.class);
			i.putExtras(extras);
			i.putExtra("id", s.servicio_id);
			i.putExtra("fecha", s.fecha);
			i.putExtra("hora", s.hora);
			i.putExtra("nombre", s.nombre);
			i.putExtra("telefono", s.telefono);
			i.putExtra("viajero", s.viajero);
			i.putExtra("calle", s.calle);
			i.putExtra("numero", s.numero);
			i.putExtra("piso", s.piso);
			i.putExtra("latitud", s.latitud);
			i.putExtra("longitud", s.longitud);
			i.putExtra("tiempo_taxi", s.tiempoTaxi);
			i.putExtra("datos_extra", s.datos_extra);
			i.putExtra("undisclosed_address", s.undisclosed_address);
			i.putExtra("viajero_telefono", s.vtelefono);
			i.putExtra("show_timestamps", s.show_timestamps);
			i.putExtra("fecha_comienzo", s.fecha_comienzo);
			i.putExtra("hora_comienzo", s.hora_comienzo);
			i.putExtra("show_customer_telephone", s.show_customer_telephone);
			i.putExtra("show_indications_button", s.show_indications_button);
			i.putExtra("type", s.type);
			i.putExtra("destination_address", s.destination_address);
			i.putExtra("agrupation", s.agrupacion);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	};

	/**
	 * The service is only started, never bound, so no binder is returned.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static double getLat() {
		return lat;
	}

	public static void setLat(double lat) {
		DataService.lat = lat;
	}

	public static double getLon() {
		return lon;
	}

	public static void setLon(double lon) {
		DataService.lon = lon;
	}

	public static double getPrec() {
		return prec;
	}

	public static void setPrec(double prec) {
		DataService.prec = prec;
	}

	public static Handler getHandlerLeds() {
		return handlerLeds;
	}

	public static void setHandlerLeds(Handler handlerLeds) {
		DataService.handlerLeds = handlerLeds;
	}

	public static Handler getHandlerStopInfo() {
		return handlerStopInfo;
	}

	public static void setHandlerStopInfo(Handler handlerStopInfo) {
		DataService.handlerStopInfo = handlerStopInfo;
	}

	public static Handler getHandlerUpdateRequestTime() {
		return handlerUpdateRequestTime;
	}

	public static void setHandlerUpdateRequestTime(
			Handler handlerUpdateRequestTime) {
		DataService.handlerUpdateRequestTime = handlerUpdateRequestTime;
	}
	
	/**
	 * With all three zeroed, the next report uses the no-fix form unless something sets the
	 * coordinates first.
	 */
	public static void resetCoordinates(){
		Log.i("Coordenadas en el momento de resetear. Lon: " + lon + ", Lat: "	+ lat);
		lon = 0.0;
		lat = 0.0;
		prec = 0.0;
	}
	
	/**
	 * Posts the colour as what and the LED id as obj to the registered LED handler. With no
	 * handler registered it sends nothing and returns false.
	 */
	private static boolean setLed(int led, int color){
		if(handlerLeds!=null){
			Message msg = new Message();
			msg.what = color;
			msg.obj = led;
			handlerLeds.sendMessage(msg);
			return true;
		} else {
			return false;
		}

	}
}
