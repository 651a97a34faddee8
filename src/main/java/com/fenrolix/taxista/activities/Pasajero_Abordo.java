package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.alarma.AlarmaPeriodicaFoto;
import com.fenrolix.taxista.items.Agrupacion;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Screen shown while the passenger is on board; it finishes or cancels the service on the server
 * and then either frees the taxi or opens the income report.
 */
public class Pasajero_Abordo extends Activity {

    private Context mContext;
    private String estandar, skip_amounts, allow_skip_amounts, permalink;
    private Bundle extras;
    private TextView underButton;
    private ButtonRectangle finalizar;
    private ButtonRectangle cancelar;
    private AlarmaPeriodicaFoto mAlarma;
    private ProgressDialog pDialog;
    private List<Agrupacion> agrupaciones = new ArrayList<>();

    //handler del thread que finaliza o cancela el servicio
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every reply path opens pDialog before the thread starts, so it is set by the time a
            // message arrives here.
            pDialog.dismiss();

            // what 0 carries the reply XML in obj, -2 is a server error and any other value a
            // connection error.
            if (msg.what == 0) {
                //recoger el xml del mensaje
                String xml = msg.obj.toString();
                 //parsearlo
                parseaResultado(xml);


            } else if (msg.what == -2) {
                Toast toast = Toast.makeText(mContext, getString(R.string.server_error),
                        Toast.LENGTH_LONG);
                toast.show();

            } else {
                Toast toast = Toast.makeText(mContext, getString(R.string.connection_error),
                        Toast.LENGTH_LONG);
                toast.show();

            }

            // Boolean.valueOf gives false for null or any text other than "true", so without a
            // parsed skip_amounts the income report always opens.
            if (Boolean.valueOf(skip_amounts)) {
                // Skipping the amounts only marks the taxi free; no report screen is started.
                ValoresEstaticos.Libre = 1;
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(mContext, InformeIngresos.class);
                i.putExtra("allow_skip_amounts", allow_skip_amounts);
                i.putExtra("permalink", permalink);
                // The original extras travel on, so the report still gets licencia, pin and id.
                i.putExtras(extras);
                // The list is declared as List but created as ArrayList, so this cast holds.
                i.putParcelableArrayListExtra("agrupations_array", (ArrayList<? extends Parcelable>) agrupaciones);
                startActivity(i);
            }
            // Runs on every path, errors included, so this screen never stays open after a reply.
            Pasajero_Abordo.this.finish();
            super.handleMessage(msg);

        }
    };

    /**
     * Fills skip_amounts, permalink, allow_skip_amounts and agrupaciones from the reply; parse
     * errors are only printed and leave whatever was read so far.
     */
    private void parseaResultado(String xml) {
        XmlPullParserFactory factory = null;
        try {

            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            try {
                try {
                    // Cuts anything before the XML declaration. If there is none, indexOf gives
                    // -1, substring throws, and the text is parsed as it stands after logging.
                    xml = xml.startsWith("<?xml") ? xml : xml.substring(xml.indexOf("<?xml"));
                } catch (IndexOutOfBoundsException e) {
                    Log.e(getClass().getName(), ".parsealogin -- Error al parsear el XML:\n", xml, "\n", e.getMessage());
                }
                xpp.setInput(new StringReader(xml));


                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // A tag whose first event is its end tag, as in an empty element, leaves the
                    // field unchanged.
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("skip_amounts")) {
                        //recoge el siguiente valor
                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG &&
                                eventType != XmlPullParser.END_DOCUMENT)
                            eventType = xpp.next();

                        if (eventType == XmlPullParser.TEXT)
                            skip_amounts = xpp.getText();
                    }
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("permalink")) {
                        //recoge el siguiente valor
                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG &&
                                eventType != XmlPullParser.END_DOCUMENT)
                            eventType = xpp.next();

                        if (eventType == XmlPullParser.TEXT)
                            permalink = xpp.getText();
                    }
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("allow_skip_amounts")) {
                        //recoge el siguiente valor
                        while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG &&
                                eventType != XmlPullParser.END_DOCUMENT)
                            eventType = xpp.next();

                        if (eventType == XmlPullParser.TEXT)
                            allow_skip_amounts = xpp.getText();
                    }
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation")) {
                        Agrupacion agr = new Agrupacion();
                        // Collects children until the closing agrupation tag; an unclosed element
                        // ends in a parser exception at end of document.
                        while(eventType != XmlPullParser.END_TAG || !xpp.getName().equals("agrupation")) {
                            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")) {
                                //recoge el siguiente valor
                                while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    agr.name = xpp.getText();
                            } else if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_id")) {
                                //recoge el siguiente valor
                                while (eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_TAG) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    agr.id = xpp.getText();
                            }
                            eventType = xpp.next();
                        }
                        // A group is added even when neither child was found, leaving its fields
                        // at their defaults.
                        agrupaciones.add(agr);
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.pasajero_abordo);

        mContext = this;
        finalizar = (ButtonRectangle) findViewById(R.id.pab_Finalizar);
        cancelar = (ButtonRectangle) findViewById(R.id.pab_Boton_Cancelar);

        extras = getIntent().getExtras();
        // extras must be present; a missing destination_address yields null and the label is left
        // as it is.
        String destination = extras.getString("destination_address");
        if (destination != null && !destination.equals("")) {
            underButton = (TextView) findViewById(R.id.pab_next_amount_screen);
            underButton.setText("Destino: " + destination);
        }
        // Request body for both finish and cancel, built once from the intent's licencia, pin and
        // id.
        estandar = XmlBuilder.xmlEstandarID(extras.getString("licencia"), extras.getString("pin"),
                extras.getString("id"));

        //iniciar alarma periódica
        mAlarma = new AlarmaPeriodicaFoto(mContext,
                ValoresEstaticos.licencia,
                ValoresEstaticos.pin,
                "/servicios/upload_photo",
                extras.getString("id")
        );
        // The photo alarm runs for the whole ride and is cancelled only when finishing.
        mAlarma.setAlarm(ValoresEstaticos.tiempo_res);

        finalizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //mostrar alerta de espera
                pDialog = new ProgressDialog(mContext);
                // Not cancellable so the driver cannot act again until the handler closes it.
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.ending_service));
                pDialog.setIndeterminate(true);
                pDialog.show();


                if (mAlarma != null) {
                    mAlarma.cancelAlarm();
                }
                ThreadConexion mConex = new ThreadConexion(mContext, mHandler, estandar, "/servicios/finalizar_servicio", true);
                mConex.start();
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarServicio();
            }
        });
        // Cancel is wired but hidden, so cancelarServicio is only reachable if this is made
        // visible.
        cancelar.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the ride can only leave this screen through the server reply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Asks for confirmation, then sends the cancel request; the reply takes the same handler path
     * as finishing.
     */
    private void cancelarServicio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_warning)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.ask_cancelar)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //mostrar mensaje de espera
                        pDialog = new ProgressDialog(mContext);
                        pDialog.setCancelable(false);
                        pDialog.setMessage(getString(R.string.cancelling_service));
                        pDialog.setIndeterminate(true);
                        pDialog.show();

                        ThreadConexion mConex = new ThreadConexion(mContext, mHandler, estandar, "/servicios/cancelar_taxista", true);
                        mConex.start();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //no hacer nada
                    }
                });
        builder.create().show();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
