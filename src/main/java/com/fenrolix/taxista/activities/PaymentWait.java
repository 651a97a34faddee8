package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

/**
 * Waiting screen; continue marks the taxi free and closes it without any server call.
 */
public class PaymentWait extends Activity
{

    private ButtonRectangle continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_wait);

        continueButton = (ButtonRectangle) findViewById(R.id.continue_button);

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ValoresEstaticos.Libre = 1;
                finish();
            }
        });

    }
}
