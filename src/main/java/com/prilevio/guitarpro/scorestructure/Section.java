/*
 * Ties a marker and a name to a bar index, and compareTo sorts sections by that index. description
 * appends each declared field as a "name, value" line, with a null name or marker printed as
 * "null".
 */
package com.prilevio.guitarpro.scorestructure;

import java.lang.reflect.Field;

public class Section implements Comparable<Section> {
    private String marker;
    private String name;
    private int barIndex = 0;

    public int getBarIndex() {
        return barIndex;
    }

    public void setBarIndex(int barIndex) {
        this.barIndex = barIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    @Override
    public int compareTo(Section another) {
        // Integer.compare cannot overflow, unlike subtracting bar indices. Equal indices compare 0
        // regardless of name or marker.
        return Integer.compare(barIndex, another.barIndex);
    }

    public void description(StringBuilder sb) throws IllegalAccessException,
            IllegalArgumentException {
        for (Field f : getClass().getDeclaredFields()) {
            sb.append(f.getName());
            sb.append(", ");
            sb.append(f.get(this));
            sb.append("\n");
        }
    }
}
