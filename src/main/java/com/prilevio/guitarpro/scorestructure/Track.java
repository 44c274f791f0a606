package com.prilevio.guitarpro.scorestructure;

import com.prilevio.guitarpro.rse.Conductor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Track extends Observable implements Externalizable {

    /**
     * Every loop over staffCount indexes bars directly, so staffCount may never exceed this.
     */
    public static final int MAX_STAFF_COUNT = 2;
    // Externalizable identifier
    private static final long serialVersionUID = 2727092357677868038L;
    // internal name of the Instrument
    private String name = null;
    // short names of the Instrument
    private String shortName = null;
    // enum'd instrument name
    private String instrType = null;
    // flag if Instrument is a stringed instrument
    private boolean stringed = false;
    // flag if Instrument is a drumkit
    private boolean drumkit = false;
    // flag if Instrument is a pitched percussive instrument
    private boolean pitched = false;
    // flag if Instrument is a bass stringed instrument
    private boolean bass = false;
    // flag if Instrument is a ukulele stringed instrument
    private boolean ukulele = false;
    // flag if Instrument is a 5 string banjo instrument
    private boolean banjo5d = false;
    // tuning for the stringed Instrument
    private List<Integer> tuning = new ArrayList<Integer>();
    // capo fret number
    private int capo = 0;
    // partial capo fret number
    private int partialCapo = 0;
    // partial capo strings mask
    private int partialCapoMask = 0;
    // number of staves for the Instrument
    private int staffCount = 0;
    // flag if instrument displays a TAB staff
    private boolean showTab = true;
    // flag if instrument displays a note staff
    private boolean showNS = true;
    // flag is track is a auto-brush track, just like a strummed chords track
    private boolean autoBrush = false;
    // flag if track is a auto-let ring track
    private boolean autoLetRing = false;
    // flag if track is in solo mode
    private boolean solo = false;
    // flag if track is mutted
    private boolean mute = false;
    // default track volume
    private float referenceVolume = 0.76F;
    // current track volume
    private float currentVolume = 0.76F;
    // Soundbank used by the track, might be null
    private Soundbank soundbank = null;
    // Chord chart for the track
    private List<Chord> chordCollection = new ArrayList<Chord>();
    // collection of effect chains
    private List<EffectChain> effectChains = new ArrayList<EffectChain>();
    // storage for track volume automations
    private List<Automation> volumeAutomations = new ArrayList<Automation>();
    // a table containing for each staff, an array of bars assigned to that staff
    private BarList bars[] = new BarList[MAX_STAFF_COUNT];
    // the tuning name to be requested for the track
    private String tuningName = null;
    // the instrumentGroup type to be requested for the track
    private String instrGroup = null;
    // the pitch to be applied for the transposition of instruments
    private int transpositionPitch = 0;
    // the Score this track belongs to
    private Score parentScore = null;
    // Index in entire GP file for this Track
    private int index = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Score getParentScore() {
        return parentScore;
    }

    public void setParentScore(Score parent) {
        this.parentScore = parent;
    }

    public boolean isStringed() {
        return stringed;
    }

    public void setStringed(boolean stringed) {
        this.stringed = stringed;
    }

    public int getTranspositionPitch() {
        return transpositionPitch;
    }

    public void setTranspositionPitch(int transpositionPitch) {
        this.transpositionPitch = transpositionPitch;
    }

    /**
     * removes bar at given index in all staff of this track
     *
     * @param index
     */
    public void removeBarAtIndex(int index) {
        // The index must be valid in every staff; ArrayList.remove throws otherwise.
        for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
            BarList bl = this.bars[iStaff];
            bl.remove(index);
        }

        // Without this the bars after the removed one keep stale indexes and sibling links.
        fixIndexesAndSiblings();
    }

    /**
     * inserts an empty bar at given index in all staff of this track
     *
     * @param index
     */
    public void insertEmptyBarAtIndex(int index) {
        // Each staff gets its own new Bar; an index equal to the list size appends.
        for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
            Bar bar = new Bar();
            bar.setParentTrack(this);
            BarList bl = this.bars[iStaff];
            bl.add(index, bar);
        }
        fixIndexesAndSiblings();
    }

    /**
     * Obviously returns Bar at index and staff number
     *
     * @param index
     * @param staffIndex
     * @return said bar
     */
    public Bar getBarAtIndexAndStaffIndex(int index, int staffIndex) {
        Bar bar = null;

        // Returns null instead of throwing for any staff or bar index out of range; the loops over
        // the score's bar count rely on this.
        if ((staffIndex >= 0) && (staffIndex < this.staffCount)) {
            if ((index >= 0) && (index < this.bars[staffIndex].size())) {
                bar = this.bars[staffIndex].get(index);
            }
        }

        return bar;
    }

    /**
     * calls compute times in all bars of all staves
     */
    public void computeBeatsTime() {
        // Walks the score's bar count rather than this track's, so parentScore must be set. Staves
        // with fewer bars are skipped through the null check.
        for (int iBar = 0; iBar < this.parentScore.barCount(); iBar++) {
            for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
                Bar bar = this.getBarAtIndexAndStaffIndex(iBar, iStaff);
                if (bar != null) {
                    bar.computeBeatsTime();
                }
            }
        }
    }

    /**
     * calls computeBrushDurationForBeats() for all beats in all bars in all
     * staff of this track
     */
    public void computeBrushDurationForBeats() {

        for (int iBar = 0; iBar < this.parentScore.barCount(); iBar++) {
            for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
                Bar bar = this.getBarAtIndexAndStaffIndex(iBar, iStaff);
                if (bar != null) {
                    bar.computeBrushDurationForBeats();
                }
            }
        }

    }

    public List<Integer> getTuning() {
        return tuning;
    }

    public void setTuning(List<Integer> tuning) {
        this.tuning = tuning;
    }

    public int getCapo() {
        return capo;
    }

    public void setCapo(int capo) {
        this.capo = capo;
    }

    public int getPartialCapo() {
        return partialCapo;
    }

    public void setPartialCapo(int partialCapo) {
        this.partialCapo = partialCapo;
    }

    public int getPartialCapoMask() {
        return partialCapoMask;
    }

    public void setPartialCapoMask(int partialCapoMask) {
        this.partialCapoMask = partialCapoMask;
    }

    public int getStaffCount() {
        return staffCount;
    }

    /**
     * builds the staves, keeping existing bar lists, creating missing ones and
     * dropping those beyond the new count.
     *
     * @param count
     */
    public void setStaffCount(int count) {
        // count must stay within 0..MAX_STAFF_COUNT, since every loop over staffCount indexes bars
        // directly. Example: going from 2 to 1 keeps bars[0] and sets bars[1] to null, dropping
        // its bars; going from 1 to 2 keeps bars[0] and gives bars[1] a new empty list.
        for (int iStaff = 0; iStaff < MAX_STAFF_COUNT; iStaff++) {
            BarList barList = null;
            if (iStaff < count) {
                barList = (iStaff < this.staffCount) ? this.bars[iStaff]
                        : new BarList();
            }
            this.bars[iStaff] = barList;
        }
        // Assigned after the loop because the loop compares with the old count to decide which
        // lists to keep.
        staffCount = count;
    }

    /**
     * gets Chord object in chordCollection by ID
     *
     * @param ID
     * @return the Chord
     */
    public Chord getChordById(String ID) {
        Chord chord = null;
        for (Chord chordIter : this.chordCollection) {
            // Matching is case-insensitive and the first match wins; null is returned when no
            // chord matches.
            if (chordIter.getIdentifier().equalsIgnoreCase(ID)) {
                chord = chordIter;
                break;
            }
        }
        return chord;
    }

    /**
     * this method takes a string containing the raw lyrics and splits the
     * whole block of lyrics in chunks according to '-' '+' ' ' '\n' '\r' and
     * '\t'; in GP6 mode melismatic '-' separators are attached to the chunks.
     *
     * @param rawLyrics
     * @param gp6Mode
     * @return an ensemble of chunks that will be further applied to read lyrics
     */
    List<String> dispatchLyricsGP6Mode(String rawLyrics, boolean gp6Mode) {
        // Splits raw lyrics into one chunk per beat. Text between '[' and ']' is dropped, brackets
        // included. rawLyrics must not be null; an empty string gives an empty list. Example: "lo-
        // ve\n" gives ["lo-", " ", "ve"] outside GP6 mode and ["lo-", "ve"] in GP6 mode, because
        // there a blank right after '-' does not split.
        List<String> result = new ArrayList<String>();
        String currentChunk = "";
        boolean jumpNextCrLf = false;
        // Starts as any non-separator so the first character is never treated as following '-' or
        // ']'.
        Character previousSeparator = 'a';

        if (rawLyrics.length() != 0) {
            boolean sectionSkip = false;
            for (int idx = 0; idx < rawLyrics.length();) {
                Character currentChar = rawLyrics.charAt(idx++);

                // NOTE sometimes there are stuff delimited between []
                // it mighht be chords, whatever...
                if (currentChar == '[') {
                    sectionSkip = true;
                }

                if (currentChar == ']') {
                    sectionSkip = false;
                }

                if (!sectionSkip && (currentChar != '[') && (currentChar != ']')) {
                    if ((currentChar != '\r') && (currentChar != '\n')) {
                        if (currentChar != ' ' && (currentChar != '\t')) {
                            if (currentChar != '-') {
                                // merges all the garbage like preceding chars of the lyrics, comma. dots etc
                                currentChunk = currentChunk + (currentChar != '+' ? currentChar : ' ');
                            } else if (!gp6Mode) {
                                // Outside GP6 mode a '-' always closes a chunk, even with nothing
                                // pending, so "--" yields an empty chunk that still takes a beat.
                                if (currentChunk.length() != 0) {
                                    currentChunk = currentChunk + currentChar;
                                }
                                result.add(currentChunk);
                                currentChunk = "";
                            } else if (currentChunk.length() != 0) {
                                result.add(currentChunk + currentChar);
                                currentChunk = "";
                            } // else begin is chunk in gp6 mode, add chunk if needed of last result chunk if not needed
                            else {
                                // In GP6 mode a '-' with nothing pending goes onto the previous
                                // chunk, so "lo--" gives "lo--" rather than a chunk of its own.
                                if (result.size() != 0) {
                                    String lastChunk = result.get(result.size() - 1);
                                    lastChunk += currentChar;
                                    result.remove(result.size() - 1);
                                    result.add(lastChunk);
                                } else {
                                    result.add(currentChunk + currentChar);
                                    currentChunk = "";
                                }
                            }
                            jumpNextCrLf = false;
                        } else if (!gp6Mode) {
                            // Outside GP6 mode each extra blank or tab becomes a one-character
                            // chunk, so two spaces between words take an extra beat.
                            if (currentChunk.length() == 0) {
                                currentChunk = currentChunk + currentChar;
                            }
                            result.add(currentChunk);
                            currentChunk = "";
                            jumpNextCrLf = false;
                        } else if ((previousSeparator) != '-') {
                            result.add(currentChunk);
                            currentChunk = "";
                            jumpNextCrLf = false;
                        } // else a melismatic chunk separator
                    } else if ((previousSeparator) != ']' && (!jumpNextCrLf)) {
                        result.add(currentChunk);
                        currentChunk = "";
                        jumpNextCrLf = true;
                    }
                }

                previousSeparator = currentChar;
            }
        }

        if (currentChunk.length() != 0) {
            result.add(currentChunk);
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getInstrType() {
        return instrType;
    }

    public void setInstrType(String instrumentName) {
        this.instrType = instrumentName;
    }

    public boolean isDrumkit() {
        return drumkit;
    }

    public void setDrumkit(boolean drumkit) {
        this.drumkit = drumkit;
    }

    public boolean isPitched() {
        return pitched;
    }

    public void setPitched(boolean pitched) {
        this.pitched = pitched;
    }

    public boolean isBass() {
        return bass;
    }

    public void setBass(boolean bass) {
        this.bass = bass;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public boolean isUkulele() {
        return ukulele;
    }

    public void setUkulele(boolean ukulele) {
        this.ukulele = ukulele;
    }

    public boolean isBanjo5d() {
        return banjo5d;
    }

    public void setBanjo5d(boolean banjo5d) {
        this.banjo5d = banjo5d;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    public boolean isShowNS() {
        return showNS;
    }

    public void setShowNS(boolean showNS) {
        this.showNS = showNS;
    }

    public boolean isAutoBrush() {
        return autoBrush;
    }

    public void setAutoBrush(boolean autoBrush) {
        this.autoBrush = autoBrush;
    }

    public boolean isAutoLetRing() {
        return autoLetRing;
    }

    public void setAutoLetRing(boolean autoLetRing) {
        this.autoLetRing = autoLetRing;
    }

    public boolean isSolo() {
        return solo;
    }

    public void setSolo(boolean solo) {
        // if solo then mute is killed
        if (solo) {
            if (this.mute) {
                this.mute = false;
            }
            this.solo = true;
        } else {
            this.solo = false;
        }
        this.setChanged();
        super.notifyObservers();
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        // if mute then solo is killed
        if (mute) {
            if (this.solo) {
                this.solo = false;
            }
            this.mute = true;
        } else {
            this.mute = false;
        }
        this.setChanged();
        super.notifyObservers();
    }

    public float getReferenceVolume() {
        return referenceVolume;
    }

    public void setReferenceVolume(float referenceVolume) {
        this.referenceVolume = referenceVolume;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(float currentVolume) {
        this.currentVolume = currentVolume;
    }

    public Soundbank getSoundbank() {
        return soundbank;
    }

    public void setSoundbank(Soundbank soundbank) {
        // Retaining the new bank before releasing the old one keeps a bank alive when it is set
        // again on the same track.
        if (soundbank != null) {
            soundbank.retainSoundbank();
        }
        if (this.soundbank != null) {
            this.soundbank.releaseSoundbank();
        }
        this.soundbank = soundbank;
    }

    public List<Chord> getChordCollection() {
        return chordCollection;
    }

    public void setChordCollection(List<Chord> chordCollection) {
        this.chordCollection = chordCollection;
    }

    public List<EffectChain> getEffectChains() {
        return effectChains;
    }

    public void setEffectChains(List<EffectChain> effectChains) {
        this.effectChains = effectChains;
    }

    public List<Automation> getVolumeAutomations() {
        return volumeAutomations;
    }

    public void setVolumeAutomations(List<Automation> volumeAutomations) {
        this.volumeAutomations = volumeAutomations;
    }

    public BarList[] getBars() {
        return bars;
    }

    public void setBars(BarList[] bars) {
        this.bars = bars;
    }

    public String getTuningName() {
        return tuningName;
    }

    public void setTuningName(String tuningName) {
        this.tuningName = tuningName;
    }

    public String getInstrGroup() {
        return instrGroup;
    }

    public void setInstrGroup(String instrGroup) {
        this.instrGroup = instrGroup;
    }

    public void addChord(Chord chord) {
        this.chordCollection.add(chord);
    }

    /**
     * adds a bar to given staff
     *
     * @param bar
     * @param staffIndex
     */
    public void addBarAtStaffIndex(Bar bar, int staffIndex) {
        // Appends to the end of the staff, linking the bar to the previous tail and giving it the
        // next index. The staff's list must already exist (staffIndex < staffCount).
        BarList bl = this.bars[staffIndex];

        if (bl.size() != 0) {
            Bar prev = bl.get(bl.size() - 1);
            prev.setNextSibiling(bar);
            bar.setPrevSibiling(prev);
        }

        bar.setParentTrack(this);
        bar.setIndex(bl.size());
        bl.add(bar);
    }

    /**
     * adds an automation on the reference voice concerned (with bar index, bar
     * ratio position, type and value)
     *
     * @param barIndex
     * @param ratioPosition
     * @param value
     * @param isLinear
     */
    public void addVolumeAutomationOnBarPositionWithValueLinear(int barIndex, float ratioPosition, float value, boolean isLinear) {

        Automation auto = new Automation();
        auto.setType(Automation.Type.Volume);
        auto.setBarIndex(barIndex);
        auto.setRatioPosition(ratioPosition);
        auto.setValue(value);
        auto.setLinear(isLinear);

        Score.addAutomationInArray(auto, this.volumeAutomations);
    }

    /**
     * adds a volume automation object on this track
     *
     * @param auto
     */
    public void addVolumeAutomation(Automation auto) {
        Score.addAutomationInArray(auto, this.volumeAutomations);
    }

    public float evaluateVolumeInBarTickPosition(int barIndex, int tick) {
        // Staff 0 is the timing reference. With no automations or an empty first staff the
        // reference volume is returned unchanged.
        if ((this.volumeAutomations.size() != 0) && (this.bars[0].size() != 0)) {
            Bar bar = this.getBarAtIndexAndStaffIndex(barIndex, 0);
            return Score.evaluateAutomationValueInBarTickPositionForAutomation(bar, tick, this.volumeAutomations);
        }
        return this.referenceVolume;
    }

    /**
     * adjusts the track volume at the average of volume automations
     */
    public void adjustReferenceVolume() {
        // Example: automation values 0.5, 0.7 and 1.0 average 2.2 / 3 ≈ 0.733, which becomes both
        // the current and reference volume. An average above 1.0 is clamped to 1.0, below 0 to 0.
        if (this.bars[0].size() == 0) {
            return;
        }

        int nAutomations = this.volumeAutomations.size();
        // no automation to average: keep the current volumes
        if (nAutomations == 0) {
            return;
        }
        float newVolume = 0.0f;
        float accVolume = 0.0f;
        for (Automation a : this.volumeAutomations) {
            accVolume += a.getValue();
        }
        newVolume = accVolume / nAutomations;
        newVolume = newVolume < 0.0f ? 0.0f : newVolume;
        newVolume = newVolume > 1.0f ? 1.0f : newVolume;
        this.currentVolume = newVolume;
        this.referenceVolume = newVolume;
    }

    /**
     * adds an effect chain to this track
     *
     * @param effectChain
     */
    public void addEffectChain(EffectChain effectChain) {
        this.effectChains.add(effectChain);
    }

    public EffectChain effectChainAtIndex(int ix) {
        // Returns null past the end; a negative index still throws.
        if (ix >= this.effectChains.size()) {
            return null;
        }
        return this.effectChains.get(ix);
    }

    /**
     * sets the lyrics in GP5 mode
     *
     * @param lyrics
     * @param lineNumber
     * @param barIndex
     * @param barBeatIndex
     */
    public void setLyricsGP5ModeAtLineBeginingAtBarIndexAndBeatIndex(String lyrics, int lineNumber, int barIndex, int barBeatIndex) {
        this.setLyricsOnLineBeginingAtBarIndexAndBeatIndex(lyrics, false, lineNumber, barIndex, barBeatIndex);
    }

    /**
     * in GP6 the lyrics thingie is a bit different ...
     *
     * @param lyrics
     * @param lineNumber
     * @param barIndex
     * @param barBeatIndex
     */
    public void setLyricsGP6ModeAtLineBeginingAtBarIndexAndBeatIndex(String lyrics, int lineNumber, int barIndex, int barBeatIndex) {
        this.setLyricsOnLineBeginingAtBarIndexAndBeatIndex(lyrics, true, lineNumber, barIndex, barBeatIndex);
    }

    /**
     * Inserts a bar among all other bars at this given index; the first staff gets this bar and
     * each other staff its own new empty bar
     *
     * @param bar
     * @param index
     */
    public void insertBarAtIndex(Bar bar, int index) {
        for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
            Bar staffBar = (iStaff == 0) ? bar : new Bar();
            staffBar.setParentTrack(this);
            BarList bl = this.bars[iStaff];
            bl.add(index, staffBar);
        }
        fixIndexesAndSiblings();
    }

    /**
     * gets an array list of bars at given staff
     *
     * @param staffIdx on which staff we want the List of bars
     * @return that list of bars
     */
    public List<Bar> barsAtStaffIndex(int staffIdx) {
        // The list itself is returned, so changes to it change this track's staff.
        if ((staffIdx >= this.staffCount) || (staffIdx < 0)) {
            return null;
        }
        return this.bars[staffIdx];
    }

    /**
     * gets the bars of the first staff
     *
     * @return that list of bars
     */
    public List<Bar> firstBarOfFirstStaff() {
        // Returns the whole bar list of staff 0, not a single bar.
        return this.bars[0];
    }

    /**
     *
     * @return tuning size
     */
    public int stringCount() {
        return this.tuning.size();
    }

    /**
     * adjust bars clef at specified staff index
     *
     * @param staffIndex
     */
    public void adjustBarsClefAtStaffIndex(int staffIndex) {
        if ((this.bars == null) || (this.bars[staffIndex] == null)) {
            return;
        }
        // A bass track starts from F4, others from G2. Then instrType substrings override the
        // clef, so instrType must be non-null.
        Bar.BarClef userSetClef = this.bass ? Bar.BarClef.F4 : Bar.BarClef.G2;

        if (this.instrType.contains("ctbass") || this.instrType.contains("cello")) {
            userSetClef = Bar.BarClef.F4;
        } else if (this.instrType.contains("vla")) {
            userSetClef = Bar.BarClef.C3;
        }

        // having this, adjust the track clef accordingly
        List<Bar> lBars = this.bars[staffIndex];

        for (Bar bar : lBars) {
            bar.setClef(userSetClef);
        }
    }

    /**
     * this is a loop that links (two sided) the bars from the same staff to the
     * previous and next, sorts the siblings indexes
     */
    public void fixIndexesAndSiblings() {
        // Example: after removing B from [A, B, C], A.next is C, C.prev is A and C gets index 1.
        // The first bar has no previous sibling, the last no next one.
        for (int iStaff = 0; iStaff < this.staffCount; iStaff++) {
            BarList bl = this.bars[iStaff];

            for (int iBar = 0; iBar < bl.size(); iBar++) {
                Bar bar = bl.get(iBar);

                Bar prevBar = (iBar > 0) ? bl.get(iBar - 1) : null;
                Bar nextBar = (iBar < (bl.size() - 1)) ? bl.get(iBar + 1) : null;

                bar.setNextSibiling(nextBar);
                bar.setPrevSibiling(prevBar);
                bar.setIndex(iBar);
            }
        }
    }

    /**
     * returns whether this track is audible or not, according to solo / mute /
     * misc. status
     *
     * @return a boolean
     */
    public boolean audible() {
        // Solo wins, then mute. Otherwise the track is silent when any other track of the score is
        // in solo, so parentScore must be set for that branch.
        boolean audible = true;
        if (this.solo) {
            audible = true;
        } else if (this.mute) {
            audible = false;
        } else { // look for another track in solo mode

            for (Track tr : this.parentScore.getTracks()) {
                if (tr == this) {
                    continue;
                }

                if (tr.solo) {
                    audible = false;
                    break;
                }
            }
        }

        return audible;
    }

    /**
     * gets all beats of the given voice and staff of the track
     *
     * @return a list of them
     */
    private List<Beat> allBeatsOfVoiceAndStaffIndex(int voiceIndex, int staffIndex) {
        // Empty when the track has no parent score. Bars run over the score's bar count.
        List<Beat> beats = new ArrayList<Beat>();

        if (this.parentScore != null) {
            Bar bar = null;
            for (int iBar = 0; iBar < this.parentScore.barCount(); iBar++) {
                bar = this.getBarAtIndexAndStaffIndex(iBar, staffIndex);
                Voice voice = (bar != null) ? bar.getVoiceAtIndex(voiceIndex) : null;
                if (voice != null) {
                    List<Beat> lBeats = voice.getBeats();
                    beats.addAll(lBeats);
                }
            }
        }
        return beats;
    }

    /**
     * sets the lyrics chunks on the given line, beginning at the given bar and
     * beat; lyrics of skipped beats on that line are cleared.
     *
     * @param lyrics like from the file
     * @param gp6Mode whether lyrics are split in GP6 mode
     * @param line lyrics line number
     * @param barIdx bar no for beat of beginning at line
     * @param beatIdx beat no for beat of beginning at line
     */
    private void setLyricsOnLineBeginingAtBarIndexAndBeatIndex(String lyrics, boolean gp6Mode, int line, int barIdx, int beatIdx) {

        // Chunks go in order to voice 0 of staff 0 only, starting at (barIdx, beatIdx). Rests,
        // beats before the start and beats left over after the chunks run out get their lyrics on
        // this line cleared. Chunks left over after the last beat are dropped.
        List<String> lChunks = this.dispatchLyricsGP6Mode(lyrics, gp6Mode);

        // loops thru beats of track, noting their index, parent bar index
        int chunkIdx = 0;
        List<Beat> lBeats = this.allBeatsOfVoiceAndStaffIndex(0, 0);
        for (Beat beat : lBeats) {
            // Set as soon as one note is not a tie destination; a beat with no notes leaves it
            // false.
            boolean possibleTieDestination = false;
            for (Note note : beat.getNotes()) {
                if (!note.isTieDestination()) {
                    possibleTieDestination = true;
                    break;
                }

            }
            // skips to beat of beginning (it might be that GP sets lyrics begining not exactly at first not or even rest beat
            if ((beat.getParentVoice().getParentBar().getIndex() < barIdx) || ((beat.getParentVoice().getParentBar().getIndex() == barIdx) && (beat.getIndex() < beatIdx))) {
                if (beat.hasLyrics()) {
                    beat.setLyricsAtLine(null, line);
                }

            } else if (!beat.isRest()) {
                // Outside GP6 mode grace-note beats take no chunk, so the chunk goes to the next
                // beat.
                if (gp6Mode || !beat.isGraceNote()) {
                    if (gp6Mode || possibleTieDestination) {
                        // outside GP6 mode, beats whose notes are all tie destinations get no chunk
                        if (chunkIdx < lChunks.size()) {
                            beat.setLyricsAtLine(lChunks.get(chunkIdx++), line);
                        } else if (beat.hasLyrics()) {
                            beat.setLyricsAtLine(null, line);
                        }
                    } else if (beat.hasLyrics()) {
                        beat.setLyricsAtLine(null, line);
                    }
                } else if (beat.hasLyrics()) {
                    beat.setLyricsAtLine(null, line);
                }
            } else if (beat.hasLyrics()) {
                beat.setLyricsAtLine(null, line);
            }
        }

    }

    /**
     * Externalizable - read object
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The read order must match writeExternal field for field. Fields not written (solo, mute,
        // volumes, chords, effect chains, automations, partial capo, transposition, display flags)
        // keep their initial values, and parentScore is left unset.
        this.index = input.readInt();
        this.instrType = (String) input.readObject();
        this.instrGroup = (String) input.readObject();
        this.name = (String) input.readObject();
        this.shortName = (String) input.readObject();
        this.stringed = input.readBoolean();
        this.tuning = (List<Integer>) input.readObject();
        this.tuningName = (String) input.readObject();
        this.autoBrush = input.readBoolean();
        this.autoLetRing = input.readBoolean();

        String sNameSoundbank = (String) input.readObject();
        if (sNameSoundbank != null) {
            // The soundbank is looked up by name, so the same bank must be known to Conductor when
            // reading.
            this.soundbank = Conductor.soundBankByName(sNameSoundbank);
        }

        // only the first staff is serialized
        this.bars[0] = (BarList) input.readObject();
        for (Bar bar : this.bars[0]) {
            bar.setParentTrack(this);
        }
        this.staffCount = 1;

        // bass is derived rather than stored, so instrType must be non-null here.
        this.bass = this.instrType.startsWith("bass");

        // capo is written last so it can be read only while bytes remain; a stream ending after
        // the bar list leaves capo at 0.
        if (input.available() != 0) {
            this.capo = input.readInt();
        }

        // Renumbers and relinks the staff-0 bars that were just read.
        this.fixIndexesAndSiblings();
    }

    /**
     * Externalizable - write object
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Any change here must be mirrored in readExternal in the same order; capo has to stay
        // last.
        output.writeInt(this.index);
        output.writeObject(this.instrType);
        output.writeObject(this.instrGroup);
        output.writeObject(this.name);
        output.writeObject(this.shortName);
        output.writeBoolean(this.stringed);
        output.writeObject(this.tuning);
        output.writeObject(this.tuningName);
        output.writeBoolean(this.autoBrush);
        output.writeBoolean(this.autoLetRing);

        String sNameSoundbank = (this.soundbank != null) ? this.soundbank.getName() : null;
        output.writeObject(sNameSoundbank);

        // only the first staff is serialized
        output.writeObject(this.bars[0]);
        output.writeInt(this.capo);
    }

    /**
     * debug description method
     */
    public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {
        StringBuilder sbOut = new StringBuilder();

        // Fields are walked by reflection. parentScore is skipped so the description does not go
        // back into the score.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (!field.getName().equalsIgnoreCase("serialVersionUID") && !field.getName().equalsIgnoreCase("parentScore")) {
                if (field.getName().equalsIgnoreCase("soundbank")) {
                    if (this.soundbank != null) {
                        this.soundbank.description(sbOut);
                    }
                } else if (field.getName().equalsIgnoreCase("volumeAutomations")) {
                    for (Automation auto : this.volumeAutomations) {
                        auto.description(sbOut);
                    }
                } else if (field.getName().equalsIgnoreCase("effectChains")) {
                    for (EffectChain fc : this.effectChains) {
                        fc.description(sbOut);
                    }
                } else if (field.getName().equalsIgnoreCase("chordCollection")) {
                    for (Chord ch : this.chordCollection) {
                        ch.description(sbOut);
                    }
                } else if (field.getName().equalsIgnoreCase("bars")) {
                    for (int i = 0; i < MAX_STAFF_COUNT; i++) {
                        final BarList l = this.bars[i];

                        if (l == null) {
                            continue;
                        }

                        for (Bar bar : l) {

                            if (bar == null) {
                                continue;
                            }

                            // Bars write straight to the stream, so their descriptions come before
                            // the track's own text, which is written last.
                            bar.description(oos);
                        }
                    }
                } else {
                    sbOut.append(field.getName()).append(", ").append(field.get(this)).append("\n");
                }
            }
        }

        oos.writeObject(sbOut.toString());
    }

    // used to store bars, per staff, quick indexing
    private class BarList extends ArrayList<Bar> {

        private static final long serialVersionUID = 1L;

        public BarList() {
        }
    }
}
