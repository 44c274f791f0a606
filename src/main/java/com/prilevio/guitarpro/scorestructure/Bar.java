package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * One bar of one staff of a track: up to four voices, the clef and the simile mark. The bar at
 * the same index in the score's master bars holds the time signature and repeats.
 */
public class Bar implements Externalizable {
	private static final long serialVersionUID = -1754513452658113208L;

	public static final int MAX_VOICE_COUNT = 4;

	public static enum BarClef {
		G2,
		F4,
		C3,
		C4,
	}

	private int index = 0;
	// Parent track
	private Track parentTrack = null;
	// Sibilings in the same staff
	private Bar prevSibiling = null;
	private Bar nextSibiling = null;
	// Voices, null when unused
	private Voice voices[] = new Voice[MAX_VOICE_COUNT];
	private BarClef clef = BarClef.G2;
	// 0 none, 1 repeats the previous bar, 2 repeats the two previous bars
	private int simile = 0;
	private boolean secondSimileOfDouble = false;

	public Bar() {
	}

	//***** INNER OBJECTS ****//

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Track getParentTrack() {
		return parentTrack;
	}

	public void setParentTrack(Track parentTrack) {
		this.parentTrack = parentTrack;
	}

	public Bar getPrevSibiling() {
		return prevSibiling;
	}

	public void setPrevSibiling(Bar prevSibiling) {
		this.prevSibiling = prevSibiling;
	}

	public Bar getNextSibiling() {
		return nextSibiling;
	}

	public void setNextSibiling(Bar nextSibiling) {
		this.nextSibiling = nextSibiling;
	}

	/**
	 * The master bar at this bar's index, or null when the bar is not in a score.
	 */
	public MasterBar masterBar() {
		if (parentTrack == null || parentTrack.getParentScore() == null)
			return null;
		return parentTrack.getParentScore().getMasterBarByIndex(index);
	}

	//***** VOICES ****//

	public Voice getVoiceAtIndex(int voiceIndex) {
		if (voiceIndex < 0 || voiceIndex >= MAX_VOICE_COUNT)
			return null;
		return voices[voiceIndex];
	}

	/**
	 * The voice itself is taken into this bar, with its parent and index set.
	 */
	public void setVoiceAtIndex(Voice voice, int voiceIndex) {
		if (voiceIndex < 0 || voiceIndex >= MAX_VOICE_COUNT)
			return;
		if (voice != null) {
			voice.setParentBar(this);
			voice.setIndex(voiceIndex);
		}
		voices[voiceIndex] = voice;
	}

	/**
	 * A missing voice or one without beats is empty.
	 */
	public boolean isVoiceEmpty(int voiceIndex) {
		Voice voice = getVoiceAtIndex(voiceIndex);
		return voice == null || voice.beatCount() == 0;
	}

	public int voiceUsedCount() {
		int count = 0;
		for (int i = 0; i < MAX_VOICE_COUNT; i++) {
			if (!isVoiceEmpty(i))
				count++;
		}
		return count;
	}

	public Voice firstNonEmptyVoice() {
		for (int i = 0; i < MAX_VOICE_COUNT; i++) {
			if (!isVoiceEmpty(i))
				return voices[i];
		}
		return null;
	}

	/**
	 * Searches the following bars of the staff, this one excluded.
	 */
	public Voice firstNonEmptyVoiceOnNextBarsAtVoiceIndex(int voiceIndex) {
		for (Bar bar = nextSibiling; bar != null; bar = bar.nextSibiling) {
			if (!bar.isVoiceEmpty(voiceIndex))
				return bar.getVoiceAtIndex(voiceIndex);
		}
		return null;
	}

	/**
	 * Searches the preceding bars of the staff, this one excluded.
	 */
	public Voice firstNonEmptyVoiceOnPreviousBarsAtVoiceIndex(int voiceIndex) {
		for (Bar bar = prevSibiling; bar != null; bar = bar.prevSibiling) {
			if (!bar.isVoiceEmpty(voiceIndex))
				return bar.getVoiceAtIndex(voiceIndex);
		}
		return null;
	}

	//***** TIMING ****//

	/**
	 * Sets the sounding and drawing time and duration of every beat, then their intervoice
	 * drawing index. Sounding: a beat starts where the previous main beat ended; grace notes
	 * before the beat take their time from the end of the previous main beat (so they may start
	 * below 0 in the first bar), grace notes on the beat take it from the start of the next main
	 * beat. Drawing: all beats follow each other at their written length, the first main beat of
	 * the voice at tick 0, leading grace notes before it.
	 */
	public void computeBeatsTime() {
		TreeSet<Integer> drawingTimes = new TreeSet<Integer>();

		for (int v = 0; v < MAX_VOICE_COUNT; v++) {
			Voice voice = voices[v];
			if (voice == null)
				continue;
			List<Beat> beats = voice.getBeats();
			int count = beats.size();

			// Sounding
			int time = 0;
			int onBeatShift = 0;
			Beat lastMainBeat = null;
			for (int i = 0; i < count; i++) {
				Beat beat = beats.get(i);
				int duration = beat.theoricTickDuration();
				if (beat.getGraceType() == Beat.GraceType.BEFOREBEAT) {
					int remaining = 0;
					for (int j = i; j < count && beats.get(j).getGraceType() == Beat.GraceType.BEFOREBEAT; j++)
						remaining += beats.get(j).theoricTickDuration();
					boolean firstOfRun = (i == 0) || beats.get(i - 1).getGraceType() != Beat.GraceType.BEFOREBEAT;
					if (firstOfRun && lastMainBeat != null)
						lastMainBeat.setSoundingDuration(Math.max(0, lastMainBeat.getSoundingDuration() - remaining));
					beat.setSoundingTime(time - remaining);
					beat.setSoundingDuration(duration);
				} else if (beat.getGraceType() == Beat.GraceType.ONBEAT) {
					beat.setSoundingTime(time + onBeatShift);
					beat.setSoundingDuration(duration);
					onBeatShift += duration;
				} else {
					beat.setSoundingTime(time + onBeatShift);
					beat.setSoundingDuration(Math.max(0, duration - onBeatShift));
					time += duration;
					onBeatShift = 0;
					lastMainBeat = beat;
				}
			}

			// Drawing
			int leadingGraceLength = 0;
			for (Beat beat : beats) {
				if (!beat.isGraceNote())
					break;
				leadingGraceLength += beat.theoricTickDuration();
			}
			int drawingTime = -leadingGraceLength;
			for (Beat beat : beats) {
				int duration = beat.theoricTickDuration();
				beat.setDrawingTime(drawingTime);
				beat.setDrawingDuration(duration);
				drawingTimes.add(drawingTime);
				drawingTime += duration;
			}
		}

		// Beats of all voices drawn at the same tick share an intervoice index.
		List<Integer> sortedTimes = new ArrayList<Integer>(drawingTimes);
		for (int v = 0; v < MAX_VOICE_COUNT; v++) {
			Voice voice = voices[v];
			if (voice == null)
				continue;
			for (Beat beat : voice.getBeats()) {
				beat.setIntervoiceDrawingIndex(sortedTimes.indexOf(beat.getDrawingTime()));
			}
		}
	}

	/**
	 * Brush beats strum over a quarter of their length, other beats have no brush.
	 */
	public void computeBrushDurationForBeats() {
		for (int v = 0; v < MAX_VOICE_COUNT; v++) {
			Voice voice = voices[v];
			if (voice == null)
				continue;
			for (Beat beat : voice.getBeats()) {
				beat.setBrushDurationInTicks(beat.isBrush() ? beat.theoricTickDuration() / 4 : 0);
			}
		}
	}

	/**
	 * Length of the longest voice, grace notes left out.
	 */
	public int tickLength() {
		int length = 0;
		for (int v = 0; v < MAX_VOICE_COUNT; v++) {
			Voice voice = voices[v];
			if (voice == null)
				continue;
			int voiceLength = 0;
			for (Beat beat : voice.getBeats()) {
				if (!beat.isGraceNote())
					voiceLength += beat.theoricTickDuration();
			}
			length = Math.max(length, voiceLength);
		}
		return length;
	}

	/**
	 * Earliest drawing tick among the first beats of the voices; 0 or below.
	 */
	public int firstIntervoiceDrawingTick() {
		int first = 0;
		for (int v = 0; v < MAX_VOICE_COUNT; v++) {
			if (!isVoiceEmpty(v))
				first = Math.min(first, voices[v].firstBeat().getDrawingTime());
		}
		return first;
	}

	/**
	 * Maps a tick of the sounding time line onto the drawing time line, through the beat of the
	 * first non-empty voice sounding at that tick.
	 */
	public int soundingTickToDrawingTick(int soundingTick) {
		Voice voice = firstNonEmptyVoice();
		if (voice == null)
			return soundingTick;
		Beat current = null;
		for (Beat beat : voice.getBeats()) {
			if (beat.getSoundingTime() <= soundingTick
					&& (current == null || beat.getSoundingTime() >= current.getSoundingTime()))
				current = beat;
		}
		if (current == null) {
			Beat first = voice.firstBeat();
			return soundingTick - first.getSoundingTime() + first.getDrawingTime();
		}
		int offset = soundingTick - current.getSoundingTime();
		if (current.getSoundingDuration() > 0)
			offset = offset * current.getDrawingDuration() / current.getSoundingDuration();
		else
			offset = 0;
		return current.getDrawingTime() + Math.min(offset, current.getDrawingDuration());
	}

	//***** CLEF AND SIMILE ****//

	public BarClef getClef() {
		return clef;
	}

	public void setClef(BarClef clef) {
		this.clef = clef;
	}

	public int getSimile() {
		return simile;
	}

	public void setSimile(int simile) {
		this.simile = simile;
	}

	public boolean isSecondSimileOfDouble() {
		return secondSimileOfDouble;
	}

	public void setSecondSimileOfDouble(boolean secondSimileOfDouble) {
		this.secondSimileOfDouble = secondSimileOfDouble;
	}

	/**
	 * The bar whose content sounds here: this bar without simile, the previous bar for a simile,
	 * the bar two before for either half of a double simile. Null when that bar does not exist.
	 */
	public Bar referedSimileBar() {
		if (simile == 1)
			return prevSibiling != null ? prevSibiling.referedSimileBar() : null;
		if (simile == 2) {
			Bar twoBefore = prevSibiling != null ? prevSibiling.prevSibiling : null;
			return twoBefore != null ? twoBefore.referedSimileBar() : null;
		}
		return this;
	}

	//***** EDITING ****//

	/**
	 * Appends copies of the beats of source before beatIndex to the voice at voiceIndex, creating
	 * that voice if needed.
	 */
	public void copyVoiceUntilBeatIndexAtVoiceIndex(Voice source, int beatIndex, int voiceIndex) {
		if (source == null)
			return;
		Voice voice = getVoiceAtIndex(voiceIndex);
		if (voice == null) {
			voice = new Voice();
			setVoiceAtIndex(voice, voiceIndex);
		}
		int end = Math.min(beatIndex, source.beatCount());
		for (int i = 0; i < end; i++) {
			voice.addBeat(source.getBeatAtIndex(i));
		}
	}

	public void removeBeatsInVoiceBeforeIndexAtVoiceIndex(int beatIndex, int voiceIndex) {
		Voice voice = getVoiceAtIndex(voiceIndex);
		if (voice == null)
			return;
		int end = Math.min(beatIndex, voice.beatCount());
		for (int i = 0; i < end; i++) {
			voice.getBeats().remove(0);
		}
		voice.fixIndexesAndSiblings();
	}

	/**
	 * Puts copies of the beats of the previous bar's voice in front of this bar's voice.
	 */
	public void mergeWithPreviousBarAtVoiceIndex(Bar previousBar, int voiceIndex) {
		if (previousBar == null)
			return;
		Voice previousVoice = previousBar.getVoiceAtIndex(voiceIndex);
		if (previousVoice == null)
			return;
		Voice voice = getVoiceAtIndex(voiceIndex);
		if (voice == null) {
			voice = new Voice();
			setVoiceAtIndex(voice, voiceIndex);
		}
		for (int i = 0; i < previousVoice.beatCount(); i++) {
			voice.insertBeatAtIndex(previousVoice.getBeatAtIndex(i), i);
		}
	}

	//***** EXTERNALIZABLE ****//

	/**
	 * Reads exactly what writeExternal writes, in the same order, then takes the voices back into
	 * this bar. The parent track and siblings are set by the track.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		index = in.readInt();
		clef = BarClef.valueOf((String) in.readObject());
		voices = (Voice[]) in.readObject();
		for (int i = 0; i < MAX_VOICE_COUNT; i++) {
			if (voices[i] != null) {
				voices[i].setParentBar(this);
				voices[i].setIndex(i);
				voices[i].fixIndexesAndSiblings();
			}
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(index);
		out.writeObject(clef.toString());
		out.writeObject(voices);
	}

	/**
	 * Writes a text dump of the fields. The parent track and the siblings are skipped; voices
	 * write their own dump.
	 */
	public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {
		for (Field f : this.getClass().getDeclaredFields()) {
			if (f.getName().startsWith("$")
					|| f.getName().equalsIgnoreCase("serialVersionUID")
					|| f.getName().equalsIgnoreCase("MAX_VOICE_COUNT")
					|| f.getName().equalsIgnoreCase("parentTrack")
					|| f.getName().contains("next")
					|| f.getName().contains("prev"))
				continue;
			if (f.getName().equalsIgnoreCase("voices")) {
				for (Voice voice : voices) {
					if (voice != null)
						voice.description(oos);
				}
			} else {
				oos.writeUTF(f.getName() + ", " + f.get(this) + "\n");
			}
		}
	}
}
