package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * One note of a beat: a string and fret on stringed tracks, an octave and tone on pitched tracks,
 * an element and variation on drum tracks, with its ties, hammer-on/pull-off links and effects.
 * Notes on the same string of neighbouring beats of a voice are reached through the beats.
 */
public class Note implements Cloneable, Externalizable {
	private static final long serialVersionUID = 4969387342163880371L;

	public static enum AccidentalType {
		SHARP,
		FLAT,
		DOUBLE_SHARP,
		DOUBLE_FLAT,
	}

	public static enum BendType {
		NO_BEND,
		BEND,
		BEND_N_RELEASE,
		HOLD,
		PREBEND,
		PREBEND_N_BEND,
		PREBEND_N_RELEASE,
		RELEASE,
	}

	public static enum HarmonicType {
		NO_HARMONIC,
		NATURAL,
		ARTIFICIAL,
		PINCH,
		TAP,
		SEMI,
		FEEDBACK,
	}

	/**
	 * value() is the bit of the slide mask, in the order of the GPIF slide flags.
	 */
	public static enum SlideType {
		NONE(0),
		SHIFT(1),
		LEGATO(2),
		OUT_DOWN(4),
		OUT_UP(8),
		INTO_FROM_BELOW(16),
		INTO_FROM_ABOVE(32),
		;
		private int value;
		SlideType(int value) {
			this.value = value;
		}
		public int value() {
			return this.value;
		}
	}

	/**
	 * Frets where an open string gives a natural harmonic, with the harmonic value written for
	 * each.
	 */
	private static final int naturalHarmonicFrets[] = {3, 4, 5, 7, 9, 12, 16, 17, 19, 24};
	private static final float naturalHarmonicValues[] = {3.2f, 4, 5, 7, 9, 12, 16, 17, 19, 24};

	// Parent beat
	private Beat parentBeat = null;
	// Id of an encoded note (<PNote>), -1 otherwise
	private int noteId = -1;
	// Position
	private int string = 0;
	private int fret = 0;
	private int octave = 0;
	private int tone = 0;
	private int element = 0;
	private int variation = 0;
	private AccidentalType accidentalType = null;
	// Ties
	private boolean tieOrigin = false;
	private boolean tieDestination = false;
	// Hammer-on / pull-off
	private boolean hopoOrigin = false;
	private boolean hopoDestination = false;
	private Note hopoNoteOrigin = null;
	private Note hopoNoteDestination = null;
	// Bend: values in semitones, negative when not given; offsets in fractions of the beat
	private BendType bendType = BendType.NO_BEND;
	private float bendStart = -1.0f;
	private float bendMiddle = -1.0f;
	private float bendFinal = -1.0f;
	private float bendStartOffset = 0.0f;
	private float bendMiddleOffset1 = 0.5f;
	private float bendMiddleOffset2 = 0.5f;
	private float bendFinalOffset = 1.0f;
	// Harmonic
	private HarmonicType harmonicType = HarmonicType.NO_HARMONIC;
	private float harmonicValue = -1.0f;
	// Slides, as a mask of SlideType values
	private int slideMask = 0;
	// Trill
	private boolean trill = false;
	private int trillFret = 0;
	private int trillSpeed = 0;
	// Effects
	private boolean mute = false;
	private boolean letRing = false;
	private boolean slightVibrato = false;
	private boolean wideVibrato = false;
	private boolean tapping = false;
	private boolean ghost = false;
	private boolean accent = false;
	private boolean heavyAccent = false;
	private boolean staccato = false;

	public Note() {
	}

	//***** INNER OBJECTS ****//

	public Beat getParentBeat() {
		return parentBeat;
	}

	public void setParentBeat(Beat parentBeat) {
		this.parentBeat = parentBeat;
	}

	/**
	 * The note on this string in the next beat of the voice, the next bars included, or null.
	 */
	public Note nextNoteSameString() {
		if (parentBeat == null || parentBeat.getParentVoice() == null)
			return null;
		Beat next = parentBeat.nextBeat();
		return next != null ? next.noteAtStringIndex(string) : null;
	}

	/**
	 * The note on this string in the previous beat of the voice, the previous bars included, or
	 * null.
	 */
	public Note previousNoteSameString() {
		if (parentBeat == null || parentBeat.getParentVoice() == null)
			return null;
		Beat prev = parentBeat.previousBeat();
		return prev != null ? prev.noteAtStringIndex(string) : null;
	}

	/**
	 * The note on this string in the beat right after this one, looked for through the voice
	 * index in the following bars.
	 */
	public Note nextNoteSameStringNextBeat() {
		if (parentBeat == null || parentBeat.getParentVoice() == null)
			return null;
		Beat next = parentBeat.nextInterBarBeatForVoice(parentBeat.getParentVoice().getIndex());
		return next != null ? next.noteAtStringIndex(string) : null;
	}

	/**
	 * The next note of the hammer-on/pull-off chain this note starts or continues, or null.
	 */
	public Note nextHOPONote() {
		if (!hopoOrigin)
			return null;
		Note next = nextNoteSameString();
		return (next != null && next.hopoDestination) ? next : null;
	}

	public Note previousHOPONote() {
		if (!hopoDestination)
			return null;
		Note prev = previousNoteSameString();
		return (prev != null && prev.hopoOrigin) ? prev : null;
	}

	public Note getHopoNoteOrigin() {
		return hopoNoteOrigin;
	}

	public void setHopoNoteOrigin(Note hopoNoteOrigin) {
		this.hopoNoteOrigin = hopoNoteOrigin;
	}

	public Note getHopoNoteDestination() {
		return hopoNoteDestination;
	}

	public void setHopoNoteDestination(Note hopoNoteDestination) {
		this.hopoNoteDestination = hopoNoteDestination;
	}

	//**** ATTRIBUTES *****//

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public int getString() {
		return string;
	}

	public void setString(int string) {
		this.string = string;
	}

	public int getFret() {
		return fret;
	}

	public void setFret(int fret) {
		this.fret = fret;
	}

	public int getOctave() {
		return octave;
	}

	public void setOctave(int octave) {
		this.octave = octave;
	}

	public int getTone() {
		return tone;
	}

	public void setTone(int tone) {
		this.tone = tone;
	}

	public int getElement() {
		return element;
	}

	public void setElement(int element) {
		this.element = element;
	}

	public int getVariation() {
		return variation;
	}

	public void setVariation(int variation) {
		this.variation = variation;
	}

	public AccidentalType getAccidentalType() {
		return accidentalType;
	}

	public void setAccidentalType(AccidentalType accidentalType) {
		this.accidentalType = accidentalType;
	}

	/**
	 * MIDI pitch of the note on its track: open string pitch plus capo plus fret. On a string
	 * under the partial capo, a fret below the partial capo sounds at the partial capo.
	 */
	public int midiFromFretAndString() {
		Track track = parentTrack();
		if (track == null)
			return fret;
		List<Integer> tuning = track.getTuning();
		if (string < 0 || string >= tuning.size())
			return fret;
		int playedFret = fret;
		if (((1 << string) & track.getPartialCapoMask()) != 0 && playedFret < track.getPartialCapo())
			playedFret = track.getPartialCapo();
		return tuning.get(string) + track.getCapo() + playedFret;
	}

	public boolean isTieOrigin() {
		return tieOrigin;
	}

	public void setTieOrigin(boolean tieOrigin) {
		this.tieOrigin = tieOrigin;
	}

	public boolean isTieDestination() {
		return tieDestination;
	}

	public void setTieDestination(boolean tieDestination) {
		this.tieDestination = tieDestination;
	}

	public boolean isHopoOrigin() {
		return hopoOrigin;
	}

	public void setHopoOrigin(boolean hopoOrigin) {
		this.hopoOrigin = hopoOrigin;
	}

	public boolean isHopoDestination() {
		return hopoDestination;
	}

	public void setHopoDestination(boolean hopoDestination) {
		this.hopoDestination = hopoDestination;
	}

	public BendType getBendType() {
		return bendType;
	}

	public void setBendType(BendType bendType) {
		this.bendType = bendType;
	}

	public boolean bending() {
		return bendType != BendType.NO_BEND;
	}

	public float getBendStart() {
		return bendStart;
	}

	public void setBendStart(float bendStart) {
		this.bendStart = bendStart;
	}

	public float getBendMiddle() {
		return bendMiddle;
	}

	public void setBendMiddle(float bendMiddle) {
		this.bendMiddle = bendMiddle;
	}

	public float getBendFinal() {
		return bendFinal;
	}

	public void setBendFinal(float bendFinal) {
		this.bendFinal = bendFinal;
	}

	public float getBendStartOffset() {
		return bendStartOffset;
	}

	public void setBendStartOffset(float bendStartOffset) {
		this.bendStartOffset = bendStartOffset;
	}

	public float getBendMiddleOffset1() {
		return bendMiddleOffset1;
	}

	public void setBendMiddleOffset1(float bendMiddleOffset1) {
		this.bendMiddleOffset1 = bendMiddleOffset1;
	}

	public float getBendMiddleOffset2() {
		return bendMiddleOffset2;
	}

	public void setBendMiddleOffset2(float bendMiddleOffset2) {
		this.bendMiddleOffset2 = bendMiddleOffset2;
	}

	public float getBendFinalOffset() {
		return bendFinalOffset;
	}

	public void setBendFinalOffset(float bendFinalOffset) {
		this.bendFinalOffset = bendFinalOffset;
	}

	/**
	 * Back to no bend: values unset, offsets at their defaults.
	 */
	public void resetBend() {
		bendType = BendType.NO_BEND;
		bendStart = -1.0f;
		bendMiddle = -1.0f;
		bendFinal = -1.0f;
		bendStartOffset = 0.0f;
		bendMiddleOffset1 = 0.5f;
		bendMiddleOffset2 = 0.5f;
		bendFinalOffset = 1.0f;
	}

	/**
	 * Takes the bend type, values and offsets of the given note.
	 */
	public void buildBendFromNote(Note original) {
		if (original == null)
			return;
		bendType = original.bendType;
		bendStart = original.bendStart;
		bendMiddle = original.bendMiddle;
		bendFinal = original.bendFinal;
		bendStartOffset = original.bendStartOffset;
		bendMiddleOffset1 = original.bendMiddleOffset1;
		bendMiddleOffset2 = original.bendMiddleOffset2;
		bendFinalOffset = original.bendFinalOffset;
	}

	public HarmonicType getHarmonicType() {
		return harmonicType;
	}

	public void setHarmonicType(HarmonicType harmonicType) {
		this.harmonicType = harmonicType;
	}

	public float getHarmonicValue() {
		return harmonicValue;
	}

	public void setHarmonicValue(float harmonicValue) {
		this.harmonicValue = harmonicValue;
	}

	/**
	 * Sets the harmonic value from the fret when the fret gives a natural harmonic. Returns false,
	 * leaving the value as it was, for any other fret.
	 */
	public boolean fretToHarmonicValue() {
		for (int i = 0; i < naturalHarmonicFrets.length; i++) {
			if (naturalHarmonicFrets[i] == fret) {
				harmonicValue = naturalHarmonicValues[i];
				return true;
			}
		}
		return false;
	}

	public int getSlideMask() {
		return slideMask;
	}

	public void setSlideMask(int slideMask) {
		this.slideMask = slideMask;
	}

	public boolean isTrill() {
		return trill;
	}

	public void setTrill(boolean trill) {
		this.trill = trill;
	}

	public int getTrillFret() {
		return trillFret;
	}

	public void setTrillFret(int trillFret) {
		this.trillFret = trillFret;
	}

	public int getTrillSpeed() {
		return trillSpeed;
	}

	public void setTrillSpeed(int trillSpeed) {
		this.trillSpeed = trillSpeed;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isLetRing() {
		return letRing;
	}

	public void setLetRing(boolean letRing) {
		this.letRing = letRing;
	}

	public boolean isSlightVibrato() {
		return slightVibrato;
	}

	public void setSlightVibrato(boolean slightVibrato) {
		this.slightVibrato = slightVibrato;
	}

	public boolean isWideVibrato() {
		return wideVibrato;
	}

	public void setWideVibrato(boolean wideVibrato) {
		this.wideVibrato = wideVibrato;
	}

	public boolean isTapping() {
		return tapping;
	}

	public void setTapping(boolean tapping) {
		this.tapping = tapping;
	}

	public boolean isGhost() {
		return ghost;
	}

	public void setGhost(boolean ghost) {
		this.ghost = ghost;
	}

	public boolean isAccent() {
		return accent;
	}

	public void setAccent(boolean accent) {
		this.accent = accent;
	}

	public boolean isHeavyAccent() {
		return heavyAccent;
	}

	public void setHeavyAccent(boolean heavyAccent) {
		this.heavyAccent = heavyAccent;
	}

	public void setStaccato(boolean staccato) {
		this.staccato = staccato;
	}

	//**** TIES *****//

	/**
	 * Ties this note to the note on its string in the previous beat, taking its fret and mute.
	 * Returns false, changing nothing, when there is no such note.
	 */
	public boolean setTieNotes() {
		Note prev = previousNoteSameString();
		if (prev == null)
			return false;
		prev.tieOrigin = true;
		tieDestination = true;
		fret = prev.fret;
		mute = prev.mute;
		return true;
	}

	/**
	 * Links this tie destination to the note before it, which becomes a tie origin and gives its
	 * fret.
	 */
	public void buildTieNotesBefore() {
		Note prev = previousNoteSameString();
		if (prev == null)
			return;
		tieDestination = true;
		prev.tieOrigin = true;
		fret = prev.fret;
	}

	/**
	 * Links this tie origin to the note after it, which becomes a tie destination with this fret.
	 */
	public void buildTieNotesAfter() {
		Note next = nextNoteSameString();
		if (next == null)
			return;
		tieOrigin = true;
		next.tieDestination = true;
		next.fret = fret;
	}

	public void breakTieNoteFromPrevious(boolean includePreviousNote) {
		if (includePreviousNote && tieDestination) {
			Note prev = previousNoteSameString();
			if (prev != null)
				prev.tieOrigin = false;
		}
		tieDestination = false;
	}

	public void breakTieNoteToNext(boolean includeNextNote) {
		if (includeNextNote && tieOrigin) {
			Note next = nextNoteSameString();
			if (next != null)
				next.tieDestination = false;
		}
		tieOrigin = false;
	}

	/**
	 * Gives the fret of this note to every note tied after it.
	 */
	public void updateTieNotesFretValue() {
		Note current = this;
		while (current.tieOrigin) {
			Note next = current.nextNoteSameString();
			if (next == null || !next.tieDestination)
				break;
			next.fret = current.fret;
			current = next;
		}
	}

	//**** HAMMER-ON / PULL-OFF *****//

	/**
	 * Links this note as origin to the next note and as destination from the previous one, as
	 * asked, where those notes exist.
	 */
	public void restoreHoPoFromOriginAndDestination(boolean origin, boolean destination) {
		if (origin) {
			Note next = nextNoteSameString();
			if (next != null) {
				hopoOrigin = true;
				next.hopoDestination = true;
			}
		}
		if (destination) {
			Note prev = previousNoteSameString();
			if (prev != null) {
				hopoDestination = true;
				prev.hopoOrigin = true;
			}
		}
	}

	public void breakHoPoFromPrevious() {
		if (hopoDestination) {
			Note prev = previousNoteSameString();
			if (prev != null) {
				prev.hopoOrigin = false;
				prev.hopoNoteDestination = null;
			}
		}
		hopoDestination = false;
		hopoNoteOrigin = null;
	}

	public void breakHoPoToNext() {
		if (hopoOrigin) {
			Note next = nextNoteSameString();
			if (next != null) {
				next.hopoDestination = false;
				next.hopoNoteOrigin = null;
			}
		}
		hopoOrigin = false;
		hopoNoteDestination = null;
	}

	/**
	 * Makes this note the origin of a hammer-on/pull-off to the next note on its string. When
	 * restoring, only a note already marked as origin is linked again.
	 */
	public void buildHoPoFromRestoring(boolean restoring) {
		if (restoring && !hopoOrigin)
			return;
		Note next = nextNoteSameString();
		if (next == null)
			return;
		hopoOrigin = true;
		next.hopoDestination = true;
	}

	/**
	 * Ends the hammer-on/pull-off chain on this note: it stays a destination but no longer leads
	 * to the next note.
	 */
	public void setNoteAsHopoDestination() {
		hopoOrigin = false;
		hopoNoteDestination = hopoDestination ? this : null;
	}

	//**** UTILITIES *****//

	private Track parentTrack() {
		if (parentBeat == null || parentBeat.getParentVoice() == null)
			return null;
		Bar bar = parentBeat.getParentVoice().getParentBar();
		return bar != null ? bar.getParentTrack() : null;
	}

	/**
	 * The copy has no parent beat and no hammer-on/pull-off note links; the caller links it.
	 */
	@Override
	public Note clone() {
		Note copy;
		try {
			copy = (Note) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		copy.parentBeat = null;
		copy.hopoNoteOrigin = null;
		copy.hopoNoteDestination = null;
		return copy;
	}

	/**
	 * Reads exactly what writeExternal writes, in the same order. Enums are stored by constant
	 * name.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		string = in.readInt();
		fret = in.readInt();
		mute = in.readBoolean();
		tieOrigin = in.readBoolean();
		tieDestination = in.readBoolean();
		hopoOrigin = in.readBoolean();
		hopoDestination = in.readBoolean();
		slideMask = in.readInt();
		slightVibrato = in.readBoolean();
		wideVibrato = in.readBoolean();
		letRing = in.readBoolean();
		harmonicType = HarmonicType.valueOf((String) in.readObject());
		harmonicValue = in.readFloat();
		bendType = BendType.valueOf((String) in.readObject());
		bendStart = in.readFloat();
		bendMiddle = in.readFloat();
		bendFinal = in.readFloat();
		bendStartOffset = in.readFloat();
		bendMiddleOffset1 = in.readFloat();
		bendMiddleOffset2 = in.readFloat();
		bendFinalOffset = in.readFloat();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(string);
		out.writeInt(fret);
		out.writeBoolean(mute);
		out.writeBoolean(tieOrigin);
		out.writeBoolean(tieDestination);
		out.writeBoolean(hopoOrigin);
		out.writeBoolean(hopoDestination);
		out.writeInt(slideMask);
		out.writeBoolean(slightVibrato);
		out.writeBoolean(wideVibrato);
		out.writeBoolean(letRing);
		out.writeObject(harmonicType.toString());
		out.writeFloat(harmonicValue);
		out.writeObject(bendType.toString());
		out.writeFloat(bendStart);
		out.writeFloat(bendMiddle);
		out.writeFloat(bendFinal);
		out.writeFloat(bendStartOffset);
		out.writeFloat(bendMiddleOffset1);
		out.writeFloat(bendMiddleOffset2);
		out.writeFloat(bendFinalOffset);
	}

	/**
	 * Writes a text dump of the fields. The parent beat and the links to other notes are skipped.
	 */
	public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {
		for (Field f : this.getClass().getDeclaredFields()) {
			if (f.getName().startsWith("$")
					|| f.getName().equalsIgnoreCase("serialVersionUID")
					|| f.getName().equalsIgnoreCase("parentBeat")
					|| f.getName().startsWith("naturalHarmonic")
					|| f.getName().startsWith("hopoNote"))
				continue;
			oos.writeUTF(f.getName() + ", " + f.get(this) + "\n");
		}
	}
}
