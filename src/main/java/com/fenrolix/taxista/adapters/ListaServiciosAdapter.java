package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.taxista.items.Servicios;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per scheduled service: its colour mark, then date, time and street (hidden while the
 * address is undisclosed).
 */
public class ListaServiciosAdapter extends ArrayAdapter<Servicios> {

	public ListaServiciosAdapter(Context context, ArrayList<Servicios> servicios) {
		super(context, R.layout.list_item, servicios);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
		Servicios servicio = getItem(position);
		ImageView icono = (ImageView) fila.findViewById(R.id.icono);
		try {
			icono.setColorFilter(Color.parseColor(servicio.color));
		} catch (IllegalArgumentException e) {
			icono.clearColorFilter();
		}
		String direccion = servicio.undisclosed_address.equals("true")
				? getContext().getString(R.string.pending_address) : servicio.nombre + " " + servicio.numero;
		((TextView) fila.findViewById(R.id.lista)).setText(servicio.fecha + " " + servicio.hora + "\n" + direccion);
		return fila;
	}
}
