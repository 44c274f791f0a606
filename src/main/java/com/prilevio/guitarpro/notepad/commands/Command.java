package com.prilevio.guitarpro.notepad.commands;

/**
 * Base Interface for objects of the command
 * pattern design
 * 
 */
public interface Command {
	/**
	 * Commands in this package alternate between doing and undoing their action on successive
	 * calls.
	 */
	public void execute();
}
