package com.prilevio.guitarpro.rows;

/**
 * An immutable description of a slider row: its label and the value the slider starts at.
 */
public class SeekBarRow
{
    // Properties
    private final String label;
    private final float value;

    // Constructors
    public SeekBarRow(String label, float value)
    {
        this.label = label;
        this.value = value;
    }

    // Methods
    public String getLabel()
    {
        return label;
    }

    public float getValue()
    {
        return value;
    }
}
