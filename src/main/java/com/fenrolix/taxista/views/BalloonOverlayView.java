/*
 * Builds the info balloon for a taxi marker. The constructor inflates balloon_overlay into an
 * inner LinearLayout and looks up the licence TextView once. setData then fills that layout for a
 * given OverlayTaxi and either shows it or hides it.
 */
package com.fenrolix.taxista.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolix.taxista.maps.OverlayTaxi;
import com.fenrolix.taxistaTBM.R;

public class BalloonOverlayView extends FrameLayout {

    private LinearLayout layout;
    private View v;
    private TextView licencia;

    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);

        setPadding(0, 0, 0, 0);

        layout = new LinearLayout(context);
        layout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing layout as the root attaches the inflated views to it and returns layout itself,
        // so v is the LinearLayout whose background setData changes.
        v = inflater.inflate(R.layout.balloon_overlay, layout);
        licencia = (TextView) v.findViewById(R.id.licenciaTexto);
        
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        addView(layout, params);
    }

    /**
     * Muestra el globo con los datos del item dado
     *
     * @param item el elemento al que contiene el globo informativo
     */
    public void setData(OverlayTaxi item) {
    	// The balloon shows only for a taxi flagged as tapped. With no taxi, or one not tapped,
    	// the layout becomes INVISIBLE and keeps its space, while the licence view keeps its last
    	// visibility.
    	if (item.getTaxi() != null && item.getTaxi().getItemPulsado()) {
    		layout.setVisibility(VISIBLE);
    		licencia.setVisibility(VISIBLE);
    		String lic = item.getTaxi().getLicencia();
    
    		// The licence is formatted into the licenciaTexto string resource and parsed as HTML,
    		// so markup in that resource is rendered.
    		Spanned text = Html.fromHtml(getContext().getString(R.string.licenciaTexto, lic));
    		licencia.setText(text);
    		
    		if(item.isFree()){
    			v.setBackgroundResource(R.drawable.balloon_overlay_bg_free);
    		}else{
    			v.setBackgroundResource(R.drawable.balloon_overlay_bg_selector);
    		}
    	} else {
    		layout.setVisibility(View.INVISIBLE);
    	}
    }
    
}
