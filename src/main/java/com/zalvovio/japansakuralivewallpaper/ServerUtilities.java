package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the device with the app's server.
 */
public final class ServerUtilities {
	/**
	 * The registration server's address, unless the system property registrationServer names
	 * another.
	 */
	private static final String SERVER_URL = "http://localhost:8080/register";
	private static final String TAG = "ServerUtilities";

	private ServerUtilities() {
	}

	/**
	 * POSTs regId, name and category. Only a 2xx answer marks the device registered on the
	 * server, so a failed try is made again on a later start.
	 */
	public static void register(Context context, String name, String category, String regId) {
		HttpURLConnection connection = null;
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&category=" + URLEncoder.encode(category, "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(System.getProperty("registrationServer", SERVER_URL)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			if (status / 100 == 2) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			} else {
				Log.w(TAG, "Registration refused with HTTP " + status);
			}
		} catch (IOException e) {
			Log.w(TAG, "Registration failed: " + e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
