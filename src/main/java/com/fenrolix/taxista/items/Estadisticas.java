/*
 * Parcelable record of one service's statistics. The no-arg constructor gives every string, Float
 * and Boolean field a non-null default, except tipo, the lists, pasajeros, caracteristicas,
 * ticket_number and the viajero fields. Only six fields travel through a Parcel: servicio_id,
 * use_payment_gateway and four numeric amounts. writeToParcel and the Parcel constructor must keep
 * the same field order. An object rebuilt by CREATOR has null in every field that is not
 * parcelled.
 */
package com.fenrolix.taxista.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Estadisticas implements Parcelable {

	public String servicio_id;
	public String fecha;
	public String hora;
	public String comienzo;
	public String nombre;
	public String telefono;
	public String calle;
	public String numero;
	public String piso;
	public String latitud;
	public String longitud;
	public String tipo;
	public String extra;
	public String valoracion;
	public String estado;
	public String nombre_estado;
	public String total_cantidad;
	
	public String total;
	public String amount;
	public String gateway;
	public String toll;
	public String other_amount;
	
	public String paid;
	public String pending;
	public String tip;
	public String total_without_tip;
	
	public String nombre_agrupacion;
	
	/**
	 * Float objects, not primitives, so each can be null. The no-arg constructor sets them all to
	 * zero.
	 */
	public Float numeric_total;
	public Float numeric_amount;
	public Float numeric_gateway;
	public Float numeric_toll;
	public Float numeric_other_amount;
	public Float numeric_nombre_agrupacion;
	
	public Float numeric_paid;
	public Float numeric_pending;
	public Float numeric_tip;
	public Float numeric_total_without_tip;
	
	public Boolean use_payment_gateway;
	
	// Listas de posiciones y eventos
	public ArrayList<Posiciones> posiciones;
	public ArrayList<Eventos> eventos;
	
	public String pasajeros;
	public String caracteristicas;
	
	// Ticket number
    public String ticket_number;
	
	// Viajero
	public String viajero_nombre;
	public String viajero_telefono;
    
	public Estadisticas() {
		servicio_id = "";
		fecha = "";
		hora = "";
		comienzo = "";
		nombre = "";
		telefono = "";
		calle = "";
		numero = "";
		piso = "";
		latitud = "";
		longitud = "";
		extra = "";
		estado = "";
		nombre_estado = "";
		total_cantidad = "";
		valoracion = "";
		total = "";
		amount = "";
		gateway = "";
		toll = "";
		other_amount = "";
		paid = "";
		pending = "";
		tip = "";
		total_without_tip = "";
		nombre_agrupacion = "";
		numeric_total = 0.0f;
		numeric_amount = 0.0f;
		numeric_gateway = 0.0f;
		numeric_toll = 0.0f;
		numeric_other_amount = 0.0f;
		numeric_nombre_agrupacion = 0.0f;
		numeric_paid = 0.0f;
		numeric_pending = 0.0f;
		numeric_tip = 0.0f;
		numeric_total_without_tip = 0.0f;
		use_payment_gateway = false;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: string, int flag, then four floats. The
	 * no-arg constructor does not run here, so every other field stays null.
	 */
	public Estadisticas(Parcel in) {
		servicio_id = in.readString();
		// The flag is stored as an int, so 1 becomes true and 0 becomes false.
		use_payment_gateway = in.readInt() != 0;
		numeric_amount = in.readFloat();
		numeric_gateway = in.readFloat();
		numeric_toll = in.readFloat();
		numeric_other_amount = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// use_payment_gateway and the four Float fields are unboxed here, so they must be non-null
		// when this is called.
		dest.writeString(servicio_id);
		dest.writeInt(use_payment_gateway ? 1 : 0);
		dest.writeFloat(numeric_amount);
		dest.writeFloat(numeric_gateway);
		dest.writeFloat(numeric_toll);
		dest.writeFloat(numeric_other_amount);
	}
	
	/**
	 * Used to regenerate the object.
	 */
	public static final Parcelable.Creator<Estadisticas> CREATOR =

	new Parcelable.Creator<Estadisticas>() {

		@Override
		public Estadisticas createFromParcel(Parcel in) {
			return new Estadisticas(in);
		}

		@Override
		public Estadisticas[] newArray(int size) {
			return new Estadisticas[size];
		}
	};
}
