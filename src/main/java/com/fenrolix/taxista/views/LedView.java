package com.fenrolix.taxista.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrolix.taxistaTBM.R;

/**
 * Shows one of four LED images chosen by status; the starting state is GRIS, meaning off.
 */
public class LedView extends ImageView {
	private int status;
	public static final int VERDE = 0;
	public static final int NARANJA = 1;
	public static final int ROJO = 2;
	public static final int GRIS = 3;

	public LedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inicializar();
	}
	
	public LedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inicializar();
	}
	
	private void inicializar() {
		setStatus(GRIS);
	}
	
	/**
	 * Establece el estado del led.
	 *
	 * @param newStatus El valor del estado
	 */
	public void setStatus(int newStatus) {
		// Values outside VERDE..GRIS are ignored and leave both the status and the image as they were.
		if ((newStatus >= VERDE) && (newStatus <= GRIS)) {
			this.status = newStatus;

			switch (status) {
				case VERDE: 
					this.setImageResource(R.drawable.led_verde);
					break;
	
				case NARANJA: 
					this.setImageResource(R.drawable.led_naranja);
					break;
	
				case ROJO: 
					this.setImageResource(R.drawable.led_rojo);
					break;
	
				// GRIS reaches this case and shows the off image.
				default:
					this.setImageResource(R.drawable.led_apagado);
					break;
	
			}
		}
	}
	
	/**
	 * Devuelve el estado del led.
	 *
	 * @return El valor del estado
	 */
	public int getStatus() {
		return status;
	}
}
