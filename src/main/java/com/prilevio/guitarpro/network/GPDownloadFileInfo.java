/*
 * Holds a downloaded body, fully buffered in memory, together with the file name taken from its
 * URL.
 */
package com.prilevio.guitarpro.network;

import java.io.ByteArrayOutputStream;

public class GPDownloadFileInfo {
    public ByteArrayOutputStream stream;
    public String filename;

    public GPDownloadFileInfo(ByteArrayOutputStream stream, String filename) {
        this.stream = stream;
        this.filename = filename;
    }
}
