/*
 * Shows an incoming taxi service offer to the driver and lets them accept or reject it before a
 * timeout. onCreate reads the service data from the intent extras, fills the client and address
 * views, and starts a blink thread. The blink thread's messages toggle the title and count down
 * the seconds on the reject button, while a delayed runnable closes the screen when the offer time
 * runs out. While the screen is in front it vibrates, loops a ringtone and, during a phone call,
 * plays DTMF tones. Accepting or rejecting sends the credentials and service id on a
 * ThreadConexion, whose reply reaches one of two handlers that update ValoresEstaticos.Libre,
 * cancel the position alarm, dismiss the progress dialog and finish.
 */
package com.fenrolix.taxista.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.AlarmaPeriodicaServicio;
import com.fenrolix.taxista.dtmf.DTMFGenerator;
import com.fenrolix.taxista.dtmf.DTMFGeneratorAPI1;
import com.fenrolix.taxista.dtmf.DTMFGeneratorAPI5;
import com.fenrolix.taxista.items.Estandar;
import com.fenrolix.taxista.threads.ThreadBlink;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;

@SuppressLint("NewApi")
public class Nuevo_Servicio extends Activity {

    /**
     * Stream whose volume is read in onCreate and written in onResume; the player itself is set to
     * STREAM_MUSIC directly.
     */
    private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
    /**
     * Period handed to AlarmaPeriodicaServicio.setAlarm each time the position alarm is started,
     * in onCreate and in onPause.
     */
    private static final int ALARM_FREQ = 5000;

    private DTMFGenerator mToneGenerator;
    private MediaPlayer mPlayer;
    private Vibrator mVibrator;
    private Bundle extras;
    private TextView tvProgramado;
    private ImageView ivProgramado;
    private TextView tvTitulo;
    private ThreadBlink thb;
    private AlarmaPeriodicaServicio mAlarm;
    private String mUser, mPass, mID, mSobre;
    /**
     * Seconds left before the offer closes by itself, shown on the reject button; set in onCreate
     * from the timeout and lowered by the blink handler.
     */
    private int mTiempo;
    private boolean usuario = false;  //Aceptamos o rechazamos por el usuario
    private Context mContext;
    private ButtonRectangle rechazado;
    private ProgressDialog pDialog;
    private Handler mTimeoutHandler = new Handler();
    /**
     * Runs once the offer time has elapsed. It only finishes the activity, with no request to the
     * server; onPause then sees isFinishing and stops sound, vibration and the alarm.
     * aceptarServicio and rechazarServicio remove it before sending, so it cannot close the screen
     * mid-request.
     */
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Log.i("Timeout cumplido, rechazamos nuevo servicio");
            finish();
        }
    };
    /**
     * Each message from ThreadBlink flips the title between visible and invisible. The countdown
     * drops only on the hiding half, so it falls by one every two messages and stops at zero.
     * Example: with mTiempo 15, the first message hides the title and the button reads the reject
     * text plus " (14)"; the second only shows the title again.
     */
    private Handler mHandlerBlink = new Handler() {//Proceso de parpadeo del título de nuevo servicio
        public void handleMessage(Message msg) {
            if (tvTitulo.getVisibility() == View.VISIBLE) {
                tvTitulo.setVisibility(View.INVISIBLE);
                //Ocultamos tb el mensaje del botón rechazar y mostramos el tiempo que quede del timeout
                String texto = getString(R.string.ns_Boton_Rechazar);
                mTiempo = (mTiempo > 0) ? (mTiempo - 1) : mTiempo;
                texto = texto + " (" + mTiempo + ")";
                rechazado.setText(texto);
            } else {
                tvTitulo.setVisibility(View.VISIBLE);
            }

        }
    };

    private AudioManager mAudioManager;
    private int mCurrentVolume;

    /**
     * Receives the ThreadConexion reply to the accept request; what 0 means the connection worked
     * and obj holds the XML reply. Whatever the outcome, it cancels the alarm, dismisses the
     * dialog made in aceptarServicio and finishes, so a failed accept also closes the offer.
     */
    private Handler mAceptarHandler = new Handler() { //Si se ha aceptado servicio
        @Override
        public void handleMessage(Message msg) {
            Estandar respuesta = new Estandar();
            if (msg.what == 0) { //conexion OK
                XMLParser parser = new XMLParser();
                try { //comprueba si el xml es correcto

                    // If parsing throws, respuesta stays the blank Estandar created above and the
                    // required precision is not updated.
                    respuesta = parser.parseaEstandar(msg.obj.toString());
                    ValoresEstaticos.SetMaxAccuracy(respuesta.precision); //Precisión requerida
                } catch (Exception e) {
                    Log.i("Nuevo Servicio: no parsea");
                }
                if (respuesta.codigo != "") {
                    try {
                        // Code 4 is the only value treated as success; any other number shows the
                        // server's description as a toast. A non-numeric code lands in the
                        // NumberFormatException branch.
                        switch (Integer.parseInt(respuesta.codigo)) {
                            case (4):
                                Log.i("Nuevo servicio aceptado");
                                // Marks the driver as busy and starts Servicio_en_Curso with the
                                // same extras this screen received, so the next screen sees the
                                // same service data.
                                ValoresEstaticos.Libre = 0;
                                if (mAlarm != null) {
                                    mAlarm.cancelAlarm(); //cancela el envío de posiciones
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setClass(mContext, Servicio_en_Curso.class);
                                i.putExtras(extras);
                                startActivity(i);
                                break;
                            default:
                                Log.i(respuesta.descripcion);
                                Toast.makeText(mContext, respuesta.descripcion, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (NumberFormatException e) {
                        //si el código transmitido en la respuesta estándar no
                        //es un número o no está. Error en comunicación
                        Log.i("Nuevo servicio: Respuesta incorrecta");
                    }
                } else {
                    Log.i("Nuevo servicio: respuesta.codigo = vacio ");
                }
            } else { //Conexion FAIL
                Log.i("Nuevo servicio: Connection error");
                Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            if (mAlarm != null) {
                mAlarm.cancelAlarm();
            }
            pDialog.dismiss();
            finish();
        }
    };

    /**
     * Same reply handling as the accept handler but for the reject request. On code 4 it only sets
     * Libre to 1, which the confirm dialog has already done before sending. It then always cancels
     * the alarm, dismisses the dialog and finishes.
     */
    private Handler mRechazarHandler = new Handler() { //Si se ha rechazado servicio
        @Override
        public void handleMessage(Message msg) {
            Estandar respuesta = new Estandar();
            if (msg.what == 0) { //conexion OK
                XMLParser parser = new XMLParser();
                try { //comprueba si el xml es correcto
                    respuesta = parser.parseaEstandar(msg.obj.toString());
                    ValoresEstaticos.SetMaxAccuracy(respuesta.precision); //Precisión requerida
                } catch (Exception e) {
                    Log.i("Nuevo Servicio: no parsea");
                }
                if (respuesta.codigo != "") {
                    try {
                        switch (Integer.parseInt(respuesta.codigo)) {
                            case (4):
                                Log.i("Nuevo servicio rechazado");
                                ValoresEstaticos.Libre = 1;
                                break;
                            default:
                                Log.i(respuesta.descripcion);
                                Toast.makeText(mContext, respuesta.descripcion, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (NumberFormatException e) {
                        //si el código transmitido en la respuesta estándar no
                        //es un número o no está. Error en comunicación
                        Log.i("Nuevo servicio: Respuesta incorrecta");
                    }
                } else {
                    Log.i("Nuevo servicio: respuesta.codigo = vacio ");
                }
            } else { //Conexion FAIL
                Log.i("Nuevo servicio: Connection error");
                Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            if (mAlarm != null) {
                mAlarm.cancelAlarm();
            }
            pDialog.dismiss();
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.nuevo_servicio);

        mContext = this;
        // The alarm started here is cancelled again by onResume, which follows onCreate. As a
        // result, positions are sent only while this screen is paused but not finishing (see
        // onPause).
        mAlarm = new AlarmaPeriodicaServicio(mContext);
        if (mAlarm != null) {
            mAlarm.setAlarm(ALARM_FREQ);      //Inicia Alarma de envío de posición
        }
        // Every later getString on extras assumes the launching intent carried a bundle.
        extras = getIntent().getExtras(); //Recibe los datos del servicio
        mUser = extras.getString("licencia");
        mPass = extras.getString("pin");
        mID = extras.getString("id");
        mSobre = extras.getString("undisclosed_address");
        tvProgramado = (TextView) findViewById(R.id.h_programados);
        ivProgramado = (ImageView) findViewById(R.id.i2);
        // As in Servicio_en_Curso: an empty "hora" is an unscheduled service.
        String hora = extras.getString("hora");
        if (hora.equals("")) {
            tvProgramado.setVisibility(View.INVISIBLE);
            ivProgramado.setVisibility(View.INVISIBLE);
        } else {
            tvProgramado.setText(getString(R.string.h_programados).replace("00:00", hora));
        }
        // Chooses the tone generator class by SDK level: below ECLAIR uses the API1 version,
        // otherwise API5.
        mToneGenerator = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                ? new DTMFGeneratorAPI1() : new DTMFGeneratorAPI5();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume is read once here, before the player is created.
        mCurrentVolume = mAudioManager.getStreamVolume(AUDIO_STREAM);

        createMPlayer();

        final TextView tvCliente = (TextView) findViewById(R.id.ns_cliente_dato);
        final TextView tvDireccion = (TextView) findViewById(R.id.ns_direccion_dato);
        final TextView tvAgrupation = (TextView) findViewById(R.id.agrupation);
        tvTitulo = (TextView) findViewById(R.id.Title_text);
        // The blink thread gets mHandlerBlink so its updates run on the UI thread where the views
        // can be touched.
        thb = new ThreadBlink(mHandlerBlink);
        thb.start();

        String calle = extras.getString("calle");
        String numero = extras.getString("numero");
        String datos_extra = extras.getString("datos_extra");
        String piso = extras.getString("piso");
        String sobre = extras.getString("undisclosed_address");
        String viajero = extras.getString("viajero");
        String vtelefono = extras.getString("viajero_telefono");
        String type = extras.getString("type");
        String destination = extras.getString("destination_address");
        String agrupation = extras.getString("agrupation");
        // GONE rather than INVISIBLE, so an empty grouping frees its space in the layout.
        if (agrupation.equals("")) {
            tvAgrupation.setVisibility(View.GONE);
        } else {
            tvAgrupation.setText(agrupation);
            tvAgrupation.setVisibility(View.VISIBLE);
        }

        // Only the exact string "true" in undisclosed_address sets the closed-envelope mode; null
        // or any other value keeps the normal display.
        int CortSobre = 0;

        if (sobre != null && sobre.equals("true"))
            CortSobre = 1;

        // isEmpty covers both null and "", so the address line always starts with some text.
        if (TextUtils.isEmpty(calle)) {
            calle = getString(R.string.pending_address);
        }
        // Optional parts are appended only when present. Example: calle "Mayor", numero "5", piso
        // "2B", datos_extra "portal" gives "Mayor,5, 2B" then a new line with "(portal)".
        String text = calle;
        if (numero != null && !numero.equals(""))
            text += "," + numero;

        if (piso != null && !piso.equals(""))
            text += ", " + piso;

        if (datos_extra != null && !datos_extra.equals(""))
            text += "\n(" + datos_extra + ")";

        if (destination != null && !destination.equals(""))
            text += "\nDestino: " + destination;

        if (viajero != null && !viajero.equals(""))
            text += "\n_________\nViajero: " + viajero;

        if (vtelefono != null && !vtelefono.equals(""))
            text += "\nTlf: " + vtelefono;

        if (type != null && !type.equals(""))
            text += "\nTipo: " + type;

        // In closed-envelope mode both views show the fixed label and the built address text is
        // discarded.
        if (CortSobre == 1) {
            tvCliente.setText("Sobre Cerrado");
            tvDireccion.setText("Sobre Cerrado");
        } else {
            tvCliente.setText(extras.getString("nombre"));
            tvDireccion.setText(text);
        }

        rechazado = (ButtonRectangle) findViewById(R.id.ns_Boton_Rechazar);
        final ButtonRectangle aceptar = (ButtonRectangle) findViewById(R.id.ns_Boton_Aceptar);

        rechazado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting needs a confirmation; "no" does nothing, so the countdown and the
                // timeout keep running.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.title_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.ask_rechazar)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Libre is set before the request is sent, so the driver counts as
                                // free even if the reject request fails.
                                ValoresEstaticos.Libre = 1;
                                usuario = true;
                                rechazarServicio();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();

            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting goes straight to the request with no confirmation dialog.
                aceptarServicio();

                usuario = true;

            }
        });

        //Iniciamos el timeout
        long tiempo = 15000;  //Por defecto 15 segundos
        // The offer time comes as seconds in tiempo_taxi. Example: "20" gives 20000 ms and a
        // countdown of 20. A missing or non-numeric value makes parseLong throw, keeping the 15000
        // ms default and a countdown of 15.
        try {
            tiempo = (Long.parseLong(extras.getString("tiempo_taxi"))) * 1000;
        } catch (NumberFormatException e) {
            Log.i("Error en el timeout de nuevo servicio");
        }
        mTiempo = (int) tiempo / 1000;  //Inicializa el timeout en segundos para mostrar posteriormente
        mTimeoutHandler.postDelayed(mTimeout, tiempo);

    }

    @Override
    protected void onPause() {
        // When the activity is closing, all alerts stop and the position alarm is cancelled. The
        // player is released here only if it is still playing; onDestroy releases it in any case.
        if (isFinishing()) {
            mToneGenerator.stopDtmfTones();
            mVibrator.cancel();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            if (mAlarm != null) {
                mAlarm.cancelAlarm();           //Desactiva Alarma de envío de posición
            }


        } else {
            // Leaving the screen without finishing, for example when another app comes to the
            // front, restarts position sending until onResume cancels it again.
            if (mAlarm != null) {
                mAlarm.setAlarm(ALARM_FREQ);      //Inicia Alarma de envío de posición
            }

        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // DTMF tones are started only when a call is active or ringing.
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                || telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING) {

            mToneGenerator.startDtmfTones();

        }

        // vibrate for 0.2 second, pause 0.5 second, vibrate for 0.2 sec, pause for 0.5 sec, ...
        long pattern[] = new long[3];
        pattern[0] = 0;
        pattern[1] = 200;
        pattern[2] = 500;
        // Repeat index 0 loops the pattern from its start until mVibrator.cancel() runs in onPause
        // or onDestroy.
        mVibrator.vibrate(pattern, 0);
        // The player may be null after the error listener released it or after a finishing pause,
        // so a new one is built.
        if (mPlayer == null) {
            createMPlayer();
        }
        // The data source is set on each resume, on a player reset first, so one that was used
        // before but is not playing takes it again.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            try {
                mAudioManager.setStreamVolume(AUDIO_STREAM,mAudioManager.getStreamVolume(AUDIO_STREAM),0);


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Uses the sound chosen under the key_sound preference, or else the app's bundled
                // nuevo_servicio raw resource addressed by an android.resource URI.
                Uri ringtone = Uri.parse(prefs.getString("key_sound", "android.resource://" + getPackageName() + "/" + R.raw.nuevo_servicio));
                // reset returns the player to its idle state, which setDataSource requires if it
                // was used before.
                mPlayer.reset();
                mPlayer.setDataSource(this,ringtone);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setLooping(true);
                // prepare is synchronous, so start follows on the same thread; a bad URI or state
                // failure is logged and the screen stays silent.
                mPlayer.prepare();
                mPlayer.start();
            } catch (IllegalStateException e) {
                Log.e("Error al reproducir el ringtone\n" + e.getMessage());
            } catch (IOException e) {
                Log.e("Error al reproducir el ringtone\n" + e.getMessage());
            }
        }
        // cancel the Alarma de envío de posición
        if (mAlarm != null) {
            mAlarm.cancelAlarm();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases everything even if onPause already did; mPlayer and mAlarm are nulled so
        // nothing is released twice.
        mToneGenerator.stopDtmfTones();
        mVibrator.cancel();
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (mAlarm != null) {
            mAlarm.cancelAlarm();
            mAlarm = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable progress dialog, which the reply handler dismisses, and stops the
     * auto-close timeout. It then posts the XML built from licence, pin and service id to
     * /servicios/aceptar on a background thread.
     */
    private void aceptarServicio() { //Aceptamos el servicio
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.accepting_service));
        pDialog.setIndeterminate(true);
        pDialog.show();
        String url = "/servicios/aceptar";
        mTimeoutHandler.removeCallbacks(mTimeout);
        String data = XmlBuilder.xmlEstandarID(mUser, mPass, mID);
        ThreadConexion thread = new ThreadConexion(this, mAceptarHandler, data, url, true);
        thread.start();
    }

    /**
     * Mirror of aceptarServicio for /servicios/rechazar, with the reply going to mRechazarHandler.
     */
    private void rechazarServicio() { //Rechazamos el servicio
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.rejecting_service));
        pDialog.setIndeterminate(true);
        pDialog.show();
        String url = "/servicios/rechazar";
        mTimeoutHandler.removeCallbacks(mTimeout);
        String data = XmlBuilder.xmlEstandarID(mUser, mPass, mID);
        ThreadConexion thread = new ThreadConexion(this, mRechazarHandler, data, url, true);
        thread.start();

    }

    /**
     * Back is intercepted so the offer cannot be dismissed without the same reject confirmation as
     * the button; returning true keeps the activity open. Other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //Se pulsa botón Back
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.title_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.ask_rechazar)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ValoresEstaticos.Libre = 1;
                                usuario = true;
                                rechazarServicio();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Builds a fresh player and an error listener that releases it and sets mPlayer to null, so
     * the next onResume creates a new one instead of reusing a broken player.
     */
    private void createMPlayer() {
        mPlayer = new MediaPlayer();
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("Error occurred while playing audio.");
                    mp.stop();
                    mp.release();
                    mPlayer = null;
                    return true;
                }
            });
        }
    }
}
