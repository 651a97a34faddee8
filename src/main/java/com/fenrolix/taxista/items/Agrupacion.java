package com.fenrolix.taxista.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A grouping a service can be billed to. toString gives the name shown in spinners.
 */
public class Agrupacion implements Parcelable {
	/**
	 * With these empty defaults, a new grouping sends an empty id.
	 */
	public String name = "";
	public String id = "";

	public Agrupacion() {
	}

	public Agrupacion(Parcel in) {
		// Read in the order writeToParcel writes: name, then id.
		name = in.readString();
		id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
	}

	@Override
	public String toString() {
		// An empty name shows as a blank entry.
		return name;
	}

	public static final Parcelable.Creator<Agrupacion> CREATOR = new Parcelable.Creator<Agrupacion>() {

		@Override
		public Agrupacion createFromParcel(Parcel in) {
			return new Agrupacion(in);
		}

		@Override
		public Agrupacion[] newArray(int size) {
			return new Agrupacion[size];
		}
	};
}
