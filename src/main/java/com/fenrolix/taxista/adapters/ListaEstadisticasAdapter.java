package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenrolix.taxista.items.Estadisticas;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per past service: a circle for its state (green finished, red cancelled, grey other),
 * the state, address, grouping, date and total amount.
 */
public class ListaEstadisticasAdapter extends ListaAdapter<Estadisticas> {

	public ListaEstadisticasAdapter(Context context, ArrayList<Estadisticas> estadisticas) {
		super(context, R.layout.list_estadistica_item, estadisticas);
	}

	@Override
	protected void mostrar(View fila, Estadisticas servicio) {
		// Grey for any other state, empty included; set on every row because rows are recycled.
		int circulo = R.drawable.circle_gris;
		// The literal comes first, so a null estado falls to grey.
		if ("finished".equals(servicio.estado))
			circulo = R.drawable.circle_verde;
		else if ("cancelled".equals(servicio.estado))
			circulo = R.drawable.circle_rojo;
		((ImageView) fila.findViewById(R.id.circle)).setImageResource(circulo);
		texto(fila, R.id.textEstado, servicio.nombre_estado);
		texto(fila, R.id.textDireccion, servicio.calle + " " + servicio.numero);
		texto(fila, R.id.textAgrupacion, servicio.nombre_agrupacion);
		texto(fila, R.id.textFecha, servicio.fecha + " " + servicio.hora);
		// The total is shown as the server sent it, unformatted.
		texto(fila, R.id.textImporte, servicio.total_cantidad);
	}
}
