/*
 * Shows a taxi service the driver is handling now and keeps it in step with the server. onCreate
 * reads the service data from the intent extras and fills the customer and address views. It can
 * also start an elapsed-time chronometer and a countdown to the scheduled hour, and it builds a
 * status request for "/servicios/estado_taxista". mThread is posted to mTimeoutHandler ten seconds
 * after each onResume and removed in onPause; replies reach mHandler, which re-posts it after each
 * status answer, so polling repeats while the screen is shown. The cancel and notify buttons send
 * their own requests through the same handler, and pasajero_avisado records which of them went out
 * last.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxista.items.Estado;
import com.fenrolix.taxista.items.Estandar;
import com.fenrolix.taxista.threads.ThreadServicioEnCurso;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Servicio_en_Curso extends Activity {

	/**
	 * Set to true by avisarPasajero and to false by cancelarServicio before their requests go out;
	 * mHandler reads it on a code 4 reply to choose between the passenger-notified screen and the
	 * driver-cancelled screen.
	 */
	private boolean pasajero_avisado = false;
	/**
	 * Runs mThread after a 10-second delay; onPause removes any pending post, so no new poll
	 * starts while the activity is paused.
	 */
	private Handler mTimeoutHandler;
	/**
	 * The status request, used as a Runnable: each code 6 reply posts it again, which forms the
	 * polling loop.
	 */
	private ThreadServicioEnCurso mThread;
	/**
	 * Shown while a cancel or notify request is pending; mHandler dismisses it after a reply.
	 */
	private ProgressDialog pDialog;
	/**
	 * Created only when a scheduled countdown is set up; it plays the alarm sound when the
	 * countdown ends and is released in onDestroy.
	 */
	private MediaPlayer mPlayer;
	private String mUser;
	private String mPass;
	private String mID;
	private Context mContext;
	private Bundle mExtras;
	private TextView tvProgramado;
	private CountDownTimer countDownTimer;
	private TextView countDownText;
	private Chronometer countDownChronometer;
	private ImageView ivProgramado;
	/**
	 * The scheduled moment parsed from the "fecha" and "hora" extras; onFinish measures the time
	 * past it.
	 */
	private Date scheduledAt;
	/**
	 * Parses a date and an hour joined by one space, as day/month/year then 24-hour hours and
	 * minutes; text in any other shape raises ParseException.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private String latitude;
	private String longitude;

	// Manejador de respuestas del servicio en curso
	private Handler mHandler = new Handler() {
		// A what of 0 means a reply arrived, with obj an array holding the Estandar answer at
		// index 0 and the Estado at index 1; any other what is handled as a connection error. The
		// progress dialog is hidden at the end, except after the early returns for a missing
		// answer.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				
				Object[] resultado = (Object[]) msg.obj;
				if (msg.obj == null || resultado == null) {
					Log.i("Error al parsear la respuesta estandar en un servicio en curso: mensaje nulo");
					return;
				}
				
				Estandar respuesta = (Estandar) resultado[0];
				Estado estado = (Estado) resultado[1];
				if (respuesta == null) {
					Log.i("Error al parsear la respuesta estandar en un servicio en curso");
					return;
				}

				// Ajustar la precision maxima admitida para este usuario
				ValoresEstaticos.SetMaxAccuracy(respuesta.precision);
				
				try {
					// A code that is not a number ends in the NumberFormatException catch below,
					// which only logs.
					int cod = Integer.parseInt(respuesta.codigo);

					switch (cod) 
					{
						// Pasajero avisado
						case 4:
						{
							// True means the last request was the notify one, so code 4 opens
							// Aviso_Pasajero; false means the cancel request was sent, so it opens
							// Servicio_Cancelado_Taxista. In both branches the countdown is
							// stopped before this screen finishes.
							if(pasajero_avisado){
								Log.i("Pasajero avisado");
								pasajero_avisado = true;
								if(countDownTimer != null){
									countDownTimer.cancel();	
								}
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setClass(mContext, Aviso_Pasajero.class);
								i.putExtras(mExtras);
	
								startActivity(i);
								Servicio_en_Curso.this.finish();
							}else{
								pasajero_avisado = true;
								if(countDownTimer != null){
									countDownTimer.cancel();	
								}
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setClass(mContext, Servicio_Cancelado_Taxista.class);
								i.putExtras(mExtras);
				
								startActivity(i);
								Servicio_en_Curso.this.finish();
							}
							break;
						}
						// Code 6 answers the periodic status request; a missing Estado is mapped
						// to 0, which matches no case and leaves polling running.
						case 6:
						{
							if (estado != null)
								Log.i("Pidiendo estado servicio");
							else
								Log.i("Error al pedir el estado de un servicio en curso");

							// Ver estado del servicio, para ver si anulo el cliente
							switch (estado == null ? 0 : Integer.parseInt(estado.codigo_estado)) 
							{
								case 4:
								{
									if(countDownTimer != null){
										countDownTimer.cancel();	
									}
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setClass(mContext, Servicio_Cancelado.class);
									i.putExtras(mExtras);
									startActivity(i);
									pasajero_avisado = true;
									Servicio_en_Curso.this.finish();
									break;	
								}
							}
							
							// Arms the next status poll ten seconds later; this line is reached
							// after state 4 as well.
							mTimeoutHandler.postDelayed(mThread, 10000);
							break;
						}
						// These codes end the service here: the server's description is logged and
						// shown as a toast, the countdown stops and the activity closes without
						// opening another screen.
						case 104:
						case 105:
						case 111:
						{
							Log.i(respuesta.descripcion);
							Toast.makeText(Servicio_en_Curso.this.mContext, respuesta.descripcion, Toast.LENGTH_LONG).show();
							if(countDownTimer != null){
								countDownTimer.cancel();	
							}
							Servicio_en_Curso.this.finish();
							break;
						}
						default:
						{
							break;
						}
					}
				} catch (NumberFormatException e) {
					Log.i("Nuevo servicio: Respuesta estandar incorrecta");
				}
			} else {
				Log.i("Nuevo servicio: Error de conexion");
				Toast.makeText(Servicio_en_Curso.this.mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}

			// Ocultar el PDialog de preguntando por servicio
			if (Servicio_en_Curso.this.pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.servicio_en_curso);
		
		mTimeoutHandler = new Handler();
		mContext = this;
		// The keys "hora" and "agrupation" must be present, empty when unused, because equals is
		// called on their values directly.
		mExtras = getIntent().getExtras();
		mUser = mExtras.getString("licencia");
		mPass = mExtras.getString("pin");
		mID = mExtras.getString("id");
		
		String data = XmlBuilder.xmlEstandarID(mUser, mPass, mID);
		// The body, made of the credentials and the service id, is built once and reused by every
		// poll.
		mThread = new ThreadServicioEnCurso(this, mHandler, data, "/servicios/estado_taxista", true);
		TextView tvCliente = (TextView) findViewById(R.id.ns_cliente_dato);
		TextView tvDireccion = (TextView) findViewById(R.id.ns_direccion_dato);

		// Flags arrive as strings, and Boolean.parseBoolean gives true only for "true" in any
		// letter case, so a missing flag hides its feature.
		Boolean show_indications_button = Boolean.parseBoolean(mExtras.getString("show_indications_button"));
		ButtonRectangle intentButton = (ButtonRectangle) findViewById(R.id.navigatorIntent);

		if (show_indications_button) {
			latitude = mExtras.getString("latitud");
			longitude = mExtras.getString("longitud");
			intentButton.setVisibility(View.VISIBLE);
			intentButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.e("lat: "
									+ DataService.getLat());
							Log.e("lon: "
									+ DataService.getLon());
							// Opens a maps directions URI from the position DataService reports to
							// the pickup coordinates taken from the extras.
							Intent navigation = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr="
											+ DataService.getLat()
											+ ","
											+ DataService.getLon()
											+ "&daddr="
											+ latitude + "," + longitude));
							startActivity(navigation);
						}
					});
		} else {
			intentButton.setVisibility(View.GONE);
		}
		
		Boolean show_customer_telephone = Boolean.parseBoolean(mExtras.getString("show_customer_telephone"));
		if(show_customer_telephone){
			tvCliente.setText(mExtras.getString("nombre") + "\r\nTlf: " + mExtras.getString("telefono"));
		}else{
			tvCliente.setText(mExtras.getString("nombre"));
		}
		
		//Mostrar la etiqueta de programado si procede
		tvProgramado = (TextView) findViewById(R.id.h_programados);
		ivProgramado = (ImageView) findViewById(R.id.i2);
		LinearLayout elapsedTime = (LinearLayout) findViewById(R.id.layoutElapsedTime); 
		LinearLayout countDown = (LinearLayout) findViewById(R.id.layoutCountDown); 
		
		tvProgramado.setKeepScreenOn(true);
		String hora = mExtras.getString("hora");
		// An empty "hora" means the service is not scheduled, so the scheduled label, its icon and
		// the countdown row are hidden.
		if (hora.equals("")) {
			tvProgramado.setVisibility(View.INVISIBLE);
			ivProgramado.setVisibility(View.INVISIBLE);
			countDown.setVisibility(View.GONE);
		} else {
			// Puts the scheduled hour in place of the "00:00" placeholder in the label text.
			tvProgramado.setText(this.getResources().getString(R.string.h_programados).replace("00:00", hora));
		}
		
		Boolean show_timestamps =  Boolean.parseBoolean(mExtras.getString("show_timestamps"));
		if(show_timestamps){
			
			String fecha_comienzo = mExtras.getString("fecha_comienzo"); 
			String hora_comienzo = mExtras.getString("hora_comienzo");
			
			try {
				Date startedAt = dateFormat.parse(fecha_comienzo + " " + hora_comienzo);
				Date now = new Date();
				Long ticks = now.getTime() - startedAt.getTime(); 
				
				//Evitar que el crono marque segundos negativos
				if(ticks < 0){
					ticks = 0L;
				}
				
				Chronometer startedAtChronometer = (Chronometer) findViewById(R.id.elapsedTime);
				// A base of now minus the elapsed milliseconds makes the chronometer show the time
				// since the start; for example, a start 90000 ms ago shows 01:30.
				startedAtChronometer.setBase(SystemClock.elapsedRealtime() - ticks);
				startedAtChronometer.start();
				
			} catch (ParseException e) {
				Log.e(this.getClass().getName(),
						" Error al parsear la fecha de comienzo ",
						e.getMessage());
				// An unreadable start date hides only the elapsed-time row; the scheduled
				// countdown is still attempted below.
				elapsedTime.setVisibility(View.GONE);
			}
			
			// Si tiene fecha de programacion
			if(!hora.equals("")){
				String fecha = mExtras.getString("fecha");
				try {
					scheduledAt = dateFormat.parse(fecha + " " + hora);
					Date now = new Date();
					// The milliseconds left until the scheduled time, which the countdown runs
					// for, ticking once per second.
					Long ticks = scheduledAt.getTime() - now.getTime();
					
					countDownText = (TextView) findViewById(R.id.countDown);
					countDownChronometer = (Chronometer) findViewById(R.id.countDownChronometer);
					countDownChronometer.setVisibility(View.GONE);
					mPlayer = new MediaPlayer();
					
					countDownTimer = new CountDownTimer(ticks, 1000){
						public void onTick(long millisUntilFinished) {
					        // For example, 125000 ms left gives 125 seconds, which is 2 minutes
					        // and 5 seconds, shown as "02:05"; minutes do not roll into hours, so
					        // two hours left shows "120:00".
					        Long seconds = millisUntilFinished / 1000;
					        Long minutes = seconds / 60;
					        seconds = seconds - (minutes * 60);
					        countDownText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
					    }

					    public void onFinish() {
					    	
						    // The sound is set up only while the player is not already playing.
						    if(mPlayer != null && !mPlayer.isPlaying()){
						    	try {
						    		Uri uri = Uri.parse("android.resource://" + getPackageName() + 
									           			"/" + R.raw.gopro3);
						    		mPlayer.setDataSource(getApplicationContext(), uri);		    			
						    		mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						    		mPlayer.prepare();
						    		mPlayer.start();

								} catch (IllegalStateException e) {
									Log.e("Error al reproducir el ringtone\n" + e.getMessage());
								} catch (IOException e) {
									Log.e("Error al reproducir el ringtone\n" + e.getMessage());
								}	
						    }
					    	
					    	// Swaps the countdown text for a red chronometer that counts up from
					    	// scheduledAt, using the same base arithmetic as the start
					    	// chronometer.
					    	countDownChronometer.setTextColor(Color.RED);
					    	countDownText.setVisibility(View.GONE);
					    	countDownChronometer.setVisibility(View.VISIBLE);
					    	Date now = new Date();
					    	Long ticks = now.getTime() - scheduledAt.getTime();
							countDownChronometer.setBase(SystemClock.elapsedRealtime() - ticks);
							countDownChronometer.start();					    
							
					    }
					}.start();
					
				}  catch (ParseException e) {
					Log.e(this.getClass().getName(),
							" Error al parsear la fecha de programacion ",
							e.getMessage());
					
					// An unreadable schedule date hides the countdown row.
					countDown.setVisibility(View.GONE);
				}
			}
			
			
		}else{
			elapsedTime.setVisibility(View.GONE);
		}

		// Cargar datos de la direccion, cliente, y destino si hay
		String calle = mExtras.getString("calle");
		String numero = mExtras.getString("numero");
		String datos_extra = mExtras.getString("datos_extra");
		String piso = mExtras.getString("piso");
		String viajero = mExtras.getString("viajero");
		String vtelefono = mExtras.getString("viajero_telefono");
		String type = mExtras.getString("type");
		String destination = mExtras.getString("destination_address");

		if (TextUtils.isEmpty(calle))
			calle = getString(R.string.pending_address);
		
		// Builds the address text: street (or the pending-address text when it is empty), then
		// ",number" and ", floor", then extra data in parentheses, the destination, the passenger,
		// their phone and the type, each on its own line; street "A", number "3" and floor "2B"
		// give "A,3, 2B".
		String text = calle;
		if (numero != null && !numero.equals(""))
			text += "," + numero;
		if (piso != null && !piso.equals(""))
			text += ", " + piso;
		if (datos_extra != null && !datos_extra.equals(""))
			text += "\n(" + datos_extra + ")";
		if(destination != null && !destination.equals(""))
			text += "\nDestino: " + destination;
		if (viajero != null && !viajero.equals(""))
			text += "\n_________\nViajero: " + viajero;
		if (vtelefono != null && !vtelefono.equals(""))
			text += "\nTlf: " + vtelefono;
		if (type != null && !type.equals(""))
			text += "\nTipo: " + type;

		tvDireccion.setText(text);
		
		String agrupation = mExtras.getString("agrupation");
		TextView tvAgrupation = (TextView) findViewById(R.id.agrupation);
		
		if(agrupation.equals("")){
			
			tvAgrupation.setVisibility(View.GONE);
			
		}else{
			
			tvAgrupation.setText(agrupation);
			tvAgrupation.setVisibility(View.VISIBLE);
		}

		// Botones Cancelar y Avisar
		ButtonRectangle cancelar = (ButtonRectangle) findViewById(R.id.sc_Boton_Cancelar);
		ButtonRectangle avisar = (ButtonRectangle) findViewById(R.id.sc_Boton_Avisar);
		
		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelarServicio();
			}
		});
		
		avisar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				avisarPasajero();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		// Back does not leave the screen; it opens the same cancel confirmation as the cancel
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			cancelarServicio();
			res = true;
		}
		else
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Asks for confirmation. On yes it shows a non-cancelable progress dialog, clears
	 * pasajero_avisado so that a code 4 reply opens the driver-cancelled screen, and sends the
	 * cancel request on a new thread that replies to mHandler. No does nothing.
	 */
	private void cancelarServicio() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.ask_cancelar)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								pDialog = new ProgressDialog(mContext);
								pDialog.setCancelable(false);
								pDialog.setMessage(getString(R.string.cancelling_service));
								pDialog.setIndeterminate(true);
								pDialog.show();

								pasajero_avisado = false;

								// Enviar la cancelacion del servicio
								String data = XmlBuilder.xmlEstandarID(mUser,
										mPass, mID);
								ThreadServicioEnCurso thread = new ThreadServicioEnCurso(
										mContext, mHandler, data,
										"/servicios/cancelar_taxista", true);
								thread.start();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {

					         }
					     });
		builder.create().show();
	}
	
	/**
	 * Sends without asking for confirmation, setting pasajero_avisado so that a code 4 reply opens
	 * Aviso_Pasajero.
	 */
	private void avisarPasajero() {
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setMessage(getString(R.string.notifying_passenger));
		pDialog.setIndeterminate(true);
		pDialog.show();

		pasajero_avisado = true;

		// Enviar mensaje de aviso al pasajero					
		String data = XmlBuilder.xmlEstandarID(mUser,
				mPass, mID);
		ThreadServicioEnCurso thread = new ThreadServicioEnCurso(
				mContext, mHandler, data,
				"/servicios/esperando_pasajero", true);
		thread.start();
	}
	
	@Override
	protected void onPause() {
		// Drops only a pending post; a request already running still delivers its reply, and a
		// code 6 reply posts the poll again.
		mTimeoutHandler.removeCallbacks(mThread);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The first poll after each resume fires ten seconds later, not right away.
		mTimeoutHandler.postDelayed(mThread, 10000);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			// Frees the player's resources and nulls the field so it is not used again.
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

}
