package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrolix.taxista.items.Paradas;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per stop: its name, how many taxis wait there and their licences.
 */
public class ListaParadasAdapter extends ArrayAdapter<Paradas> {

	public ListaParadasAdapter(Context context, ArrayList<Paradas> paradas) {
		super(context, R.layout.list_item2, paradas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_item2, parent, false);
		Paradas parada = getItem(position);
		((TextView) fila.findViewById(R.id.nombre)).setText(parada.nombre);
		((TextView) fila.findViewById(R.id.taxis)).setText(parada.numero_taxis);
		((TextView) fila.findViewById(R.id.pr_info)).setText(parada.licencia);
		return fila;
	}
}
