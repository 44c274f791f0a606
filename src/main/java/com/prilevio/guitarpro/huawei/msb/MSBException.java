/*
 * Checked exception that the MSB helpers throw with a text saying what failed.
 */
package com.prilevio.guitarpro.huawei.msb;

public class MSBException extends Exception {

    private static final long serialVersionUID = 8831414485027501695L;

    public MSBException(String msg) {
        super(msg);
    }
}
