/*
 * Turns note-pad button presses into edits on the beats, notes, bars and tracks of the score. Most
 * methods map a button label to a command object and pass it to the single static commandManager.
 * Some pass a SelectionCommand instead, which wraps one command per beat or note. The
 * multipleEdition helpers first count how many selected items already carry an effect; when the
 * selection is mixed, they toggle only those items. setNoteAsTieNote, removeBeatIfEmpty and the
 * string-count path (updateScore, removeStringAtIndex, updateNotesString) edit the score directly,
 * and several methods return the beat or note to select after the edit.
 */
package com.prilevio.guitarpro.notepad;

import com.prilevio.guitarpro.notepad.commands.BarInsertCommand;
import com.prilevio.guitarpro.notepad.commands.Command;
import com.prilevio.guitarpro.notepad.commands.CommandsManager;
import com.prilevio.guitarpro.notepad.commands.SelectionCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatBrushCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatDeleteCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatDottedCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatDuplicateCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatInsertCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatPalmMuteCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatRestCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatRhythmCommand;
import com.prilevio.guitarpro.notepad.commands.beat.BeatTupletCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteBendHeightCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteBendTypeCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteDeadCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteDeleteCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteFretCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteHarmonicCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteHoPoCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteSlideCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteTiedCommand;
import com.prilevio.guitarpro.notepad.commands.note.NoteVibratoCommand;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardButton;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.List;

public class NotePadEditManagement {

	/**
	 * Shared by every static method here, so commands issued from any caller reach the same
	 * manager instance.
	 */
	public static CommandsManager commandManager = new CommandsManager();
	
	/**
	 * Toggles the tuplet or the dot, or sets a rhythm value, on one beat; a null beat is ignored,
	 * and value must be non-null because equals is called on it.
	 */
	public static void setBeatDurationAccordingToValue(Beat beat, String value) {

		if (beat == null)
			return;

		if (value.equals("Note_Ntuplet3")) {

			// Passes true only when the beat is not yet a tuplet (tuplet number 1), so a second
			// press turns it off.
			commandManager.storeAndExecute(new BeatTupletCommand(beat, (beat.getTupletNum() == 1 ? true : false)));
		} else if (value.equals("Note_Dotted")) {

			// The dot count flips between 1 and 0; a beat with any other count, such as 0 or 2,
			// gets 1.
			commandManager.storeAndExecute(new BeatDottedCommand(beat, (beat.getDots() == 1 ? 0 : 1)));
		} else {

			Beat.RhythmValue val;

			// Any label not matched in this chain, including an unexpected one, falls through to a
			// whole note.
			if (value.equals("NoteHalf")) {
				val = Beat.RhythmValue.NOTEVALUE_HALF;
			} else if (value.equals("NoteQuarter")) {
				val = Beat.RhythmValue.NOTEVALUE_QUARTER;
			} else if (value.equals("NoteEight")) {
				val = Beat.RhythmValue.NOTEVALUE_EIGHTH;
			} else if (value.equals("NoteSixteenth")) {
				val = Beat.RhythmValue.NOTEVALUE_SIXTEENTH;
			} else if (value.equals("NoteThirtySecond")) {
				val = Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND;
			} else {
				val = Beat.RhythmValue.NOTEVALUE_WHOLE;
			}

			commandManager.storeAndExecute(new BeatRhythmCommand(beat, val));
		}
	}

	/**
	 * Toggles up brush, down brush or palm mute on one beat; a null beat or a rest is skipped, and
	 * other labels do nothing.
	 */
	public static void setBeatEffectAccordingToValue(Beat beat, String value) {

		if (beat == null || beat.isRest()) return;

		if (value.equals("Note_Upstroke")) {
			// The flag is the negation of the current up state, so an up-brushed beat has the up
			// brush removed and any other beat gets one.
			commandManager.storeAndExecute(new BeatBrushCommand(beat, !beat.isBrushIsUp(), true));
		} else if (value.equals("Note_Downstroke")) {
			commandManager.storeAndExecute(new BeatBrushCommand(beat, !beat.isBrushIsDown(), false));
		} else if (value.equals("PM")) {
			commandManager.storeAndExecute(new BeatPalmMuteCommand(beat, !beat.isMute()));
		}
	}
	
	/**
	 * Takes the same labels as setBeatEffectAccordingToValue but routes them to the selection
	 * helpers, which each issue one grouped command.
	 */
	public static void setBeatEffectAccordingToValueOnSelection(List<Beat> beatsInRange, String value) {
		
		if (beatsInRange == null) 
			return;
		
		if (value.equals("Note_Upstroke")) {
			multipleEditionForBrush(beatsInRange, true);
		} else if (value.equals("Note_Downstroke")) {
			multipleEditionForBrush(beatsInRange, false);
		} else if (value.equals("PM")) {
			multipleEditionForPM(beatsInRange);
		}
	}
	
	/**
	 * Applies the note effect named by the button's value; a null note or one whose fret is -1 is
	 * left untouched.
	 */
	public static void setNoteEffectAccordingToValue(Note selectedNote, NotePadKeyboardButton noteButton) {

		if (selectedNote == null || selectedNote.getFret() == -1)
			return;

		String noteBtnIdentifier = noteButton.getValue();
		Note successor = selectedNote.nextNoteSameString();
		// True when the note is muted and a later note exists on the same string; slide and hopo
		// are refused in this case and also for any muted note.
		boolean mutedBeforeNext = successor != null && selectedNote.isMute();

		if (noteBtnIdentifier.equals("Harmonic") && (selectedNote.isTieDestination() == false)) {

			// Adds a harmonic only when the note currently has NO_HARMONIC, otherwise removes it;
			// tie destinations skip this branch.
			commandManager.storeAndExecute(new NoteHarmonicCommand(selectedNote, (selectedNote.getHarmonicType() != Note.HarmonicType.NO_HARMONIC ? false : true)));
		} else if (noteBtnIdentifier.equals("Vibrato")) {

			commandManager.storeAndExecute(new NoteVibratoCommand(selectedNote, !selectedNote.isWideVibrato()));
		} else if (noteBtnIdentifier.equals("Slide") && !mutedBeforeNext && !selectedNote.isMute()) {

			boolean add = (selectedNote.getSlideMask() == Note.SlideType.NONE.ordinal() ? true : false);
			// The slide's target fret is the fret of the next same-string note, or 0 when there is
			// none.
			int fret = (successor == null) ? 0 : successor.getFret();

			// The last argument is true only when a slide is being added to a note that is already
			// a hopo origin.
			commandManager.storeAndExecute(new NoteSlideCommand(selectedNote, add, fret, false, false, (selectedNote.isHopoOrigin() && add)));
		} else if (noteBtnIdentifier.equals("HoPo") && !mutedBeforeNext && !selectedNote.isMute()) {

			boolean hasSlideAndHasHoPo = selectedNote.isHopoOrigin() && (selectedNote.getSlideMask() != Note.SlideType.NONE.ordinal());
			// Example: a note that is not a hopo origin gives true; an origin that also has a
			// slide gives true; an origin without a slide gives false, so its hopo is removed.
			boolean addHoPo =  (!selectedNote.isHopoOrigin() ? true : hasSlideAndHasHoPo);
			int fret = (successor == null) ? 0 : successor.getFret();

			commandManager.storeAndExecute(new NoteHoPoCommand(selectedNote, addHoPo, fret, false, false, hasSlideAndHasHoPo));
		} else if (noteBtnIdentifier.equals("Bend")) {

			// Adds a bend of height 1 unless the note already has this bend type, in which case it
			// is removed; the release variant below uses height 2.
			commandManager.storeAndExecute(new NoteBendTypeCommand(selectedNote, (selectedNote.getBendType() == Note.BendType.BEND? false : true), 1f, Note.BendType.BEND));
		} else if (noteBtnIdentifier.equals("BendAndRelease")) {

			commandManager.storeAndExecute(new NoteBendTypeCommand(selectedNote, (selectedNote.getBendType() == Note.BendType.BEND_N_RELEASE ? false : true), 2f, Note.BendType.BEND_N_RELEASE));
		} else if (!noteBtnIdentifier.equals("Harmonic") && !noteBtnIdentifier.equals("Slide") && !noteBtnIdentifier.equals("HoPo")) {

			// Every other identifier ends here; only "+" passes true.
			commandManager.storeAndExecute(new NoteBendHeightCommand(selectedNote, (noteBtnIdentifier.equals("+") ? true : false)));
		}

	}
	
	/**
	 * Handles a tap on the fret keyboard for one string of a beat and returns the note now on that
	 * string, or null if none. With fromSelection, the Rest, DeadNote and TieNote buttons act on
	 * beatsInRange instead of on beat.
	 */
	public static Note hasTappedOnFretButton(Beat beat, int string, String clickedButton, boolean fromSelection, List<Beat> beatsInRange, boolean addInChord) {

		if (beat == null) 
			return null;
		
		Note tappedNote = beat.noteAtStringIndex(string);
		boolean isNewNote = (tappedNote == null);
		
		if (clickedButton.equals("Rest")) {
			
			if (fromSelection)
				multipleEditionForRests(beatsInRange);
			else 
				commandManager.storeAndExecute(new BeatRestCommand(beat,true, addInChord));
			
		} else if (clickedButton.equals("DeadNote")) {
			if (fromSelection) {
				
				multipleEditionForDeadNotes(beatsInRange);
				
			} else {
				
				// Marks the note dead when there is no note yet or the existing one is not muted,
				// otherwise removes the mark; isNewNote tells the command whether the note must be
				// created.
				commandManager.storeAndExecute(new NoteDeadCommand(beat, (isNewNote || !tappedNote.isMute()), isNewNote, addInChord, string));
			}
			
		} else if (clickedButton.equals("TieNote")) {
			
			if (fromSelection == false) {
			
				// A tie needs an earlier note on the same string, so previous beats are walked
				// back until one is found; if none exists, no command is issued.
				Beat previous = beat.previousBeat();
				boolean available = false;
				
				while (previous != null) {
					Note note = previous.noteAtStringIndex(string);
					if (note != null) {
						
						available = true;
						break;
					}
					previous = previous.previousBeat();
				}
				
				if (available)
					commandManager.storeAndExecute(new NoteTiedCommand(beat, (isNewNote || !tappedNote.isTieDestination()), isNewNote, addInChord, string));
				
			} else 
				mutlipleEditionForTieNotes(beatsInRange);
			
		} else {
			
			// Any other label is read as a fret number; a label that is not an integer makes
			// Integer.valueOf throw NumberFormatException.
			int fret = Integer.valueOf(clickedButton);
			commandManager.storeAndExecute(new NoteFretCommand(beat, true, fret, isNewNote, addInChord, string, false));
		} 
		
		// Read again after the command, because the note on this string may have been created,
		// replaced or removed.
		return beat.noteAtStringIndex(string);
	}
	
	/**
	 * Deletes a note and returns the clone() of the note at the given string of its parent beat,
	 * taken before the delete command runs; that beat must have a note at the string, or clone is
	 * called on null.
	 */
	public static Note removeNote(Note note, int string) {
		if (note == null)
			return null;
		
		Note removed = note.getParentBeat().noteAtStringIndex(string).clone();
		commandManager.storeAndExecute(new NoteDeleteCommand(note,true));
		
		return removed;
	}

	public static Beat closeBarAfterBeat(Beat beat, int voiceIndex) {
		if (beat == null)
			return null;
		
		// The bar and beat positions are saved before the command, because the returned beat is
		// looked up again by these indexes afterwards.
		Bar parentBar = beat.getParentVoice().getParentBar();
		int parentBarIndex = parentBar.getIndex();
		int beatIndex = beat.getIndex();
		
		// The second flag is false when the beat is the last one of its voice.
		commandManager.storeAndExecute(new BarInsertCommand(beat, !beat.isLast(), voiceIndex));
		
		// Re-fetches the beat through staff 0 of the track at the saved bar, voice and beat
		// indexes.
		return parentBar.getParentTrack().barsAtStaffIndex(0).get(parentBarIndex).getVoiceAtIndex(voiceIndex).getBeatAtIndex(beatIndex);
	}
	
	/**
	 * Toggles the tie on a note by editing it directly, not through commandManager. Returns
	 * setTieNotes' result when a tie was made and false when an existing tie was broken.
	 */
	public static boolean setNoteAsTieNote(Note note) {

		boolean haveToUpdateNextTiedNotes = false;

		if (note.isTieDestination() == false) {

			haveToUpdateNextTiedNotes = note.setTieNotes();

			// When tying reports that the following tied notes need updating, the brush on the
			// note's beat is cleared.
			if (haveToUpdateNextTiedNotes)
				note.getParentBeat().setBrush(false);
		} else {

			note.breakTieNoteFromPrevious(true);
		}

		// Runs in both branches, so fret values along the tie chain are refreshed after making or
		// breaking the tie.
		note.updateTieNotesFretValue();

		// Reset any hopo
		if (note.isHopoDestination() || note.isHopoOrigin()) {
			note.breakHoPoFromPrevious();
			note.breakHoPoToNext();
		}
		
		return haveToUpdateNextTiedNotes;
	}
	
	/**
	 * Removes the beat from its voice by index, directly and without checking its contents; a
	 * non-null beat must have a parent voice.
	 */
	public static void removeBeatIfEmpty(Beat beat) {
		if (beat == null) return;
		beat.getParentVoice().removeBeatAtIndex(beat.getIndex());
	}
	
	public static Beat insertBeat(Beat beat) {
		Voice parentVoice = beat.getParentVoice();
		commandManager.storeAndExecute(new BeatInsertCommand(beat, true));
		// After insertion, reads the slot just before the original beat's index from the voice
		// saved beforehand.
		return parentVoice.getBeatAtIndex(beat.getIndex() - 1);
	}
	
	public static Beat removeBeat(Beat beat) {
		// Read before the delete command runs, so the next beat is found while the original beat
		// is still in place.
		Beat nextBeat = beat.nextBeat();
		commandManager.storeAndExecute(new BeatDeleteCommand(beat, true));
		return nextBeat;
	}
	
	public static Beat duplicateBeat(Beat beat, boolean follow) {
		commandManager.storeAndExecute(new BeatDuplicateCommand(beat, true, follow));
		// Returns the beat that follows the original after duplication.
		return beat.nextBeat();
	}

	/**
	 * Toggles a brush in one direction across a selection. Example with 4 beats: if 0 or all 4
	 * have a brush, every non-rest beat gets a command; if 1 to 3 have one, only those beats do.
	 */
	public static void multipleEditionForBrush(List<Beat> beatsInRange, boolean up) {

		if (beatsInRange == null) return;

		List<Command> cmds = new ArrayList<Command>();
		List<Beat> beatsWithBrush = new ArrayList<Beat>();
		int total = beatsInRange.size();
		int totalWithBrush = 0;

		// Get the number of beats which have a brush effect
		for (Beat beat : beatsInRange) {
			if (beat.isBrush()) {
				totalWithBrush++;
				beatsWithBrush.add(beat);
			}

		}

		for (Beat beat : beatsInRange) {

			// Rests are skipped here but still counted in total, so a rest without a brush makes
			// the selection count as mixed.
			if (beat.isRest()) continue;

			boolean applied = true;

			if ((totalWithBrush <= 0) || (totalWithBrush >= total)) {

				// No beat or every beat has a brush, apply the command on all beats of the selection
				applied = (up ?  beat.isBrushIsUp() : beat.isBrushIsDown());
				cmds.add(new BeatBrushCommand(beat, !applied, up));
			} else if (beatsWithBrush.contains(beat)) {

				applied = (up ?  beat.isBrushIsUp() : beat.isBrushIsDown());
				cmds.add(new BeatBrushCommand(beat, !applied, up));
			}
		}

		// All per-beat commands are grouped into one SelectionCommand, even when the list is
		// empty.
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}
	
	/**
	 * Uses the same counting rule as the brush helper, for palm mute, but does not skip rests.
	 * Example: 3 beats with 1 muted yields one command, which unmutes that beat.
	 */
	public static void multipleEditionForPM(List<Beat> beatsInRange) {
		
		if (beatsInRange == null) return;
		
		List<Command> cmds = new ArrayList<Command>();
		List<Beat> beatsWithPM = new ArrayList<Beat>();
		int total = beatsInRange.size();
		int totalWithPM = 0;
		
		for (Beat beat : beatsInRange) {
			
			if (beat.isMute()) {
				totalWithPM++;
				beatsWithPM.add(beat);
			}
			
		}
		
		for (Beat beat : beatsInRange) {
			
			if ((totalWithPM <= 0) || (totalWithPM >= total)) {
				
				cmds.add(new BeatPalmMuteCommand(beat, !beat.isMute()));

			} else if (beatsWithPM.contains(beat)) {
				
				cmds.add(new BeatPalmMuteCommand(beat, !beat.isMute()));
			}
		}
		
		beatsWithPM.clear();
		
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}
	
	/**
	 * Uses the same rule for dots: a beat counts as dotted when it has any dots, and each chosen
	 * beat flips between 1 and 0 dots.
	 */
	public static void multipleEditionForDottedNotes(List<Beat> beatsInRange) {

		if (beatsInRange == null) return;

		List<Command> cmds = new ArrayList<Command>();
		List<Beat> beatsWithDottedNotes = new ArrayList<Beat>();
		int total = beatsInRange.size();
		int totalWithDotted = 0;

		for (Beat beat : beatsInRange) {

			if (beat.getDots() != 0) {
				totalWithDotted++;
				beatsWithDottedNotes.add(beat);
			}
		}

		for (Beat beat : beatsInRange) {

			if ((totalWithDotted <= 0) || (totalWithDotted >= total)) {

				cmds.add(new BeatDottedCommand(beat, (beat.getDots() == 1 ? 0 : 1)));
			} else if (beatsWithDottedNotes.contains(beat)) {

				cmds.add(new BeatDottedCommand(beat, (beat.getDots() == 1 ? 0 : 1)));
			}
		}

		beatsWithDottedNotes.clear();
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}

	/**
	 * Uses the same rule for triplets: a beat counts when its tuplet numerator is 3 or its
	 * denominator is 2, and a tuplet is added only to beats whose numerator is 1.
	 */
	public static void mutipleEditionForTripletNotes(List<Beat> beatsInRange) {

		if (beatsInRange == null) return;

		List<Command> cmds = new ArrayList<Command>();
		List<Beat> beatWithTripletNote = new ArrayList<Beat>();
		int total = beatsInRange.size();
		int totalWithTriplet = 0;

		for (Beat beat : beatsInRange) {

			if (beat.getTupletNum() == 3 || beat.getTupletDen() == 2) {
				totalWithTriplet++;
				beatWithTripletNote.add(beat);
			}
		}

		for (Beat beat : beatsInRange) {

			if ((totalWithTriplet <= 0) || (totalWithTriplet >= total)) {

				cmds.add(new BeatTupletCommand(beat,(beat.getTupletNum() == 1 ? true : false)));
			} else if (beatWithTripletNote.contains(beat)) {

				cmds.add(new BeatTupletCommand(beat,(beat.getTupletNum() == 1 ? true : false)));
			}
		}
		
		beatWithTripletNote.clear();
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}
	
	/**
	 * Sets the same rhythm value on every selected beat, with no mixed-selection rule; unmatched
	 * labels give a whole note.
	 */
	public static void multipleEditionForBeatDuration(String durationButton, List<Beat> beatsInRange) {

		if (beatsInRange == null) return;

		List<Command> cmds = new ArrayList<Command>();
		Beat.RhythmValue val;

		if (durationButton.equals("NoteHalf")) {
			val = Beat.RhythmValue.NOTEVALUE_HALF;
		} else if (durationButton.equals("NoteQuarter")) {
			val = Beat.RhythmValue.NOTEVALUE_QUARTER;
		} else if (durationButton.equals("NoteEight")) {
			val = Beat.RhythmValue.NOTEVALUE_EIGHTH;
		} else if (durationButton.equals("NoteSixteenth")) {
			val = Beat.RhythmValue.NOTEVALUE_SIXTEENTH;
		} else if (durationButton.equals("NoteThirtySecond")) {
			val = Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND;
		} else {
			val = Beat.RhythmValue.NOTEVALUE_WHOLE;
		}
		
		for (Beat beat : beatsInRange) {
			
			cmds.add(new BeatRhythmCommand(beat, val));
		}
		
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}
	
	/**
	 * Turns every selected beat into a rest, building each command with addInChord false.
	 */
	public static void multipleEditionForRests(List<Beat> beatsInRange) {
		
		if (beatsInRange == null) return;
		
		List<Command> cmds = new ArrayList<Command>();
		
		for (Beat beat : beatsInRange) {
			
			cmds.add(new BeatRestCommand(beat, true, false));
		}
		
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}

	/**
	 * Counts notes rather than beats. If some but not all notes across the selection are muted,
	 * only those notes get a command with the dead flag false; otherwise every note gets one with
	 * the flag true. Example: 5 notes with 2 muted gives 2 commands.
	 */
	public static void multipleEditionForDeadNotes(List<Beat> beatsInRange) {

		if (beatsInRange == null) return;

		List<Command> cmds = new ArrayList<Command>();
		List<Note> beatsWithPM = new ArrayList<Note>();
		int total = 0;
		int totalWithPM = 0;

		for (Beat beat : beatsInRange) {

			for (Note note : beat.getNotes()) {
				total++;
				if (note.isMute()) {
					totalWithPM++;
					beatsWithPM.add(note);
				}
			}
		}

		if ((totalWithPM > 0) && (totalWithPM < total)) {

			for (Beat beat : beatsInRange) {

				for (Note note : beat.getNotes()) {
					if (beatsWithPM.contains(note)) {

						cmds.add(new NoteDeadCommand(beat, false, false, false, note.getString()));
					}
				}
			}
		} else {

			for (Beat beat : beatsInRange) {

				for (Note note : beat.getNotes()) {
					
					cmds.add(new NoteDeadCommand(beat, true, false, false, note.getString()));
				}
			}
		}
		
		beatsWithPM.clear();
		commandManager.storeAndExecute(new SelectionCommand(cmds));
	}

	/**
	 * Ties notes directly through setNoteAsTieNote, outside commandManager. With 1 or 2 beats,
	 * every note is toggled; with more, the first and last beats are skipped, so for 5 beats only
	 * indexes 1 to 3 change. An empty list runs neither loop.
	 */
	public static void mutlipleEditionForTieNotes(List<Beat> beatsInRange) {
		
		if (beatsInRange == null) return;
		
		if ((beatsInRange.size() > 0) && (beatsInRange.size() <= 2)) {

			for (Beat beat : beatsInRange) {

				for (Note note : beat.getNotes()) {
					setNoteAsTieNote(note);
				}
			}
		} else {

			for (int i = 1; i < beatsInRange.size() - 1; i++) {

				for (Note note : beatsInRange.get(i).getNotes()) {
					setNoteAsTieNote(note);
				}
			}
		}
	}
	
	/**
	 * Returns true at the first palm-muted beat, and false for a null or empty list; the two brush
	 * checks below follow the same pattern.
	 */
	public static boolean onePMAtLeast(List<Beat> beatsInRange) {
		
		if (beatsInRange == null) 
			return false;

		for (Beat beat : beatsInRange) {

			if (beat.isMute())
				return true;
		}

		return false;
	}

	public static boolean oneBrushUpAtleast(List<Beat> beatsInRange) {

		if (beatsInRange == null) 
			return false;
		
		for (Beat beat : beatsInRange) {

			if (beat.isBrush() && beat.isBrushIsUp())
				return true;
		}

		return false;
	}

	public static boolean oneBrushDownAtLeast(List<Beat> beatsInRange) {

		if (beatsInRange == null) 
			return false;
		
		for (Beat beat : beatsInRange) {

			if (beat.isBrush() && beat.isBrushIsDown())
				return true;
		}

		return false;
	}
	
	/**
	 * Re-maps note strings after the track's string count changed from previousStringsCount. An
	 * instrument type starting with gtr or bass, or containing bnj, picks a table of shifts; any
	 * other type leaves the shift at 0. Example: guitar 8 to 6 gives delta -2, removes strings 0
	 * and 1, then shifts every remaining note's string by -2.
	 */
	public static void updateScore(Track track, int previousStringsCount) {
		
		if (track == null)
			return;
		
		int newStringCount = track.stringCount();
		int delta = (newStringCount - previousStringsCount);
		int stringsToUpdate = 0;
		String instrType = track.getInstrType();
		
		if (instrType.startsWith("gtr")) {
			
			// Only previous counts 6, 7 and 8 have entries; other counts give a shift of 0, while
			// removal below still follows delta.
			switch (previousStringsCount) {
			
				case 6 : 
				stringsToUpdate = (newStringCount == 7) ? 1 : (newStringCount == 8) ? 2 : 0;
				break;
			
				case 7 :
				stringsToUpdate = (newStringCount == 6) ? -1 : (newStringCount == 8) ? 1 : 0;
				break;
				
				case 8 :
				stringsToUpdate = (newStringCount == 6) ? -2 : (newStringCount == 7) ? -1 : 0;
				break;
				
				default : stringsToUpdate = 0;
			};
			
			// Remove notes 
			if (delta < 0) {
				
				for (int i = 0 ; i < Math.abs(delta) ; i++) {
					removeStringAtIndex(track, i);
				}
			}
			
		} else if (instrType.startsWith("bass")) {
			
			
			switch (previousStringsCount) {
			
				case 4 : 
				// From 4, going to 5 or 6 shifts by 1 and going to 7 by 2; bass removals are
				// written per case instead of being driven by delta.
				stringsToUpdate = (newStringCount == 5 || newStringCount == 6) ? 1 : (newStringCount == 7) ? 2 : 0;
				break;
			
				case 5 :
				stringsToUpdate = (newStringCount == 4) ? -1 : (newStringCount == 7) ? 1 : 0;
				if (newStringCount == 4) {
					removeStringAtIndex(track, 0);
				}
				break;
				
				case 6 :
				stringsToUpdate = (newStringCount == 4) ? -1 : (newStringCount == 7) ? 1 : 0;
				if (newStringCount == 4) {
					removeStringAtIndex(track, 0);
					removeStringAtIndex(track, 5);
				} else if (newStringCount == 5) {
					removeStringAtIndex(track, 5);
				}
				break;
				
				case 7 :
				// Example: 7 to 5 removes strings 6 and 0, then shifts the remaining notes by -1.
				stringsToUpdate = (newStringCount == 4) ? -2 : (newStringCount == 5) ? -1 : (newStringCount == 6) ? -1 : 0;
				if (newStringCount == 4) {
					removeStringAtIndex(track, 0);
					removeStringAtIndex(track, 1);
					removeStringAtIndex(track, 6);
				} else if (newStringCount == 5) {
					removeStringAtIndex(track, 6);
					removeStringAtIndex(track, 0);
				} else if (newStringCount == 6) {
					removeStringAtIndex(track, 0);
				}
				break;
			
				default : stringsToUpdate = 0;
			};
			
		} else if (instrType.contains("bnj")) {
			
			switch (previousStringsCount) {
			
				case 4 : 
				stringsToUpdate = (newStringCount == 5) ? 1 : (newStringCount == 6) ? 2 : 0;
				break;
			
				case 5 :
				stringsToUpdate = (newStringCount == 4) ? -1 : (newStringCount == 6) ? 1 : 0;
				break;
				
				case 6 :
				stringsToUpdate = (newStringCount == 4) ? -2 : (newStringCount == 5) ? -1 : 0;
				break;
				
				default : stringsToUpdate = 0;
			};
			
			// Remove notes 
			if (delta < 0) {
				for (int i = 0 ; i < Math.abs(delta) ; i++) {
					removeStringAtIndex(track, i);
				}
			}
			
		} 
		
		// Runs for every instrument type, so a zero shift still rewrites each note's string with
		// its own value.
		updateNotesString(track, stringsToUpdate);
	}

	/**
	 * Removes the note at a string index from every beat of every non-empty voice in the bars from
	 * firstBarOfFirstStaff; only voices 0 to 3 are visited.
	 */
	public static void removeStringAtIndex(Track track, int index) {
		
		if (track == null) 
			return;
		
		List<Bar> bars = track.firstBarOfFirstStaff();
			
		// Get bars
		for (Bar bar : bars) {
			
			// Get voices 
			for (int v = 0 ; v < 4 ; v++) {
				
				if (!bar.isVoiceEmpty(v)) {
					
					// Get beats
					for (Beat b : bar.getVoiceAtIndex(v).getBeats()) {
				
						// Remove notes 
						b.removeNote(b.noteAtStringIndex(index));
					
						// Remove brushes for resting beats
						if (b.isRest()) {
							// Beats that are rests after the removal have their brush cleared.
							b.setBrush(false);
						}
					}
				}			
			}			
		}
	}
	
	/**
	 * Adds stringsToUpdate to the string index of every note in the same bars and voices that
	 * removeStringAtIndex visits; a negative value lowers the index.
	 */
	public static void updateNotesString(Track track, int stringsToUpdate) {
		
		if (track == null) 
			return;

		List<Bar> bars = track.firstBarOfFirstStaff();
			
		// Get bars
		for (Bar bar : bars) {
			
			// Get voices 
			for (int v = 0 ; v < 4 ; v++) {
				
				if (!bar.isVoiceEmpty(v)) {
					
					// Get beats
					for (Beat b : bar.getVoiceAtIndex(v).getBeats()) {
				
						// Get notes	
						for (Note n : b.getNotes()) {
					
							// Update string value
							n.setString(n.getString() + stringsToUpdate);
						}
					}
				}			
			}			
		}
	}
}
