/*
 * Immutable holder for an on/off row: a label, an integer preference key and a state, all fixed in
 * the constructor and read through getters.
 */
package com.prilevio.guitarpro.huawei.rows;

public class ToogleRow {
    private final String firstLabel;
    private final int sharedPreferenceKey;
    private final boolean state;

    public ToogleRow(String firstLabel, int sharedPreferenceKey, boolean state) {
        this.firstLabel = firstLabel;
        this.sharedPreferenceKey = sharedPreferenceKey;
        this.state = state;
    }

    public String getFirstLabel() {
        return firstLabel;
    }

    public int getSharedPreferenceKey() {
        return sharedPreferenceKey;
    }

    public boolean getState() {
        return state;
    }
}
