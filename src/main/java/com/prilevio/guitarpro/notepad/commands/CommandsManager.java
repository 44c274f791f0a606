package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;
import com.prilevio.guitarpro.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the command pattern design UNDO/REDO stack for actions UNDO/REDO, for
 * media paste and time modification.
 * 
 */
public class CommandsManager {

	public interface OnCommandsManagerListener {
        public void hasStoredCommand();
		public void hasUndone();
		public void hasRedone();
	}

	/**
	 * At most 8 commands can be undone; the oldest is dropped beyond that.
	 */
	private static final int UNDO_LEVEL_MAX = 8;
	private final List<Command> undoStack = new ArrayList<Command>(UNDO_LEVEL_MAX);
	private final List<Command> redoStack = new ArrayList<Command>(UNDO_LEVEL_MAX);
	private OnCommandsManagerListener listener;
	// The last ScoreModelIndex modified
	private ScoreModelIndex scoreModelIndex;

	/**
	 * Save the command and execute his action.
	 * 
	 * @param cmd
	 *            the command to store in the UNDO stack
	 */
	public void storeAndExecute(Command cmd) {
		// With 8 stored, index 0 is dropped before adding, so the size stays 8.
		if (undoStack.size() > UNDO_LEVEL_MAX - 1) {
			undoStack.remove(0);
		}
		undoStack.add(cmd);
		// A new command makes the redo history unreachable.
		redoStack.clear();
		cmd.execute();
		if (listener != null) {
            listener.hasStoredCommand();
        }
	}

	/**
	 * Undo. Manage the UNDO/REDO stack move an execute the command.
	 */
	public void undo() {
		if (undoStack.size() == 0)
			return;
		ConcreteCommand cmd = (ConcreteCommand) undoStack.get(undoStack.size() - 1);
		// Undo runs execute again and relies on the command toggling; the cast means only
		// ConcreteCommand subclasses may be stored.
		cmd.execute();
		Logging.d("undo " + cmd.getActionName());
		// Kept so the caller can move the cursor to where the command left off.
		scoreModelIndex = cmd.getScoreModelIndex();
		redoStack.add(cmd);
		undoStack.remove(cmd);
		if (listener != null) {
			listener.hasUndone();
		}
	}

	/**
	 * Redo. Manage the UNDO/REDO stack move an execute the command.
	 */
	public void redo() {
		if (redoStack.size() == 0)
			return;
		ConcreteCommand cmd = (ConcreteCommand) redoStack.get(redoStack.size() - 1);
		cmd.execute();
		Logging.d("redo " + cmd.getActionName());
		scoreModelIndex = cmd.getScoreModelIndex();
		undoStack.add(cmd);
		redoStack.remove(cmd);
		if (listener != null) {
			listener.hasRedone();
		}
	}

	/**
	 * Return <code>true</code> if there is an action to UNDO.
	 */
	public boolean canUndo() {
		return undoStack.size() > 0;
	}

	/**
	 * Return <code>true</code> if there is an action to REDO.
	 */
	public boolean canRedo() {
		return redoStack.size() > 0;
	}

	/**
	 * Clear the UNDO and the REDO stacks.
	 */
	public void clearStacks() {
		undoStack.clear();
		redoStack.clear();
	}

	/**
	 * Throws ClassCastException with a message when activity lacks the interface; null is accepted
	 * and disables callbacks.
	 */
	public void setListener(Object activity) {
		try {
			this.listener = (OnCommandsManagerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity
					+ " must implement OnCommandsManagerListener");
		}
	}
	
	/**
	 * Return the last ScoreModelIndex object.
	 */
	public ScoreModelIndex getLastScoreModelIndex() {
		return scoreModelIndex;
	}
}
