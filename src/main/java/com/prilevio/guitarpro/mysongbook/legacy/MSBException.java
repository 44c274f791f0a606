/*
 * Checked exception carrying only a message, thrown by the key and decryption methods of the
 * loader.
 */
package com.prilevio.guitarpro.mysongbook.legacy;

public class MSBException extends Exception
{
    private static final long serialVersionUID = 8831414485027501695L;

    public MSBException(String msg)
    {
        super(msg);
    }
}
