package com.prilevio.guitarpro.rows;

/**
 * An immutable description of a section row: the title of a group of settings rows.
 */
public class SectionRow
{
    // Properties
    private final String label;

    // Constructors
    public SectionRow(String label)
    {
        this.label = label;
    }

    // Methods
    public String getLabel()
    {
        return label;
    }
}
