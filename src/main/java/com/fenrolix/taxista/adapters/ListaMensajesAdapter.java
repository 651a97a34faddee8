package com.fenrolix.taxista.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxistaTBM.R;

import java.util.ArrayList;

/**
 * One row per message: an open or closed envelope for read or unread, the title, date and time.
 */
public class ListaMensajesAdapter extends ListaAdapter<Mensaje> {

	public ListaMensajesAdapter(Context context, ArrayList<Mensaje> mensajes) {
		super(context, R.layout.mensaje2, mensajes);
	}

	@Override
	protected void mostrar(View fila, Mensaje mensaje) {
		((ImageView) fila.findViewById(R.id.i1)).setImageResource(mensaje.leido ? R.drawable.sobre_abierto : R.drawable.mail);
		// Title, date and time appear as received.
		texto(fila, R.id.Titulo, mensaje.titulo);
		texto(fila, R.id.d_Fecha, mensaje.fecha);
		texto(fila, R.id.d_Hora, mensaje.hora);
	}
}
