/*
 * Base class for undoable commands: it holds the score being edited, a debug name, and the
 * position CommandsManager reads back after undo or redo; execute does nothing here.
 */
package com.prilevio.guitarpro.notepad.commands;

import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.ScoreModelIndex;

/**
 * Stub Concrete Command for the command pattern UNDO and REDO stack.
 * 
 */
public class ConcreteCommand implements Command {
	protected String actionName;
	protected Score score;
	protected ScoreModelIndex scoreModelIndex;

	public ConcreteCommand() {
		this.actionName = getClass().getSimpleName();
		// With no PlayerActivity instance, score stays null until setScore is called.
		PlayerActivity playerActivity = PlayerActivity.getInstance();
		if (playerActivity != null) {
			score = playerActivity.getScore();
		}
	}

	public void setScore(Score score) {
		this.score = score;
	}

	/**
	 * Return the action name for debugging.
	 */
	public String getActionName() {
		return actionName;
	}

	public ScoreModelIndex getScoreModelIndex() {
		return scoreModelIndex;
	}

	public void execute() {
	}
}
