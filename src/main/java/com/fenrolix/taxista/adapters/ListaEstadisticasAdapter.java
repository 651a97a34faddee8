package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.taxista.items.Estadisticas;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per past service: a circle for its state (green finished, red cancelled, grey other),
 * the state, address, grouping, date and total amount.
 */
public class ListaEstadisticasAdapter extends ArrayAdapter<Estadisticas> {

	public ListaEstadisticasAdapter(Context context, ArrayList<Estadisticas> estadisticas) {
		super(context, R.layout.list_estadistica_item, estadisticas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_estadistica_item, parent, false);
		Estadisticas servicio = getItem(position);
		int circulo = R.drawable.circle_gris;
		if ("finished".equals(servicio.estado))
			circulo = R.drawable.circle_verde;
		else if ("cancelled".equals(servicio.estado))
			circulo = R.drawable.circle_rojo;
		((ImageView) fila.findViewById(R.id.circle)).setImageResource(circulo);
		((TextView) fila.findViewById(R.id.textEstado)).setText(servicio.nombre_estado);
		((TextView) fila.findViewById(R.id.textDireccion)).setText(servicio.calle + " " + servicio.numero);
		((TextView) fila.findViewById(R.id.textAgrupacion)).setText(servicio.nombre_agrupacion);
		((TextView) fila.findViewById(R.id.textFecha)).setText(servicio.fecha + " " + servicio.hora);
		((TextView) fila.findViewById(R.id.textImporte)).setText(servicio.total_cantidad);
		return fila;
	}
}
