package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.taxista.activities.ListaMensajes;
import com.fenrolix.taxista.activities.ListaParadas;
import com.fenrolix.taxista.activities.ListaZonas;
import com.fenrolix.taxista.activities.MainActivity;
import com.fenrolix.taxista.activities.MapaAlerta;
import com.fenrolix.taxista.activities.P_Mensaje;
import com.fenrolix.taxista.activities.P_Mensaje_Emergente;
import com.fenrolix.taxista.activities.P_Parada;
import com.fenrolix.taxista.activities.P_Servicio;
import com.fenrolix.taxista.activities.Servicios_Programados;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The stops, zones, scheduled services and messages tabs, with their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest extends Escenario {

	private <T extends ListActivity> T lista(Class<T> clase, int filas) {
		T activity = abrir(clase, conLogin(clase, "1234", "1111"));
		// The adapter is null until the reply, and the row count must match exactly.
		esperar(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == filas);
		return activity;
	}

	private static View fila(ListActivity activity, int i) {
		// This builds a fresh row view rather than reading the one on screen.
		return activity.getListAdapter().getView(i, null, activity.getListView());
	}

	private static void pulsar(ListActivity activity, int i) {
		ListView lv = activity.getListView();
		// Position and id are both i.
		lv.performItemClick(fila(activity, i), i, i);
	}

	@Test
	public void paradasMuestraCadaParadaYAbreSuDetalle() {
		// The queue lists licences separated by semicolons. The row shows their count and then
		// each one prefixed with "  .".
		servidor.paradas.get(0).put("cola", "1234;9012");
		ListaParadas paradas = lista(ListaParadas.class, 2);
		assertEquals("Atocha\n2\n\n  .1234\n  .9012\n", textos(fila(paradas, 0)));
		// With an empty queue the row shows 0 and lists no licences.
		assertEquals("Chamartín\n0\n", textos(fila(paradas, 1)));

		pulsar(paradas, 0);
		P_Parada primera = siguiente(P_Parada.class);
		assertTrue(textos((View) primera.findViewById(R.id.nombre).getParent()).startsWith("Atocha\n2\n\n  .1234\n  .9012\n"));
		// The first stop has no previous one; the last has no next.
		assertEquals(View.INVISIBLE, primera.findViewById(R.id.m_menos).getVisibility());
		// Moving to the next stop finishes the current detail.
		primera.findViewById(R.id.m_mas).performClick();
		assertTrue(primera.isFinishing());
		P_Parada detalle = siguiente(P_Parada.class);
		assertEquals("Chamartín", ((TextView) detalle.findViewById(R.id.nombre)).getText().toString());
		assertEquals(View.INVISIBLE, detalle.findViewById(R.id.m_mas).getVisibility());
		assertEquals(View.VISIBLE, detalle.findViewById(R.id.m_menos).getVisibility());
		detalle.findViewById(R.id.ep_Atras).performClick();
		assertTrue(detalle.isFinishing());
	}

	@Test
	public void zonasMuestraTaxisYServiciosOAvisaSinServidor() {
		ListaZonas zonas = lista(ListaZonas.class, 2);
		// Each row shows the zone, then its taxi count, then its service count.
		assertEquals("Centro\n2\n3\n", textos(fila(zonas, 0)));
		assertEquals("Norte\n1\n1\n", textos(fila(zonas, 1)));

		// With no server, only the no_zonas toast shows.
		servidor.parar();
		zonas = abrir(ListaZonas.class, conLogin(ListaZonas.class, "1234", "1111"));
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.no_zonas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void programadosMuestraLosServiciosYAbreElDetalle() {
		Servicios_Programados programados = lista(Servicios_Programados.class, 2);
		assertEquals("14/12/2026 07:30\nCalle de Alcalá 45\n", textos(fila(programados, 0)));
		pulsar(programados, 0);
		P_Servicio detalle = siguiente(P_Servicio.class);
		// Street and number are separated by a comma, with the postcode on a second line.
		assertEquals("Calle de Alcalá, 45\n28014", ((TextView) detalle.findViewById(R.id.calle_Serv)).getText().toString());
		assertEquals("3º B", ((TextView) detalle.findViewById(R.id.piso_Serv)).getText().toString());
		assertEquals("07:30", ((TextView) detalle.findViewById(R.id.d_Hora)).getText().toString());
		detalle.findViewById(R.id.serv_Atras).performClick();
		assertTrue(detalle.isFinishing());

		// With undisclosed_address set, neither the street nor the postcode may appear.
		servidor.programados.get(1).put("undisclosed_address", "true");
		programados = lista(Servicios_Programados.class, 2);
		pulsar(programados, 1);
		String calle = ((TextView) siguiente(P_Servicio.class).findViewById(R.id.calle_Serv)).getText().toString();
		assertTrue(calle, calle.startsWith(app.getString(R.string.pending_address)) && !calle.contains("Castellana") && !calle.contains("28046"));
	}

	@Test
	public void mensajesCuentaLosSinLeerYElDetalleLosMarcaLeidos() {
		ListaMensajes mensajes = lista(ListaMensajes.class, 2);
		// "(2)" counts all messages; " 1 " counts the unread ones.
		assertEquals("(2) " + app.getString(R.string.cv_Mensaje), ((TextView) mensajes.findViewById(R.id.n_mensajes)).getText().toString());
		assertEquals(" 1 " + app.getString(R.string.ep_sinleer), ((TextView) mensajes.findViewById(R.id.ep_sinleer)).getText().toString());

		pulsar(mensajes, 1);
		P_Mensaje detalle = siguiente(P_Mensaje.class);
		assertEquals("Obras en Atocha", ((TextView) detalle.findViewById(R.id.Titulo)).getText().toString());
		// Opening the detail marks that message read on the server.
		esperar(() -> servidor.mensajes.get(1).v("leido").equals("true"));
		assertEquals(View.GONE, detalle.findViewById(R.id.view_map_button).getVisibility());
		// This opens the previous message and finishes the current one.
		detalle.findViewById(R.id.m_menos).performClick();
		P_Mensaje anterior = siguiente(P_Mensaje.class);
		assertEquals("Bienvenida", ((TextView) anterior.findViewById(R.id.Titulo)).getText().toString());
		assertTrue(detalle.isFinishing());
	}

	@Test
	public void unMensajeNuevoAbreElAvisoQueLoMarcaLeidoYLlevaALaLista() {
		abrir(MainActivity.class, conLogin(MainActivity.class, "1234", "1111"));
		// MainActivity starts DataService; running it finds the unread message and opens the
		// popup.
		ejecutarServicio(DataService.class);
		P_Mensaje_Emergente aviso = siguiente(P_Mensaje_Emergente.class);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(textos(dialogo.getWindow().getDecorView()).contains("La parada de Atocha se traslada esta semana."));
		esperar(() -> servidor.mensajes.get(1).v("leido").equals("true"));
		// Notification 1 leads to the messages list.
		NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(ListaMensajes.class.getName(),
				shadowOf(shadowOf(notificaciones).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
		// Accepting closes the popup and opens the list with the same licence.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(aviso::isFinishing);
		assertEquals("1234", siguiente(ListaMensajes.class).getIntent().getStringExtra("licencia"));
	}

	@Test
	public void unMensajeDeAlertaAbreSuMapa() {
		// This creates an alert from licence 9012, which appears as a third message; the call
		// returns its id.
		String alerta = servidor.control("alerta", Map.of("licencia", "9012"));
		ListaMensajes mensajes = lista(ListaMensajes.class, 3);
		pulsar(mensajes, 2);
		P_Mensaje detalle = siguiente(P_Mensaje.class);
		// Only alert messages show the map button.
		View mapa = detalle.findViewById(R.id.view_map_button);
		assertEquals(View.VISIBLE, mapa.getVisibility());
		mapa.performClick();
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent abierto = shadowOf(app).getNextStartedActivity();
		assertEquals(MapaAlerta.class.getName(), abierto.getComponent().getClassName());
		assertEquals(alerta, abierto.getStringExtra("alert_id"));
	}
}
