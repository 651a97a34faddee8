package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.fenrolix.taxista.items.Servicios;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per scheduled service: its colour mark, then date, time and street (hidden while the
 * address is undisclosed).
 */
public class ListaServiciosAdapter extends ListaAdapter<Servicios> {

	public ListaServiciosAdapter(Context context, ArrayList<Servicios> servicios) {
		super(context, R.layout.list_item, servicios);
	}

	@Override
	protected void mostrar(View fila, Servicios servicio) {
		ImageView icono = (ImageView) fila.findViewById(R.id.icono);
		try {
			// Accepts forms like #RRGGBB. Text it rejects clears the filter, so a recycled row
			// loses its old colour.
			icono.setColorFilter(Color.parseColor(servicio.color));
		} catch (IllegalArgumentException e) {
			icono.clearColorFilter();
		}
		// Only the exact text "true" hides the address.
		String direccion = servicio.undisclosed_address.equals("true")
				? getContext().getString(R.string.pending_address) : servicio.nombre + " " + servicio.numero;
		// Two lines: date and time, then the address.
		texto(fila, R.id.lista, servicio.fecha + " " + servicio.hora + "\n" + direccion);
	}
}
