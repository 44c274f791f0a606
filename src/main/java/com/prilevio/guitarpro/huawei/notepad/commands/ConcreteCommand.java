/*
 * Base for the notepad commands: each takes the score of the current PlayerActivity when built, or
 * none until setScore if no activity exists, its action name from the class's simple name, and an
 * execute that does nothing.
 */
package com.prilevio.guitarpro.huawei.notepad.commands;

import com.prilevio.guitarpro.huawei.player.PlayerActivity;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.ScoreModelIndex;

public class ConcreteCommand implements Command {
	protected Score score;
	protected ScoreModelIndex scoreModelIndex;
	protected String actionName;

	public ConcreteCommand() {
		this.actionName = getClass().getSimpleName();

		PlayerActivity activity = PlayerActivity.getInstance();
		if(activity != null)
			this.score = activity.getScore();
	}

	public void setScore(Score score) {
		this.score = score;
	}
	
	public String getActionName() {
		return actionName;
	}

	public ScoreModelIndex getScoreModelIndex() {
		return scoreModelIndex;
	}

	@Override
	public void execute() {
	}
}
