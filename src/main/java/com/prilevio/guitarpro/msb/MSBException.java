/*
 * Checked exception for MSB errors that carries only a message.
 */
package com.prilevio.guitarpro.msb;

public class MSBException extends Exception {
	private static final long serialVersionUID = 8831414485027501695L;

	public MSBException(String message)
	{
		super(message);
	}
}
