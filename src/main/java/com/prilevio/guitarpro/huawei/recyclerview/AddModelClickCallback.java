/*
 * Listener contract with one parameterless onClick notification.
 */
package com.prilevio.guitarpro.huawei.recyclerview;

public interface AddModelClickCallback {

    void onClick();

}
