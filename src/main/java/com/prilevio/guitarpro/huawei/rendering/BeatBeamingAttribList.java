/*
 * An ArrayList of BeatBeamingAttrib that adds no behaviour, only a fixed serialVersionUID of 1.
 */
package com.prilevio.guitarpro.huawei.rendering;

import java.util.ArrayList;

public class BeatBeamingAttribList extends ArrayList<BeatBeamingAttrib> {

    private static final long serialVersionUID = 1L;

}
