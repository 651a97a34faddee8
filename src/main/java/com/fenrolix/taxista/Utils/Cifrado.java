package com.fenrolix.taxista.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Holds one Triple DES key and a separate cipher per direction; both are set up once here and
 * reused by every call on this instance.
 */
public class Cifrado {
	private int size = 1024;
	// Cipher for encrypting
	private Cipher ecipher = null;
	// Cipher for decrypting
	private Cipher dcipher = null;
	// key generation
	private SecretKey key;
	/**
	 * Constructor de la clase
	 * 
	 * @param clave
	 *            Clave a utilizar; si es null se genera una nueva
	 */
	public Cifrado(SecretKey clave) {
		// Any failure is only printed, so ecipher or dcipher can stay null and the later methods
		// then fail when they use them.
		try {
			if (clave == null) {
				// A generated key is never returned by this class, so its output can only be
				// decrypted through this same instance.
				key = KeyGenerator.getInstance("DESede").generateKey();
			} else {
				key = clave;
			}
			// Creamos los objetos cifradores con la clave y el algoritmo; el modo
			// ECB no usa vector de inicializacion
			ecipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// Each Cipher keeps its own mode and state, so one object per direction avoids
			// re-initialising between encrypt and decrypt.
			dcipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			dcipher.init(Cipher.DECRYPT_MODE, key);
		} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
		} catch (NoSuchPaddingException e) {
				e.printStackTrace();
		} catch (InvalidKeyException e) {
				e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Encripta el flujo de datos del archivo de entrada y lo almacena en el de
	 * salida
	 * 
	 * @param in
	 *            InputStream
	 * @param out
	 *            OutputStream
	 */
	public void cifrar(InputStream in, OutputStream out) {
		try {
			// Bytes que leemos del flujo seguro
			byte[] buf = new byte[size];
			// Creamos un flujo seguro (cifrado hacia fuera) a partir
			// del flujo de salida, asociado al cifrador ecipher
			out = new CipherOutputStream(out, ecipher);
			// Bytes que se leen del fichero de entrada.
			int numRead = 0;
			// Cifrado y escritura del archivo de entrada en el de salida.
			while ((numRead = in.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
			// The caller's streams are closed here on success; after an exception they are left
			// open.
			out.close();
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Desencripta el flujo de datos del archivo de entrada y lo almacena en el
	 * de salida
	 * 
	 * @param in
	 *            InputStream
	 * @param out
	 *            OutputStream
	 */
	public void descifrar(InputStream in, OutputStream out) {
		try {
			// Bits que leemos del flujo seguro
			byte[] buf = new byte[size];
			// Creamos un flujo seguro (de entrada) a partir del flujo
			// de entrada, asociado al cifrador dcipher
			in = new CipherInputStream(in, dcipher);
			// Leemos del archivo de entrada para almacenar en el de salida
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
			in.close();
			out.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Devuelve la cadena proporcionada cifrada con la clave usada
	 * 
	 * @param s
	 *            cadena
	 * @return array de bytes, correspondiente con la cadena cifrada
	 */
	public byte[] cifra_str(String s) {
		// Stays null if encoding or encryption fails. With 8-byte blocks and PKCS5 padding, 5
		// input bytes give 8, 8 give 16, and an empty string gives 8.
		byte[] b = null;
		try {
			// Codificamos la cadena en bytes, utilizando el juego de
			// caracteres UTF-8
			byte[] str_byte = s.getBytes("UTF8");
			// Método que encripta los bytes resultantes, devolviendo
			// un array con los datos cifrados
			b = ecipher.doFinal(str_byte);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Devolvemos la cadena cifrada en un array de bytes
		return b;
	}
	/**
	 * Devuelve la cadena proporcionada desencriptada con la clave usada
	 * 
	 * @param str
	 *            array de bytes
	 * @return cadena, correspondiente con la cadena desencriptada
	 */
	public String descifra_str(byte[] str) {
		// The input length must be a multiple of 8, and a wrong key usually fails the padding
		// check; both cases return null rather than an empty string.
		try {
			byte[] str_byte = dcipher.doFinal(str);
			return new String(str_byte, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
