/*
 * One instrument table entry: the GP6 instrument type and the GP7 instrument set name it maps
 * from. Its string count, staff count and short-drone flag tell apart entries that share a set
 * name.
 */
package com.prilevio.guitarpro.huawei.importers.gp7;

class GP7Instrument {
    public final String instrumentType;
    public final String instrumentSetType;
    /**
     * -1 means the string count is ignored when matching a track.
     */
    public int stringCount = -1;
    public int staffCount = 1;
    /**
     * Entries with this flag set are skipped by the lookup in GP7Loader.
     */
    public boolean stringShortDrone = false;

    GP7Instrument(String type, String setType) {
        this.instrumentType = type;
        this.instrumentSetType = setType;
    }

    GP7Instrument(String type, String setType, int stringCount) {
        this.instrumentType = type;
        this.instrumentSetType = setType;
        this.stringCount = stringCount;
    }

    GP7Instrument(String type, String setType, int stringCount, int staffCount) {
        this.instrumentType = type;
        this.instrumentSetType = setType;
        this.stringCount = stringCount;
        this.staffCount = staffCount;
    }

    GP7Instrument(String type, String setType, int stringCount, int staffCount, boolean shortDrone) {
        this.instrumentType = type;
        this.instrumentSetType = setType;
        this.stringCount = stringCount;
        this.staffCount = staffCount;
        this.stringShortDrone = shortDrone;
    }
}
