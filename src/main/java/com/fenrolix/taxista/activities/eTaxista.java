/*
 * Handles taxi driver login and optional remembered credentials. On start, if both "ciphertext"
 * and "keystore" exist in the app files directory, onCreate rebuilds the DESede key, decrypts the
 * saved licence and pin, and sends the login automatically; otherwise inicializar shows the form.
 * Both routes send an XML request through ThreadConexion and show a non-cancelable progress
 * dialog. The result arrives in handlerConexion, which on success may save freshly encrypted
 * credentials, starts MainActivity with the driver data and finishes. On failure it deletes the
 * stored files and falls back to the form. login, pass, guardado and pDialog are shared between
 * these steps.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.Cifrado;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.items.Taxista;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class eTaxista extends Activity {
	private EditText ph, pin;
	private CheckBox cb;
	private String login, pass, directorio;
	private XMLParser _xmlp;
	private Taxista mTaxista;
	private ProgressDialog pDialog;
	private Cifrado cifrado;
	/**
	 * nuevaClave is created only when new credentials are saved. claveGuardada is read back from
	 * the keystore file on start.
	 */
	private SecretKey nuevaClave, claveGuardada;
	/**
	 * True when the current login attempt used credentials read from disk rather than typed into
	 * the form.
	 */
	private boolean guardado = false;
	private Context mContext;
	private Bundle extras;
	/**
	 * Holds the last msg.what from the connection thread. The handler treats 0 as a response to
	 * parse.
	 */
	int correcto = 1;

	private Handler handlerConexion = new Handler() {
		public void handleMessage(Message msg) {
			// pDialog is always assigned just before the thread starts, so it exists whenever a
			// result arrives.
			pDialog.dismiss();
			correcto = msg.what;
			if (correcto == 0) {
				mTaxista = _xmlp.parsealogin(msg.obj.toString());
				// Only the response code "001" is treated as an accepted login. Any other code
				// goes to the failure branch below.
				if (mTaxista.codigo.equals("001")) {
					ValoresEstaticos.licencia = login;
					ValoresEstaticos.pin = pass;
					ValoresEstaticos.SetMaxAccuracy(mTaxista.precision);
					// Credentials loaded from disk are already stored, so this branch skips
					// saving. The other branches are reached only after inicializar ran, which
					// guarantees cb is assigned.
					if (guardado) {
						extras = new Bundle();
						extras.putString("licencia", login);
						extras.putString("pin", pass);
						extras.putString("nombre", mTaxista.usual_driver_name);
						extras.putString("avatar",
								mTaxista.usual_driver_avatar);
						startActivityForResult(new Intent(mContext,
								MainActivity.class).putExtras(extras), 0);
						finish();
					} else if (cb.isChecked()) {
						try {
							// A new DESede key is generated on every save, and its raw bytes go to
							// "keystore". onCreate later rebuilds the key from those bytes with
							// DESedeKeySpec.
							File keyfile = new File(directorio + "/"
									+ "keystore");
							File dir = new File(directorio + "/");
							dir.mkdirs();
							keyfile.createNewFile();
							nuevaClave = KeyGenerator.getInstance("DESede")
									.generateKey();
							SecretKeyFactory keyfactory = SecretKeyFactory
									.getInstance("DESede");
							DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory
									.getKeySpec(nuevaClave, DESedeKeySpec.class);
							byte[] rawkey = keyspec.getKey();
							FileOutputStream out = new FileOutputStream(keyfile);
							out.write(rawkey);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// openFileOutput writes into the same getFilesDir directory held in
						// directorio. The plaintext "login\npass" therefore sits next to the
						// output, is encrypted into "ciphertext", and is then deleted.
						writeSettings("settings.dat", login + "\n" + pass);
						cifrado = new Cifrado(nuevaClave);
						try {
							cifrado.cifrar(
									new FileInputStream(directorio + "/"
											+ "settings.dat"),
									new FileOutputStream(directorio
											+ "/ciphertext"));
							File f = new File(directorio + "/"
									+ "settings.dat");
							f.delete();
						} catch (FileNotFoundException e) {
							Toast.makeText(mContext, "Exception", Toast.LENGTH_SHORT).show();
						}

						Bundle extras = new Bundle();
						extras.putString("licencia", login);
						extras.putString("pin", pass);
						extras.putString("nombre", mTaxista.usual_driver_name);
						extras.putString("avatar",
								mTaxista.usual_driver_avatar);
						startActivityForResult(new Intent(mContext,
								MainActivity.class).putExtras(extras), 0);
						finish();
					} else {
						Bundle extras = new Bundle();
						extras.putString("licencia", login);
						extras.putString("pin", pass);
						extras.putString("nombre", mTaxista.usual_driver_name);
						extras.putString("avatar",
								mTaxista.usual_driver_avatar);
						startActivityForResult(new Intent(mContext,
								MainActivity.class).putExtras(extras), 0);
						finish();
					}
				} else {
					// A rejected login removes all three stored files, so the next start shows the
					// form. If the rejected credentials came from disk, the form reopens with them
					// prefilled and the checkbox unchecked.
					Toast.makeText(mContext,
							getString(R.string.fail_login), Toast.LENGTH_LONG)
							.show();
					borrarArchivos();
					if (guardado) {
						guardado = false;
						inicializar();
					}
				}
			} else {

				// -2 is reported as a server error. The form is shown only when this was an
				// automatic login, because a typed login already has it on screen.
				if (msg.what == -2) {
					Toast.makeText(mContext,
							getString(R.string.server_error), Toast.LENGTH_LONG)
							.show();
					if (guardado)
						inicializar();
				}else{
					// Any other non-zero code is a connection error, and the form is rebuilt
					// either way.
					Toast.makeText(mContext, getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();
					inicializar();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.login_b);
		mContext = this;
		_xmlp = new XMLParser();

		//CONFIGURAMOS LA PREFERENCIA PARA QUE EL POPUP DE NUEVO MENSAJE NO SE MUESTRE
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// commit writes the preference synchronously before the rest of the start-up runs.
		SharedPreferences.Editor editorSharedPrefrences = sharedPreferences.edit();
		editorSharedPrefrences.putBoolean("show_new_message_popup", false);
		editorSharedPrefrences.commit();

		// Obtenemos el directorio donde se encuentran los archivos cifrados
		directorio = getFilesDir().getAbsolutePath();
		File cp_f = new File(directorio + "/" + "ciphertext");
		File f = new File(directorio + "/" + "keystore");

		// The saved route needs both files. If only one exists, the form is shown instead.
		if (cp_f.exists() && f.exists()) {
			guardado = true;
			// Extraemos la clave del keystore para descifrar las credenciales guardadas
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				// The buffer is sized to the whole key file. DESedeKeySpec uses its first 24 bytes
				// and throws if there are fewer.
				byte[] rawkey = new byte[(int) f.length()];
				in.readFully(rawkey);
				in.close();
				DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
				SecretKeyFactory keyfactory = SecretKeyFactory
						.getInstance("DESede");
				claveGuardada = keyfactory.generateSecret(keyspec);

			} catch (Exception e) {

				e.printStackTrace();
			}

			// El ciphertext se descifra en claro para leer la licencia y el
			// pin guardados
			cifrado = new Cifrado(claveGuardada);
			try {
				cifrado.descifrar(new FileInputStream(directorio + "/"
						+ "ciphertext"), new FileOutputStream(directorio + "/"
						+ "settings.dat"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			File f2 = new File(directorio + "/" + "settings.dat");
			try {
				// The text is split on newlines: index 0 is the licence and index 1 is the pin.
				// trim also removes the NUL padding that readSettings leaves after the text. A
				// failed read or a file with fewer than two lines is swallowed, leaving login and
				// pass unchanged.
				String[] settings = readSettings("settings.dat").split("\n");
				login = settings[0].trim();
				pass = settings[1].trim();
			} catch (Exception e) {
			}
			// The decrypted plaintext is removed as soon as it has been read.
			f2.delete();
			String data = XmlBuilder.xmlLoginTaxista(login, pass);
			pDialog = new ProgressDialog(mContext);
			// Not cancelable, so the user cannot act until handlerConexion dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.checking_login));
			pDialog.setIndeterminate(true);
			pDialog.show();

			ThreadConexion thread = new ThreadConexion(this, handlerConexion,
					data, "/posiciongps/taxi_login", false);
			thread.start();

		} else {
			inicializar();
		}

	}

	private void inicializar() {
		// This replaces the login_b start-up layout with the login form. The fields are prefilled
		// from login and pass, and the checkbox mirrors guardado.
		setContentView(R.layout.login);
		ph = (EditText) findViewById(R.id.login_edit_phone);
		pin = (EditText) findViewById(R.id.login_edit_pin);
		cb = (CheckBox) findViewById(R.id.CheckBox01);
		ph.setText(login);
		pin.setText(pass);
		cb.setChecked(guardado);
		ButtonRectangle btnSiguiente = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setProgressBarIndeterminateVisibility(true);
				login = ph.getText().toString();
				pass = pin.getText().toString();
				// When both fields hold this fixed string, the debug preferences screen opens
				// instead of sending a request.
				if (login.equals("debugetaxi") && pass.equals("debugetaxi")) {
					startActivity(new Intent(mContext,
							DebugPreferences.class));
				} else {
					String data = XmlBuilder.xmlLoginTaxista(login, pass);

					pDialog = new ProgressDialog(mContext);
					pDialog.setCancelable(false);
					pDialog.setMessage(getString(R.string.checking_login));
					pDialog.setIndeterminate(true);
					pDialog.show();

					ThreadConexion thread = new ThreadConexion(mContext,
							handlerConexion, data, "/posiciongps/taxi_login",
							false);
					thread.start();
				}
			}
		});

		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginExit);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Writes the given text to a private file
	private void writeSettings(String nombreFichero, String Texto) {
		// MODE_PRIVATE replaces any existing file of the same name. The writer is closed before
		// the underlying stream.
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			fOut = openFileOutput(nombreFichero, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(Texto);
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				osw.close();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String readSettings(String nombreFichero) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;

		// Only one read of at most 255 chars is made, and the String is built from the whole
		// array. For example, "1234\n5678" fills 9 chars and leaves 246 NUL chars after it. Longer
		// text is cut at 255.
		char[] inputBuffer = new char[255]; // Tamaño 255
		String Texto = null;

		try {
			fIn = openFileInput(nombreFichero);
			isr = new InputStreamReader(fIn);
			isr.read(inputBuffer);
			Texto = new String(inputBuffer); // Buffer tamaño
												// 255

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
				fIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null if the file could not be opened or read.
		return Texto;
	}

	private void borrarArchivos() {

		// Each delete has its own try, so a failure on one file does not skip the others.
		// File.delete returns false for a missing file rather than throwing.
		try {
			File f = new File(directorio + "/" + "keystore");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File f = new File(directorio + "/" + "settings.dat");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File f = new File(directorio + "/" + "ciphertext");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
