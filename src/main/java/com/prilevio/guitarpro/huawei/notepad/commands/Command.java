/*
 * Single action contract; CommandsManager calls execute to store, undo and redo.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

public interface Command {
	void execute();
}
