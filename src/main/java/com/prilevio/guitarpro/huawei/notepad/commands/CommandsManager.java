package com.prilevio.guitarpro.huawei.notepad.commands;

import android.util.Log;

import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most UNDO_LEVEL_MAX (8) undo entries. Undo and redo move the same command object
 * between the stacks and call execute on it each time.
 */
public class CommandsManager {
	private static final int UNDO_LEVEL_MAX = 0x8;
	
	private final List<Command> undoStack;
	private final List<Command> redoStack;

	private OnCommandsManagerListener listener;
	
	private ScoreModelIndex scoreModelIndex;

	public CommandsManager() {
		undoStack = new ArrayList<Command>(UNDO_LEVEL_MAX);
		redoStack = new ArrayList<Command>(UNDO_LEVEL_MAX);
	}

	public void storeAndExecute(Command cmd) {
		// Si le maximum est atteind, on decale
		if(undoStack.size() > UNDO_LEVEL_MAX - 1)
			undoStack.remove(0);
		
		// On ajoute la commande en cours
		undoStack.add(cmd);
		
		// Mais on perd toutes les commandes de redo
		redoStack.clear();

		// Après avoir mis de coté la commande, on l'excécute
		cmd.execute();
		
		if(listener != null )
			listener.hasStoredCommand();
	}

	public void undo() {
		if(undoStack.size() == 0) {
			return;
		}
		
		// on cherche la commande courante
		ConcreteCommand command = (ConcreteCommand)undoStack.get(undoStack.size() - 1);
		
		command.execute();
		Log.d("DEBUG", "undo " + command.getActionName());
		
		// On mémorise l'endroit où la commande a été appliquée
		scoreModelIndex = command.getScoreModelIndex();
		
		// On la passe dans la pile de redo
		redoStack.add(command);
		
		undoStack.remove(command);
		
		if(listener != null )
			listener.hasUndone();
	}

	public void redo() {
		if(redoStack.size() == 0) {
			return;
		}
		
		ConcreteCommand command = (ConcreteCommand)redoStack.get(redoStack.size() - 1);
		command.execute();
		Log.d("DEBUG", "redo " + command.getActionName());

		scoreModelIndex = command.getScoreModelIndex();
		
		// No size check is needed here. Redo entries come only from undo and are cleared on store,
		// so undo plus redo never exceeds 8.
		undoStack.add(command);

		redoStack.remove(command);
		
		if(listener != null )
			listener.hasRedone();
	}

	public boolean canUndo() {
		return (undoStack.size() > 0);
	}

	public boolean canRedo() {
		return (redoStack.size() > 0);
	}
	
	public void clearStacks() {
		undoStack.clear();
		redoStack.clear();
	}
	
	/**
	 * A non-listener throws ClassCastException naming it. null clears the listener.
	 */
	public void setListener(Object l) {
        try {
        	this.listener = (OnCommandsManagerListener)l;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(l.toString() + " must implement OnCommandsManagerListener");
        }
    }

	/**
	 * Index of the last undone or redone command, null before any.
	 */
	public ScoreModelIndex getLastScoreModelIndex() {
		return scoreModelIndex;
	}
	
	public interface OnCommandsManagerListener {
        public void hasUndone();
        public void hasRedone();
        
        public void hasStoredCommand();
    }
}
