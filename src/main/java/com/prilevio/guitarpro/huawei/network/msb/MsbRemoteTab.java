package com.prilevio.guitarpro.huawei.network.msb;

public class MsbRemoteTab {
    public static final String ID_JSON_KEY = "id";
    public static final String MASTER_JSON_KEY = "masterKey";
    public static final String SECONDARY_JSON_KEY = "secondaryKey";
    public static final String PRINT_JSON_KEY = "printKey";
    public static final String COPYRIGHT_JSON_KEY = "copyright";

    /**
     * Each key starts as a 16-byte buffer and is replaced only when the JSON holds that field as a
     * string.
     */
    public byte[] masterkey = new byte[16];
    public byte[] secondaryKey = new byte[16];
    public byte[] printKey = new byte[16];
    public int resId;
    public String content;
    public String copyright;

}
