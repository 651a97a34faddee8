/*
 * Saves a user and password pair encrypted with Cifrado under a freshly generated DESede key, and
 * reads it back, using files in the app's private files directory. guardaDatos writes the raw key
 * bytes to the keystore file, writes the two values as plain text, encrypts that file into the
 * ciphertext file and deletes the plain copy. getDatos rebuilds the key from the keystore file,
 * decrypts into a temporary file, splits its text and deletes it. hayDatosGuardados tests that
 * both keystore and ciphertext exist, and borrarArchivos removes all four files.
 */
package com.fenrolix.taxista.Utils;

import android.content.Context;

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

public class GuardadoCredenciales {

    private static final String SETTINGS_D = "settings_D.dat";
    private static final String SETTINGS_C = "settings.dat";
    private static final String KEYSTORE = "keystore";
    private static final String LOGIN = "ciphertext";
    private static final String CIFRADO = "DESede";
    private Cifrado cifrado;
    private String mDirectorio;
    private Context mContext;

    public GuardadoCredenciales(Context ctx) {
        mContext = ctx;
        // Same directory used by openFileInput/openFileOutput/deleteFile
        mDirectorio = mContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    public boolean hayDatosGuardados() {
        File ff = new File(mDirectorio + LOGIN);
        File fc = new File(mDirectorio + KEYSTORE);
        if((ff.exists() == false) || (fc.exists() == false))
            return false;

        return true;
    }

    /**
     * Returns {user, pass}, or null if the key file cannot be read or turned into a DESede key,
     * the ciphertext file cannot be opened, or the decrypted text has no newline.
     */
    public String[] getDatos() {
        File keyFile = new File(mDirectorio + KEYSTORE);
        SecretKey key;
        String[] datos = null;

        try {
            DataInputStream keyIn = new DataInputStream(new FileInputStream(keyFile));
            // Get the size of the file
            long len = keyFile.length();
            // The whole key file is read as the raw key; DESedeKeySpec rejects fewer than 24
            // bytes, and that exception lands in the catch and yields null.
            byte[] rawkey = new byte[(int) len];
            // Read in the bytes
            keyIn.readFully(rawkey);
            keyIn.close();
            DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(CIFRADO);
            key = keyfactory.generateSecret(keyspec);
        } catch (Exception ex) {
            return datos;
        }
        cifrado = new Cifrado(key);

        try {
            // descifrar closes both streams itself and prints rather than throws its read errors,
            // so only a failure to open a file is caught here.
            cifrado.descifrar(new FileInputStream(mDirectorio + LOGIN),
                    new FileOutputStream(mDirectorio + SETTINGS_D));
        } catch (FileNotFoundException ex) {
            return datos;
        }

        File ficheroDescifrado = new File(mDirectorio + SETTINGS_D);
        String texto = readSettings(SETTINGS_D);
        if (texto != null && texto.indexOf('\n') >= 0) {
            datos = texto.split("\n");
            // trim strips the '\0' chars that fill the rest of the 255-char read buffer:
            // "ana\nclave" gives "ana" and "clave" followed by 246 zero chars, which trim cuts to
            // "clave".
            datos[0] = datos[0].trim();
            datos[1] = datos[1].trim();
        }
        // The decrypted file is removed whether or not the text could be split.
        ficheroDescifrado.delete();
        return datos;
    }

    public void guardaDatos(String user, String pass) {
        SecretKey key = null;
        File keyfile = new File(mDirectorio + KEYSTORE);
        try {
            // A new key is made on every save, so it replaces the stored one and only the
            // ciphertext written below matches it.
            key = KeyGenerator.getInstance(CIFRADO).generateKey();
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(CIFRADO);
            DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory.getKeySpec(key, DESedeKeySpec.class);
            byte[] rawkey = keyspec.getKey();
            FileOutputStream out = new FileOutputStream(keyfile);
            out.write(rawkey);
            out.close();
        } catch (Exception ex) {
        }

        // The newline is the separator getDatos splits on, so a user name holding a newline would
        // shift the fields.
        writeSettings(SETTINGS_C, user + "\n" + pass);
        cifrado = new Cifrado(key);

        try {
            // cifrar closes both streams before returning, so the plain file is no longer open
            // when it is deleted.
            cifrado.cifrar(new FileInputStream(mDirectorio + SETTINGS_C),
                    new FileOutputStream(mDirectorio + LOGIN));

            File ficheroClaro = new File(mDirectorio + SETTINGS_C);
            ficheroClaro.delete();
        } catch (FileNotFoundException ex) {
            Log.i("CIFRADO: " + ex.getMessage());
        }
    }

    private void writeSettings(String file, String data) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            fOut = mContext.openFileOutput(file, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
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


    private String readSettings(String file) {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        char[] inputBuffer = new char[255];
        String data = null;
        try {
            fIn = mContext.openFileInput(file);
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            data = new String(inputBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                isr.close();
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public void borrarArchivos() {
        if (mContext.deleteFile(SETTINGS_D))
            Log.i("Borrado " + SETTINGS_D);
        else
            Log.i("Error borrando " + SETTINGS_D);
        if (mContext.deleteFile(SETTINGS_C))
            Log.i("Borrado " + SETTINGS_C);
        else
            Log.i("Error borrando " + SETTINGS_C);
        if (mContext.deleteFile(KEYSTORE))
            Log.i("Borrado " + KEYSTORE);
        else
            Log.i("Error borrando " + KEYSTORE);
        if (mContext.deleteFile(LOGIN))
            Log.i("Borrado " + LOGIN);
        else
            Log.i("Error borrando " + LOGIN);
    }
}
