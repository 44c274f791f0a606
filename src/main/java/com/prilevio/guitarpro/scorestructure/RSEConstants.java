/*
 * Holds integer constants only; QUARTER_TICK's 480 is a quarter of the 1920 ticks MasterBar uses
 * per whole note.
 */
package com.prilevio.guitarpro.scorestructure;

public class RSEConstants {
    public static final int MIN_BUFFER_SIZE = 1486;
    public static final int MAX_BUFFER_SIZE = 24576;
    public static final int MAX_MAPPING = 240;
    public static final int QUARTER_TICK = 480;
    public static final int SAMPLE_RATE = 16000;
    public static final int INTERP_LENGTH = 64;

}
