package com.prilevio.guitarpro.scorestructure;

/**
 * The position of a beat, or of a note by its string, in a score: track, staff, bar, voice and
 * beat indexes. Score.find*FromScoreModelIndex look the objects up again from it, so it stays
 * valid while the model objects are replaced.
 */
public class ScoreModelIndex implements Cloneable {

    private int trackIndex = 0;
    private int staffIndex = 0;
    private int barIndex = 0;
    private int voiceIndex = 0;
    private int beatIndex = 0;
    // -1 for a beat position
    private int noteStringIndex = -1;

    public ScoreModelIndex(Beat beat) {
        beatIndex = beat.getIndex();
        Voice voice = beat.getParentVoice();
        if (voice == null)
            return;
        voiceIndex = voice.getIndex();
        Bar bar = voice.getParentBar();
        if (bar == null)
            return;
        barIndex = bar.getIndex();
        Track track = bar.getParentTrack();
        if (track == null)
            return;
        for (int i = 0; i < track.getStaffCount(); i++) {
            if (track.getBarAtIndexAndStaffIndex(barIndex, i) == bar) {
                staffIndex = i;
                break;
            }
        }
        Score score = track.getParentScore();
        if (score != null && score.getTracks().contains(track))
            trackIndex = score.getTracks().indexOf(track);
        else
            trackIndex = track.getIndex();
    }

    public ScoreModelIndex(Note note) {
        this(note.getParentBeat());
        noteStringIndex = note.getString();
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getStaffIndex() {
        return staffIndex;
    }

    public int getBarIndex() {
        return barIndex;
    }

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public int getBeatIndex() {
        return beatIndex;
    }

    public int getNoteStringIndex() {
        return noteStringIndex;
    }

    @Override
    public ScoreModelIndex clone() throws CloneNotSupportedException {
        return (ScoreModelIndex) super.clone();
    }
}
