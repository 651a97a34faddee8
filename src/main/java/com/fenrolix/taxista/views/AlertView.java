package com.fenrolix.taxista.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrolix.taxista.Utils.TakePictureNoPreview;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.AlarmaPeriodicaFoto;
import com.fenrolix.taxista.alarma.FotoService;
import com.fenrolix.taxista.items.Estandar;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;

/**
 * A toggle that needs two taps within 2 s to turn on and one tap to turn off. Turning it on or off
 * sends a create or stop request for the alert.
 */
public class AlertView extends ToggleButton {
	private boolean checkable = false;
	private Handler handlerDoubleClick = new Handler();
	private Context button_context;
	
	private Estandar mEstandar;
	private AlarmaPeriodicaFoto mAlarma;
	private ThreadConexion mThread;
	private String data;
	private TakePictureNoPreview takePicture;
	
	public AlertView(Context context) {
		super(context);
		if (!isInEditMode())
			initialize(context);
	}

	public AlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			initialize(context);
	}

	public AlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			initialize(context);
	}

	private void initialize(Context context) {
		// checkable is the armed state between the first tap and the second.
		checkable = this.isChecked();
		button_context = context;
		takePicture = new TakePictureNoPreview(button_context);
		
		// Takes over FotoService's photo handler so that photo requests reach this view; onDestroy
		// clears it.
		FotoService.setHandlerPhoto(handlerPhoto);
		setOnCheckedChangeListener(new OnCheckedChangeListener() { 
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The request body is built from licencia and pin at the moment of the change, not
                // when the view is created.
                data = XmlBuilder.xmlEstandar(ValoresEstaticos.licencia, ValoresEstaticos.pin);
                if(isChecked){
                	// Ponemos a correr el thread para crear la alerta
        			mThread = new ThreadConexion(button_context, handlerCreateAlert, data, "/alerts/create", false);
        			mThread.start();
                }else{
                	// Para la alerta, enviando la detención al servidor
        			mThread = new ThreadConexion(button_context, handlerStopAlert, data, "/alerts/stop", false);
        			mThread.start();
                }
             } 

        } ); 
	}


	public void setContext (Context mContext){
		button_context = mContext;
	}
	
	/**
	 * Indica si el botón está seleccionado o no.
	 */
	public boolean isCheckable() {
		return checkable;
	}

	/**
	 * Gestiona el modo de seleccionado del botón.
	 */
	public boolean setCheckable(boolean status) {
		checkable = status;
		if (checkable) {
			this.getBackground().setState(
					new int[] { android.R.attr.state_checkable });
		} else {
			this.getBackground().setState(new int[] {});
		}
		return checkable;
	}

	/**
	 * Captura la acción realizada sobre el componente al pulsar en el botón
	 * para indicar su selección. Sólo se indicará el evento Up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is handled, and every event is consumed, so the ToggleButton's own click
		// toggling never runs.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isChecked()) {
				setChecked(false);
			} else {
				if (checkable) {
					setCheckable(false);
					setChecked(true);
				} else {
					// If the second tap does not come within 2000 ms, the armed state is cleared.
					// A callback from an earlier arming is removed first, so it cannot clear a
					// later arming early.
					handlerDoubleClick.removeCallbacksAndMessages(null);
					handlerDoubleClick.postDelayed(new Runnable() {
						public void run() {
							if (checkable)
								setCheckable(false);
						}
					}, 2000);
					setCheckable(true);
				}
			}
		}

		return true;
	}

	
	/**
	 * Code "004" starts the periodic photo alarm using the interval tiempo_res. Code "108" leaves
	 * the toggle on without starting an alarm. Any other code, or a failed request, shows an error
	 * and unchecks the toggle.
	 */
	private Handler handlerCreateAlert = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				XMLParser xmlp = new XMLParser();
				mEstandar = xmlp.parseaEstandar(msg.obj.toString());

				// Si se ha creado correctamente creamos la alarma periódica que
				// enviará los mensajes y las fotos
				// La cargamos con el tiempo indicado por el cliente
				if(mEstandar.codigo.equals("004")){
					mAlarma = new AlarmaPeriodicaFoto(button_context,ValoresEstaticos.licencia, 
							ValoresEstaticos.pin, "/alerts/upload_photo");
					mAlarma.setAlarm(ValoresEstaticos.tiempo_res);				
				}else if(!mEstandar.codigo.equals("108")){
					// Mostrar error al crear la alerta
					Toast.makeText(button_context, 
							button_context.getString(R.string.alert_not_created), Toast.LENGTH_LONG).show();
					// Calling setChecked(false) fires the listener again and sends a stop request
					// to the server.
					setChecked(false);
				}
			} else {
				// Mostrar error al crear la alerta
				Toast.makeText(button_context, 
						button_context.getString(R.string.alert_not_created), Toast.LENGTH_LONG).show();
				setChecked(false);
			}

			// The request has finished by now, so this interrupt has no effect on the finished
			// thread.
			mThread.interrupt();
		}
	};
	
	private Handler handlerStopAlert = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				XMLParser xmlp = new XMLParser();
				mEstandar = xmlp.parseaEstandar(msg.obj.toString());

				// Si se ha eliminado correctamente la alarma
				if(mEstandar.codigo.equals("004")){
					// A stop with code "004" cancels the alarm only if this view created one. If
					// the stop fails, the toggle stays off even though the alert may still be
					// active.
					if(mAlarma!=null){
						mAlarma.cancelAlarm();
						Toast.makeText(button_context, 
								button_context.getString(R.string.alert_stopped), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// Mostrar error al detener la alerta
				Toast.makeText(button_context, 
						button_context.getString(R.string.alert_not_stopped), Toast.LENGTH_LONG).show();
			}

			mThread.interrupt();
		}
	};
	
	/**
	 * Incoming messages come from FotoService. A positive what is the service id, and a non-empty
	 * obj is the upload URL. A null obj would throw at the equals call.
	 */
	private Handler handlerPhoto = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				takePicture.serviceId = Integer.toString(msg.what);
			}
			
			if (!msg.obj.equals("")) {
				takePicture.setUrl(msg.obj.toString());
			}
	    	
	    	SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(button_context);
	    	// If no capture method has been saved, an empty string is passed to takePicture.
	    	takePicture.takePictureMethod = mSharedPreferences.getString("key_take_picture_method", "");
			takePicture.takePicture();
		
			super.handleMessage(msg);
		}

	};
	
	/**
	 * This is not a View lifecycle callback, so the handler is cleared only when some other code
	 * calls this method.
	 */
	protected void onDestroy() {
		FotoService.setHandlerPhoto(null);
	}
}
