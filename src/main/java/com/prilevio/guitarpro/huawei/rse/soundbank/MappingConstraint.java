/*
 * Tests one property of a note against an expected value by calling the note's public getter
 * through reflection. The key path becomes a getter name, the getter is invoked, and its result is
 * compared with equals. Any reflection failure is logged and counted as no match.
 */
package com.prilevio.guitarpro.huawei.rse.soundbank;

import android.util.Log;

import com.prilevio.guitarpro.huawei.scorestructure.Note;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MappingConstraint {
	private String keyPath;
	private Object value;

	public MappingConstraint(String keyPath, Object value) {
		this.keyPath = keyPath;
		this.value = value;
	}

	public boolean conditionMatchForNote(Note note) {
		try {
			Method method = note.getClass().getMethod(getGetterNameFromKeyPath(keyPath));
			Object getterValue = method.invoke(note);
			// A primitive result arrives boxed, so value must use the same wrapper type: an int
			// getter matches Integer 3 but not Long 3.
			return getterValue.equals(value);

		} catch (SecurityException e) {
			Log.e("MappingConstraint", "SecurityException while accessing to keyPath " + keyPath + " of Note " + note);
		} catch (NoSuchMethodException e) {
			Log.e("MappingConstraint", "NoSuchMethodException while accessing to keyPath " + keyPath + " of Note " + note);
		} catch (IllegalArgumentException e) {
			Log.e("MappingConstraint", "IllegalArgumentException while accessing to keyPath " + keyPath + " of Note " + note);
		} catch (IllegalAccessException e) {
			Log.e("MappingConstraint", "IllegalAccessException while accessing to keyPath " + keyPath + " of Note " + note);
		} catch (InvocationTargetException e) {
			Log.e("MappingConstraint", "InvocationTargetException while accessing to keyPath " + keyPath + " of Note " + note);
		}
		
		return false;
	}
	
	private String getGetterNameFromKeyPath(String keypath) {
		// 'element' becomes 'getElement'. keypath must be non-empty, because substring(0, 1) needs
		// one character.
		return "get" + keypath.substring(0, 1).toUpperCase() + keypath.substring(1);
	}
}
