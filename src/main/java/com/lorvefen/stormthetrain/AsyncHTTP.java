/*
 * Fetches one URL on a background thread via AsyncTask, then hands the whole response body as
 * bytes to GameActivity.postHTTPResponse on the UI thread. init must be called before execute so
 * that onPostExecute has an activity to call.
 */
package com.lorvefen.stormthetrain;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHTTP extends AsyncTask<String, Void, byte[]> {
	public static final String TAG = "Cabal/AsyncHTTP";
	private GameActivity activity;
	
	public void init(GameActivity ga){
		activity = ga;
	}
	
	/**
	 * Only urls[0] is used. Any failure while opening or reading is logged and yields null, which
	 * postHTTPResponse then drops.
	 */
	protected byte[] doInBackground(String... urls) {
		
		byte[] output = null;
		
		HttpURLConnection urlConnection = null;
		Log.d(TAG,"I'm doing in the background");
		
	    try {
	      URL url = new URL(urls[0]);
	      urlConnection = (HttpURLConnection) url.openConnection();
	    } catch (Exception e) {
	    	Log.e(TAG,"connection failed", e);
	    	Log.e(TAG,"exception: "+e.getMessage());
	      return output;
	    }

	    try {
	      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	      output = readStream(in);
	    } catch (Exception e) {
	    	Log.e(TAG,"input stream failed", e);
	    	Log.e(TAG,"exception: "+e.getMessage());
	      return output;
	    } finally {
	      // Runs on both the success and failure paths, so the connection is released even when
	      // reading throws.
	      urlConnection.disconnect();
	    }
	    
	    return output;
	}
	
	protected void onPostExecute(byte[] out) {
		Log.d(TAG,"onPostExecute");
		activity.postHTTPResponse(out);
	}
	
	/**
	 * Copies the stream one byte at a time until read returns -1. An IOException midway discards
	 * the partial data and returns null.
	 */
	private byte[] readStream(InputStream is) {
		byte[]bs = null;
		try {
		  ByteArrayOutputStream bo = new ByteArrayOutputStream();
		  int i = is.read();
		  while(i != -1) {
		   bo.write(i);
		   i = is.read();
		  }
		  bs = bo.toByteArray();
		 } catch (IOException e) {
		}
		return bs;
	}
}
