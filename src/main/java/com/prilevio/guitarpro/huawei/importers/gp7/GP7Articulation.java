/*
 * Pairs a GP7 element name with an articulation name for comparison against GP6 articulation
 * tables; staffLine defaults to zero.
 */
package com.prilevio.guitarpro.huawei.importers.gp7;

public class GP7Articulation {
    public String elementName = null;
    public String articulationName = null;
    public int staffLine = 0;

    public GP7Articulation() { }

    GP7Articulation(String elementName, String articulationName) {
        this.elementName = elementName;
        this.articulationName = articulationName;
    }
}
