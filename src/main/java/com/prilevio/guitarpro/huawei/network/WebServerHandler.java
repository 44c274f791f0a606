/*
 * Serves the files of the app's private webserver/webfiles directory over Wi-Fi on port 8080 and
 * shows a dialog with the address to open. startAddActivity checks Wi-Fi, starts FileWebServer
 * only if that directory already exists, and looks up a non-loopback IPv4 address. Without Wi-Fi,
 * the directory or an address, it shows an error or no-Wi-Fi message instead. While a server runs,
 * the screen is kept on; closing the dialog clears that flag, stops the server and calls the
 * callback.
 */
package com.prilevio.guitarpro.huawei.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.prilevio.guitarpro.huawei.R;

import external.FileWebServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WebServerHandler {
    /**
     * Returns the first non-loopback address without a colon, which excludes IPv6 text forms. The
     * order follows the interface enumeration, and null comes back when none is found or listing
     * fails.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (!ip.contains(":")) {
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

    public static void startAddActivity(@NonNull final Activity activity, @NonNull final WebServerCallback callback) {
        String stringMessage;
        FileWebServer server;
        boolean started;

        // getDir creates webserver if it is absent, but the webfiles directory inside it must
        // already exist, as checked below.
        File webserverdir = activity.getDir("webserver", Context.MODE_PRIVATE);
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A missing WifiManager or Wi-Fi turned off skips the server entirely and shows the
        // no-Wi-Fi message.
        if (wm != null && wm.isWifiEnabled()) {
            try {
                File webfilesDir = new File(webserverdir, "webfiles");
                if ((!webfilesDir.exists()) || (!webfilesDir.isDirectory())) {
                    server = null;
                    started = false;
                } else {
                    // create a server instance with the root directory and listening to port 8080.
                    // the server will now handle all http requests by sending files inside the root dir.
                    server = new FileWebServer(8080, webfilesDir, activity.getApplication());
                    started = true;
                }
            } catch (IOException e) {
                Log.e(WebServerHandler.class.getName(), "Couldn't start web server" + e.getMessage());
                server = null;
                started = false;
            }

            // server is null here either because webfiles is missing or because construction
            // failed; both cases show the generic error.
            if (server == null) {
                stringMessage = activity.getString(R.string.Error);
            } else {
                String ip = WebServerHandler.getLocalIpAddress();
                Log.v(WebServerHandler.class.getName(), "Server started at " + ip);
                // Set only once a server exists; both dialog handlers clear it again.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // A server with no usable IPv4 address is stopped at once and reported like
                // missing Wi-Fi; the keep-screen-on flag stays until the dialog closes.
                if (ip != null) {
                    stringMessage = activity.getString(R.string.TypeTheFollowingAddress);
                } else {
                    stringMessage = activity.getString(R.string.NoWifi);
                    started = false;
                    server.stop();
                }
            }
        } else {
            stringMessage = activity.getString(R.string.NoWifi);
            server = null;
            started = false;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        @SuppressLint("InflateParams") View dialogView = activity.getLayoutInflater().inflate(R.layout.http_server_layout, null);

        TextView label = dialogView.findViewById(R.id.IPDescriptionTextView);
        label.setText(stringMessage);
        TextView tvip = dialogView.findViewById(R.id.IPAddressTextView);
        // Looks the address up again rather than reusing ip; started is true only when the first
        // lookup succeeded.
        if (started) {
            tvip.setText("http://" + WebServerHandler.getLocalIpAddress() + ":8080");
            tvip.setVisibility(View.VISIBLE);
        } else {
            tvip.setVisibility(View.INVISIBLE);
        }
        builder.setView(dialogView);

        // Effectively final copies so the lambdas below can capture them.
        final boolean serverStarted = started;
        final FileWebServer runningServer = server;
        // The button reads Stop when a server runs and Cancel otherwise; its handler stops the
        // server and refreshes only in the started case.
        builder.setPositiveButton(serverStarted ? activity.getString(R.string.Stop) : activity.getString(android.R.string.cancel), (dialog, which) -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (serverStarted) {
                if (runningServer != null) {
                    runningServer.stop();
                }
                callback.onRefresh();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show; it also covers back presses and outside touches, so the server is
        // stopped however the dialog closes.
        dialog.setOnDismissListener(dialog1 -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (serverStarted) {
                if (runningServer != null) {
                    runningServer.stop();
                }
                callback.onRefresh();
            }
        });
    }

}
