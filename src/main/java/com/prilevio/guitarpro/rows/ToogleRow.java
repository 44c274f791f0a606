/*
 * Holds one immutable row entry: a label, an integer key and a boolean state, all fixed at
 * construction and only read back through getters.
 */
package com.prilevio.guitarpro.rows;

public class ToogleRow
{
    // Properties
    private final String firstLabel;
    private final int sharedPreferenceKey;
    private final boolean state;

    // Constructors
    public ToogleRow(String firstLabel, int settingsKey, boolean state)
    {
        this.firstLabel = firstLabel;
        // The key arrives as settingsKey and is returned by getSharedPreferenceKey().
        this.sharedPreferenceKey = settingsKey;
        this.state = state;
    }

    // Methods
    public String getFirstLabel()
    {
        return firstLabel;
    }

    public int getSharedPreferenceKey()
    {
        return sharedPreferenceKey;
    }

    public boolean getState()
    {
        return state;
    }
}
