package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.View;

import com.fenrolix.taxista.items.Zona;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per zone: its name and how many taxis and services it has.
 */
public class ListaZonasAdapter extends ListaAdapter<Zona> {

	public ListaZonasAdapter(Context context, ArrayList<Zona> zonas) {
		super(context, R.layout.zone_item, zonas);
	}

	@Override
	protected void mostrar(View fila, Zona zona) {
		texto(fila, R.id.nombre, zona.nombre);
		// Both counts are text and are shown as received, with no formatting.
		texto(fila, R.id.taxis, zona.numero_taxis);
		texto(fila, R.id.servicios, zona.numero_servicios);
	}
}
