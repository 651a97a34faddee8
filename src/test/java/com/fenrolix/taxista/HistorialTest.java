package com.fenrolix.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.activities.InformeIngresos;
import com.fenrolix.taxista.activities.ListaEstadisticas;
import com.fenrolix.taxista.activities.P_Estadistica;
import com.fenrolix.taxistaTBM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDespacho.Registro;

/** The service history tab, a service's detail and the amounts report. */
@RunWith(RobolectricTestRunner.class)
public class HistorialTest extends Escenario {

	/** The history filtered to a month of 2026. */
	private ListaEstadisticas historial(int mes, int filas) {
		// Licence 1234 with PIN 1111 is a valid login on the server.
		ListaEstadisticas lista = abrir(ListaEstadisticas.class, conLogin(ListaEstadisticas.class, "1234", "1111"));
		Spinner anos = lista.findViewById(R.id.yearspin);
		@SuppressWarnings("unchecked")
		int ano = ((ArrayAdapter<String>) anos.getAdapter()).getPosition("2026");
		anos.setSelection(ano);
		((Spinner) lista.findViewById(R.id.monthspin)).setSelection(mes - 1);
		lista.findViewById(R.id.lv_Boton_Filtrar).performClick();
		ListView lv = lista.findViewById(R.id.lista);
		// The adapter stays null until the first reply, and the row count must match exactly.
		esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == filas);
		return lista;
	}

	private P_Estadistica detalle(ListaEstadisticas lista, int fila) {
		ListView lv = lista.findViewById(R.id.lista);
		lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
		P_Estadistica detalle = siguiente(P_Estadistica.class);
		TextView importes = detalle.findViewById(R.id.d_Amounts);
		esperar(() -> importes.getText().length() > 0);
		return detalle;
	}

	@Test
	public void historialDelMesConSuCuentaYLaPaginaSiguienteAlFinal() {
		ListaEstadisticas lista = historial(11, 3);
		assertEquals("3", ((TextView) lista.findViewById(R.id.ep_num_servicios)).getText().toString());
		ListView lv = lista.findViewById(R.id.lista);
		// A row shows date and time, street, company, state and amount, in that order.
		assertEquals("03/11/2026 10:15\nGran Vía 12\nEmpresa Norte\nFinalizado\n18.50\n", textos(lv.getAdapter().getView(0, null, lv)));

		// This adds twelve October services for licence 1234, with ids 600 to 6011. Their days run
		// 01 to 09 and then start again at 01 (i % 9).
		for (int i = 0; i < 12; i++) {
			Registro r = new Registro();
			r.put("licencia", "1234");
			r.put("id", "60" + i);
			r.put("started_at", "2026-10-0" + (1 + i % 9) + " 08:00:00");
			r.put("calle", "Calle " + i);
			servidor.historial.add(r);
		}
		// Only ten of the twelve show at first; the other two come on page 2.
		lista = historial(10, 10);
		ListView octubre = lista.findViewById(R.id.lista);
		// Reaching the last loaded row asks for the next page.
		octubre.setSelection(9);
		esperar(() -> octubre.getFirstVisiblePosition() > 0);
		int primera = octubre.getFirstVisiblePosition();
		esperar(() -> octubre.getAdapter().getCount() == 12);
		assertTrue(peticion("/servicios/list").contains("<page>2</page>"));
		esperar(() -> octubre.getChildCount() > 0);
		// The list reopens where the driver was.
		assertEquals(primera, octubre.getFirstVisiblePosition());
	}

	@Test
	public void filtrarDeNuevoMientrasCargaNoMezclaMesesYLaFilaVisibleSeAbre() {
		ListaEstadisticas lista = historial(11, 3);
		ListView lv = lista.findViewById(R.id.lista);
		Spinner meses = lista.findViewById(R.id.monthspin);
		P_Estadistica detalle;
		// Holding the server's lock keeps it from answering, while the list still shows November's
		// three rows.
		synchronized (servidor) {
			// The server holds November's reply while the driver taps a row and filters October.
			lista.findViewById(R.id.lv_Boton_Filtrar).performClick();
			esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
			lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
			detalle = siguiente(P_Estadistica.class);
			// Row 1 in November is service 502.
			assertEquals("502", detalle.getIntent().getStringExtra("servicio_id"));
			// Position 9 is October.
			meses.setSelection(9);
			lista.findViewById(R.id.lv_Boton_Filtrar).performClick();
		}
		// November's late reply must not fill the list. October has no services here, so the list
		// ends empty.
		esperar(() -> lv.getAdapter().getCount() == 0);
		assertEquals("0", ((TextView) lista.findViewById(R.id.ep_num_servicios)).getText().toString());
		// The detail opened while the server was blocked still loads once it answers.
		TextView importes = detalle.findViewById(R.id.d_Amounts);
		esperar(() -> importes.getText().length() > 0);
	}

	@Test
	public void detalleMuestraImportesValoracionYElBotonDeIngresosSiFaltaElPago() {
		ListaEstadisticas lista = historial(11, 3);
		P_Estadistica pagado = detalle(lista, 0);
		assertEquals(4f, ((RatingBar) pagado.findViewById(R.id.ratingBar1)).getRating(), 0);
		// This service is already paid, so the button for entering amounts stays hidden.
		assertEquals(View.GONE, pagado.findViewById(R.id.ep_Ingresos).getVisibility());

		P_Estadistica pendiente = detalle(lista, 1);
		assertEquals(5f, ((RatingBar) pendiente.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals("Aeropuerto", ((TextView) pendiente.findViewById(R.id.d_Tipo)).getText().toString());
		String importes = ((TextView) pendiente.findViewById(R.id.d_Amounts)).getText().toString();
		// The detail shows amounts with two decimals.
		assertTrue(importes, importes.contains(app.getString(R.string.ii_importe_servicio) + ": 30.00")
				&& importes.contains(app.getString(R.string.ii_importe_peajes) + ": 2.00"));
		View ingresos = pendiente.findViewById(R.id.ep_Ingresos);
		assertEquals(View.VISIBLE, ingresos.getVisibility());
		ingresos.performClick();
		InformeIngresos informe = siguiente(InformeIngresos.class);
		assertEquals("T502", ((EditText) informe.findViewById(R.id.choose_ii_idticket)).getText().toString());
		// The intent must not carry file descriptors.
		assertFalse(informe.getIntent().hasFileDescriptors());
		// The form shows the same 30 with one decimal.
		assertEquals("30.0", ((EditText) informe.findViewById(R.id.choose_ii_importe_servicio)).getText().toString());

		// Back on the detail, which asks for it again, the report still gets each grouping once.
		new Instrumentation().callActivityOnResume(pendiente);
		esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		ingresos.performClick();
		assertEquals(2, siguiente(InformeIngresos.class).getIntent().getParcelableArrayListExtra("agrupations_array").size());
	}

	@Test
	public void informeDeIngresosPideLosCamposYEnviaLosImportes() {
		// Libre 0 marks the taxi as busy until the amounts are sent.
		ValoresEstaticos.Libre = 0;
		P_Estadistica pendiente = detalle(historial(11, 3), 1);
		pendiente.findViewById(R.id.ep_Ingresos).performClick();
		InformeIngresos informe = siguiente(InformeIngresos.class);
		EditText importe = informe.findViewById(R.id.choose_ii_importe_servicio);
		// With a required field empty, only a toast shows.
		importe.setText("");
		informe.findViewById(R.id.ii_siguiente).performClick();
		assertEquals(app.getString(R.string.rellene_todos), ShadowToast.getTextOfLatestToast());

		importe.setText("31.5");
		((EditText) informe.findViewById(R.id.choose_ii_otros_importes)).setText("1.5");
		// The server refuses the report: the screen stays and the taxi stays busy.
		servidor.historial.get(1).put("id", "999");
		informe.findViewById(R.id.ii_siguiente).performClick();
		esperar(() -> "El servicio no existe".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(informe.isFinishing());
		assertEquals(0, ValoresEstaticos.Libre);
		servidor.historial.get(1).put("id", "502");
		informe.findViewById(R.id.ii_siguiente).performClick();
		esperar(informe::isFinishing);
		assertEquals("Importes guardados", ShadowToast.getTextOfLatestToast());
		// 31.5 service + 1.5 others + 2.00 tolls = 35.00.
		assertEquals("35.00", servidor.historial.get(1).v("total"));
		assertEquals(1, ValoresEstaticos.Libre);
	}

	@Test
	public void sinPasarelaPendienteSePuedeOmitirSalvoQueNoSePermita() {
		ValoresEstaticos.Libre = 0;
		// An empty grouping and an empty list mean no payment gateway is pending.
		Intent intent = conLogin(InformeIngresos.class, "1234", "1111").putExtra("id", "502").putExtra("agrupation", "")
				.putParcelableArrayListExtra("agrupations_array", new java.util.ArrayList<android.os.Parcelable>());
		InformeIngresos informe = abrir(InformeIngresos.class, intent);
		informe.findViewById(R.id.ii_omitir).performClick();
		assertTrue(informe.isFinishing());
		assertEquals(1, ValoresEstaticos.Libre);

		// The extra is the string "false", not a boolean.
		InformeIngresos obligado = abrir(InformeIngresos.class, new Intent(intent).putExtra("allow_skip_amounts", "false"));
		assertEquals(View.GONE, obligado.findViewById(R.id.ii_omitir).getVisibility());
	}
}
