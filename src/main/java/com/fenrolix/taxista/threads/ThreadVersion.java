/*
 * Downloads the text at a URL with the Apache HttpClient and posts it to the handler. Success
 * gives what 0 with the body decoded as UTF-8 in obj. If any step throws, it gives what -1 with
 * obj left null. The message is sent from finally, so each run posts one.
 */
package com.fenrolix.taxista.threads;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThreadVersion extends Thread{

	private String mUrl;
	private Handler myHandler;
	
	public ThreadVersion(Handler handler, String url) {
		myHandler = handler;
		mUrl = url;
	}
	
	@Override
	public void run() {
		
		Message msg = new Message();
		 
		try {
			URL url = new URL(mUrl);
			HttpGet httpRequest = new HttpGet(url.toURI());
		                 
	        HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse response = httpclient.execute(httpRequest);
		         
		    HttpEntity entity = response.getEntity();
		    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		    InputStream input = bufHttpEntity.getContent();
		    
		    ByteArrayOutputStream res = new ByteArrayOutputStream();
		    // read returns one byte at a time and -1 at the end of the stream, which ends the
		    // loop. An empty body gives an empty string.
		    int c = input.read();
		    while (c != -1) {
		    	// The bytes are collected and decoded as UTF-8 at the end, so multibyte
		    	// characters stay whole.
		    	res.write(c);
		    	c = input.read();
		    }
		    input.close();
		    
		    msg.what = 0;
		    msg.obj = res.toString("UTF-8");
		        
		} catch (Exception e) {
			msg.what = -1;
		} finally {
			myHandler.sendMessage(msg);
		}
	}
}
