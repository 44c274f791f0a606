/*
 * One entry in the GP7LoaderHelpers.Instruments table, matching a GP7 instrument set type, a
 * string count and a staff count to an instrument type name.
 * gp6InstrumentTypeFromGP7InstrumentSetName scans these entries, treats a stringCount of -1 as a
 * wildcard, and never returns an entry whose stringShortDrone is set.
 */
package com.prilevio.guitarpro.importers.gp7;

class GP7Instrument {
    public final String instrumentType;
    public final String instrumentSetType;
    // -1 matches any string count
    public int stringCount = -1;
    /**
     * Defaults to one staff unless a constructor sets another count.
     */
    public int staffCount = 1;
    public boolean stringShortDrone = false;

    GP7Instrument(String itype, String ist_type) {
        instrumentType = itype;
        instrumentSetType = ist_type;
    }

    GP7Instrument(String itype, String ist_type, int num_string) {
        instrumentType = itype;
        instrumentSetType = ist_type;
        stringCount = num_string;
    }

    GP7Instrument(String itype, String ist_type, int num_string, int num_staff) {
        instrumentType = itype;
        instrumentSetType = ist_type;
        stringCount = num_string;
        staffCount = num_staff;
    }

    GP7Instrument(String itype, String ist_type, int num_string, int num_staff, boolean shortdrone) {
        instrumentType = itype;
        instrumentSetType = ist_type;
        stringCount = num_string;
        staffCount = num_staff;
        stringShortDrone = shortdrone;
    }
}
