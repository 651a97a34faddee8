package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

/**
 * Screen for a missing passenger: go back, call the passenger or cancel the service.
 */
public class Pasajero_Ausente extends Activity {

    private ButtonRectangle volver, llamar, cancelar;
    private TextView pa_info;
    private TextView pa_info_no_tlf;
    private Context mContext;
    private String telefono;
    private ProgressDialog pDialog;
    private Bundle extras;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Guarded because this handler only receives messages after the dialog is shown.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // Any reply, error or not, frees the taxi and returns result code 4 to the caller.
            ValoresEstaticos.Libre = 1;
            setResult(4);
            Pasajero_Ausente.this.finish();
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.pasajero_ausente);

        mContext = this;
        volver = (ButtonRectangle) findViewById(R.id.pa_Boton_Volver);
        llamar = (ButtonRectangle) findViewById(R.id.pa_Boton_Llamar);
        cancelar = (ButtonRectangle) findViewById(R.id.pa_CancelarS);
        pa_info = (TextView) findViewById(R.id.pa_info);
        pa_info_no_tlf = (TextView) findViewById(R.id.pa_info_no_tlf);

        extras = getIntent().getExtras();

        volver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        PackageManager pm = getPackageManager();

        // Runs before the null check below, so extras must not be null here; a missing flag parses
        // as false.
        Boolean show_customer_telephone = Boolean.parseBoolean(extras.getString("show_customer_telephone"));
        telefono = "";
        if (extras != null) {
            // A missing telefono key gives null and the equals calls below throw; an empty string
            // hides the call option.
            telefono = extras.getString("telefono");
        }
        // The number is only shown when the flag is true and the number is not empty.
        if (show_customer_telephone && !telefono.equals("")) {
            pa_info.setText(getResources().getText(R.string.pa_info2) + " " + telefono);
        }
        boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasTelephony) {
            if (telefono.equals("")) {
                llamar.setVisibility(View.GONE);
                pa_info.setVisibility(View.GONE);
            } else {
                llamar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Uri uri = Uri.parse("tel:" + telefono);
                        // ACTION_CALL dials at once and needs the call permission at runtime.
                        Intent llamada = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(llamada);

                    }
                });
                llamar.setVisibility(View.VISIBLE);
            }
        } else {

            pa_info_no_tlf.setText(getResources().getString(R.string.pa_info_no_tlf));
            pa_info_no_tlf.setVisibility(View.VISIBLE);
            if (telefono.equals("")) {
                llamar.setVisibility(View.GONE);
                pa_info.setVisibility(View.GONE);
            } else {
                llamar.setBackgroundResource(R.drawable.btn_bckgrnd_negative);
                llamar.setEnabled(false);
            }
        }

        cancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelarServicio();
            }
        });

    }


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

                        // Built on each confirmation from the intent extras instead of being kept
                        // in a field.
                        String estandar = XmlBuilder.xmlEstandarID(extras.getString("licencia"), extras.getString("pin"), extras.getString("id"));

                        ThreadConexion thread = new ThreadConexion(mContext, mHandler, estandar, "/servicios/cancelar_taxista", true);
                        thread.start();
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
