package com.prilevio.guitarpro.notepad.commands;

import java.util.List;

/**
 * ConcreteCommand: one command for an edit applied to every beat of a selection.
 * Each child toggles on execute; after a run the children are played back in reverse order,
 * so an undo unwinds them the other way round.
 */
public class SelectionCommand extends ConcreteCommand {

	private final List<Command> commands;
	private boolean done = false;

	public SelectionCommand(List<Command> commands) {
		super();
		this.commands = commands;
		// The cursor goes back to the first edited beat after an undo or a redo.
		if (!commands.isEmpty() && commands.get(0) instanceof ConcreteCommand) {
			this.scoreModelIndex = ((ConcreteCommand) commands.get(0)).getScoreModelIndex();
		}
	}

	@Override
	public void execute() {
		if (!done) {
			for (int i = 0; i < commands.size(); i++) {
				commands.get(i).execute();
			}
		} else {
			for (int i = commands.size() - 1; i >= 0; i--) {
				commands.get(i).execute();
			}
		}
		done = !done;
	}
}
