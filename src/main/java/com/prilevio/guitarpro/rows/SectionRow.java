package com.prilevio.guitarpro.rows;

/**
 * An immutable description of a section header row: the label shown above the rows of a section.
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
