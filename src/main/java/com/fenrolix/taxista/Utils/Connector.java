/*
 * Sends an XML body by POST to one of two server base URLs kept in the default shared preferences
 * and returns the reply as text, after first checking through isConnected that a network is up.
 */
package com.fenrolix.taxista.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.fenrolix.taxistaTBM.R;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Connector {
    public static final int TIMEOUT = 5000;

    /**
     * Returns an empty string when there is no network, the text "500" when the server answers
     * with status 500, and otherwise the response body with a newline after every line.
     */
    public static String getData(Context ctx, String data, String urlPath, boolean cliente) throws IOException, SocketTimeoutException {
        String responseXML = "";
        if (isConnected(ctx)) {
            Log.i("Hay red");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            String server_url = "";
            HttpURLConnection conn;

            // cliente picks the client API base URL instead of the taxi one; each falls back to
            // its default string resource when the preference is unset.
            if (cliente)
                server_url = sp.getString(ctx.getString(R.string.preferences_debug_url_apicliente_key), ctx.getString(R.string.preferences_debug_url_apicliente_default));
            else
                server_url = sp.getString(ctx.getString(R.string.preferences_debug_url_apitaxi_key), ctx.getString(R.string.preferences_debug_url_apitaxi_default));

            URL url = new URL(server_url + urlPath);

            conn = (HttpURLConnection) url.openConnection();

            // Only connecting is bounded by TIMEOUT in milliseconds; reading the reply has no
            // timeout set here.
            conn.setConnectTimeout(TIMEOUT);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-type", "application/xml;charset=UTF-8");
            conn.setRequestMethod("POST");

            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();

            // Writing the body must finish before asking for the status. For codes other than 500
            // at 400 or above, getInputStream throws an IOException that reaches the caller.
            if(conn.getResponseCode() == 500) {
                responseXML = "500";
            } else {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    responseXML += line + "\n";
                }
                in.close();
            }
            conn.disconnect();
        } else {
            Log.i("No hay red");
        }
        return responseXML;
    }

    public static boolean isConnected(Context ctx) {
        ConnectivityManager mConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }


}
