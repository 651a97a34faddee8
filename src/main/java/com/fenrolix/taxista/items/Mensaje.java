/*
 * Parcelable message record with an id, a read flag, a date, a time, a title and a description.
 * writeToParcel and the Parcel constructor use the same order: five strings, then the read flag as
 * an int. alert_id and mode are not parcelled, so they are null after CREATOR rebuilds the object.
 */
package com.fenrolix.taxista.items;

import android.os.Parcel;
import android.os.Parcelable;

public class Mensaje implements Parcelable {
	public String mensaje_id;
	public String alert_id;
	public boolean leido;
	public String fecha;
	public String hora;
	public String titulo;
	public String descripcion;

	public String mode;

	public Mensaje() {
		super();
		mensaje_id = "";
		leido = false;
		fecha = "";
		hora = "";
		titulo = "";
		descripcion = "";
	}
	
	public Mensaje(Parcel in) {
		mensaje_id = in.readString();
		fecha = in.readString();
		hora =in.readString();
		titulo = in.readString();
		descripcion = in.readString();
		leido = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mensaje_id);
		dest.writeString(fecha);
		dest.writeString(hora);
		dest.writeString(titulo);
		dest.writeString(descripcion);
		dest.writeInt(leido ? 1 : 0);
	}
	
	/**
	 * Used to regenerate the object.
	 */
	public static final Parcelable.Creator<Mensaje> CREATOR =

	new Parcelable.Creator<Mensaje>() {

		@Override
		public Mensaje createFromParcel(Parcel in) {
			return new Mensaje(in);
		}

		@Override
		public Mensaje[] newArray(int size) {
			return new Mensaje[size];
		}
	};
}
