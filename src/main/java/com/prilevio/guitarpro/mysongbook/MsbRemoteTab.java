package com.prilevio.guitarpro.mysongbook;

public class MsbRemoteTab {
    public static final String MASTER_JSON_KEY = "masterKey";
    public static final String SECONDARY_JSON_KEY = "secondaryKey";
    public static final String PRINT_JSON_KEY = "printKey";
    public static final String ID_JSON_KEY = "id";
    public static final String COPYRIGHT_JSON_KEY= "copyright";

    /**
     * Preallocated so the keys are non-null before parsing; remoteTabFromJson replaces all three
     * arrays.
     */
    public byte[] masterkey = new byte[16]; //16 bytes
    public byte[] secondaryKey = new byte[16]; //16 bytes
    public byte[] printKey = new byte[16]; //16 bytes

    public int resId;

    public String copyright;

    public String content;
}
