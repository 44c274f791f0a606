/*
 * Models one rhythmic slot of a voice: the notes struck together, the rhythm value with its dots
 * and tuplet ratio, and many playing flags, lyrics and computed timing and layout values. Each
 * beat is one node of a doubly linked list through its previous and next sibling within its parent
 * Voice, and it reaches across bar boundaries by walking the bar list from its Voice's Bar. Notes
 * are owned by their beat: adding, cloning or reading notes always points each note's parent back
 * at the beat that holds it. Bulk operations on ties and hammer-on/pull-off links are passed on to
 * each note in turn.
 */
package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Beat implements Cloneable,Externalizable {
	private static final long serialVersionUID = -6547998966750693161L;
	private boolean inASelection;
	
	/**
	 * The int carried by each constant is the index into theoricTickDurationFactors, so constant
	 * order and values must stay in step with that table.
	 */
	public static enum RhythmValue {
		NOTEVALUE_LONG(0),
		NOTEVALUE_DWHOLE(1),
		NOTEVALUE_WHOLE(2),
		NOTEVALUE_HALF(3),
		NOTEVALUE_QUARTER(4),
		NOTEVALUE_EIGHTH(5),
		NOTEVALUE_SIXTEENTH(6),
		NOTEVALUE_THIRTY_SECOND(7),
		NOTEVALUE_SIXTY_FOURTH(8),
		NOTEVALUE_128TH(9),
		NOTEVALUE_256TH(10),
		;
		private int value;
		RhythmValue(int value) {
			this.value = value;
		}
		public int value() {
			return this.value;
		}
	}
	
	public static enum DynamicValue {
		PPP,
		PP,
		P,
		MP,
		MF,
		F,
		FF,
		FFF,
	}

	public static enum GraceType {
		NONE,
		ONBEAT,
		BEFOREBEAT
	}
	
	// The number of lyrics lines
	public static final int MAX_LYRICS_LINES = 5;
	
	/**
	 * Written and read by the externalization methods; clone does not copy it, so a copy keeps 0.
	 */
	private int index = 0;
	// The index of this same voice in the other priority voice which have been intercalated.
	private int intervoiceDrawingIndex = 0;
	// Parent voice
	private Voice parentVoice = null;
	// Sibilings
	private Beat prevSibiling = null;
	/**
	 * Both links are cleared by clone, and isFirst/isLast report a beat as first or last when the
	 * matching link is null.
	 */
	private Beat nextSibiling = null;
	// Notes
	private List<Note> notes = new ArrayList<Note>();
	// Lyrics
	private String []lyrics = new String[MAX_LYRICS_LINES];
	// Grace type for this beat
	private GraceType graceType = GraceType.NONE;
	// Attributes
	private RhythmValue rhythm = RhythmValue.NOTEVALUE_QUARTER;
	private DynamicValue dynamic = DynamicValue.MF;
	private int dots = 0;
	private int tupletNum = 1;
	private int tupletDen = 1;
	// Extra features
	private boolean brush = false;
	private boolean arpeggio = false;
	private int brushDurationInTicks = 0;
	private boolean brushIsUp = false;
	private boolean fadeIn = false;
	private boolean tremolo = false;
	private int tremoloSpeed = 0;
	private int pickStroke = 0;
	private boolean rasgueado = false;
	private boolean mute = false;
	private boolean slap = false;
	private boolean pop = false;
	// Optional text
	private String text = null;
	// Chord
	private String chordId = null;
	// Whammy bar
	private boolean whammyBar = false;
	private boolean whammyBarExtended = false;
	private float whammyBarOrigin = 0.0f;
	private float whammyBarMiddle = 0.0f;
	private float whammyBarDestination = 0.0f;
	private float whammyBarOriginOffset = 0.0f;
	private float whammyBarMiddleOffset1 = 0.5f;
	private float whammyBarMiddleOffset2 = 0.5f;
	/**
	 * The offsets default to 0, 0.5, 0.5 and 1 and are copied by clone but not written by
	 * writeExternal.
	 */
	private float whammyBarDestinationOffset = 1.0f;
	// The beat time
	private int soundingTime = 0;
	private int soundingDuration = 0;
	private int drawingTime = 0;
	private int drawingDuration = 0;
	// The position of the beat;
	private float xPosition = 0;
	
	/**
	 * Ticks per rhythm value, halving at each step from 7680 down to 15, with 7 as the last entry;
	 * QUARTER (value 4) maps to 480 and EIGHTH to 240.
	 */
	private final int theoricTickDurationFactors[] = {7680,3840,1920,960,480,240,120,60,30,15,7};
	/**
	 * Multiplier per dot count, so dots must be 0, 1 or 2 or theoricTickDuration throws an index
	 * error.
	 */
	private final float theoricTickDurationDotFactors[] = {1,1.5f,1.75f};
	
	//***** INNER OBJECTS ****//
	
	public Voice getParentVoice() {
		return parentVoice;
	}

	public void setParentVoice(Voice parentVoice) {
		this.parentVoice = parentVoice;
	}

	public Beat getPrevSibiling() {	
		return prevSibiling;
	}

	public void setPrevSibiling(Beat prevSibiling) {
		this.prevSibiling = prevSibiling;
	}

	public Beat getNextSibiling() {
		return nextSibiling;
	}

	public void setNextSibiling(Beat nextSibiling) {
		this.nextSibiling = nextSibiling;
	}

	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Note noteAtStringIndex(int string) {
		for (Note n : notes)
			if (n.getString() == string)
				return n;
		return null;
	}
	
	/**
	 * Returns null when no earlier bar has a non-empty voice at this voice's index. It needs
	 * parentVoice to be set whenever there is no previous sibling.
	 */
	public Beat previousBeat() {
		// Returns the previous sibiling if possible
		if (prevSibiling != null) return prevSibiling;
		// Search previous bar with content
		Bar bar = parentVoice.getParentBar();
		int barIndex = bar.getIndex();
		// from this bar to first
		Bar iteratorBar = null; 
		Beat lastBeat = null;
		// barIndex counts down once per bar visited, so the walk can visit at most index-many
		// earlier bars even if the sibling links reach further.
		while (barIndex > 0) {
			if (iteratorBar == null) {
				iteratorBar = bar.getPrevSibiling();
			} else {
				iteratorBar = iteratorBar.getPrevSibiling();
			}
			barIndex--;
			if (iteratorBar == null) break;
			Voice voice = iteratorBar.getVoiceAtIndex(parentVoice.getIndex());
			if (voice == null) continue;
			lastBeat = voice.lastBeat();
			if (lastBeat == null) continue;
			else break;
		}
		return lastBeat;
	}
	
	public void addNote(Note note) {
		if (notes == null) {
			notes = new ArrayList<Note>(); 
		}
		// The caller's note is not stored; a clone is stored and re-parented to this beat, so
		// later changes to the argument do not reach the beat.
		Note addedNote = note.clone();
		addedNote.setParentBeat(this);
		notes.add(addedNote);
		for (Note n : notes) {
		}
	}
	
	
	//**** ATTRIBUTES *****//
	
	public int getIntervoiceDrawingIndex() {
		return intervoiceDrawingIndex;
	}

	public void setIntervoiceDrawingIndex(int intervoiceDrawingIndex) {
		this.intervoiceDrawingIndex = intervoiceDrawingIndex;
	}
	
	public String[] getLyrics() {
		return lyrics;
	}

	public void setLyrics(String[] lyrics) {
		this.lyrics = lyrics;
	}
	
	public GraceType getGraceType() {
		return graceType;
	}

	public void setGraceType(GraceType graceType) {
		this.graceType = graceType;
	}

	public RhythmValue getRhythm() {
		return rhythm;
	}

	public void setRhythm(RhythmValue rhythm) {
		this.rhythm = rhythm;
	}

	public DynamicValue getDynamic() {
		return dynamic;
	}

	public void setDynamic(DynamicValue dynamic) {
		this.dynamic = dynamic;
	}

	public int getDots() {
		return dots;
	}

	public void setDots(int dots) {
		this.dots = dots;
	}

	public int getTupletNum() {
		return tupletNum;
	}

	public void setTupletNum(int tupletNum) {
		this.tupletNum = tupletNum;
	}

	public int getTupletDen() {
		return tupletDen;
	}

	public void setTupletDen(int tupletDen) {
		this.tupletDen = tupletDen;
	}


	public boolean isBrush() {
		return brush;
	}

	public void setBrush(boolean brush) {
		this.brush = brush;
	}

	public boolean isArpeggio() {
		return arpeggio;
	}

	public void setArpeggio(boolean arpeggio) {
		this.arpeggio = arpeggio;
	}

	public int getBrushDurationInTicks() {
		return brushDurationInTicks;
	}

	public void setBrushDurationInTicks(int brushDuration) {
		this.brushDurationInTicks = brushDuration;
	}

	/**
	 * Both the up and down queries return false while brush is off, whatever brushIsUp holds.
	 */
	public boolean isBrushIsUp() {
		return brush  && brushIsUp;
	}
	
	public boolean isBrushIsDown() {
		return brush && !brushIsUp;
	}
	
	/**
	 * Only the inverse is stored, so setBrushIsDown(true) is the same as setBrushIsUp(false).
	 */
	public void setBrushIsDown(boolean brushDown) {
		this.setBrushIsUp(!brushDown);
	}
	
	public void setBrushIsUp(boolean brushIsUp) {
		this.brushIsUp = brushIsUp;
	}

	public boolean isFadeIn() {
		return fadeIn;
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public boolean isTremolo() {
		return tremolo;
	}

	public void setTremolo(boolean tremolo) {
		this.tremolo = tremolo;
	}

	public int getTremoloSpeed() {
		return tremoloSpeed;
	}

	public void setTremoloSpeed(int tremoloSpeed) {
		this.tremoloSpeed = tremoloSpeed;
	}

	public int getPickStroke() {
		return pickStroke;
	}

	public void setPickStroke(int pickStroke) {
		this.pickStroke = pickStroke;
	}

	public boolean isRasgueado() {
		return rasgueado;
	}

	public void setRasgueado(boolean rasgueado) {
		this.rasgueado = rasgueado;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isSlap() {
		return slap;
	}

	public void setSlap(boolean slap) {
		this.slap = slap;
	}

	public boolean isPop() {
		return pop;
	}

	public void setPop(boolean pop) {
		this.pop = pop;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}


	public boolean isWhammyBar() {
		return whammyBar;
	}

	public void setWhammyBar(boolean whammyBar) {
		this.whammyBar = whammyBar;
	}

	public boolean isWhammyBarExtended() {
		return whammyBarExtended;
	}

	public void setWhammyBarExtended(boolean whammyBarExtended) {
		this.whammyBarExtended = whammyBarExtended;
	}

	public float getWhammyBarOrigin() {
		return whammyBarOrigin;
	}

	public void setWhammyBarOrigin(float whammyBarOrigin) {
		this.whammyBarOrigin = whammyBarOrigin;
	}

	public float getWhammyBarMiddle() {
		return whammyBarMiddle;
	}

	public void setWhammyBarMiddle(float whammyBarMiddle) {
		this.whammyBarMiddle = whammyBarMiddle;
	}

	public float getWhammyBarDestination() {
		return whammyBarDestination;
	}

	public void setWhammyBarDestination(float whammyBarDestination) {
		this.whammyBarDestination = whammyBarDestination;
	}

	public float getWhammyBarOriginOffset() {
		return whammyBarOriginOffset;
	}

	public void setWhammyBarOriginOffset(float whammyBarOriginOffset) {
		this.whammyBarOriginOffset = whammyBarOriginOffset;
	}

	public float getWhammyBarMiddleOffset1() {
		return whammyBarMiddleOffset1;
	}

	public void setWhammyBarMiddleOffset1(float whammyBarMiddleOffset1) {
		this.whammyBarMiddleOffset1 = whammyBarMiddleOffset1;
	}

	public float getWhammyBarMiddleOffset2() {
		return whammyBarMiddleOffset2;
	}

	public void setWhammyBarMiddleOffset2(float whammyBarMiddleOffset2) {
		this.whammyBarMiddleOffset2 = whammyBarMiddleOffset2;
	}

	public float getWhammyBarDestinationOffset() {
		return whammyBarDestinationOffset;
	}

	public void setWhammyBarDestinationOffset(float whammyBarDestinationOffset) {
		this.whammyBarDestinationOffset = whammyBarDestinationOffset;
	}

	public int getSoundingTime() {
		return soundingTime;
	}

	public void setSoundingTime(int soundingTime) {
		this.soundingTime = soundingTime;
	}

	public int getSoundingDuration() {
		return soundingDuration;
	}

	public void setSoundingDuration(int soundingDuration) {
		this.soundingDuration = soundingDuration;
	}

	public int getDrawingTime() {
		return drawingTime;
	}

	public void setDrawingTime(int drawingTime) {
		this.drawingTime = drawingTime;
	}

	public int getDrawingDuration() {
		return drawingDuration;
	}

	public void setDrawingDuration(int drawingDuration) {
		this.drawingDuration = drawingDuration;
	}
	
	public float getxPosition() {
		return xPosition;
	}

	public void setxPosition(float xPosition) {
		this.xPosition = xPosition;
	}
	
	//**** UTILITIES *****//
	
	public boolean someNoteHasVibrato() {
		for (Note n : notes) {
			if (n.isSlightVibrato() || n.isWideVibrato())
				return true;
		}
		return false;
	}
	
	public boolean someNoteHasTrill() {
		for (Note n : notes) {
			if (n.isTrill())
				return true;
		}
		return false;
	}
	
	public boolean someNoteHasSlightVibrato() {
		for (Note n : notes) {
			if (n.isSlightVibrato())
				return true;
		}
		return false;
	}
	
	public boolean someNoteHasWideVibrato() {
		for (Note n : notes) {
			if (n.isWideVibrato())
				return true;
		}
		return false;
	}
	
	public boolean someNoteHasTapping() {
		for (Note n : notes) {
			if (n.isTapping())
				return true;
		}
		return false;
	}

	public boolean someNoteHasLetRing() {
		for (Note n : notes) {
			if (n.isLetRing())
				return true;
		}
		return false;
	}

	public boolean isGraceNote() {
		return graceType != GraceType.NONE;
	}
	
	/**
	 * A null list and an empty list both count as a rest.
	 */
	public boolean isRest() {
		return (notes == null) || notes.size() == 0;
	}
	
	/**
	 * In editable mode, the last beat of voice 0 in the last master bar lasts 0 ticks. Otherwise
	 * the tick table entry is scaled by the tuplet ratio and the dot factor.
	 */
	public int theoricTickDuration() {
		
		if (parentVoice.getIndex() == 0) {
			Bar myBar = parentVoice.getParentBar();
			if (myBar.getParentTrack().getParentScore().isEditableMode()) {
				MasterBar masterBar = myBar.masterBar();
				if (masterBar != null && masterBar.isLast() && isLast())
					return 0;
			}
		}
		
		
		// The tuplet scaling is int arithmetic and truncates before the float dot factor applies.
		// For example, a dotted quarter in a 3:2 tuplet gives 480*2/3=320, then 320*1.5=480. A
		// double-dotted eighth gives 240*1.75=420.
		return (int)(theoricTickDurationFactors[rhythm.value()] * tupletDen / tupletNum * theoricTickDurationDotFactors[dots]);
	}
	
	/**
	 * MF and any unlisted value give 1.0; softer markings scale below it and louder ones above it.
	 */
	public float dynamicAmplitude() {
		switch (dynamic) {
		case PPP:
			return 0.1f;
		case PP:
			return 0.2f;
		case P:
			return 0.4f;
		case MP:
			return 0.7f;
		case F:
			return 1.2f;
		case FF:
			return 1.4f;
		case FFF:
			return 1.6f;
		case MF:
		default:
			return 1.0f;
		}
	}
	
	/**
	 * The chord is resolved by id through the owning track on every call, so it needs parentVoice
	 * and its bar and track to be linked.
	 */
	public Chord chord() {
		if (chordId == null)
			return null;
		else
			return parentVoice.getParentBar().getParentTrack().getChordById(chordId);
	}
	
	public boolean hasLyrics() {
		for (int i = 0; i < MAX_LYRICS_LINES; i++) {
			if (lyrics[i] != null) return true;
		}
		return false;
	}
	
	public boolean isFirst() {
		return prevSibiling == null;
	}
	
	public boolean isLast() {
		return nextSibiling == null;
	}
	
	/**
	 * Unlike previousBeat, the voice index comes from the caller, and bars whose voice has no
	 * beats are skipped. It returns null once the first bar is passed without a match.
	 */
	public Beat previousInterBarBeatForVoice(int voiceIndex) {
		// Returns the previous sibiling if possible
		if (prevSibiling != null) return prevSibiling;
		// Search previous bar with content
		Bar bar = parentVoice.getParentBar();
		Bar previousBar = bar.getPrevSibiling();
		// From this bar
		while (previousBar != null) {
			Voice voice = previousBar.getVoiceAtIndex(voiceIndex);
			if (voice != null && voice.beatCount() != 0) return voice.lastBeat();
			previousBar = previousBar.getPrevSibiling();
		}
		return null;
	}
	
	/**
	 * Scans forward bar by bar and returns the first beat of the first later bar whose voice at
	 * voiceIndex has beats, or null at the end.
	 */
	public Beat nextInterBarBeatForVoice(int voiceIndex) {
		// Returns the next sibiling if possible
		if (nextSibiling != null) return nextSibiling;
		// Search next bar with content
		Bar bar = parentVoice.getParentBar();
		Bar nextBar = bar.getNextSibiling();
		// From this bar
		while (nextBar != null) {
			Voice voice = nextBar.getVoiceAtIndex(voiceIndex);
			if (voice != null && voice.beatCount() != 0) return voice.firstBeat();
			nextBar = nextBar.getNextSibiling();
		}
		return null;
	}

	/**
	 * Storing empty text as null keeps hasLyrics and hasLyricsAtLine false for cleared lines.
	 * Unlike lyricsAtLine, a line outside 0..MAX_LYRICS_LINES-1 throws here.
	 */
	public void setLyricsAtLine(String s, int line) {
		// If the lyric is empty, assume null.
		if (s != null && s.length() == 0) s = null;
		lyrics[line] = s;
	}
	
	public String lyricsAtLine(int line) {
		return (line >= 0 && line < MAX_LYRICS_LINES) ? lyrics[line] : null;
	}

	public boolean hasLyricsAtLine(int line) {
		return lyricsAtLine(line) != null;
	}
	
	/**
	 * Notes are matched by string number, not by identity, so any note on the same string is
	 * removed; only the first match goes.
	 */
	public void removeNote(Note note) {
		if (note == null)
			return;
		for (Note myNote : notes) {
			if (myNote.getString() == note.getString()) {
				notes.remove(myNote);
				// Leaving the loop right after the removal keeps the for-each iterator from
				// stepping on over the changed list, which would throw
				// ConcurrentModificationException.
				break;
			}
		}
	}
	
	public void removeAllNote() {
		if (notes != null)
			notes.clear();
	}
	
	/**
	 * Drops every note whose string is negative or not below maxNumStrings.
	 */
	public void removeNoteOutOfBounds(int maxNumStrings) {
		for (int i = 0; i< notes.size();i++) {
			Note note = notes.get(i);
			if (note.getString() >= maxNumStrings || note.getString() < 0) {
				notes.remove(note);
				// Removal shifts the later notes down by one, so the index steps back to check the
				// note now in this slot. For example, with strings 7 and 2 and a limit of 6, the
				// note on string 7 goes and i goes back to 0 to check the note on string 2.
				i--;
			}
		}
	}
	
	/**
	 * Mirror of previousBeat: it walks later bars for the first non-empty voice at this voice's
	 * index and returns its first beat, or null.
	 */
	public Beat nextBeat() {
		// Returns the next sibiling if possible
		if (nextSibiling != null) return nextSibiling;
		// Search next bar with content
		Bar bar = parentVoice.getParentBar();
		int barIndex = bar.getIndex();
		int barCount = bar.getParentTrack().getParentScore().barCount();
		// from this bar to last
		Bar iteratorBar = null; 
		Beat firstBeat = null;
		// The bound of barCount+1 only caps the number of steps; the loop usually ends when the
		// sibling chain reaches null.
		while (barIndex < barCount+1) {
			if (iteratorBar == null) {
				iteratorBar = bar.getNextSibiling();
			} else {
				iteratorBar = iteratorBar.getNextSibiling();
			}
			barIndex++;
			if (iteratorBar == null) break;
			Voice voice = iteratorBar.getVoiceAtIndex(parentVoice.getIndex());
			if (voice == null) continue;
			firstBeat = voice.firstBeat();
			if (firstBeat == null) continue;
			else break;
		}
		return firstBeat;
	}
	
	public void breakHopoNotes() {
		for (Note n : notes) {
			n.breakHoPoFromPrevious();
			n.breakHoPoToNext();
		}
	}
	
	public void breakHopoNotesToNext() {
		for (Note n : notes) {
			n.breakHoPoToNext();
		}
	}
	public void breakHopoNotesFromPrevious() {
		for (Note n : notes) {
			n.breakHoPoFromPrevious();
		}
	}
	
	public void breakTieNotes() {
		for (Note n : notes) {
			n.breakTieNoteFromPrevious(true);
			n.breakTieNoteToNext(true);
		}
	}

	public void breakTieNotesToNext(boolean includeNextNote) {
		for (Note n : notes) {
			n.breakTieNoteToNext(includeNextNote);
		}
	}

	public void breakTieNotesFromPrevious(boolean includePreviousNote) {
		for (Note n : notes) {
			n.breakTieNoteFromPrevious(includePreviousNote);
		}
	}
	public void setNoteAsHopoDestination() {
		for (Note n : notes) {
			n.setNoteAsHopoDestination();
		}
	}
	
	/**
	 * Rebuilds each note's hammer-on/pull-off and tie links from that note's own origin and
	 * destination flags.
	 */
	public void restoreHoPoAndTies() {
		for (Note n: notes)  {
			n.restoreHoPoFromOriginAndDestination(n.isHopoOrigin(), n.isHopoDestination());
			if (n.isTieDestination()) {
				n.buildTieNotesBefore();
			}
			
			if (n.isTieOrigin()) {
				n.buildTieNotesAfter();
			}
		}
	}
	

	/**
	 * The copy shares parentVoice but has no siblings, so the caller must link it into a voice.
	 * Notes are cloned one by one and re-parented to the copy. Lyrics, index,
	 * intervoiceDrawingIndex and the selection flag are not copied and keep their defaults.
	 */
	public Beat clone() throws CloneNotSupportedException {
		Beat copy = new Beat();
		copy.parentVoice = this.parentVoice;
		copy.nextSibiling = null;
		copy.prevSibiling = null;
		if (notes != null) {
			copy.notes = new ArrayList<Note>();
			for (Note n : notes) {
				Note newNote = n.clone();
				copy.notes.add(newNote);
				newNote.setParentBeat(copy);
			}
		}
		copy.rhythm = this.rhythm;
		copy.dynamic = this.dynamic;
		copy.dots = this.dots;
		copy.text = this.text;
		copy.tupletNum = this.tupletNum;
		copy.tupletDen = this.tupletDen;
		copy.graceType = this.graceType;
		copy.brush = this.brush;
		copy.arpeggio = this.arpeggio;
		copy.brushIsUp = this.brushIsUp;
		copy.brushDurationInTicks = this.brushDurationInTicks;
		copy.pickStroke = this.pickStroke;
		copy.fadeIn = this.fadeIn;
		copy.tremolo = this.tremolo;
		copy.tremoloSpeed = this.tremoloSpeed;
		copy.rasgueado = this.rasgueado;
		copy.mute = this.mute;
		copy.slap = this.slap;
		copy.pop = this.pop;
		copy.chordId = this.chordId;
		copy.soundingTime = this.soundingTime;
		copy.soundingDuration = this.soundingDuration;
		copy.drawingTime = this.drawingTime;
		copy.drawingDuration = this.drawingDuration;
		copy.xPosition = this.xPosition;
		copy.whammyBar = this.whammyBar;
		copy.whammyBarExtended = this.whammyBarExtended;
		copy.whammyBarOrigin = this.whammyBarOrigin;
		copy.whammyBarMiddle = this.whammyBarMiddle;
		copy.whammyBarDestination = this.whammyBarDestination;
		copy.whammyBarOriginOffset = this.whammyBarOriginOffset;
		copy.whammyBarMiddleOffset1 = this.whammyBarMiddleOffset1;
		copy.whammyBarMiddleOffset2 = this.whammyBarMiddleOffset2;
		copy.whammyBarDestinationOffset = this.whammyBarDestinationOffset;
		return copy;
	}

	public String getChordId() {
		return chordId;
	}

	public void setChordId(String chordId) {
		this.chordId = chordId;
	}

	/**
	 * Returns the note most recently appended, or null for a rest.
	 */
	public Note lastNote() {
		if (notes == null)
			return null;
		else if (notes.size() == 0)
			return null;
		else
			return notes.get(notes.size()-1);
	}

	public boolean isInASelection() {
		return inASelection;
	}

	public void setInASelection(boolean inASelection) {
		this.inASelection = inASelection;
	}

	/**
	 * Reads the fields in the same order writeExternal writes them; any change to one side must be
	 * matched on the other. Fields not in the stream keep their initial values.
	 */
	@Override
	public void readExternal(ObjectInput  in) throws IOException,
			ClassNotFoundException {
		// The rhythm is stored by constant name, so renaming a RhythmValue constant makes earlier
		// streams fail in valueOf.
		rhythm = RhythmValue.valueOf((String) in.readObject());
		dots = in.readInt();
		tupletNum= in.readInt();
		tupletDen= in.readInt();
		index = in.readInt();
		brush = in.readBoolean();
		brushIsUp = in.readBoolean();
		mute = in.readBoolean();

		notes = (List<Note>) in.readObject();
		// Deserialized notes come back without a valid parent link, so each one is pointed at this
		// beat.
		for (Note n : notes){
			n.setParentBeat(this);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(rhythm.toString());
		out.writeInt(dots);
		out.writeInt(tupletNum);
		out.writeInt(tupletDen);
		out.writeInt(index);
		out.writeBoolean(brush);
		out.writeBoolean(brushIsUp);
		out.writeBoolean(mute);

		out.writeObject(notes);
	}


	/**
	 * Writes a text dump of this beat's declared fields, one writeUTF call per entry, found by
	 * reflection.
	 */
	public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {

		for (Field f : this.getClass().getDeclaredFields()) {
			// Skips synthetic names beginning with "$", the serial id, the tick tables and the
			// parent and sibling links, so the dump does not walk into neighbouring beats or the
			// voice.
			if (f.getName().startsWith("$")
					|| f.getName().equalsIgnoreCase("serialVersionUID")
					|| f.getName().equalsIgnoreCase("parentVoice")
					|| f.getName().equalsIgnoreCase("theoricTickDurationFactors")
					|| f.getName().equalsIgnoreCase("theoricTickDurationDotFactors")
					|| f.getName().contains("next")
					|| f.getName().contains("prev"))
				continue;

			// Notes describe themselves instead of being printed as a list.
			if(f.getName().equalsIgnoreCase("notes")) {
				for (Note n : notes){
					n.description(oos);
				}
			} else if(f.getName().equalsIgnoreCase("lyrics")){
				// Each of the five lyric slots is written, including null ones.
				for (String s : lyrics){
					oos.writeUTF(f.getName()+" "+s+"\n");
				}
			} else if(f.getName().equalsIgnoreCase("dynamic")){
				// Unlike the other entries, the dynamic entry has no trailing newline.
				oos.writeUTF(f.getName()+", "+dynamic.toString());
			}  else {
				// Reading the field value this way works for primitive fields and object fields
				// alike, including the field values that are null.
				oos.writeUTF(f.getName()+", "+f.get(this)+"\n");
			}
		}
	}
}
