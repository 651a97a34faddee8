package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.views.AlertView;
import com.fenrolix.taxistaTBM.R;

/**
 * Opened when the charger is unplugged with the unplug alert on. The driver's PIN cancels the
 * countdown; at zero the alert is raised through the dialog's alert button, which then turns it off
 * with one tap as usual.
 */
public class AlertCountDown extends Activity {
	/**
	 * Seconds of countdown before the alert is raised.
	 */
	public static final int SEGUNDOS = 30;
	private EditText pin;
	private TextView cuenta;
	private AlertView botonAlerta;
	private CountDownTimer countDownTimer;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because the dialog holds the view.
		View view = inflater.inflate(R.layout.alert_countdown, null);
		View title = inflater.inflate(R.layout.alert_countdown_title, null);
		pin = (EditText) view.findViewById(R.id.login_edit_pin);
		botonAlerta = (AlertView) view.findViewById(R.id.ButtonAlert);
		cuenta = (TextView) title.findViewById(R.id.h_programados);

		// Not cancellable, so back or a tap outside cannot close it; only the right PIN does. The
		// OK button is declared here so getButton finds it after show.
		dialog = new AlertDialog.Builder(this).setView(view).setCustomTitle(title)
				.setPositiveButton(android.R.string.ok, null).setCancelable(false).create();
		dialog.show();
		// The button is wired after show so that a wrong PIN leaves the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				comprobarPin();
			}
		});

		// Ticks each second; 29,600 ms left shows 29, since the division truncates.
		countDownTimer = new CountDownTimer(SEGUNDOS * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				cuenta.setText(getString(R.string.alert_status, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				// No tick comes at zero, so 0 is set here.
				cuenta.setText(getString(R.string.alert_status, 0));
				// The dialog stays open, leaving the alert button at hand.
				botonAlerta.setChecked(true);
			}
		}.start();
	}

	private void comprobarPin() {
		// With no driver logged in the pin is null, and no entry matches.
		if (pin.getText().toString().equals(ValoresEstaticos.pin)) {
			// Cancelled first so onFinish cannot raise the alert after the right PIN.
			countDownTimer.cancel();
			dialog.dismiss();
			finish();
		} else {
			Toast.makeText(this, R.string.fail_login, Toast.LENGTH_LONG).show();
		}
	}
}
