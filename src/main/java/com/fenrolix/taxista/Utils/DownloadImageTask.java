package com.fenrolix.taxista.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the view. A failed download leaves the view
 * as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final RoundedImageView imagen;

	public DownloadImageTask(RoundedImageView imagen) {
		this.imagen = imagen;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is read; any others passed to execute are ignored.
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("Error al descargar la imagen " + urls[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the main thread. Null means the download or decoding failed, so the view keeps
		// what it already showed.
		if (bitmap != null)
			imagen.setImageBitmap(bitmap);
	}
}
