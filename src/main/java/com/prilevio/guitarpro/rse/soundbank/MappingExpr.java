/*
 * Combines MappingConstraints on a Note with AND or OR, with AND as the default. Constraints are
 * checked in insertion order, and evaluation stops at the first one that decides the result.
 */
package com.prilevio.guitarpro.rse.soundbank;

import com.prilevio.guitarpro.scorestructure.Note;

import java.util.ArrayList;
import java.util.List;

public class MappingExpr {

	private final List<MappingConstraint> constraints = new ArrayList<>();
	private ConstraintMode mode;

	public MappingExpr(ConstraintMode pMode) {
		setMode(pMode);
	}

	public MappingExpr() {
		this(ConstraintMode.AND);
	}

	public void addConstraint(MappingConstraint constraint) {
		constraints.add(constraint);
	}

	/**
	 * With no constraints, AND yields true and OR yields false; any mode other than OR takes the
	 * AND branch.
	 */
	public boolean conditionMatchForNote(final Note note) {
		switch (getMode()) {
			case AND:
			default: {
				for (MappingConstraint constraint : constraints) {
					if (constraint.conditionMatchForNote(note) == false) {
						return false;
					}
				}
				break;
			}
			case OR:
				for (MappingConstraint constraint : constraints) {
					if (constraint.conditionMatchForNote(note) == true) {
						return true;
					}
				}
				return false;
		}
		return true;
	}

	public ConstraintMode getMode() {
		return mode;
	}

	public void setMode(ConstraintMode pMode) {
		mode = pMode;
	}

	public enum ConstraintMode {
		AND,
		OR
	}
}
