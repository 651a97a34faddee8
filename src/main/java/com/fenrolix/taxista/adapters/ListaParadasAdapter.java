package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.View;

import com.fenrolix.taxista.items.Paradas;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per stop: its name, how many taxis wait there and their licences.
 */
public class ListaParadasAdapter extends ListaAdapter<Paradas> {

	public ListaParadasAdapter(Context context, ArrayList<Paradas> paradas) {
		super(context, R.layout.list_item2, paradas);
	}

	@Override
	protected void mostrar(View fila, Paradas parada) {
		texto(fila, R.id.nombre, parada.nombre);
		// The count is text and is shown as received.
		texto(fila, R.id.taxis, parada.numero_taxis);
		// Licences come one per line, so they stack in the row.
		texto(fila, R.id.pr_info, parada.licencia);
	}
}
