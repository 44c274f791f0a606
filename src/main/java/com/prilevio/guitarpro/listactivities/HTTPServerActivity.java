/*
 * Shows the device's IPv4 address with port 8080 and runs a GPWebServer on that port while the
 * activity is in the foreground, starting it in onResume and stopping it in onPause. The server is
 * used only when Wi-Fi was enabled at onCreate, and it is created only when the app's private
 * webserver directory holds a webfiles subfolder. Without Wi-Fi a centred message is shown
 * instead.
 */
package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilevio.guitarpro.R;

import external.GPWebServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HTTPServerActivity extends Activity {

	private final static int port = 8080;
	private GPWebServer webServer = null;

	/**
	 * Read once in onCreate; it decides both the layout and whether onResume and onPause touch the
	 * server.
	 */
	private boolean isWifi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen stays on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/* the server is only offered when wifi is enabled */
		WifiManager wifiMng=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		isWifi = ( wifiMng!=null && wifiMng.isWifiEnabled() );
		if (isWifi) {
			setContentView(R.layout.http_server_layout);
			TextView ipText=(TextView)findViewById(R.id.ip_label);
			ipText.setText(getLocalIpAddress()+":"+port);
		} else {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			tv.setText(R.string.NoWifi);
			setContentView(tv);
		}
	}

	/* This Android callback function is called when the app is brought to the foreground */
	@Override
	protected void onResume() {
		super.onResume();
		if (isWifi) {
			startWebServer();
		}
	}

	/* This Android callback function is called when the app loses focus */
	@Override
	protected void onPause() {
		if (isWifi) {
			stopWebServer();
		}
		super.onPause();
	}

	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						// IPv6 text forms contain colons, so the first non-loopback address
						// without one is returned as the IPv4 address; null when none is found or
						// the interfaces cannot be read.
						if( !ip.contains(":") ) {
							return ip;
						}
					}
				}
			}

		} catch (SocketException ex) {
			Log.e("WEBSERVER", ex.toString());
		}
		return null;
	}

	public void startWebServer() {

		// Only serve when the web files are present
		Context context = this.getApplicationContext();
		File webserver = context.getDir("webserver", Context.MODE_PRIVATE);
		try {
			// A server left from an earlier start is stopped first, so a second onResume does not
			// run two on the same port.
			if (webServer != null) {
				webServer.stop();
			}
			File webfiles = new File(webserver, "webfiles");
			if (webfiles.exists() && webfiles.isDirectory()) {
				// Start web server
				webServer = new GPWebServer(port, webserver);
			}

		} catch (IOException e) {
			Log.e("WEBSERVER", "Couldn't start web server");
		}
		Log.v("WEBSERVER", "Server started at " + getLocalIpAddress());
	}

	public void stopWebServer() {
		// Stop web server
		if (webServer != null) {
			webServer.stop();
			// Cleared so a later stop does nothing and the next start does not stop it again.
			webServer = null;
		}
	}
}
