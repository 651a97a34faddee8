package com.fenrolix.taxista.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.fenrolix.taxistaTBM.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Takes a photo with the camera and no preview on screen. "key_take_preview" runs a hidden preview
 * first, which some cameras need; any other method shoots directly. The photo is saved in the
 * app's files, handed to the listener and, when uploadToServer is set, posted as image/jpeg to the
 * server URL plus setUrl's path, with the licence, PIN and service id as parameters.
 */
public class TakePictureNoPreview {
	/**
	 * Sent as the id parameter; left empty, it goes as an empty id.
	 */
	public String serviceId = "";
	public String takePictureMethod = "";
	public boolean uploadToServer = true;
	private String url = "";
	private final Context mContext;
	private OnPictureTaken mListener;

	public interface OnPictureTaken {
		void pictureTaken(File image);
	}

	public TakePictureNoPreview(Context context) {
		mContext = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOnPictureTakenListener(OnPictureTaken listener) {
		mListener = listener;
	}

	/**
	 * Returns at once; the photo arrives later in the callback. Errors while opening or shooting
	 * are only logged, and no listener call or upload follows.
	 */
	public void takePicture() {
		try {
			// Camera.open opens the first back-facing camera.
			Camera camera = Camera.open();
			if ("key_take_preview".equals(takePictureMethod)) {
				// Texture name 0 gives the preview a target that is never shown on screen.
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
			}
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// Released before saving, so the camera is free again even if saving fails.
					camera.release();
					guardar(data);
				}
			});
		} catch (Exception e) {
			Log.e("No se pudo hacer la foto", e);
		}
	}

	private void guardar(final byte[] data) {
		// The millisecond time keeps names apart; two photos taken in the same millisecond would
		// share one file.
		final File foto = new File(mContext.getFilesDir(), "foto_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(foto);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.e("No se pudo guardar la foto", e);
			// A photo that could not be saved is neither handed on nor uploaded.
			return;
		}
		// The listener gets the file on the callback's thread, before the upload starts.
		if (mListener != null)
			mListener.pictureTaken(foto);
		if (uploadToServer) {
			// Kept off the calling thread because Android throws NetworkOnMainThreadException for
			// network work on the main thread. The bytes in memory are sent, not the file.
			new Thread() {
				@Override
				public void run() {
					subir(data);
				}
			}.start();
		}
	}

	private void subir(byte[] data) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			String server = sp.getString(mContext.getString(R.string.preferences_debug_url_apitaxi_key),
					mContext.getString(R.string.preferences_debug_url_apitaxi_default));
			// licencia and pin must be set, as they are after login. With no service id the query
			// is ?licencia=1234&pin=1111&id=
			String query = "?licencia=" + URLEncoder.encode(ValoresEstaticos.licencia, "UTF-8")
					+ "&pin=" + URLEncoder.encode(ValoresEstaticos.pin, "UTF-8")
					+ "&id=" + URLEncoder.encode(serviceId, "UTF-8");
			// The path from setUrl sits between server and query, for example server +
			// "/alerts/upload_photo" + query.
			HttpURLConnection conn = (HttpURLConnection) new URL(server + url + query).openConnection();
			conn.setConnectTimeout(Connector.TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Reading the response code completes the request; the status is only logged.
			Log.i("Foto subida: " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.e("No se pudo subir la foto", e);
		}
	}
}
