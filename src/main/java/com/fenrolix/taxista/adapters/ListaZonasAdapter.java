package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolix.taxista.items.Zona;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per zone: its name and how many taxis and services it has.
 */
public class ListaZonasAdapter extends ArrayAdapter<Zona> {

	public ListaZonasAdapter(Context context, ArrayList<Zona> zonas) {
		super(context, R.layout.zone_item, zonas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.zone_item, parent, false);
		Zona zona = getItem(position);
		((TextView) fila.findViewById(R.id.nombre)).setText(zona.nombre);
		((TextView) fila.findViewById(R.id.taxis)).setText(zona.numero_taxis);
		((TextView) fila.findViewById(R.id.servicios)).setText(zona.numero_servicios);
		return fila;
	}
}
