package com.prilevio.guitarpro.rows;

/**
 * An immutable description of a row that opens a choice: its label and the current value shown
 * beside it.
 */
public class ExpandableRow
{
    // Properties
    private final String label;
    private final String value;

    // Constructors
    public ExpandableRow(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

    // Methods
    public String getLabel()
    {
        return label;
    }

    public String getValue()
    {
        return value;
    }
}
