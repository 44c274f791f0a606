/*
 * Combines a list of note constraints with AND or OR, defaulting to AND, and tests a note against
 * them.
 */
package com.prilevio.guitarpro.huawei.rse.soundbank;

import com.prilevio.guitarpro.huawei.scorestructure.Note;

import java.util.ArrayList;
import java.util.List;

public class MappingExpr {
	public enum ConstraintMode {
		AND, OR
	}

	private ConstraintMode mode;
	/**
	 * Constraints are evaluated in the order they were added.
	 */
	private final List<MappingConstraint> constraints = new ArrayList<MappingConstraint>();

	public MappingExpr(ConstraintMode mode) {
		this.setMode(mode);
	}

	public MappingExpr() {
		this(ConstraintMode.AND);
	}

	public void addConstraint(MappingConstraint constraint) {
		constraints.add(constraint);
	}

	/**
	 * Both modes stop at the first constraint that decides the result. With no constraints, AND
	 * yields true and OR yields false.
	 */
	public boolean conditionMatchForNote(final Note note) {
		boolean match = true;

		switch (getMode()) {
		case AND:
			for (MappingConstraint mappingConstraint : constraints) {
				if (!mappingConstraint.conditionMatchForNote(note)) return false;
			}
			break;
		case OR:
			for (MappingConstraint mappingConstraint : constraints) {
				if (mappingConstraint.conditionMatchForNote(note)) return true;
			}
			match = false;
			break;
		}
		
		return match;
	}

	public ConstraintMode getMode() {
		return mode;
	}

	public void setMode(ConstraintMode mode) {
		this.mode = mode;
	}
}
