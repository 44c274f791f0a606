/*
 * Callback interface whose single method is invoked on a click with no arguments.
 */
package com.prilevio.guitarpro.recyclerview;

public interface AddModelClickCallback {
    public void onClick();
}
