/*
 * Holds a song score, with its metadata strings, repeat-marker bar numbers, tracks, master bars,
 * sections, and tempo and master-volume automations. Master bars form a chain whose indexes and
 * prev/next links fixIndexesAndSiblings rebuilds from list order after each structural change.
 * removeBarAtIndex and insertEmptyBarAtIndex pass the change on to every track and shift every
 * stored bar index. Automations are inserted by position, so a value can be looked up, and
 * linearly interpolated, at any bar and tick. After loading through Externalizable, parent links,
 * indexes and derived timing and HOPO data are rebuilt, and the score can be archived to an
 * app-private file or dumped as a reflective text snapshot.
 */
package com.prilevio.guitarpro.scorestructure;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Persists itself through Externalizable, so serialization goes only through writeExternal and
 * readExternal, and the implicit public no-argument constructor with its field initializers runs
 * before readExternal fills in the saved fields.
 */
public class Score extends Observable implements Externalizable {

    /**
     * Display choices for tracks; the representationContains methods split each combined value
     * into its standard, tablature and slash parts, and NOTHING answers false to all three.
     */
    public static enum TrackRepresentation {
        NOTHING,
        SLASH,
        TABLATURE,
        TABLATURE_AND_SLASH,
        STANDARD,
        TABLATURE_AND_STANDARD,
    }

	//serialVersionUID
    private static final long serialVersionUID = 4177888939967517266L;

    /**
     * Plain flag read and written only through isFromMSB and setFromMSB; writeExternal does not
     * save it.
     */
    private boolean fromMSB;

    // info
	private String filename = null;
    /**
     * Metadata strings start as null; of these fields only title, artist, album, comments and
     * filename are saved by writeExternal, so the rest hold their initial values after a load.
     */
    private String title = null;
    private String subTitle = null;
    private String artist = null;
    private String album = null;
    private String words = null;
    private String music = null;
    private String copyright = null;
    private String tab = null;
    /**
     * Kept exactly as given to setLockPassword, with no processing here, and not saved by
     * writeExternal.
     */
    private String lockPassword = null;
    /**
     * Integer lock mode, 0 until setLockType is called; it has no meaning inside this class.
     */
    private int lockType = 0;
    private String tempoLabel = null;
    private String comments = null;
    
    // repetitions 
    private int codaBarNumber = -1;
    /**
     * These repeat-marker bar numbers, codaBarNumber included, start at -1. Insert and remove
     * shift only values at or after the edited bar, so for any non-negative bar index a value of
     * -1 is never moved.
     */
    private int doubleCodaBarNumber = -1; 
    private int segnoBarNumber = -1;
    private int segnoSegnoBarNumber = -1; 
    private int fineBarNumber = -1;
    private int daCapoBarNumber = -1;
    private int daCapoAlCodaBarNumber = -1;
    private int daCapoAlDoubleCodaBarNumber = -1;
    private int daCapoAlFineBarNumber = -1;
    private int daSegnoBarNumber = -1;
    private int daSegnoAlCodaBarNumber = -1;
    private int daSegnoAlDoubleCodaBarNumber = -1;
    private int daSegnoAlFineBarNumber = -1;
    private int daSegnoSegnoBarNumber = -1;
    private int daSegnoSegnoAlCodaBarNumber = -1;
    private int daSegnoSegnoAlDoubleCodaBarNumber = -1;
    private int daSegnoSegnoAlFineBarNumber = -1;
    private int daCodaBarNumber = -1;
    private int daDoubleCodaBarNumber = -1;

    // detune
    private int detune = 0;
    
    // tablature and staff settings
    private TrackRepresentation globalRepresentation = TrackRepresentation.TABLATURE_AND_STANDARD;

    // tracks 
    private List<Track> tracks = new ArrayList<Track>();
    // masterBars 
    private List<MasterBar> masterBars = new ArrayList<MasterBar>();
    // sections
    private final List<Section> sections = new ArrayList<Section>();
    // Automations
    private List<Automation> tempoAutomations = new ArrayList<Automation>();
    /**
     * Master-volume automations, inserted in position order by addAutomationInArray. They are not
     * written by writeExternal, so a loaded score starts with this list empty.
     */
    private final List<Automation> masterVolumeAutomations = new ArrayList<Automation>();
    
    // Anacrusis 
    private boolean anacrusis = false;

    /**
     * When true, computeLookUpInformations also computes brush durations. It is not saved, so it
     * is false while readExternal runs.
     */
    private boolean editableMode = false;

    /**
     * Plain index stored for callers; nothing in this class reads it.
     */
    private int activeScoreViewIndex = 0;

    //
    // Getters/Setters

    public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setLockPassword(String in) {
        lockPassword = in;
    }

    public String getLockPassword() {
        return lockPassword;
    }
    
    /**
     * Records the tempo as a linear automation at bar 0, position 0.0, with reference 2, whose
     * factor is 1, so setTempo(90) stores 90. It replaces any entry that comparePositionWith
     * reports at the same position.
     */
    public void setTempo(int tempo) {
        addTempoAutomationOnBarPositionWithValueAndReferenceLinear(0, 0.0f, tempo, 2, true);
	}
    
    public void setTempoLabel(String tempoLabel) {
		this.tempoLabel = tempoLabel;
	}
    
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

    public int getCodaBarNumber() {
		return codaBarNumber;
	}

	public void setCodaBarNumber(int codaBarNumber) {
		this.codaBarNumber = codaBarNumber;
	}

	public int getDoubleCodaBarNumber() {
		return doubleCodaBarNumber;
	}

	public void setDoubleCodaBarNumber(int doubleCodaBarNumber) {
		this.doubleCodaBarNumber = doubleCodaBarNumber;
	}

	public int getSegnoBarNumber() {
		return segnoBarNumber;
	}

	public void setSegnoBarNumber(int segnoBarNumber) {
		this.segnoBarNumber = segnoBarNumber;
	}

	public int getSegnoSegnoBarNumber() {
		return segnoSegnoBarNumber;
	}

	public void setSegnoSegnoBarNumber(int segnoSegnoBarNumber) {
		this.segnoSegnoBarNumber = segnoSegnoBarNumber;
	}

	public int getFineBarNumber() {
		return fineBarNumber;
	}

	public void setFineBarNumber(int fineBarNumber) {
		this.fineBarNumber = fineBarNumber;
	}

	public int getDaCapoBarNumber() {
		return daCapoBarNumber;
	}

	public void setDaCapoBarNumber(int daCapoBarNumber) {
		this.daCapoBarNumber = daCapoBarNumber;
	}

	public int getDaCapoAlCodaBarNumber() {
		return daCapoAlCodaBarNumber;
	}

	public void setDaCapoAlCodaBarNumber(int daCapoAlCodaBarNumber) {
		this.daCapoAlCodaBarNumber = daCapoAlCodaBarNumber;
	}

	public int getDaCapoAlDoubleCodaBarNumber() {
		return daCapoAlDoubleCodaBarNumber;
	}

	public void setDaCapoAlDoubleCodaBarNumber(int daCapoAlDoubleCodaBarNumber) {
		this.daCapoAlDoubleCodaBarNumber = daCapoAlDoubleCodaBarNumber;
	}

	public int getDaCapoAlFineBarNumber() {
		return daCapoAlFineBarNumber;
	}

	public void setDaCapoAlFineBarNumber(int daCapoAlFineBarNumber) {
		this.daCapoAlFineBarNumber = daCapoAlFineBarNumber;
	}

	public int getDaSegnoBarNumber() {
		return daSegnoBarNumber;
	}

	public void setDaSegnoBarNumber(int daSegnoBarNumber) {
		this.daSegnoBarNumber = daSegnoBarNumber;
	}

	public int getDaSegnoAlCodaBarNumber() {
		return daSegnoAlCodaBarNumber;
	}

	public void setDaSegnoAlCodaBarNumber(int daSegnoAlCodaBarNumber) {
		this.daSegnoAlCodaBarNumber = daSegnoAlCodaBarNumber;
	}

	public int getDaSegnoAlDoubleCodaBarNumber() {
		return daSegnoAlDoubleCodaBarNumber;
	}

	public void setDaSegnoAlDoubleCodaBarNumber(int daSegnoAlDoubleCodaBarNumber) {
		this.daSegnoAlDoubleCodaBarNumber = daSegnoAlDoubleCodaBarNumber;
	}

	public int getDaSegnoAlFineBarNumber() {
		return daSegnoAlFineBarNumber;
	}

	public void setDaSegnoAlFineBarNumber(int daSegnoAlFineBarNumber) {
		this.daSegnoAlFineBarNumber = daSegnoAlFineBarNumber;
	}

	public int getDaSegnoSegnoBarNumber() {
		return daSegnoSegnoBarNumber;
	}

	public void setDaSegnoSegnoBarNumber(int daSegnoSegnoBarNumber) {
		this.daSegnoSegnoBarNumber = daSegnoSegnoBarNumber;
	}

	public int getDaSegnoSegnoAlCodaBarNumber() {
		return daSegnoSegnoAlCodaBarNumber;
	}

	public void setDaSegnoSegnoAlCodaBarNumber(int daSegnoSegnoAlCodaBarNumber) {
		this.daSegnoSegnoAlCodaBarNumber = daSegnoSegnoAlCodaBarNumber;
	}

	public int getDaSegnoSegnoAlDoubleCodaBarNumber() {
		return daSegnoSegnoAlDoubleCodaBarNumber;
	}

	public void setDaSegnoSegnoAlDoubleCodaBarNumber(
			int daSegnoSegnoAlDoubleCodaBarNumber) {
		this.daSegnoSegnoAlDoubleCodaBarNumber = daSegnoSegnoAlDoubleCodaBarNumber;
	}

	public int getDaSegnoSegnoAlFineBarNumber() {
		return daSegnoSegnoAlFineBarNumber;
	}

	public void setDaSegnoSegnoAlFineBarNumber(int daSegnoSegnoAlFineBarNumber) {
		this.daSegnoSegnoAlFineBarNumber = daSegnoSegnoAlFineBarNumber;
	}

	public int getDaCodaBarNumber() {
		return daCodaBarNumber;
	}

	public void setDaCodaBarNumber(int daCodaBarNumber) {
		this.daCodaBarNumber = daCodaBarNumber;
	}

	public int getDaDoubleCodaBarNumber() {
		return daDoubleCodaBarNumber;
	}

	public void setDaDoubleCodaBarNumber(int daDoubleCodaBarNumber) {
		this.daDoubleCodaBarNumber = daDoubleCodaBarNumber;
	}

	public int getDetune() {
		return detune;
	}

	public void setDetune(int detune) {
		this.detune = detune;
	}

    public TrackRepresentation getGlobalRepresentation() {
        return globalRepresentation;
    }

    public void setGlobalRepresentation(TrackRepresentation globalRepresentation) {
        this.globalRepresentation = globalRepresentation;
    }

    public boolean isAnacrusis() {
        return anacrusis;
    }

    public void setAnacrusis(boolean anacrusis) {
        this.anacrusis = anacrusis;
    }

    public boolean isEditableMode() {
        return editableMode;
    }

    public void setEditableMode(boolean editableMode) {
        this.editableMode = editableMode;
    }

    /**
     * Returns the live list, so tracks added through it skip addTrack and get no parent score or
     * index.
     */
    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Returns the live list; master bars added through it get no parent, index or sibling links
     * until fixIndexesAndSiblings runs.
     */
    public List<MasterBar> getMasterBars() {
        return masterBars;
    }

    /**
     * @return the sections
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * @return the tempoAutomations
     */
    public List<Automation> getTempoAutomations() {
        return tempoAutomations;
    }

    /**
     * @return the fromMSB
     */
    public boolean isFromMSB() {
        return fromMSB;
    }

    /**
     * @param fromMSB the fromMSB to set
     */
    public void setFromMSB(boolean fromMSB) {
        this.fromMSB = fromMSB;
    }
    
    //
    // Utils

    // Smallest sounding time of the first beats of the first bar, starting from 0
    
    public int firstTickOffsetOfScore() {
        // With no tracks, or no master bars, there is no first bar to inspect and the offset is 0.
        if (tracks.size() == 0) return 0;
        if (barCount() == 0) return 0;
        // Starting at 0 means only negative sounding times can lower the result. First beats at
        // -240 and 0 give -240; all first beats at or after 0 give 0.
        int minTick = 0;
        
        // For each track
        for (Track track : tracks) {
            // for each staff
            for (int i = 0; i < track.getStaffCount(); i++) {
                // Bar 0 of each staff is used directly, since barCount() being non-zero is taken
                // to mean every track has a first bar.
                Bar firstBar = track.getBarAtIndexAndStaffIndex(0, i);
                // For each voices
                for (int j = 0; j < 4; j++) {
                    // Four voices per bar are checked; empty or absent voices are skipped because
                    // they have no first beat.
                    Voice voice = firstBar.getVoiceAtIndex(j);
                    if (voice != null && voice.beatCount() != 0) {
                        Beat firstBeat = voice.getBeatAtIndex(0);
                        if (firstBeat.getSoundingTime() < minTick) {
                            minTick = firstBeat.getSoundingTime();
                        }
                    }
                }
            }
        }

        return minTick;
    }
    
    // -----------------------------------------------------------------------
    
    public boolean representationContainsStandard() {
    	// True for STANDARD and TABLATURE_AND_STANDARD only.
    	if (globalRepresentation == TrackRepresentation.STANDARD ||
    			globalRepresentation == TrackRepresentation.TABLATURE_AND_STANDARD) {
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean representationContainsTablature() {
    	// True for every value that includes tablature: TABLATURE, TABLATURE_AND_SLASH and
    	// TABLATURE_AND_STANDARD.
    	if (globalRepresentation == TrackRepresentation.TABLATURE ||
    			globalRepresentation == TrackRepresentation.TABLATURE_AND_SLASH ||
    			globalRepresentation == TrackRepresentation.TABLATURE_AND_STANDARD) {
    		return  true;
    	} 
    	
    	return false;
    }
    
    public boolean representationContainsSlash() {
    	// True for SLASH and TABLATURE_AND_SLASH only.
    	if (globalRepresentation == TrackRepresentation.SLASH || 
    			globalRepresentation == TrackRepresentation.TABLATURE_AND_SLASH) {
    		return true;
    	}
    	
    	return false;
    	
    }

    //
    // Automations

    // returns the initial tempo
    public int tempo() {
    	// With no tempo automation the tempo is 120. Otherwise the first entry's value is cast to
    	// int, which truncates, so 124.6 becomes 124.
    	if (tempoAutomations.size() == 0) {
    		return 120;
    	} else {
    		return (int) tempoAutomations.get(0).getValue();
    	}
        
    }

    //
    // Tracks & MasterBars methods
    
    public void addTrack(Track track) {
        // The track is appended first so that size() - 1 gives its own position. With two tracks
        // already present, the new one gets index 2.
        tracks.add(track);
        track.setParentScore(this);
        track.setIndex(tracks.size() - 1);
    }

    public Track getTrackByIndex(int index) {
    	if (index >= 0 && index < tracks.size()) {
    		return tracks.get(index);
    	}
    	
    	return null;
    }

    public void addMasterBar(final MasterBar masterBar) {
        // The index is the list size before the append, so it matches the bar's position once
        // added.
        masterBar.setParentScore(this);
        masterBar.setIndex(masterBars.size());
        // Every bar except the first is linked both ways to the bar that is currently last, which
        // keeps the chain intact for bars added in order.
        if (masterBar.getIndex() != 0) {
            masterBar.setPrevSibiling(masterBars.get(masterBars.size() - 1));
            masterBar.getPrevSibiling().setNextSibiling(masterBar);
        }

        masterBars.add(masterBar);
    }

    public MasterBar getMasterBarByIndex(int index) {
        // Indexes past the end return null; a negative index reaches ArrayList.get and throws
        // IndexOutOfBoundsException.
        if (index >= masterBars.size()) {
            return null;
        }

        return masterBars.get(index);
    }

    //
    // Automations
    
    public static void addAutomationInArray(Automation automation, List<Automation> automationArray) {
        
        // Walks the list with a running index. The new automation goes before the first entry
        // whose comparePositionWith result is negative, replaces the first entry that returns 0,
        // and otherwise is appended. The evaluate methods scan this list in order and stop at the
        // first entry past the query point, so they rely on it staying in position order.
        int index = 0;
        for (Automation current : automationArray) {
            int ret = current.comparePositionWith(automation);
            if (ret < 0) {
                // Returning right after the insert matters, because continuing the for-each over a
                // list just changed would throw ConcurrentModificationException.
                automationArray.add(index, automation);

                return;
            }

            if (ret == 0) {
                // if automation already exists at same position, replace it
                automationArray.set(index, automation);
                return;
            }
            
            index++;
        }

        // if nothing insert, put at end
        automationArray.add(automation);
    }
    
    /**
     * Public static form of the same lookup and interpolation that the private
     * evaluateAutomationValueInBarTickPositionForAutomations performs. The bar supplies both its
     * index and the master-bar length used to turn the tick into a ratio.
     */
    public static float evaluateAutomationValueInBarTickPositionForAutomation(Bar bar,
            int tick,
            List<Automation> automations) {
    	
        float result = 0;
        int barIndex = bar.getIndex();
        // Ratio of the tick within its bar, clamped to 0..1. Tick 960 in a 3840-tick bar gives
        // 0.25, negative ticks give 0, and ticks past the end give 1.
        float posInBar = (float) tick / (float) bar.masterBar().lengthInTicks();
        if (posInBar < 0) {
            posInBar = 0;
        }

        if (posInBar > 1) {
            posInBar = 1;
        }

        Automation currentAutomation = null;
        Automation nextAutomation = null;

        for (Automation automation : automations) {
            // If automation is before, then it is the current
            // or if bar index is before
            if (automation.getBarIndex() < barIndex || (automation.getBarIndex() == barIndex && automation.getRatioPosition() <= posInBar)) {
                // This keeps being overwritten while entries are at or before the query point, so
                // it ends as the last such entry.
                currentAutomation = automation;
            }

            // if automation is after the current barIndex
            if (automation.getBarIndex() > barIndex || automation.getBarIndex() == barIndex && automation.getRatioPosition() > posInBar) {
                // keep it as the next one
                nextAutomation = automation;
                // The first entry past the query point is the next one; stopping here keeps later
                // entries from replacing it.
                break;   
            }

        }
        
        if (currentAutomation == null && nextAutomation == null) {
            // if no automation found, use default Tempo
            return 120;
        } else if (currentAutomation == null && nextAutomation != null) {
        	// if no current automation, use default Tempo
        	return 120;
        } else if (currentAutomation != null && nextAutomation == null) {
            result = currentAutomation.getValue();
        } else {
        	// for linear tempo, get position between the two automations
            float currentRealPos = currentAutomation.getBarIndex() + currentAutomation.getRatioPosition();
            float nextRealPos = nextAutomation.getBarIndex() + nextAutomation.getRatioPosition();
            float currentPos = barIndex + posInBar;

            float currentValue = currentAutomation.getValue();
            float nextValue = nextAutomation.getValue();

            // Two entries at the same real position would divide by zero, so the earlier value is
            // used unchanged.
            if (currentRealPos == nextRealPos) {
                result = currentValue;
            }
            else if (currentAutomation.isLinear()) {
            	// compute linear intermediate value
                float posInTimeline = (currentPos - currentRealPos) / (nextRealPos - currentRealPos);
                result = currentValue + (nextValue - currentValue) * posInTimeline;
            }
            else {
            	// "immediate" tempo - no linear change
                result = currentValue;
            }
        }

        return result;
    }



    public void addTempoAutomationOnBarPositionWithValueAndReferenceLinear(int barIndex, float ratioPosition, float newTempo, int reference, boolean isLinear) {

		// Any reference outside 1..5 is treated as 2, whose factor is 1, so the lookup below stays
		// inside the six-entry table.
		if (reference < 1 || reference > 5) {
			reference = 2;
		}
		
    	float tempoFactorMap[] = {1, 0.5f, 1, 1.5f, 2, 3};
    	// The stored tempo is the given tempo times the factor for its reference. With reference 4
    	// a tempo of 60 is stored as 120; with reference 1 it is stored as 30.
    	float effectiveNewTempo = newTempo * tempoFactorMap[reference];
        Automation automation = new Automation();
        automation.setType(Automation.Type.Tempo);
        automation.setBarIndex(barIndex);
        automation.setRatioPosition(ratioPosition);
        automation.setValue(effectiveNewTempo);
        // The reference is kept alongside the already scaled value.
        automation.setReference(reference);
        automation.setLinear(isLinear);
        addAutomationInArray(automation, tempoAutomations);
        
    }
    
    /**
     * Same insertion as for tempo, but the value is stored unscaled and no reference is set; an
     * entry at a matching position is replaced.
     */
    public void addMasterVolumeAutomationOnBarPositionWithValueLinear(int barIndex, float ratioPosition, float masterVolume, boolean isLinear) {
		
		Automation automation = new Automation();
		automation.setType(Automation.Type.Volume);
		automation.setBarIndex(barIndex);
		automation.setRatioPosition(ratioPosition);
		automation.setValue(masterVolume);
		automation.setLinear(isLinear);
		addAutomationInArray(automation, masterVolumeAutomations);
		
	}

    //
    // Evaluate methods

    public float evaluateTempoInBarTickPosition(int barIndex, int tick) {

        // Without tracks there is no Bar to supply an index and bar length, so 120 is returned
        // directly.
        if (tracks.size() == 0) {
            // No tracks, return default tempo
            return 120;
        }

        // Bar barIndex of staff 0 in the first track supplies the index and master-bar length for
        // the tick-to-ratio conversion; the automations themselves belong to the score.
        return evaluateAutomationValueInBarTickPositionForAutomations(tracks.get(0).getBarAtIndexAndStaffIndex(barIndex, 0),
                tick,
                tempoAutomations);
    }

    public float evaluateMasterVolumeInBarTickPosition(int barIndex, int tick) {

        if (tracks.size() == 0 || masterVolumeAutomations.isEmpty()) {
            // No tracks or no automations, return default master volume
            return 0.76f;
        }

        // Same bar lookup as the tempo evaluation, but 0.76 is the fallback when there are no
        // tracks or no master volume automations.
        return evaluateAutomationValueInBarTickPositionForAutomations(tracks.get(0).getBarAtIndexAndStaffIndex(barIndex, 0), 
                tick, 
                masterVolumeAutomations);
        
    }

    //
    // Section
    
    public void addSectionNamedWithMarkerAtBarIndex(String name, String marker, int barIndex) {
    	
        // Builds a section and then re-sorts the whole list with Section's natural ordering, so a
        // section added out of order still lands in place.
        Section section = new Section();
        section.setName(name);
        section.setMarker(marker);
        section.setBarIndex(barIndex);
        sections.add(section);
        
        Collections.sort(sections);
    }
    
    public Section sectionAtBarIndex(int barIndex) {
    	
        // Returns the first section that starts exactly at barIndex, or null when none does;
        // sections covering the bar from earlier do not count.
        for (Section currentSection : sections) {
            if (currentSection.getBarIndex() == barIndex) {

                return currentSection;
            }
        }
        
        return null;
    }
    
    public Section sectionCoveringBarIndex(int barIndex) {
    	
        // Keeps the last section starting at or before barIndex, which relies on the list being
        // ordered by bar index. With sections at bars 0, 8 and 16, bar 10 gives the one at 8, and
        // a bar before the first section gives null.
        Section section = null;
        for (Section currentSection : sections) { 
            // Continue util section starts after barIndex meaning that previous section is covering it
            if (currentSection.getBarIndex() > barIndex) {
                break;
            } else {
                section = currentSection;
            }
        }
        
        return section;
    }
    
    //
    // Elements count methods

    public int trackCount() {
        return tracks.size();
    }

    public int barCount() {
        return masterBars.size();
    }

    public int sectionCount() {
        return sections.size();
    }

    //
    // Model modification methods
    
    public void computeLookUpInformations() {
        // Beat times come first. The legato pass must run before computeHOPOLookUpLinks because it
        // sets the HOPO origin and destination flags that the link pass reads.
        computeBeatsTime();
        transformLegatoSlidesIntoHOPOAndSlides();
        computeHOPOLookUpLinks();
        // Brush durations are only computed in editable mode, so they are never computed during
        // readExternal, where the flag is still false.
        if (editableMode) {
            computeBrushDurationForBeats();
        }
    }

    public void removeBarAtIndex(int barIndex) {
        // The master bar goes first and indexes are rebuilt, so every later master bar already has
        // its new index before tracks, automations and markers are shifted.
        masterBars.remove(barIndex);
        fixIndexesAndSiblings();

        // Notify tracks
        for (Track track : tracks) {
            track.removeBarAtIndex(barIndex);
        }

        // Remove automations
        for (Automation automation : tempoAutomations) {
            // Entries at or after the removed bar move back one, and entries on the removed bar
            // itself land on the previous bar. Removing bar 3 moves an automation at bar 3 to bar
            // 2 and one at bar 5 to bar 4.
            if (automation.getBarIndex() >= barIndex) {
                automation.setBarIndex(automation.getBarIndex() -1);
            }
        }
        
        for (Automation automation : masterVolumeAutomations) {
            if (automation.getBarIndex() >= barIndex) {
                automation.setBarIndex(automation.getBarIndex() -1);
            }
        }

        // Sections
        for (Section section : sections) {
            // Sections shift by the same rule as automations; re-sorting is not needed because all
            // shifted sections move by the same amount.
            if (section.getBarIndex() >= barIndex) {
                section.setBarIndex(section.getBarIndex() -1);
            }
        }

        // Bar number description
        
        if (codaBarNumber >= barIndex) {
			--codaBarNumber;
		}
        
		if (doubleCodaBarNumber >= barIndex) {
			--doubleCodaBarNumber;
		}
		if (segnoBarNumber >= barIndex) {
			--segnoBarNumber;
		}
		if (segnoSegnoBarNumber >= barIndex) {
			--segnoSegnoBarNumber;
		}
		
		if (fineBarNumber >= barIndex) {
			--fineBarNumber;
		}
		if (daCapoBarNumber >= barIndex) {
			--daCapoBarNumber;
		}
		if (daCapoAlCodaBarNumber >= barIndex) {
			--daCapoAlCodaBarNumber;
		}
		if (daCapoAlDoubleCodaBarNumber >= barIndex) {
			--daCapoAlDoubleCodaBarNumber;
		}
		if (daCapoAlFineBarNumber >= barIndex) {
			--daCapoAlFineBarNumber;
		}
		if (daSegnoBarNumber >= barIndex) {
			--daSegnoBarNumber;
		}
		if (daSegnoAlCodaBarNumber >= barIndex) {
			--daSegnoAlCodaBarNumber;
		}
		if (daSegnoAlDoubleCodaBarNumber >= barIndex) {
			--daSegnoAlDoubleCodaBarNumber;
		}
		if (daSegnoAlFineBarNumber >= barIndex) {
			--daSegnoAlFineBarNumber;
		}
		
		if (daSegnoSegnoBarNumber >= barIndex) {
			--daSegnoSegnoBarNumber;
		}
		if (daSegnoSegnoAlCodaBarNumber >= barIndex) {
			--daSegnoSegnoAlCodaBarNumber;
		}
		if (daSegnoSegnoAlDoubleCodaBarNumber >= barIndex) {
			--daSegnoSegnoAlDoubleCodaBarNumber;
		}
		if (daSegnoSegnoAlFineBarNumber >= barIndex) {
			--daSegnoSegnoAlFineBarNumber;
		}
		
		if (daCodaBarNumber >= barIndex) {
			--daCodaBarNumber;
		}
		if (daDoubleCodaBarNumber >= barIndex) {
			--daDoubleCodaBarNumber;
		}
    }

    public void insertEmptyBarAtIndex(int barIndex) {
        // Add a master bar
        MasterBar masterBar = new MasterBar();
        masterBar.setParentScore(this);
        masterBar.setIndex(barIndex);
        masterBars.add(barIndex, masterBar);
        fixIndexesAndSiblings();

        // Notify tracks
        for (Track track : tracks) {
            // Each track adds its own empty bar at the same index, keeping per-track bars aligned
            // with master bars.
            track.insertEmptyBarAtIndex(barIndex);
        }

        // Move automations
        for (Automation automation : tempoAutomations) {
            // Entries at or after the insertion point move forward one, so an automation at bar 4
            // becomes bar 5 when a bar is inserted at 4; earlier entries stay.
            if (automation.getBarIndex() >= barIndex) {
                automation.setBarIndex(automation.getBarIndex() + 1);
            }
        }
        
        // Move automations
        for (Automation automation : masterVolumeAutomations) {
            if (automation.getBarIndex() >= barIndex) {
                automation.setBarIndex(automation.getBarIndex()+1);
            }
        }

        // Move section
        for (Section section : sections) {
            // Sections follow the same rule, so a section starting at the insertion index now
            // starts at the new empty bar's successor.
            if (section.getBarIndex() >= barIndex) {
                section.setBarIndex(section.getBarIndex() + 1);
            }
        }

        // Bar number description
        
        if (codaBarNumber >= barIndex) {
			++codaBarNumber;
		}
        
        
		if (doubleCodaBarNumber >= barIndex) {
			++doubleCodaBarNumber;
		}
		if (segnoBarNumber >= barIndex) {
			++segnoBarNumber;
		}
		if (segnoSegnoBarNumber >= barIndex) {
			++segnoSegnoBarNumber;
		}
		if (fineBarNumber >= barIndex) {
			++fineBarNumber;
		}
		if (daCapoBarNumber >= barIndex) {
			++daCapoBarNumber;
		}
		if (daCapoAlCodaBarNumber >= barIndex) {
			++daCapoAlCodaBarNumber;
		}
		if (daCapoAlDoubleCodaBarNumber >= barIndex) {
			++daCapoAlDoubleCodaBarNumber;
		}
		if (daCapoAlFineBarNumber >= barIndex) {
			++daCapoAlFineBarNumber;
		}
		if (daSegnoBarNumber >= barIndex) {
			++daSegnoBarNumber;
		}
		if (daSegnoAlCodaBarNumber >= barIndex) {
			++daSegnoAlCodaBarNumber;
		}
		if (daSegnoAlDoubleCodaBarNumber >= barIndex) {
			++daSegnoAlDoubleCodaBarNumber;
		}
		if (daSegnoAlFineBarNumber >= barIndex) {
			++daSegnoAlFineBarNumber;
		}
		if (daSegnoSegnoBarNumber >= barIndex) {
			++daSegnoSegnoBarNumber;
		}
		if (daSegnoSegnoAlCodaBarNumber >= barIndex) {
			++daSegnoSegnoAlCodaBarNumber;
		}
		if (daSegnoSegnoAlDoubleCodaBarNumber >= barIndex) {
			++daSegnoSegnoAlDoubleCodaBarNumber;
		}
		if (daSegnoSegnoAlFineBarNumber >= barIndex) {
			++daSegnoSegnoAlFineBarNumber;
		}
		if (daCodaBarNumber >= barIndex) {
			++daCodaBarNumber;
		}
		if (daDoubleCodaBarNumber >= barIndex) {
			++daDoubleCodaBarNumber;
		}
    }

    /**
     * Passes the timing computation to every track in list order.
     */
    public void computeBeatsTime() {
        for (Track track : tracks) {
            track.computeBeatsTime();
        }
    }

    /**
     * Passes the brush-duration computation to every track in list order.
     */
    public void computeBrushDurationForBeats() {
        for (Track track : tracks) {
            track.computeBrushDurationForBeats();
        }
    }

    /**
     * Only the master-bar list and its links change; unlike insertEmptyBarAtIndex, tracks,
     * automations, sections and repeat markers are not adjusted.
     */
    public void insertMasterBarAtIndex(MasterBar masterBar, int index) {
        masterBar.setParentScore(this);
        masterBars.add(index, masterBar);
        fixIndexesAndSiblings();
    }

    /**
     * Only the master-bar list and its links change; tracks, automations, sections and repeat
     * markers keep their bar indexes.
     */
    public void removeMasterBarAtIndex(int index) {
        masterBars.remove(index);
        fixIndexesAndSiblings();
    }

    //
    // Unarchiving/Archiving

    public boolean archiveScoreWithFilename(Context context, String filenameToArchive) {
        // The filename is stored on the score before archiving, so it is also written out by
        // writeExternal and used as the file name.
        setFilename(filenameToArchive);

        return archiveScore(context);
    }
    
    public boolean archiveScore(Context context) {
        // A null context returns false with nothing written and no exception.
        if (context == null) {
            return false;
        }

        FileOutputStream fos = null;
		try {
			// MODE_PRIVATE creates or overwrites the app-private file named by filename.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        // Because Score is Externalizable, this writes the class descriptor and then calls
	        // writeExternal.
	        oos.writeObject(this);
	        oos.close();

	        return true;
		} catch (FileNotFoundException fnfe) {
			Log.e("DEBUG", "FileNotFoundException " + fnfe.getMessage());
		} catch (IOException ioe) {
			Log.e("DEBUG", "IOException " + ioe.getMessage());
		} finally {
			// Runs on success and failure alike; closing the file stream after oos.close() has
			// closed it is harmless, and on an exception it is the only close.
			closeQuietly(fos);
		}

        return false;
    }
    
    /**
     * Returns null for a null context or filename, and for any failure while reading, after
     * logging it. The catches for FileNotFoundException and StreamCorruptedException must stay
     * ahead of the IOException catch, since both are its subclasses and the compiler rejects them
     * after it.
     */
    public static Score unarchiveScoreWithFilename(Context context, String filenameToUnarchive) {
        Score score = null;
        if (context != null && filenameToUnarchive != null) {
            FileInputStream fis = null;
			try {
				fis = context.openFileInput(filenameToUnarchive);
	            ObjectInputStream ois = new ObjectInputStream(fis);
	        	// Deserialization builds a Score through its public no-argument constructor and
	        	// then calls readExternal, which also rebuilds parent links and lookup data.
	        	score = (Score) ois.readObject();
	        	ois.close();

	        } catch (FileNotFoundException fnfe) {
				Log.e("DEBUG", "FileNotFoundException " + fnfe.getMessage());
			} catch (StreamCorruptedException sce) {
				Log.e("DEBUG", "StreamCorruptedException " + sce.getMessage());
			} catch (IOException ioe) {
				Log.e("DEBUG", "IOException " + ioe.getMessage());
			} catch (ClassNotFoundException cne) {
				Log.e("DEBUG", "ClassNotFoundException " + cne.getMessage());
			} finally {
				closeQuietly(fis);
			}
        }

        return score;
    }
    
    public void adjustBarsClefForTrackAtSaffIndex(int staffIndex) {
        // Skips the pass when the track list reference is null; otherwise every track adjusts the
        // bars at this staff index.
        if (tracks == null)
            return;
        
        for (Track track : tracks) {
            track.adjustBarsClefAtStaffIndex(staffIndex);
        }
    }

    /*
     * Fix all indexes and priv/next links
     */
    public void fixIndexesAndSiblings() {

        // Each master bar's index and links are set from its list position. For three bars A, B,
        // C, A gets prev null and next B, B gets A and C, and C gets B and null.
        for (int i = 0; i < masterBars.size(); i++) {
        	
            MasterBar masterBar = masterBars.get(i);

            MasterBar prevMasterBar = null;            
            if (i > 0) {
            	prevMasterBar = masterBars.get(i - 1);
            }
            
            MasterBar nextMasterBar = null;
            if (i < masterBars.size() - 1) {
            	nextMasterBar = masterBars.get(i + 1);
            }

            masterBar.setNextSibiling(nextMasterBar);
            masterBar.setPrevSibiling(prevMasterBar);
            masterBar.setIndex(i);
        }
    }

    /**
     * Finds the last automation at or before the position and the first one after it. With
     * neither, or only a later one, it returns 120; with only an earlier one, that value holds;
     * otherwise it interpolates or holds depending on the earlier entry's linear flag.
     */
    private static float evaluateAutomationValueInBarTickPositionForAutomations(Bar bar,
    		int tick, List<Automation> automations) {
        float result = 0;
        int barIndex = bar.getIndex();
        // Positions are compared as bar index plus a 0..1 ratio, so the tick is first turned into
        // a ratio of its bar length and clamped to that range.
        float posInBar = (float) tick / (float) bar.masterBar().lengthInTicks();
        if (posInBar < 0) {
            posInBar = 0;
        }

        if (posInBar > 1) {
            posInBar = 1;
        }

        Automation currentAutomation = null;
        Automation nextAutomation = null;

        for (Automation automation : automations) {
            // If automation is before, then it is the current
            // or if bar index is before
            if (automation.getBarIndex() < barIndex || (automation.getBarIndex() == barIndex && automation.getRatioPosition() <= posInBar)) {
                currentAutomation = automation;
            }

            // if automation is after the current barIndex
            if (automation.getBarIndex() > barIndex || (automation.getBarIndex() == barIndex && automation.getRatioPosition() > posInBar)) {
                // keep it as the next one
                nextAutomation = automation;
                break;   
            }

        }
        if (currentAutomation == null && nextAutomation == null) {
            // if no automation found, use default Tempo
            return 120;
        } else if (currentAutomation == null && nextAutomation != null) {
            // if no current automation, use default Tempo
            return 120;
        } else if (currentAutomation != null && nextAutomation == null) {
            result = currentAutomation.getValue();
        } else {
            // for linear interpolation, get position between the two automations
            float currentRealPos = currentAutomation.getBarIndex() + currentAutomation.getRatioPosition();
            float nextRealPos = nextAutomation.getBarIndex() + nextAutomation.getRatioPosition();
            // Worked example: an entry at bar 2, ratio 0.0, value 100, linear, and the next at bar
            // 4, ratio 0.5, value 140. Querying bar 3 at half its length gives positions 2.0, 4.5
            // and 3.5, a timeline ratio of 1.5 / 2.5 = 0.6, and a result of 100 + 40 × 0.6 = 124.
            float currentPos = barIndex + posInBar;

            float currentValue = currentAutomation.getValue();
            float nextValue = nextAutomation.getValue();
            
            if (currentRealPos == nextRealPos) {
                result = currentValue;
            } else {
                // Only the earlier entry's linear flag decides whether the value ramps towards the
                // next entry or holds until it.
                if (currentAutomation.isLinear()) {
                    // compute linear intermediate value
                    float posInTimeline = (currentPos - currentRealPos) / (nextRealPos - currentRealPos);
                    result = currentValue + (nextValue - currentValue) * posInTimeline;
                }
                else {
                    // immediate Tempo, no linear change
                    result = currentValue;
                }
            }
        }

        return result;
        
    }
    
    /*
     * Compute look-up informations that will help for drawing, playing or algorithms
     * Especially HOPO and Slides 
     */
    public void computeHOPOLookUpLinks() {
    	
        // One scratch list is reused for every chain and cleared after each one, so it is empty
        // whenever a new chain starts.
        List<Note> notesCluster = new ArrayList<Note>();
        int barCount = barCount();
        
        // for each track
        for (Track track : tracks) {
        	// for each staff index 
			for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {
		        // The loop runs over the master-bar count for every staff, and bars a track lacks
		        // at an index are skipped.
		        for (int barIndex = 0; barIndex < barCount; ++barIndex) {
		            Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, staffIndex);
		            if (bar == null) {
		            	continue;
		            }
		            
		            for (int voiceIndex = 0; voiceIndex < 4; ++voiceIndex) {
		                
		            	Voice voice = bar.getVoiceAtIndex(voiceIndex);
		                if (voice == null) {
		                	continue;
		                }
		                
		                for (Beat beat : voice.getBeats()) {
		                    
		                	for (Note note : beat.getNotes()) {

		                		// A note that starts a chain but ends none is the chain's first
		                		// note, and it becomes its own origin. A note that both ends and
		                		// starts a link falls to the destination branch below.
		                		if (note.isHopoOrigin() && note.isHopoDestination() == false) {
		                            note.setHopoNoteOrigin(note);
		                            // Walks nextHOPONote until it returns null and collects the
		                            // whole chain. Reassigning the loop variable does not change
		                            // which note the for-each visits next.
		                            while (note != null) {
		                                notesCluster.add(note);
		                                note = note.nextHOPONote();
		                            }

		                            // The last collected note is the chain's end, and every note
		                            // in the chain, the start included, records it as destination.
		                            Note hopoNoteDestination = notesCluster.get(notesCluster.size() - 1);
		                            for (Note hopo : notesCluster) {
		                                hopo.setHopoNoteDestination(hopoNoteDestination);
		                            }
		                            
		                            notesCluster.clear();

		                        }
		                        else if (note.isHopoDestination()) {
		                            // A destination copies the origin already stored on the note
		                            // before it. For a chain A to B to C, A is set to itself
		                            // above, B takes A from A, and C takes A from B, as long as
		                            // earlier notes are visited first.
		                            Note prevHopo = note.previousHOPONote();
		                            if (prevHopo != null) {
		                                note.setHopoNoteOrigin(prevHopo.getHopoNoteOrigin());
		                            }
		                        }
		                    }
		                }
		            }
		        }
		    }
        }
    }
    
    /**
     * Turns each legato slide into HOPO flags so that computeHOPOLookUpLinks can chain it. The
     * slide mask itself is left unchanged.
     */
    private void transformLegatoSlidesIntoHOPOAndSlides() {
        // for each track
    	int barCount = barCount();
        for (Track track : tracks) {
        	// for each staff index 
			for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {
		        for (int barIndex = 0; barIndex < barCount; ++barIndex) {
		            Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, staffIndex);
		            if (bar == null) {
		            	continue;
		            }
		        	
		        	for (int voiceIndex = 0; voiceIndex < 4; ++voiceIndex) {
		        		
		        		Voice voice = bar.getVoiceAtIndex(voiceIndex);
		        		if (voice == null) {
		        			continue;
		        		}
		        		
	                    for (Beat beat : voice.getBeats()) {
	
	                    	for (Note note : beat.getNotes()) {
	                    		// if it has a slide and it is of type "Legato", create equivalent HOPO
	                    		if ((note.getSlideMask() & Note.SlideType.LEGATO.value()) != 0) {
	                    			// The flag test passes when the LEGATO bit is set in the slide
	                    			// mask, whatever other slide bits it has. Without a following
	                    			// note on the same string, nothing is marked.
	                    			Note next = note.nextNoteSameString();
	                                if (next != null) {
	                                	// create hopo
	                                    note.setHopoOrigin(true);
	                                    next.setHopoDestination(true);
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }
        }
    }
    
    //
    // Externalizable methods
    
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
 
    	// Note : keep'em sorted !!!
    	
    	comments = (String) input.readObject();
    	// Every field is read back in the same order writeExternal wrote it: comments, title,
    	// artist, album, filename, then tracks, master bars and tempo automations.
    	title = (String) input.readObject();
        artist = (String) input.readObject();
        album = (String) input.readObject();
        filename = (String) input.readObject();
        // These are unchecked casts, so a stream holding another list type is only noticed when
        // elements are used.
        tracks = (List<Track>) input.readObject();
        masterBars = (List<MasterBar>) input.readObject();
        tempoAutomations = (List<Automation>) input.readObject();
        
        // Parent-score links are set again on tracks and master bars, because the parent links are
        // not part of what is read here.
        for (Track track : tracks) {
            track.setParentScore(this);
        }

        for (MasterBar mb : masterBars) {
            mb.setParentScore(this);
        }

        // Indexes and sibling links are rebuilt from list order before the lookup pass, which
        // walks bars by index.
        fixIndexesAndSiblings();
        computeLookUpInformations();
    }

    /**
     * Writes the eight saved fields; any change to this sequence must be made to readExternal as
     * well.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {

    	// Note : keep'em sorted !!!

        output.writeObject(comments);
        output.writeObject(title);
        output.writeObject(artist);
        output.writeObject(album);
        output.writeObject(filename);
        output.writeObject(tracks);
        output.writeObject(masterBars);
        output.writeObject(tempoAutomations);
    }

    /**
     * Returns null for a null index or a missing bar. The track index goes straight to
     * ArrayList.get, so an out-of-range track index throws IndexOutOfBoundsException.
     */
    public Voice findVoiceFromScoreModelIndex(ScoreModelIndex scoreModelIndex) {
        if (scoreModelIndex == null) {
            return null;
        }

        Track track = tracks.get(scoreModelIndex.getTrackIndex());
        Bar bar = track.getBarAtIndexAndStaffIndex(scoreModelIndex.getBarIndex(), scoreModelIndex.getStaffIndex());
        if (bar != null) {
            Voice voice = bar.getVoiceAtIndex(scoreModelIndex.getVoiceIndex());
            return voice;
        }

        return null;
    }

    public Beat findBeatFromScoreModelIndex(ScoreModelIndex scoreModelIndex) {
        if (scoreModelIndex == null) {
            return null;
        }

        // Builds on the voice lookup, so a null index, a missing bar or a missing voice all give
        // null.
        Voice voice = findVoiceFromScoreModelIndex(scoreModelIndex);
        if (voice != null) {
            Beat beat = voice.getBeatAtIndex(scoreModelIndex.getBeatIndex());
            return beat;
        }
        
        return null;
    }

    public Note findNoteFromScoreModelIndex(ScoreModelIndex scoreModelIndex) {
        if (scoreModelIndex == null) {
            return null;
        }

        Beat beat = findBeatFromScoreModelIndex(scoreModelIndex);
        if (beat != null) {
            // The note is picked by string index within the beat, so a null result can also mean
            // no note on that string.
            Note note = beat.noteAtStringIndex(scoreModelIndex.getNoteStringIndex());
            return note;
        }

        return null;
    }
    
    //Utilities
    
    public void description(ObjectOutputStream oos) throws IllegalAccessException, IOException {
            
        // Fields holding lists are expanded through their elements' own description methods.
        // Tracks and master bars write straight to the stream, while everything else collects in
        // the builder, so their output comes before the single string written at the end.
        StringBuilder sb = new StringBuilder();
        
        // getDeclaredFields lists only this class's own fields; the serialVersionUID constant is
        // skipped below.
        Field[] fields = this.getClass().getDeclaredFields();

        for (Field field : fields) {
            if (!field.getName().equalsIgnoreCase("serialVersionUID")) {
            	// TODO : support better other types (other lists, enums, objects, ...)
            	if (field.getName().equalsIgnoreCase("masterVolumeAutomations")) {
            		for (Automation currentAutomation : masterVolumeAutomations) {
            			currentAutomation.description(sb);
            		}
            	} else if (field.getName().equalsIgnoreCase("tempoAutomations")) {
            		for (Automation currentAutomation : tempoAutomations) {
            			currentAutomation.description(sb);
            		}
            	} else if (field.getName().equalsIgnoreCase("tracks")) {
            		for (Track currentTrack : tracks) {
            			currentTrack.description(oos);
            		}
            	} else if (field.getName().equalsIgnoreCase("masterBars")) {
            		for (MasterBar currentMasterBar : masterBars) {
            			currentMasterBar.description(oos);
            		}
            	} else if (field.getName().equalsIgnoreCase("sections")) {
            		for (Section currentSection : sections) {
            			currentSection.description(sb);
            		}
            	} else {
            		sb.append(field.getName());
                	sb.append(", ");
                	// Other fields are written as "name, value" lines using the value's string
                	// form. Reading private fields through reflection works here because the
                	// caller is the declaring class.
                	sb.append(field.get(this));
                	sb.append("\n");
            	}
                
            }
        }

        // Everything gathered in the builder is written as one String object.
        oos.writeObject(sb.toString());
    }
   
    public static boolean makeScoreSnapshot(Score score, String mFilename, Activity activity) {
    	
    	FileOutputStream fos = null;
        try {
        	// The old file is deleted first, so opening in MODE_APPEND then starts from an empty
        	// file and each snapshot replaces the last one.
        	activity.deleteFile(mFilename);
            fos = activity.openFileOutput(mFilename, Context.MODE_APPEND); 
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            score.description(oos);

            oos.close();
            
            // True only when the description was fully written and the stream closed; every caught
            // failure prints its stack trace and gives false.
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    	
    	return false;

    }

	/**
	 * Ignores a null stream, which occurs when opening the file failed, and logs rather than
	 * throws a failure to close, so the finally blocks never replace an earlier result or
	 * exception.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			Log.e("DEBUG", "IOException " + e.getMessage());
		}
	}

	public int getActiveScoreViewIndex() {
		return activeScoreViewIndex;
	}

	public void setActiveScoreViewIndex(int activeScoreViewIndex) {
		this.activeScoreViewIndex = activeScoreViewIndex;
	}

	public int getLockType() {
		return lockType;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

}
