package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per message: an open or closed envelope for read or unread, the title, date and time.
 */
public class ListaMensajesAdapter extends ArrayAdapter<Mensaje> {

	public ListaMensajesAdapter(Context context, ArrayList<Mensaje> mensajes) {
		super(context, R.layout.mensaje2, mensajes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View fila = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.mensaje2, parent, false);
		Mensaje mensaje = getItem(position);
		((ImageView) fila.findViewById(R.id.i1)).setImageResource(mensaje.leido ? R.drawable.sobre_abierto : R.drawable.mail);
		((TextView) fila.findViewById(R.id.Titulo)).setText(mensaje.titulo);
		((TextView) fila.findViewById(R.id.d_Fecha)).setText(mensaje.fecha);
		((TextView) fila.findViewById(R.id.d_Hora)).setText(mensaje.hora);
		return fila;
	}
}
