/*
 * Serves a private app folder over HTTP to the local Wi-Fi network and shows the address in a
 * dialog. startAddActivity creates the server only when Wi-Fi is enabled and the folder exists,
 * and it picks the dialog text from the outcome. It wires the button and cancelling to one
 * listener that clears the screen flag, stops any server and calls back. getLocalIpAddress
 * supplies the IPv4 address that is shown.
 */
package com.prilevio.guitarpro.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilevio.guitarpro.R;

import external.FileWebServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WebServerHandler {
    /**
     * Returns the first non-loopback address without a colon, which keeps IPv4 ones, in interface
     * enumeration order. Returns null if none is found or the interfaces cannot be listed.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        // skip IPv6 addresses
                        if(ip.contains(":"))
                            continue;
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WEBSERVER", ex.toString());
        }
        return null;
    }

    /**
     * Starts a file server on port 8080 over the webfiles folder when Wi-Fi is on, and shows a
     * dialog with the address. The screen is kept on until the dialog is closed.
     */
    public static void startAddActivity(Activity activity, WebServerCallback callback) {
        // A single-slot array lets the click lambda reach a server that is assigned later in the
        // method.
        final FileWebServer[] hws = new FileWebServer[1];
        File httpdDir = activity.getDir("webserver", Context.MODE_PRIVATE);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean httpServer = false;
        String descText = null;

        if((wifiManager != null) && wifiManager.isWifiEnabled()) {
            try {
                File htmlFolder = new File(httpdDir, "webfiles");
                // Without an existing webfiles folder no server is made, so hws[0] stays null and
                // the dialog shows the error text.
                if (htmlFolder.exists() && htmlFolder.isDirectory()) {
                    hws[0] = new FileWebServer(8080, htmlFolder, activity.getApplication());
                    httpServer = true;
                }
            } catch (IOException e) {
                Log.e(WebServerHandler.class.getName(), "Couldn't start web server" + e.getMessage());
                hws[0] = null;
            }
            if (hws[0] == null) {
                descText = activity.getString(R.string.Error);
            } else {
                String ip = getLocalIpAddress();
                Log.v(WebServerHandler.class.getName(), "Server started at " + ip);
                // Set only when a server exists; the stop listener clears it whenever the dialog
                // closes.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if(ip != null) {
                    descText = activity.getString(R.string.TypeTheFollowingAddress);
                } else {
                    // The server object still exists here, so the listener still stops it.
                    // httpServer set to false hides the address and skips the refresh callback.
                    descText = activity.getString(R.string.NoWifi);
                    httpServer = false;
                }
            }
        } else {
            descText = activity.getString(R.string.NoWifi);
            httpServer = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.http_server_layout, null);
        TextView textView = dlgView.findViewById(R.id.IPDescriptionTextView);
        textView.setText(descText);

        textView = dlgView.findViewById(R.id.IPAddressTextView);
        if(httpServer) {
            // Looks the address up a second time; httpServer is true only when the first lookup
            // succeeded.
            textView.setText("http://" + getLocalIpAddress() + ":8080");
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        builder.setView(dlgView);
        // Copied to a final local because httpServer is reassigned and the lambda needs an
        // effectively final value.
        final boolean httpServerStarted = httpServer;
        DialogInterface.OnClickListener stopListener = (dialog, which) -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (hws[0] != null)
                hws[0].stop();
            if(httpServerStarted) {
                callback.onRefresh();
            }
        };
        // The label is Stop while serving and cancel otherwise; both run the same listener.
        builder.setPositiveButton(httpServer ? activity.getString(R.string.Stop) : activity.getString(android.R.string.cancel), stopListener);
        // Back or a tap outside the dialog stops the server as the button does.
        builder.setOnCancelListener(dialog -> stopListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        builder.create().show();
    }
}
