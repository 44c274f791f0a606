/*
 * Builds a GPIF XML document as one string from a Score and saves it either as a .gpx archive
 * (version 6) or as a .gp file through a native zip routine (version 7). buildGPIF must run before
 * save: it appends sections to the shared content builder in document order (score metadata,
 * master track, tracks, master bars, bars, voices, beats, notes, rhythms) and then closes the root
 * tag. Only non-drumkit tracks whose index is not above zero are exported, and their bars, voices,
 * beats and notes are flattened into lists. The shared counters currentBeatIndex and
 * currentNoteIndex hand out sequential ids, so elements in different sections point at each other
 * by position. Static helpers read raw XML resources and turn them into lookup tables for sound
 * banks, instrument prefixes and tunings.
 */
package com.prilevio.guitarpro.huawei.exporters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.filesystem.Filesystem;
import com.prilevio.guitarpro.huawei.importers.gpx.XMLNode;
import com.prilevio.guitarpro.huawei.scorestructure.Automation;
import com.prilevio.guitarpro.huawei.scorestructure.Bar;
import com.prilevio.guitarpro.huawei.scorestructure.Beat;
import com.prilevio.guitarpro.huawei.scorestructure.MasterBar;
import com.prilevio.guitarpro.huawei.scorestructure.Note;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.scorestructure.Track;
import com.prilevio.guitarpro.huawei.scorestructure.Voice;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class GPXExporter {

    /**
     * Only this voice slot of each bar is exported. Bar elements list it first and fill the
     * remaining three voice slots with -1.
     */
    private static final int VOICE_INDEX = 0;

    /**
     * These four lists are filled by buildGPIF and then read by the build methods in order. Bars,
     * beats and notes are set to null once their sections are written, so the build methods are
     * not meant to be called again afterwards.
     */
    private List<Bar> bars;
    private List<Voice> voices;
    private List<Beat> beats;
    private List<Note> notes;
    /**
     * Set to the score title with every "/" replaced by ":", plus ".gp" or ".gpx". save passes it
     * to FileListDataSource as the display name of the stored file.
     */
    private String originalName = null;
    private String filename = null;
    /**
     * Every build method appends to this builder and nothing resets it, so one instance holds
     * exactly one document. save reads it as the gpif text.
     */
    private final StringBuilder content = new StringBuilder();

    /**
     * True when the exported track holds exactly one beat in total. In that case the voices,
     * beats, notes and rhythms sections are skipped, and every bar lists voice -1.
     */
    private boolean emptyScore = false;
    /**
     * Both counters must start at 0 for each section that numbers beats or notes. buildGPIF resets
     * them between sections so that, for example, the beat ids listed inside voices match the Beat
     * ids and the Rhythm ids.
     */
    private int currentBeatIndex = 0;
    private int currentNoteIndex = 0;

    /**
     * 7 selects the .gp extension, the Staves wrapper and the native zip path. 6 selects the .gpx
     * archive. With any other value buildGPIF still writes a .gpx-named document, but save returns
     * null.
     */
    private final int gpifVersion;
    private final Activity activity;

    /**
     * The activity supplies the raw resources that are read during building, and its Application
     * is handed to FileListDataSource when saving.
     */
    public GPXExporter(int gpifVersion, Activity activity) {
        this.gpifVersion = gpifVersion;
        this.activity = activity;
    }

    /**
     * Gets the rawID of an instrument when given its soundbank
     */
    private static int getPreSetID(String soundbank) {
        // Maps a sound bank name to the raw resource holding its RSE XML fragment. Any unlisted
        // name, including "SteelGuitar", falls back to the steel guitar resource. Switching on a
        // null String throws NullPointerException, so soundbank must not be null.
        switch (soundbank) {
            case "DistortionGuitar":
                return R.raw.distortion_guitar;
            case "Violin":
                return R.raw.violin;
            case "SlapBass":
                return R.raw.slap_bass;
            case "SynthBass":
                return R.raw.synth_bass;
            case "JazzGuitar":
                return R.raw.jazz_guitar;
            case "CleanElGuitar":
                return R.raw.clean_el_guitar;
            case "OverdriveGuitar":
                return R.raw.overdrive_guitar;
            case "Viola":
                return R.raw.viola;
            case "NylonGuitar":
                return R.raw.nylon_guitar;
            case "Cello":
                return R.raw.cello;
            case "12StringsACGuitar":
                return R.raw.twelve_strings_ac_guitar;
            case "Contrabass":
                return R.raw.contrabass;
            case "AcousticBass":
                return R.raw.acoustic_bass;
            case "FretlessBass":
                return R.raw.fretless_bass;
            case "Banjo":
                return R.raw.banjo;
            case "Ukulele":
                return R.raw.ukulele;
            case "Mandolin":
                return R.raw.mandolin;
            case "ElectricBassFinger":
                return R.raw.electric_bass_finger;
            case "ElectricBassPick":
                return R.raw.electric_bass_pick;
        }

        return R.raw.steel_guitar;
    }

    private boolean isGP7Format() {
        return gpifVersion == 7;
    }

    /**
     * Creates a gpif from a datamodel
     */
    public void buildGPIF(final Score score) {
        // A null score appends nothing at all, which leaves content empty.
        if (score == null) {
            return;
        }

        // Any version other than 7 gets the .gpx extension.
        String fileExt = gpifVersion == 7 ? ".gp" : ".gpx";

        // getTitle() is dereferenced here before any null check, so the title must be non-null.
        // For example, "AC/DC Song" becomes "AC:DC Song.gpx".
        originalName = score.getTitle().replace("/", ":") + fileExt;
        filename = score.getFilename();
        // Order matters because each call appends its section directly after the previous one in
        // the single XML string.
        buildScoreElements(score);
        buildMasterTrackElement(score);

        buildTrackElements(score.getTracks());

        bars = new ArrayList<>();
        voices = new ArrayList<>();
        beats = new ArrayList<>();
        notes = new ArrayList<>();

        // This uses the same filter as buildTrackElements. The bars collected here must belong to
        // the one Track element written there.
        for (Track track : score.getTracks()) {
            //we don't care about tracks other than the non drumkit one
            if (track.getIndex() > 0 || track.isDrumkit()) {
                continue;
            }

            // Every bar of the first staff is exported. A bar whose first voice is empty
            // contributes a Bar element but no Voice, so voices can end up shorter than bars.
            bars.addAll(track.firstBarOfFirstStaff());
            for (Bar bar : track.firstBarOfFirstStaff()) {
                try {
                    if (!bar.isVoiceEmpty(VOICE_INDEX)) {
                        // The trailing-beat removal further down works on this clone, whose beat
                        // count buildVoicesElements later reads.
                        Voice voice = (Voice) bar.getVoiceAtIndex(VOICE_INDEX).clone();
                        voices.add(voice);

                        // Beats and notes are collected in the same order in which the build
                        // methods later number them. That shared order is what keeps the ids in
                        // the beats, notes and rhythms sections consistent.
                        beats.addAll(voice.getBeats());
                        for (Beat beat : voice.getBeats()) {
                            notes.addAll(beat.getNotes());
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: a track with a single bar holding one beat gives a beats list of size 1, so
        // only the score, tracks, master bars and bars sections are filled in.
        if (beats.size() == 1) {
            emptyScore = true;
        }

        // This copies the list, so removing the last master bar below does not change the list
        // held by the score.
        List<MasterBar> masterBars = new ArrayList<>(score.getMasterBars());
        int lastIndex = bars.size() - 1;
        // At least one exported bar is required here. With no eligible track or no bars,
        // bars.get(-1) throws IndexOutOfBoundsException.
        Bar lastBarTemp = bars.get(lastIndex);
        Voice tempVoice = lastBarTemp.getVoiceAtIndex(0);

        // A last bar holding only one beat is dropped entirely, including its voice, master bar
        // and bar. The master bar and bar removals use the bar's index as a list position, which
        // assumes bar indexes equal positions. Otherwise, only the last beat of the last voice is
        // removed.
        if (tempVoice != null && tempVoice.beatCount() == 1 && !emptyScore) {
            voices.remove(voices.size() - 1);
            masterBars.remove(lastBarTemp.getIndex());
            bars.remove(lastBarTemp.getIndex());
        } else {
            // Worked example: voices of 4, 4 and 3 beats give 11 beats. After this branch the last
            // voice keeps 2 beats, and the list removal below leaves 10 beats. For voices of 4, 4
            // and 1, the branch above drops the last voice and leaves 8 beats.
            Voice lastVoice = voices.get(voices.size() - 1);
            Beat lastBeat = lastVoice.lastBeat();
            lastVoice.removeBeatAtIndex(lastBeat.getIndex());
        }

        // This runs in both branches. It removes the last collected beat so that the beats list
        // stays as long as the sum of the voices' beat counts, which the id numbering depends on.
        beats.remove(beats.size() - 1);

        // The master bars copy and the bars list are cleared after they are written. bars is also
        // nulled, so nothing after this point may read it.
        buildMasterBarsElements(masterBars);
        masterBars.clear();
        buildBarsElements();
        bars.clear();
        bars = null;

        if (!emptyScore) {
            buildVoicesElements();
            // buildVoicesElements advanced the beat counter through every beat. It is reset here
            // so that the Beat ids start again at 0 and line up with the ids listed in the voices.
            currentBeatIndex = 0;

            buildBeatsElements();
            // buildBeatsElements advanced the note counter through every referenced note. It is
            // reset so that the Note ids match those references.
            currentNoteIndex = 0;

            buildNotesElements();
            notes.clear();
            notes = null;
            // The beat counter is reset again so that Rhythm ids repeat the Beat ids, since each
            // beat refers to a Rhythm with its own id.
            currentBeatIndex = 0;

            buildRhythmElements();

            beats.clear();
            beats = null;
        }

        // When emptyScore is set, the document closes here without Voices, Beats, Notes or Rhythms
        // sections.
        content.append("</GPIF>");
    }

    /**
     * start building gpif's xml with the <score> element and all it's children
     */
    private void buildScoreElements(Score score) {
        // Each null metadata field is written as an empty CDATA section. Values are inserted
        // unescaped inside CDATA.
        StringBuilder scoreElements = new StringBuilder();

        // WordsAndMusic starts with a space and joins words and music with no separator. For
        // example, words "A" and music "B" give " AB".
        scoreElements.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<GPIF>\n")
                .append("<GPRevision>9626</GPRevision>\n")
                .append("<Score>\n")
                .append("<Title><![CDATA[")
                .append((score.getTitle() != null) ? score.getTitle() : "")
                .append("]]></Title>\n")
                .append("<SubTitle><![CDATA[")
                .append((score.getSubTitle() != null) ? score.getSubTitle() : "")
                .append("]]></SubTitle>\n")
                .append("<Artist><![CDATA[")
                .append((score.getArtist() != null) ? score.getArtist() : "")
                .append("]]></Artist>\n")
                .append("<Album><![CDATA[")
                .append((score.getAlbum() != null) ? score.getAlbum() : "")
                .append("]]></Album>\n")
                .append("<Words><![CDATA[")
                .append((score.getWords() != null) ? score.getWords() : "")
                .append("]]></Words>\n")
                .append("<Music><![CDATA[")
                .append((score.getMusic() != null) ? score.getMusic() : "")
                .append("]]></Music>\n")
                .append("<WordsAndMusic><![CDATA[ ")
                .append((score.getWords() != null) ? score.getWords() : "")
                .append((score.getMusic() != null) ? score.getMusic() : "")
                .append("]]></WordsAndMusic>\n")
                .append("<Copyright><![CDATA[")
                .append((score.getCopyright() != null) ? score.getCopyright() : "")
                .append("]]></Copyright>\n")
                .append("<Tabber><![CDATA[")
                .append((score.getTab() != null) ? score.getTab() : "")
                .append("]]></Tabber>\n")
                .append("<Instructions><![CDATA[]]></Instructions>\n")
                .append("<Notices><![CDATA[")
                .append((score.getComments() != null) ? score.getComments() : "")
                .append("]]></Notices>\n")
                .append("<FirstPageHeader><![CDATA[]]></FirstPageHeader>\n")
                .append("<FirstPageFooter><![CDATA[]]></FirstPageFooter>\n")
                .append("<PageHeader><![CDATA[]]></PageHeader>\n")
                .append("<PageFooter><![CDATA[]]></PageFooter>\n")
                .append("<ScoreSystemsDefaultLayout>4</ScoreSystemsDefaultLayout>\n")
                .append("<ScoreSystemsLayout>4</ScoreSystemsLayout>\n")
                .append("<PageSetup>\n")
                .append("<Width>210</Width>\n")
                .append("<Height>297</Height>\n")
                .append("<Orientation>Portrait</Orientation>\n")
                .append("<TopMargin>15</TopMargin>\n")
                .append("<LeftMargin>10</LeftMargin>\n")
                .append("<RightMargin>10</RightMargin>\n")
                .append("<BottomMargin>10</BottomMargin>\n")
                .append("<Scale>1</Scale>\n")
                .append("</PageSetup>\n")
                .append("</Score>\n");

        content.append(scoreElements);
    }

    /**
     * Master track is mostly a dummy element in our case
     */
    private void buildMasterTrackElement(Score score) {
        // Writes one tempo automation per entry in the score's tempo automations. Each one takes
        // its bar index and linear flag from the entry, but every Value uses the score-wide
        // score.tempo() and Position is always 0. The rest of the master track comes from the
        // master_track resource with its root stripped.
        StringBuilder masterTrackElements = new StringBuilder();
        masterTrackElements.append("<MasterTrack>\n")
                .append("<Tracks>0</Tracks>\n")
                .append("<Automations>\n");
        for (Automation at : score.getTempoAutomations()) {
            masterTrackElements.append("<Automation>\n")
                    .append("<Type>Tempo</Type>\n")
                    .append("<Linear>")
                    .append(at.isLinear() ? "true" : "false")
                    .append("</Linear>\n")
                    .append("<Bar>")
                    .append(at.getBarIndex())
                    .append("</Bar>\n")
                    .append("<Position>")
                    .append(0)
                    .append("</Position>\n")
                    .append("<Visible>true</Visible>\n")
                    .append("<Value>")
                    .append(score.tempo())
                    .append(" 2</Value>\n")
                    .append("</Automation>\n");
        }
        masterTrackElements.append("</Automations>\n")
                .append(getContentFromXML(activity, R.raw.master_track, true))
                .append("</MasterTrack>\n");

        content.append(masterTrackElements);
    }

    /**
     * convert the <track> list into nodes and add them
     */
    private void buildTrackElements(List<Track> tracksParsed) {
        // One Track element is written per exported track, with its id equal to the track index.
        // This uses the same skip rule as buildGPIF. Color and layout values are fixed.
        StringBuilder trackElements = new StringBuilder();
        trackElements.append("<Tracks>\n");

        for (Track tr : tracksParsed) {
            if (tr.isDrumkit() || tr.getIndex() > 0) {
                continue;
            }
            trackElements.append("<Track id=\"")
                    .append(tr.getIndex())
                    .append("\">\n")
                    .append("<Name><![CDATA[")
                    .append(tr.getName() != null ? tr.getName() : "")
                    .append("]]></Name>\n")
                    .append("<ShortName><![CDATA[")
                    .append(tr.getShortName() != null ? tr.getShortName() : "")
                    .append("]]></ShortName>\n")
                    .append("<Color>")
                    .append("246 74 38")
                    .append("</Color>\n")
                    .append("<SystemsDefautLayout>3</SystemsDefautLayout>\n")
                    .append("<SystemsLayout>3 2</SystemsLayout>\n");

            if (tr.isAutoLetRing()) {
                trackElements.append("<LetRingThroughout />");
            }
            trackElements.append("<PalmMute>0</PalmMute>\n")
                    .append("<PlayingStyle>Default</PlayingStyle>\n");

            //instrument
            StringBuilder instrumentString = new StringBuilder();

            // The instrument table is parsed from resources again for every exported track. The
            // prefix comes from the first table that holds the instrument group as any of its
            // values, not only under a particular key.
            List<Hashtable<String, String>> instruments = getInstrumentTypesFromString(activity);
            if (tr.getInstrGroup() != null) {
                for (Hashtable<String, String> instrumentTable : instruments) {
                    if (instrumentTable.containsValue(tr.getInstrGroup())) {
                        String prefix = instrumentTable.get("gp6prefix");
                        instrumentString.append(prefix);
                        break;
                    }
                }
            }

            // getInstrType() must be non-null, because equalsIgnoreCase is called on it right
            // away.
            String instrumentName = tr.getInstrType();

            boolean isCTBass = instrumentName.equalsIgnoreCase("ctbass4");
            boolean viola = instrumentName.equalsIgnoreCase("vla4");
            boolean violin = instrumentName.equalsIgnoreCase("vln4");
            boolean cello = instrumentName.equalsIgnoreCase("cello4");
            // Only these four types drop their trailing digit. The substring keeps the original
            // case, so "Vla4" becomes "Vla" with transposition 0, and "ctbass4" becomes "ctbass"
            // with -12. Mandolin becomes "mndln8", and every other type is written unchanged with
            // -12.
            boolean isString = (viola || violin || cello || isCTBass);
            boolean isMandolin = instrumentName.equalsIgnoreCase("mndln4");

            int transposition = -12;

            if (isString) {
                String str = instrumentName.substring(0, instrumentName.length() - 1);//get rid of the number on the end of instrument type
                instrumentString.append(str);
                transposition = isCTBass ? -12 : 0;//only the contrabass keeps the octave transposition
            } else if (isMandolin) {
                instrumentString.append("mndln8");
            } else {
                instrumentString.append(instrumentName);
            }

            trackElements.append("<Instrument ref=\"")
                    .append(instrumentString)
                    .append("\" />\n");

            //PartSounding
            trackElements.append("<PartSounding>\n")
                    .append("<NominalKey>C</NominalKey>\n")
                    .append("<TranspositionPitch>")
                    .append(transposition)
                    .append("</TranspositionPitch>\n")
                    .append("</PartSounding>");

            //RSE (sound banks)
            trackElements.append("<RSE>");

            // The soundbank name drives both the MIDI program lookup and the RSE preset resource.
            // getSoundbank() must not return null.
            String soundbank = tr.getSoundbank().getName();

            Hashtable<String, String[]> gmTable = getGeneralMIDIFromString(activity);
            // The program is the first element of the sound bank's general MIDI entry, and 0 when
            // there is no entry. Integer.valueOf throws NumberFormatException if the stored
            // program is not numeric.
            int midiProgram = (gmTable != null && gmTable.get(soundbank) != null)
                    ? Integer.valueOf(gmTable.get(soundbank)[0])
                    : 0;

            int soundId = getPreSetID(soundbank);
            // This local shadows the content field. Inside the loop body, content means the RSE
            // fragment, and the field is only reached again after the loop.
            String content = getContentFromXML(activity, soundId, true);

            // A null result means the preset resource could not be read or parsed. The steel
            // guitar fragment is used instead, with its D-Steel bank replaced by the second
            // element of the sound bank's general MIDI entry when one exists.
            if (content == null) {
                content = getContentFromXML(activity, getPreSetID("SteelGuitar"), true);
                String[] gmEntry = gmTable.get(soundbank);
                if (content != null && gmEntry != null) {
                    String bank = gmEntry[1];
                    content = content.replace("<Bank>D-Steel</Bank>", ("<Bank>" + bank + "</Bank>"));
                }
            }

            trackElements.append(content)
                    .append("<Pickups><Pickup id=\"0\" volume=\"1\" tone=\"1\" /><Pickup id=\"-1\" volume=\"1\" tone=\"1\" /></Pickups>")
                    .append("</RSE>");

            //GeneralMIDI
            trackElements.append("<GeneralMidi table=\"Instrument\">")
                    .append("<Program>")
                    .append(midiProgram)
                    .append("</Program>")
                    .append("<Port>0</Port>")
                    .append("<PrimaryChannel>0</PrimaryChannel>")
                    .append("<SecondaryChannel>1</SecondaryChannel>")
                    .append("<ForeOneChannelPerString>false</ForeOneChannelPerString>")
                    .append("</GeneralMidi>");

            //LyricTrack
            trackElements.append(getContentFromXML(activity, R.raw.gpx_default_lyric, true));

            // GP7 documents wrap the Properties block in a Staves and Staff pair, which is closed
            // again after Properties.
            if (isGP7Format()) {
                trackElements.append("\n<Staves>\n").append("<Staff>\n");
            }
            //properties (tuning, capo, diagramcollection, diagramworkingset, autobrush)

            StringBuilder tuning = new StringBuilder(tr.getTuning().get(0).toString());

            for (int i = 1; i < tr.stringCount(); i++) {
                tuning.append(" ").append(tr.getTuning().get(i).toString());
            }
            trackElements.append("\n<Properties>\n")
                    .append("<Property name=\"Tuning\">\n");
            trackElements.append("<Pitches>").append(tuning).append("</Pitches>\n").append("</Property>\n");
            trackElements.append("<Property name=\"DiagramCollection\">\n")
                    .append("<Items/>\n")
                    .append("</Property>\n");
            trackElements.append("<Property name=\"DiagramWorkingSet\">\n")
                    .append("<Items/>\n")
                    .append("</Property>\n");
            // A capo of 0 or below writes no CapoFret property.
            if (tr.getCapo() > 0) {
                trackElements.append("<Property name=\"CapoFret\">")
                        .append("<Fret>")
                        .append(tr.getCapo())
                        .append("</Fret>")
                        .append("</Property>");
            }

            if (tr.isAutoBrush()) {
                trackElements.append("<Property name=\"AutoBrush\">\n")
                        .append("<Enable />\n")
                        .append("</Property>\n");
            }

            trackElements.append("</Properties>\n");
            if (isGP7Format()) {
                trackElements.append("\n</Staff>\n").append("</Staves>\n");
            }
            trackElements.append("</Track>\n");
        }
        trackElements.append("</Tracks>\n");

        content.append(trackElements);
    }

    /**
     * Create <masterbars>
     */
    private void buildMasterBarsElements(List<MasterBar> masterBars) {
        // Writes one MasterBar per remaining master bar, with a fixed key of zero accidentals in
        // Major. Any triplet feel other than none is written as Triplet8th. The single bar id
        // listed is the master bar's own index, so it matches a Bar element only where the bar and
        // master bar indexes agree.
        StringBuilder masterBarsElement = new StringBuilder();
        masterBarsElement.append("<MasterBars>\n");
        for (MasterBar absMeas : masterBars) {
            masterBarsElement.append("<MasterBar>\n")
                    .append("<Key>\n")
                    .append("<AccidentalCount>0</AccidentalCount>\n")
                    .append("<Mode>Major</Mode>\n")
                    .append("</Key>\n");

            if (absMeas.getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL) {
                masterBarsElement.append("<TripletFeel>Triplet8th</TripletFeel>\n");
            }

            masterBarsElement.append("<Time>").append(absMeas.getSigNumerator()).append("/").append(absMeas.getSigDenominator()).append("</Time>\n");

            masterBarsElement.append("<Bars>").append(absMeas.getIndex()).append("</Bars>\n").append("</MasterBar>\n");
        }
        masterBarsElement.append("</MasterBars>\n");

        content.append(masterBarsElement);
    }

    /**
     * Create <bars> which have to match the GPX format
     * <bar><clef /><voices/></bar>
     */
    private void buildBarsElements() {
        // Each Bar id is the bar's index. A clef outside G2, C3, C4 and F4 produces an empty Clef
        // element.
        StringBuilder barsElement = new StringBuilder();
        barsElement.append("<Bars>\n");
        for (Bar measure : bars) {
            barsElement.append("<Bar id=\"").append(measure.getIndex()).append("\">\n")
                    .append("<Clef>").append(measure.getClef() == Bar.BarClef.G2 ? "G2"
                            : measure.getClef() == Bar.BarClef.C3 ? "C3"
                            : measure.getClef() == Bar.BarClef.C4 ? "C4"
                            : measure.getClef() == Bar.BarClef.F4 ? "F4"
                            : "").append("</Clef>\n");

            int voiceId;

            // The voice id equals the bar index, matching the Voice ids written by
            // buildVoicesElements. An empty score references no voice at all.
            if (emptyScore) {
                voiceId = -1;
            } else {
                voiceId = measure.getIndex();
            }

            barsElement.append("<Voices>").append(voiceId).append(" -1 -1 -1</Voices>\n").append("</Bar>\n");
        }
        barsElement.append("</Bars>\n");
        System.gc();
        content.append(barsElement);
    }

    //one voice for each of the bars
    //voice id = bar id
    private void buildVoicesElements() {
        // Each Voice id is its parent bar's index, and its beat ids continue the running counter.
        // For example, voices of 3 and 2 beats list "0 1 2" and "3 4". The delete removes the
        // trailing space left after the last id.
        StringBuilder voicesElement = new StringBuilder();
        voicesElement.append("<Voices>\n");
        for (Voice voice : voices) {
            Bar bar = voice.getParentBar();
            voicesElement.append("<Voice id=\"").append(bar.getIndex()).append("\">\n").append("<Beats>");

            for (int i = 0; i < voice.beatCount(); i++) {
                voicesElement.append(currentBeatIndex).append(" ");
                currentBeatIndex++;
            }
            voicesElement.delete(voicesElement.length() - 1, voicesElement.length());
            voicesElement.append("</Beats>\n").append("</Voice>\n");
        }
        voicesElement.append("</Voices>\n");
        System.gc();

        content.append(voicesElement);
    }

    //beat id = beat
    //Do NOT search notes here
    private void buildBeatsElements() {
        // Each beat is numbered by its position, and its Rhythm ref uses the same number, so
        // buildRhythmElements must walk the same list from the same starting id. Note ids continue
        // across beats. For example, beats with 2, 0 and 1 notes list "0 1", no Notes element, and
        // "2".
        StringBuilder beatElement = new StringBuilder();
        beatElement.append("<Beats>\n");
        for (Beat tempB : beats) {
            beatElement.append("<Beat id=\"").append(currentBeatIndex).append("\">\n")
                    .append("<Dynamic>MF</Dynamic>\n")
                    .append("<Rhythm ref=\"").append(currentBeatIndex).append("\" />\n");

            if (tempB.getNotes().size() > 0) {
                beatElement.append("<Notes>");
                for (int i = 0; i < tempB.getNotes().size(); i++) {
                    beatElement.append(currentNoteIndex).append(" ");
                    currentNoteIndex++;
                }
                beatElement.delete(beatElement.length() - 1, beatElement.length());
                beatElement.append("</Notes>\n");
            }

            // A brush adds its direction and writes the beat's brush duration in ticks as an
            // integer extended property. The second extended property always holds 1.
            if (tempB.isBrush()) {
                StringBuilder properties = new StringBuilder();
                properties.append("<Properties>\n<Property name=\"Brush\">\n");
                if (tempB.isBrushIsUp()) {
                    properties.append("<Direction>Up</Direction>\n");
                } else {
                    properties.append("<Direction>Down</Direction>\n");
                }
                properties.append("</Property>\n</Properties>\n").append("<XProperties>\n<XProperty id=\"687935489\">\n")
                        .append("<Int>")
                        .append(tempB.getBrushDurationInTicks())
                        .append("</Int>\n</XProperty>\n")
                        .append("<XProperty id=\"687935490\">")
                        .append("<Float>")
                        .append(1)
                        .append("</Float>")
                        .append("\n</XProperty>\n</XProperties>\n");
                beatElement.append(properties);
            }

            beatElement.append("</Beat>\n");

            currentBeatIndex++;
        }
        beatElement.append("</Beats>\n");
        System.gc();

        content.append(beatElement);
    }

    //keep manually incrementing the index of the note, matching the ids referenced by the beats
    //note id = note
    private void buildNotesElements() {
        // Note ids restart at 0 and follow the order of the notes list. They match the ids handed
        // out by buildBeatsElements only as long as that list holds, in order, the notes of every
        // beat written there.
        StringBuilder noteElement = new StringBuilder();
        noteElement.append("<Notes>\n");
        for (Note note : notes) {
            noteElement.append("<Note id=\"").append(currentNoteIndex).append("\">\n");

            // The two vibrato checks are independent, so a note flagged both ways gets two Vibrato
            // elements.
            if (note.isWideVibrato()) {
                noteElement.append("<Vibrato>Wide</Vibrato>\n");
            }

            if (note.isSlightVibrato()) {
                noteElement.append("<Vibrato>Slight</Vibrato>\n");
            }

            // A Tie element is written only when the note starts or ends a tie, and it carries
            // both flags.
            if (note.isTieOrigin() || note.isTieDestination()) {
                noteElement.append("<Tie origin=\"").append(note.isTieOrigin() ? "true" : "false").append("\" destination=\"").append(note.isTieDestination() ? "true" : "false").append("\" />");
            }

            noteElement.append("<Properties>\n")
                    .append("<Property name=\"String\">\n")
                    .append("<String>").append(note.getString()).append("</String>\n").append("</Property>\n");

            noteElement.append("<Property name=\"Fret\">\n").append("<Fret>").append(note.getFret()).append("</Fret>\n").append("</Property>\n");

            if (note.isMute()) {
                noteElement.append("<Property name=\"Muted\">\n").append("<Enable/>\n").append("</Property>\n");
            }

            // Palm muting is read from the parent beat, so every note of a muted beat gets this
            // property.
            if (note.getParentBeat().isMute()) {
                noteElement.append("<Property name=\"PalmMuted\">\n").append("<Enable/>\n").append("</Property>\n");
            }

            if (note.isHopoOrigin()) {
                noteElement.append("<Property name=\"HopoOrigin\">\n").append("<Enable/>\n").append("</Property>\n");
            }

            // The slide mask is written as its raw integer. A mask of 0 writes nothing.
            if (note.getSlideMask() != 0) {
                noteElement.append("<Property name=\"Slide\">\n").append("<Flags>").append(note.getSlideMask()).append("</Flags>\n").append("</Property>\n");
            }

            if (note.isHopoDestination()) {
                noteElement.append("<Property name=\"HopoDestination\">\n").append("<Enable/>\n").append("</Property>\n");
            }

            // Any harmonic type other than NATURAL writes an empty HType, while the harmonic fret
            // is still written.
            if (note.getHarmonicType() != Note.HarmonicType.NO_HARMONIC) {
                noteElement.append("<Property name=\"HarmonicType\">\n").append("<HType>").append((note.getHarmonicType() == Note.HarmonicType.NATURAL) ? "Natural" : "").append("</HType>\n").append("</Property>\n");

                noteElement.append("<Property name=\"HarmonicFret\">\n").append("<HFret>").append(note.getHarmonicValue()).append("</HFret>\n").append("</Property>\n");
            }

            // Bend values are scaled and then truncated by the int cast. Origin and the three
            // offsets are multiplied by 100, and the middle and destination values by 50. For
            // example, a final bend of 2.0 gives 100, and an offset of 0.333 gives 33.
            if (note.getBendType() != Note.BendType.NO_BEND) {
                noteElement.append("<Property name=\"Bended\">\n")
                        .append("<Enable />\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendOriginValue\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendStart() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendMiddleValue\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendMiddle() * 50))
                        .append("</Float>\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendDestinationValue\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendFinal() * 50))
                        .append("</Float>\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendMiddleOffset1\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendMiddleOffset1() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendMiddleOffset2\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendMiddleOffset2() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n")
                        .append("<Property name=\"BendDestinationOffset\">\n")
                        .append("<Float>")
                        .append((int) (note.getBendFinalOffset() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n");
            }

            noteElement.append("</Properties>\n").append("</Note>\n");
            currentNoteIndex++;
        }
        noteElement.append("</Notes>\n");

        content.append(noteElement);
    }

    //attatch all duration and tuplets here
    //rhythm id = beat

    private void buildRhythmElements() {
        // Rhythm ids restart at 0 and follow the beats list, so each matches the Rhythm ref
        // written for the beat at the same position. A rhythm value outside the six listed ones
        // produces an empty NoteValue.
        StringBuilder rhythmElement = new StringBuilder();
        rhythmElement.append("<Rhythms>\n");
        for (Beat tempB : beats) {
            rhythmElement.append("<Rhythm id=\"").append(currentBeatIndex).append("\">\n")
                    .append("<NoteValue>").append(tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_WHOLE ? "Whole"
                            : tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_HALF ? "Half"
                            : tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_QUARTER ? "Quarter"
                            : tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_EIGHTH ? "Eighth"
                            : tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_SIXTEENTH ? "16th"
                            : tempB.getRhythm() == Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND ? "32nd"
                            : "").append("</NoteValue>\n");

            // Only a count of exactly one dot is written; any other dot count adds nothing.
            if (tempB.getDots() == 1) {
                rhythmElement.append("<AugmentationDot count=\"1\" />\n");
            }

            // A tuplet is written when either part differs from 1. For example, num 3 and den 2
            // give num="3" den="2", while 1/1 writes nothing.
            if (tempB.getTupletNum() != 1 || tempB.getTupletDen() != 1) {
                rhythmElement.append("<PrimaryTuplet num=\"").append(tempB.getTupletNum()).append("\" den=\"").append(tempB.getTupletDen()).append("\" />\n");
            }

            rhythmElement.append("</Rhythm>\n");
            currentBeatIndex++;
        }
        rhythmElement.append("</Rhythms>\n");

        content.append(rhythmElement);
    }

    /**
     * Exports a gpif as a gpx or gp file.
     *
     * @return the filename (without path) of the final file
     */
    public String save(Context context) {
        // With a null context, save returns null and writes nothing. Both save paths register the
        // file through activity.getApplication(), not through the context passed in.
        if (context == null) {
            return null;
        }

        if (gpifVersion == 7) {
            // For version 7 the returned name is the hash-based file name. It is registered only
            // when the native write succeeded.
            String filename = saveToGP7(context);

            if (filename != null) {
                FileListDataSource.createDataBaseEntryIfFileChanged(filename, originalName, activity.getApplication());
            } else {
                return null;
            }

            return filename;
        } else if (gpifVersion == 6) {
            // For version 6, a null or empty archive returns null. Otherwise addData stores the
            // bytes and its result is returned.
            byte[] data = saveToGPX();

            return ((data == null) || (data.length == 0))
                    ? null
                    : FileListDataSource.addData(data, originalName, activity.getApplication());
        }
        return null;
    }

    /**
     * Exports the gpif as a gpx file
     *
     * @return a byte array with the contents of the gpx
     */
    private byte[] saveToGPX() {
        Filesystem fs = new Filesystem();
        Map<String, byte[]> files = new HashMap<>();
        String score = content.toString();

        // The gpif text is encoded with String.getBytes() and the platform default charset, unlike
        // the explicit UTF-8 used by saveToGP7.
        files.put("score.gpif", score.getBytes());

        // misc.xml is read with its root kept and is added only when the resource could be read.
        // Otherwise the archive holds score.gpif alone.
        String misc = getContentFromXML(activity, R.raw.misc, false);

        if (misc != null) {
            files.put("misc.xml", misc.getBytes());
        }

        return fs.createGPXFromFiles(files);
    }

    /**
     * Exports the gpif as a gp file
     *
     * @param context Used to create and locate the output file
     * @return filename without path
     */
    private String saveToGP7(Context context) {
        byte[] gpifBuffer = content.toString().getBytes(StandardCharsets.UTF_8);

        //the file is named after a hash computed from the gpif content
        String fileName = FileListDataSource.computeFilenameFromContent(gpifBuffer);

        //touch the file to make sure we can write to it otherwise there's no point
        //in saving any data
        try {
            // Opening and closing the stream at once creates the file in the app's private
            // storage, or empties an existing one, before any data is written to it.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).close();

            File file = context.getFileStreamPath(fileName);
            String filepath = file.getAbsolutePath();

            // When the native write fails, the empty file is removed and null is returned. An
            // IOException from opening the file also ends in null.
            if (saveToZip(filepath, gpifBuffer)) {
                return fileName;
            } else {
                context.deleteFile(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Utility method to read xml files from raw resources
     * When stripRoot is set, the xml declaration and the Root tags are removed
     */
    public static String getContentFromXML(Context context, int id, boolean stripRoot) {
        // Parses the raw resource into a DOM and writes it back out with an identity Transformer,
        // which returns the resource as normalized text. With stripRoot set, only the exact UTF-8
        // declaration text and literal Root tags are removed, so any other declaration form stays.
        // Every listed failure is logged and the method returns null.
        try (InputStream is = context.getResources().openRawResource(id)) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            StringWriter writer = new StringWriter();

            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            String output = writer.toString();
            if (stripRoot) {
                output = output.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                output = output.replace("<Root>", "");
                output = output.replace("</Root>", "");
            }

            return output;
        } catch (FactoryConfigurationError e) {
            Log.d("DEBUG", "Unable to get a document builder factory: " + e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.d("DEBUG", "Parser was unable to be configured: " + e.getMessage());
        } catch (org.xml.sax.SAXException e) {
            Log.d("DEBUG", "Parsing error: " + e.getMessage());
        } catch (IOException e) {
            Log.d("DEBUG", "I/O error: " + e);
        } catch (TransformerException | TransformerFactoryConfigurationError e) {
            Log.d("DEBUG", e.getMessage());
        }

        return null;
    }


    /**
     * Parse the source of GeneralMIDI and make it into a hashtable.
     * Key = soundbank name
     * Value = String array of [program, bank]
     */
    public static Hashtable<String, String[]> getGeneralMIDIFromString(Context context) {
        // Walks the root's children in order: each "key" child sets the current name, and each
        // "array" child is stored under it as its first two children's contents. For example, key
        // "Violin" followed by an array [p, b] maps "Violin" to {p, b}. On unreadable input the
        // result is an empty table, never null.
        Hashtable<String, String[]> generalMIDI = new Hashtable<>();

        String output = getContentFromXML(context, R.raw.general_midi, false);

        if (output == null) {
            return generalMIDI;
        }
        XMLNode root = XMLNode.parseString(output);

        if (root == null) {
            return generalMIDI;
        }

        String key = null;

        for (XMLNode value : root.getChildren()) {
            if (value.getName().equals("key")) {
                key = value.getContent();
            }

            if (value.getName().equals("array")) {
                String[] values = new String[2];
                // An array with fewer than two children throws IndexOutOfBoundsException. An array
                // before any key puts a null key, which Hashtable rejects with
                // NullPointerException.
                values[0] = value.getChildren().get(0).getContent();
                values[1] = value.getChildren().get(1).getContent();
                generalMIDI.put(key, values);
            }
        }
        return generalMIDI;
    }

    /**
     * Parse the source of InstrumentType
     * Each dict becomes a Hashtable of field -> value (e.g. "gp6prefix")
     */
    public static List<Hashtable<String, String>> getInstrumentTypesFromString(Context context) {
        // Each top-level "dict" child becomes one table of key to string pairs, and other children
        // are ignored. Within a dict, a "string" child is stored under the most recent "key".
        // Unreadable input gives an empty list.
        List<Hashtable<String, String>> instruments = new ArrayList<>();
        String source = getContentFromXML(context, R.raw.instruments_type, false);

        if (source == null) {
            return instruments;
        }
        XMLNode root = XMLNode.parseString(source);

        if (root == null) {
            return instruments;
        }

        for (XMLNode dict : root.getChildren()) {
            if (dict.getName().equals("dict")) {
                Hashtable<String, String> table = new Hashtable<>();
                String key = null;

                for (XMLNode value : dict.getChildren()) {
                    if (value.getName().equals("key")) {
                        key = value.getContent();
                    }
                    if (value.getName().equals("string")) {
                        table.put(key, value.getContent());
                    }
                }
                instruments.add(table);
            }
        }

        return instruments;
    }

    /**
     * Parse the source of Tunings into a hashtable
     * Key = tuning type
     * <p>
     * Value = List of Hashtable of field -> value
     */
    public static Hashtable<String, List<Hashtable<String, String>>> getTuningFromString(Context context) {
        // Same key and array walk as the general MIDI table, one level deeper. Each key maps to a
        // list with one table per "dict" inside its array, and each table holds key to string
        // pairs.
        Hashtable<String, List<Hashtable<String, String>>> tuning = new Hashtable<>();
        String source = getContentFromXML(context, R.raw.tunings, false);

        if (source == null) {
            return tuning;
        }
        XMLNode root = XMLNode.parseString(source);

        if (root == null) {
            return tuning;
        }

        String key = null;

        for (XMLNode value : root.getChildren()) {
            if (value.getName().equals("key")) {
                key = value.getContent();
            }
            if (value.getName().equals("array")) {
                List<Hashtable<String, String>> tuningDict = new ArrayList<>();

                for (XMLNode dict : value.getChildren()) {
                    if (dict.getName().equals("dict")) {
                        Hashtable<String, String> table = new Hashtable<>();
                        String dictKey = null;

                        for (XMLNode dictContent : dict.getChildren()) {
                            if (dictContent.getName().equals("key")) {
                                dictKey = dictContent.getContent();
                            }
                            if (dictContent.getName().equals("string")) {
                                table.put(dictKey, dictContent.getContent());
                            }
                        }
                        tuningDict.add(table);
                    }
                }
                tuning.put(key, tuningDict);
            }
        }
        return tuning;
    }

    static {
        // The native library is loaded once when the class is initialized. A failure is only
        // logged, so the class still loads, and a later saveToZip call then throws
        // UnsatisfiedLinkError, which saveToGP7 does not catch.
        try{
            System.loadLibrary("NativeGP7Loader");
        } catch (UnsatisfiedLinkError | java.lang.ExceptionInInitializerError e) {
            Log.e("GPXExporter", e.getMessage());
        }
    }
    /**
     * Implemented in the native library. saveToGP7 passes the absolute path of the already-created
     * file plus the UTF-8 gpif bytes, treats true as success, and deletes the file on false.
     */
    native private boolean saveToZip(String fileName, byte[] gpifBuffer);
}
