/*
 * Form where the driver reports a finished service: ticket number, amount, and the gateway, toll
 * and other amounts. Licence, pin, service id, the skip permission, permalink, groupings and an
 * optional Estadisticas item arrive as intent extras. "Siguiente" validates the fields, builds XML
 * with XmlBuilder.xmlInformeIngresos and sends it on a ThreadConexion to /servicios/fill_amounts.
 * mHandler receives the reply and runs parseaResultado to pull out codigo and descripcion.
 * "Omitir" sends nothing: it marks the driver free through ValoresEstaticos.Libre and closes, and
 * the back key is disabled, so the screen closes only through these two buttons.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.items.Agrupacion;
import com.fenrolix.taxista.items.Estadisticas;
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

public class InformeIngresos extends Activity implements AdapterView.OnItemSelectedListener {

    private EditText bticket_number;
    private EditText bamount;
    private EditText bgateway;
    private EditText btoll;
    private EditText bother;
    /**
     * Only the exact string "false" hides the skip button. Any other value, or a missing extra,
     * leaves it visible.
     */
    private String allow_skip_amounts;
    private ButtonRectangle siguiente;
    private ButtonRectangle omitir;
    private Context mContext;
    private Bundle extras;
    private String licencia;
    private String contrasena;
    private String _id;
    private String ticket_number;
    private String amount;
    private String gateway;
    private String toll;
    private String other;
    private String data;
    /**
     * Created anew for each send. The handler dismisses whichever dialog is current.
     */
    private ProgressDialog pDialog;
    private String permalink;
    private TextView permalinkTV;
    private LinearLayout agrupationsLayout;
    private Spinner agrupationsSpinner;
    /**
     * Set and cleared by the spinner callbacks; null until a grouping is selected.
     */
    private Agrupacion selectedAgrupation;
    /**
     * Statistics of an already reported service, used to prefill the amounts. It is null when the
     * extra is absent, which on success routes a checked payment gateway to PaymentWait.
     */
    private Estadisticas servicio;
    private CheckBox usePaymentGateway;
    /**
     * Replaced in onCreate by the agrupations_array extra. The spinner indexes into this same
     * list.
     */
    private List<Agrupacion> agrupaciones = new ArrayList<Agrupacion>();

    //Creamos un handler para recoger el resultado del Thread
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the dialog closes whatever the outcome.
            pDialog.dismiss();

            // what 0 means the server answered. The codigo and descripcion values are taken from
            // its XML and the description is shown. Only codigo 1 means the amounts were stored;
            // otherwise the activity stays open, so the driver can correct them.
            if (msg.what == 0) {
                parseaResultado(msg.obj.toString());
                Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_LONG).show();
                if (!"1".equals(codigo))
                    return;

                // The payment gateway was ticked for a service without prior statistics, so the
                // flow continues in PaymentWait. In every other successful case, the driver is
                // marked free right away, as "Omitir" does.
                if (usePaymentGateway.isChecked() && servicio == null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setClass(mContext, PaymentWait.class);
                    startActivity(i);
                } else {
                    ValoresEstaticos.Libre = 1;
                }
                pDialog.dismiss();
                finish();
            } else {
                // -2 is a server error; any other non-zero code is a connection error. In both
                // cases the activity stays open, so the driver can press "Siguiente" again.
                if (msg.what == -2) {
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            }

            super.handleMessage(msg);
        }

    };

    //Analizador XML, creado con XMLPull, recoge una cadena, la parsea y nos trae el código y la descripción
    private String desc;
    /**
     * Both keep their last parsed value between sends and are null before the first reply. A reply
     * without a codigo element is therefore judged by the previous codigo.
     */
    private String codigo;

    /**
     * Fills codigo and desc from the server's reply. Parser errors are only printed, which leaves
     * both fields unchanged.
     */
    private void parseaResultado(String texto) {

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser xpp = xmlFactoryObject.newPullParser();

            try {
                //Sacamos la declaración del XML de la devolución del servidor
                String xml = texto;
                try {
                    // Drops any text before the XML declaration. For example, "OK<?xml ...>" is
                    // cut at index 2. With no declaration, indexOf returns -1, substring(-1)
                    // throws StringIndexOutOfBoundsException, and the catch below keeps the
                    // original text.
                    if (!xml.startsWith("<?xml")) {
                        int declaracion = xml.indexOf("<?xml");
                        xml = xml.substring(declaracion);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Sin declaración XML: se intenta parsear la cadena original
                    Log.e(getClass().getName(),
                            ".parsealogin -- Error al parsear el XML:\n", texto,
                            "\n", e.getMessage());
                }

                // Añadimos el objeto de la declaración del XML al parseador
                xpp.setInput(new StringReader(xml));

                // Walks the events once. For example,
                // <r><codigo>1</codigo><descripcion>Guardado</descripcion></r> yields codigo "1"
                // and desc "Guardado". Being namespace-aware, getName returns the local name.
                int eventType = xpp.getEventType();
                // Leemos los datos de la Respuesta
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Recogemos el código y lo añadimos a la variable que tenemos creada
                    if (eventType == XmlPullParser.START_TAG
                            && xpp.getName().equals("codigo")) {
                        // Advances from the start tag to its first text. An empty element reaches
                        // END_TAG instead and leaves the field unchanged.
                        while (eventType != XmlPullParser.TEXT
                                && eventType != XmlPullParser.END_TAG
                                && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = xpp.next();
                        }
                        if (eventType == XmlPullParser.TEXT)
                            codigo = xpp.getText();
                    }
                    // Recogemos la descripción y la añadimos a la variable que tenemos creada
                    else if (eventType == XmlPullParser.START_TAG
                            && xpp.getName().equals("descripcion")) {
                        while (eventType != XmlPullParser.TEXT
                                && eventType != XmlPullParser.END_TAG
                                && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = xpp.next();
                        }
                        if (eventType == XmlPullParser.TEXT)
                            desc = xpp.getText();
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout is inflated with it.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.informeingresos);

        bticket_number = (EditText) findViewById(R.id.choose_ii_idticket);
        bamount = (EditText) findViewById(R.id.choose_ii_importe_servicio);
        bgateway = (EditText) findViewById(R.id.choose_ii_importe_portico);
        btoll = (EditText) findViewById(R.id.choose_ii_importe_peajes);
        bother = (EditText) findViewById(R.id.choose_ii_otros_importes);
        permalinkTV = (TextView) findViewById(R.id.service_permalink);
        agrupationsLayout = (LinearLayout) findViewById(R.id.agrupations_layout);
        agrupationsSpinner = (Spinner) findViewById(R.id.agrupations);
        usePaymentGateway = (CheckBox) findViewById(R.id.use_payment_gateway);

        // Creamos el contexto
        mContext = this;

        //Cargamos en variables los id de los botones y definimos su acción
        siguiente = (ButtonRectangle) findViewById(R.id.ii_siguiente);
        omitir = (ButtonRectangle) findViewById(R.id.ii_omitir);
        extras = getIntent().getExtras();

        //Obtenemos la licencia del usuario, la contraseña y el id del servicio
        licencia = extras.getString("licencia");
        contrasena = extras.getString("pin");
        _id = extras.getString("id");

        //Guardamos si se permite omitir los importes
        allow_skip_amounts = extras.getString("allow_skip_amounts");
        permalink = extras.getString("permalink");

        // A permalink also prefills the ticket number. The driver can still edit the ticket number
        // before sending.
        if (permalink != null && !permalink.equals("")) {
            if (permalinkTV != null)
                permalinkTV.setText(permalink);
            bticket_number.setText(permalink);
        }

        // The spinner and the checkbox's show/hide listener are wired only when groupings exist.
        // With an empty list the checkbox toggles nothing, and the grouping check in "Siguiente"
        // is skipped.
        agrupaciones = extras.getParcelableArrayList("agrupations_array");
        if (agrupaciones.size() > 0) {
            ArrayAdapter<Agrupacion> spinnerArrayAdapter = new ArrayAdapter<Agrupacion>(this, R.layout.spinner_row, agrupaciones);
            agrupationsSpinner.setAdapter(spinnerArrayAdapter);
            agrupationsSpinner.setOnItemSelectedListener(this);

            usePaymentGateway.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (usePaymentGateway.isChecked()) {
                        agrupationsLayout.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        agrupationsLayout.setVisibility(LinearLayout.GONE);
                    }
                }
            });
        }
        
        String agrupation = extras.getString("agrupation");
        
        // The grouping name is appended to the checkbox label on a new line, for example
        // "Label\n(Name)".
        if(!agrupation.equals("")){
        	usePaymentGateway.setText(usePaymentGateway.getText()+"\n("+agrupation+")");
        }

        servicio = (Estadisticas) extras.getParcelable("estadistica");

        // Prefills only when an existing service id is present. Each amount is shown through its
        // toString.
        if (servicio != null && !servicio.servicio_id.equals("")) {
            bamount.setText(servicio.numeric_amount.toString());
            bgateway.setText(servicio.numeric_gateway.toString());
            btoll.setText(servicio.numeric_toll.toString());
            bother.setText(servicio.numeric_other_amount.toString());
            // setChecked does not fire the OnClickListener, so the grouping layout's visibility is
            // set here explicitly.
            usePaymentGateway.setChecked(servicio.use_payment_gateway);

            if (usePaymentGateway.isChecked()) {
                agrupationsLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                agrupationsLayout.setVisibility(LinearLayout.GONE);
            }
        }

        // Sends nothing to the server: it only marks the driver free and closes.
        omitir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Iniciamos la animación ProgressDialog
                pDialog = new ProgressDialog(mContext);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.ii_not_send));
                pDialog.setIndeterminate(true);
                pDialog.show();
                Toast.makeText(getApplicationContext(), R.string.ii_not_send,
                        Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                //Cambiamos la variable estática que indicará que estamos libre
                ValoresEstaticos.Libre = 1;
                //Cerramos la actividad
                finish();
            }
        });

        //Si no se permite omitir los importes, el botón desaparece
        if (allow_skip_amounts != null) {
            if (allow_skip_amounts.equals("false")) {
                // GONE, not INVISIBLE, so the button also takes no layout space.
                omitir.setVisibility(View.GONE);
            }
        }

        //Si se pulsa sobre el botón siguiente intentaremos mandar los datos
        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ticket_number = bticket_number.getText().toString();
                amount = bamount.getText().toString();
                gateway = bgateway.getText().toString();
                toll = btoll.getText().toString();
                other = bother.getText().toString();

                // Checks run in order. First, a ticked gateway with groupings available but none
                // selected is refused. Second, amount and ticket number must both be non-empty.
                // Gateway, toll and other may be left empty.
                if (usePaymentGateway.isChecked() && selectedAgrupation == null && agrupaciones.size() > 0) {
                    Toast.makeText(mContext, getString(R.string.must_select_agrupation), Toast.LENGTH_LONG).show();
                } else if (!amount.equals("") && !ticket_number.equals("")) {
                    // Construimos el XML con los importes del servicio
                    data = XmlBuilder.xmlInformeIngresos(licencia,
                            contrasena, _id, ticket_number, amount, gateway, toll, other, usePaymentGateway.isChecked(), selectedAgrupation);

                    //Iniciamos la animación ProgressDialog
                    pDialog = new ProgressDialog(mContext);
                    // Not cancelable, so the driver cannot dismiss the dialog during the send.
                    // mHandler closes it when the thread reports back.
                    pDialog.setCancelable(false);
                    pDialog.setMessage(getString(R.string.enviando_informacion));
                    pDialog.setIndeterminate(true);
                    pDialog.show();

                    // Creamos un objeto de tipo Thread, que se encargará de enviar los datos al servidor
                    ThreadConexion thread = new ThreadConexion(mContext, mHandler, data, "/servicios/fill_amounts", true);
                    // The reply reaches mHandler on the main thread.
                    thread.start();

                } else {

                    Toast.makeText(mContext,
                            getString(R.string.rellene_todos), Toast.LENGTH_LONG)
                            .show();
                }

            }

        });
    }

    /**
     * Left empty on purpose, so back never closes the form.
     */
    @Override
    public void onBackPressed() {

        //No se hace nada, prevenimos que se cierre la actividad.
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // pos indexes the same list given to the adapter, so it selects the grouping shown.
        selectedAgrupation = agrupaciones.get(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing the selection makes a ticked gateway fail the grouping check again.
        selectedAgrupation = null;
    }
}
