/*
 * Holds a section's marker, name and starting bar index, and orders sections by that bar index so
 * that sorting a list of them puts them in bar order.
 */
package com.prilevio.guitarpro.huawei.scorestructure;

import java.lang.reflect.Field;

public class Section implements Comparable<Section> {
	private String marker;
	private String name;
	private int barIndex = 0;
	
	Section() {}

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
		// Integer.compare gives the order without the overflow a subtraction could cause, and two
		// sections starting at the same bar compare as equal whatever their names.
		return Integer.compare(this.barIndex, another.barIndex);
	}
	
	public void description(StringBuilder str) throws IllegalAccessException {
		// Appends one "fieldName, value" line for each field declared on the runtime class, found
		// by reflection.
		for (Field f : this.getClass().getDeclaredFields()) {
	        str.append(f.getName() + ", " + f.get(this) + "\n");
	    }
	}
}
