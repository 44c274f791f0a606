/*
 * Plain holder for an instrument type string with integer element and variation numbers, set
 * through the package-private constructor.
 */
package com.prilevio.guitarpro.importers.gp7;

public class GP6Articulation {
    public String instrumentType;
    public int element;
    public int variation;

    GP6Articulation(String instr, int element, int variation)
    {
        this.instrumentType = instr;
        this.element = element;
        this.variation = variation;
    }
}
