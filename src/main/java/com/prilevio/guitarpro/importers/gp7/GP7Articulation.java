/*
 * Pairs a GP7 element name with an articulation name and a staff line, and serves as a lookup
 * value when GP7 articulations are mapped to GP6 ones.
 */
package com.prilevio.guitarpro.importers.gp7;

public class GP7Articulation {
	public String elementName;
	
	public String articulationName;
	
	public int staffLine;
	
	public GP7Articulation() {
		elementName = null;
		articulationName = null;
		staffLine = 0;
	}
	
	GP7Articulation(String element, String variation) {
		staffLine = 0;
		elementName = element;
		articulationName = variation;
	}
	
}
