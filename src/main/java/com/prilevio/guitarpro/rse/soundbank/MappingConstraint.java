/*
 * Tests one property of a Note against an expected value by reflection. The key path is turned
 * into the name of a public no-argument getter, that getter is invoked on the note, and its result
 * is compared with equals. Any of the caught reflection failures is logged and counts as no match.
 */
package com.prilevio.guitarpro.rse.soundbank;

import android.util.Log;

import com.prilevio.guitarpro.scorestructure.Note;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MappingConstraint {

	private String keyPath;
	private Object value;

	public MappingConstraint(String pKeyPath, Object pValue) {
		keyPath = pKeyPath;
		value = pValue;
	}

	public boolean conditionMatchForNote(Note note) {
		boolean test = false;
		try {
			Method m = note.getClass().getMethod(getGetterNameFromKeyPath(keyPath));
			// Primitive results are boxed, so the expected value must be the same wrapper type: an
			// Integer 3 matches an int getter returning 3, but a Long 3 does not. The getter must
			// not return null, since equals is called on its result.
			test = m.invoke(note).equals(value);
		} catch (SecurityException e) {
			Log.e("MappingConstraint", "SecurityException while accessing to keyPath " + keyPath + " of Note " + note);
		} catch (NoSuchMethodException e) {
			Log.e("MappingConstraint", "NoSuchMethodException while accessing to keyPath " + keyPath + " of Note "
					+ note);
		} catch (IllegalArgumentException e) {
			Log.e("MappingConstraint", "IllegalArgumentException while accessing to keyPath " + keyPath + " of Note "
					+ note);
		} catch (IllegalAccessException e) {
			Log.e("MappingConstraint", "IllegalAccessException while accessing to keyPath " + keyPath + " of Note "
					+ note);
		} catch (InvocationTargetException e) {
			Log.e("MappingConstraint", "InvocationTargetException while accessing to keyPath " + keyPath + " of Note "
					+ note);
		}

		return test;
	}

	/**
	 * For example "variation" becomes "getVariation"; the key path must be non-empty or substring
	 * throws.
	 */
	private String getGetterNameFromKeyPath(String pKeyPath) {
		return "get" + pKeyPath.substring(0, 1).toUpperCase() + pKeyPath.substring(1);
	}
}
