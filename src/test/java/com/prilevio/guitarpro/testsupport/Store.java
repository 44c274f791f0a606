package com.prilevio.guitarpro.testsupport;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;
import store.StoreServer;

/**
 * The store's stand-in, started once for the run: mysongbook.Urls reads its address once, from
 * the setting msb.api.url (the build names a loopback port).
 */
public final class Store {
    private static StoreServer server;

    private Store() {
    }

    public static synchronized StoreServer start() throws IOException {
        if (server == null) {
            String url = System.getProperty("msb.api.url");
            int port = url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            server = new StoreServer(port, new File("src/main/res/raw"));
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            System.setProperty("msb.api.url", "http://127.0.0.1:" + server.getListeningPort());
        }
        return server;
    }
}
