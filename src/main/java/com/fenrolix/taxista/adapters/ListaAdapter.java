package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row layout per item; each list fills the row's views with its item.
 */
public abstract class ListaAdapter<T> extends ArrayAdapter<T> {
	private final int layoutFila;

	public ListaAdapter(Context context, int layoutFila, ArrayList<T> items) {
		super(context, layoutFila, items);
		this.layoutFila = layoutFila;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows still show their last item, so mostrar must set every view it uses.
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutFila, parent, false);
		mostrar(fila, getItem(position));
		return fila;
	}

	protected abstract void mostrar(View fila, T item);

	/**
	 * id must name a TextView in the row; null text shows as empty.
	 */
	protected static void texto(View fila, int id, String texto) {
		((TextView) fila.findViewById(id)).setText(texto);
	}
}
