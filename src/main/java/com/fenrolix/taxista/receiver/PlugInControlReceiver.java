/*
 * Reacts to charger plug and unplug broadcasts. Plugging in is only logged, while unplugging can
 * open the AlertCountDown screen. That screen opens only when three things hold: the
 * KEY_ALERT_ON_UNPLUG preference is true (it defaults to false), a running process is named after
 * the app's package, and ValoresEstaticos holds a licencia and pin that are both non-null and
 * non-empty. onReceive stores the context in mContext before isAppRunning reads it, so that order
 * must be kept.
 */
package com.fenrolix.taxista.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.activities.AlertCountDown;

import java.util.Iterator;
import java.util.List;

public class PlugInControlReceiver extends BroadcastReceiver {
	private Context mContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        mContext = context;
        
        if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
        	Log.i("POWER CONNECTED");
        	
        } else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
        	Log.i("POWER DISCONNECTED");
        	
        	// Comprobamos el valor de la preferencia que indica si se debe dar
        	// aviso al desconectar el cable de carga
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    	boolean mostrar_aviso = prefs.getBoolean("KEY_ALERT_ON_UNPLUG", false);
	    	if(mostrar_aviso){
	    		// Comprobamos si la aplicación está en ejecución
	    		if(isAppRunning(mContext.getPackageName())){
	    			// Ya hay sesión creada
	                if(ValoresEstaticos.licencia != null && ValoresEstaticos.pin != null &&
	                		!ValoresEstaticos.licencia.equals("") && !ValoresEstaticos.pin.equals("")){
	        			Intent i = new Intent(Intent.ACTION_VIEW); 
	        			i.setClass(context, AlertCountDown.class);
	        			i.addFlags(Intent.FLAG_FROM_BACKGROUND);
	        			// A receiver's context is not an activity, so NEW_TASK is required for
	        			// startActivity to launch the screen from here.
	        			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			context.startActivity(i); 
	                }
	    		}
	    	}
        }
    }
    
    /**
     * Walks every process returned by getRunningAppProcesses and returns true if any process name
     * equals packageName exactly. The loop does not stop at the first match.
     */
    private boolean isAppRunning(String packageName){
    	boolean running = false;
    	
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (Iterator<RunningAppProcessInfo> iterator = procInfos.iterator(); iterator.hasNext();) {
            RunningAppProcessInfo runningAppProcessInfo = iterator.next();
            if(runningAppProcessInfo.processName.equals(packageName)) {
            	running = true;
            }        
        }
        
        return running;
    }
}
