package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes inside onCreate, so starting it never shows a screen.
 */
public class WakeUp extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
