/*
 * Pairs a downloaded body, held wholly in memory, with its file name; both public fields are
 * mutable.
 */
package com.prilevio.guitarpro.huawei.network;

import java.io.ByteArrayOutputStream;

public class GPDownloadFileInfo {
    public ByteArrayOutputStream stream;
    public String filename;

    public GPDownloadFileInfo(ByteArrayOutputStream stream, String filename) {
        super();
        this.stream = stream;
        this.filename = filename;
    }
}
