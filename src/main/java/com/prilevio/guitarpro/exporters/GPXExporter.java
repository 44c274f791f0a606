/*
 * Turns a Score into GPIF XML text and saves it, either as a GP7 archive through a native zip
 * routine or as a GPX container. buildGPIF fills the shared content buffer in a fixed order: score
 * header, master track, tracks, master bars, bars, voices, beats, notes and rhythms, then the
 * closing tag. Only non-drum tracks with index 0 or below and their first voice are exported.
 * Voice, beat, note and rhythm ids point at each other through running counters, so those sections
 * must be built in that order from the same lists. save writes out whatever content holds, so it
 * must follow buildGPIF.
 */
package com.prilevio.guitarpro.exporters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.filesystem.Filesystem;
import com.prilevio.guitarpro.importers.gpx.XMLNode;
import com.prilevio.guitarpro.scorestructure.Automation;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.storage.AnnotationFileDataSource;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.storage.FileMetaData;
import com.prilevio.guitarpro.storage.StorageAccessHelper;
import com.prilevio.guitarpro.util.Logging;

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
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GPXExporter {

    static {
        // If the native library fails to load, the error is only logged and the class still
        // initializes. Under normal JNI rules, the first call to saveToZip would then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("NativeGP7Loader");
        } catch (UnsatisfiedLinkError e) {
            Log.e("GPXExporter", e.getMessage());
        }
    }

    /**
     * Working lists for one buildGPIF call. They are filled from the score, trimmed, written out,
     * then cleared and set to null section by section.
     */
    private List<Bar> bars;
    private List<Voice> voices;
    private List<Beat> beats;
    private List<Note> notes;
    /**
     * Only this voice of each bar is read and exported; every other voice slot is written as -1.
     */
    private static final int VOICE_INDEX = 0;
    /**
     * Display name of the exported file, derived from the title plus ".gp" or ".gpx". save stores
     * it as the alias or name in the file list.
     */
    private String originalName = null;
    private String filename = null;
    /**
     * The whole GPIF document is built here across the build methods and read by both save paths.
     * It is never reset, so a second buildGPIF call appends a second document.
     */
    private final StringBuilder content = new StringBuilder();
    /**
     * Set when the exported voices hold exactly one beat in total. Bars then point at voice -1,
     * and the voice, beat, note and rhythm sections are not written.
     */
    private boolean emptyScore = false;
    /**
     * Running id counters. Each build pass that numbers beats or notes resets them to 0 first, so
     * the ids in one section match the ids that another section refers to.
     */
    private int currentBeatIndex = 0;
    private int currentNoteIndex = 0;
    /**
     * Compared against 7 and 6. With 7, save uses the native GP7 path and tracks get a staff
     * wrapper. With 6, save uses the GPX container. save returns null for any other value.
     */
    private final int gpifVersion;
    private final Activity activity;

    public GPXExporter(int version, Activity activity) {
        gpifVersion = version;
        this.activity = activity;
    }

    /**
     * Maps an RSE sound bank name to a raw preset resource. Any name not listed, "SteelGuitar"
     * included, falls through to the steel guitar preset, so the result is always a resource id.
     */
    private static int getPreSetID(String instrument) {
        switch (instrument) {
            case "AcousticBass" -> {
                return R.raw.acoustic_bass;
            }
            case "SlapBass" -> {
                return R.raw.slap_bass;
            }
            case "SynthBass" -> {
                return R.raw.synth_bass;
            }
            case "ElectricBassPick" -> {
                return R.raw.electric_bass_pick;
            }
            case "FretlessBass" -> {
                return R.raw.fretless_bass;
            }
            case "ElectricBassFinger" -> {
                return R.raw.electric_bass_finger;
            }
            case "DistortionGuitar" -> {
                return R.raw.distortion_guitar;
            }
            case "OverdriveGuitar" -> {
                return R.raw.overdrive_guitar;
            }
            case "NylonGuitar" -> {
                return R.raw.nylon_guitar;
            }
            case "CleanElGuitar" -> {
                return R.raw.clean_el_guitar;
            }
            case "JazzGuitar" -> {
                return R.raw.jazz_guitar;
            }
            case "12StringsACGuitar" -> {
                return R.raw.twelve_strings_ac_guitar;
            }
            case "Mandolin" -> {
                return R.raw.mandolin;
            }
            case "Ukulele" -> {
                return R.raw.ukulele;
            }
            case "Banjo" -> {
                return R.raw.banjo;
            }
            case "Contrabass" -> {
                return R.raw.contrabass;
            }
            case "Violin" -> {
                return R.raw.violin;
            }
            case "Cello" -> {
                return R.raw.cello;
            }
            case "Viola" -> {
                return R.raw.viola;
            }
        }
        return R.raw.steel_guitar;
    }

    private boolean isGP7Format() {
        return gpifVersion == 7;
    }

    /**
     * Entry point; a null score leaves content untouched. The header, master track and track
     * sections come straight from the score and are appended first. The bar-level sections come
     * from lists collected here, then trimmed of the trailing empty bar or beat, then written in
     * dependency order.
     */
    public void buildGPIF(Score s) {

        if (s == null)
            return;

        // Set default name to exported file
        String title = (s.getTitle() != null) ? s.getTitle() : "";
        // Slashes in the title become colons so the title can serve as a file name. An absent
        // title gives just ".gp" or ".gpx".
        originalName = (gpifVersion == 7) ? title.replace("/", ":") + ".gp" : title.replace("/", ":") + ".gpx";
        filename = s.getFilename();

        // Fetch things from model
        buildScoreElements(s);
        buildMasterTrackElement(s);
        buildTrackElements(s.getTracks());

        bars = new ArrayList<>();
        voices = new ArrayList<>();
        beats = new ArrayList<>();
        notes = new ArrayList<>();

        // Parse model (handle only one voice)
        for (Track t : s.getTracks())
            if (t.getIndex() <= 0 && !t.isDrumkit()) {
                bars.addAll(t.firstBarOfFirstStaff());
                for (Bar b : t.firstBarOfFirstStaff()) {
                    try {
                        if (!b.isVoiceEmpty(VOICE_INDEX)) {
                            // The voice is cloned, and the removal of its last beat further down
                            // is done on that clone rather than through the bar.
                            Voice v = (Voice) b.getVoiceAtIndex(VOICE_INDEX).clone();
                            voices.add(v);
                            beats.addAll(v.getBeats());
                            for (Beat beat : v.getBeats())
                                notes.addAll(beat.getNotes());
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }

        // No exported track, so no bars to write
        if (bars.isEmpty()) {
            // Closes the document after only the header, master track and tracks sections, with no
            // bar data.
            content.append("</GPIF>");
            return;
        }

        // Special case (only empty bars)
        if (beats.size() == 1)
            emptyScore = true;


        // Copied so that removing the trailing master bar does not touch the score's own list.
        List<MasterBar> masterBars = new ArrayList<>(s.getMasterBars());
        // Remove last bar if empty
        Bar lastBar = bars.get(bars.size() - 1);
        Voice v = lastBar.getVoiceAtIndex(VOICE_INDEX);
        // A last bar whose voice holds a single beat is taken as the trailing empty bar. Its voice
        // is the last one kept; it is removed by its index from master bars and bars, which
        // assumes a bar's index equals its position in those lists.
        if (v != null && v.beatCount() == 1 && !emptyScore) {
            voices.remove(voices.size() - 1);
            masterBars.remove(lastBar.getIndex());
            bars.remove(lastBar.getIndex());
        } else {
            // else remove empty last beat
            Voice lV = voices.get(voices.size() - 1);
            // Otherwise the last exported voice loses its final beat, and the matching beat leaves
            // the flat list just after. This keeps the beat numbering in buildVoicesElements and
            // buildBeatsElements aligned.
            lV.removeBeatAtIndex(lV.lastBeat().getIndex());
        }
        // Runs in both branches. The last element of beats is either the dropped bar's single beat
        // or the beat just removed from the last voice.
        beats.remove(beats.size() - 1);

        // Create nodes with data fetched above
        buildMasterBarsElements(masterBars);
        masterBars.clear();
        buildBarsElements();
        bars.clear();
        bars = null;

        // Order matters here. Voices number beats from 0, beats then renumber from 0 in the same
        // order while handing out note ids, notes renumber from 0, and rhythms reuse the beat ids.
        if (!emptyScore) {
            buildVoicesElements();

            currentBeatIndex = 0;
            buildBeatsElements();

            currentNoteIndex = 0;
            buildNotesElements();
            notes.clear();
            notes = null;

            currentBeatIndex = 0;
            buildRhythmElements();
            beats.clear();
            beats = null;
        }

        content.append("</GPIF>");

    }

    /**
     * Writes the XML declaration, the opening GPIF tag and the Score header. Metadata goes into
     * CDATA sections, with null fields written as empty. Page setup and layout values are fixed.
     */
    private void buildScoreElements(Score s) {

        final StringBuilder s_node = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GPIF>\n");
        s_node.append("<GPRevision>9626</GPRevision>\n");
        s_node.append("<Score>\n");
        s_node.append("<Title><![CDATA[");
        s_node.append((s.getTitle() != null) ? s.getTitle() : "");
        s_node.append("]]></Title>\n");
        s_node.append("<SubTitle><![CDATA[");
        s_node.append((s.getSubTitle() != null) ? s.getSubTitle() : "");
        s_node.append("]]></SubTitle>\n");
        s_node.append("<Artist><![CDATA[");
        s_node.append((s.getArtist() != null) ? s.getArtist() : "");
        s_node.append("]]></Artist>\n");
        s_node.append("<Album><![CDATA[");
        s_node.append((s.getAlbum() != null) ? s.getAlbum() : "");
        s_node.append("]]></Album>\n");
        s_node.append("<Words><![CDATA[");
        s_node.append((s.getWords() != null) ? s.getWords() : "");
        s_node.append("]]></Words>\n");
        s_node.append("<Music><![CDATA[");
        s_node.append((s.getMusic() != null) ? s.getMusic() : "");
        s_node.append("]]></Music>\n");
        s_node.append("<WordsAndMusic><![CDATA[]]></WordsAndMusic>\n");
        s_node.append("<Copyright><![CDATA[");
        s_node.append((s.getCopyright() != null) ? s.getCopyright() : "");
        s_node.append("]]></Copyright>\n");
        s_node.append("<Tabber><![CDATA[");
        s_node.append((s.getTab() != null) ? s.getTab() : "");
        s_node.append("]]></Tabber>\n");
        s_node.append("<Instructions><![CDATA[]]></Instructions>\n");
        s_node.append("<Notices><![CDATA[");
        s_node.append((s.getComments() != null) ? s.getComments() : "");
        s_node.append("]]></Notices>\n");
        s_node.append("<FirstPageHeader><![CDATA[]]></FirstPageHeader>\n");
        s_node.append("<FirstPageFooter><![CDATA[]]></FirstPageFooter>\n");
        s_node.append("<PageHeader><![CDATA[]]></PageHeader>\n");
        s_node.append("<PageFooter><![CDATA[]]></PageFooter>\n");
        s_node.append("<ScoreSystemsDefaultLayout>4</ScoreSystemsDefaultLayout>\n");
        s_node.append("<ScoreSystemsLayout>4</ScoreSystemsLayout>\n");
        // Page setup
        s_node.append("<PageSetup>\n");
        s_node.append("<Width>210</Width>\n");
        s_node.append("<Height>297</Height>\n");
        s_node.append("<Orientation>Portrait</Orientation>\n");
        s_node.append("<TopMargin>15</TopMargin>\n");
        s_node.append("<LeftMargin>10</LeftMargin>\n");
        s_node.append("<RightMargin>10</RightMargin>\n");
        s_node.append("<BottomMargin>10</BottomMargin>\n");
        s_node.append("<Scale>1</Scale>\n");
        s_node.append("</PageSetup>\n");

        s_node.append("</Score>\n");

        // Set global .gpx
        content.append(s_node);
    }

    /**
     * Writes one Tempo automation per score tempo automation. Each carries its bar index, linear
     * flag and value followed by " 2", at position 0. The rest of the master track comes from the
     * raw master_track resource with its root element stripped.
     */
    private void buildMasterTrackElement(Score s) {

        final StringBuilder mt_node = new StringBuilder("<MasterTrack>\n<Tracks>0</Tracks>\n<Automations>\n");

        for (Automation a : s.getTempoAutomations()) {

            mt_node.append("<Automation>\n");
            mt_node.append("<Type>Tempo</Type>\n");
            mt_node.append("<Linear>");
            mt_node.append(a.isLinear() ? "true" : "false");
            mt_node.append("</Linear>\n");
            mt_node.append("<Bar>");
            mt_node.append(a.getBarIndex());
            mt_node.append("</Bar>\n");
            mt_node.append("<Position>0</Position>\n");
            mt_node.append("<Visible>true</Visible>\n");
            mt_node.append("<Value>");
            mt_node.append(a.getValue()).append(" 2");
            mt_node.append("</Value>\n");
            mt_node.append("</Automation>\n");


        }

        mt_node.append("</Automations>\n");
        // If the resource cannot be loaded, getContentFromXML returns null and StringBuilder
        // appends the text "null".
        mt_node.append(getContentFromXML(activity, R.raw.master_track, true));
        mt_node.append("</MasterTrack>\n");

        // Set global .gpx
        content.append(mt_node);
    }

    /**
     * Writes one Track element per exported track. This covers name, layout, let ring, instrument
     * reference, transposition, RSE preset, General MIDI program, lyrics and the properties block
     * with tuning, capo and auto brush.
     */
    private void buildTrackElements(List<Track> tracks) {

        final StringBuilder t_node = new StringBuilder("<Tracks>\n");

        // Drum tracks and tracks after the first one are skipped
        for (Track t : tracks) {
            if ((t.isDrumkit()) || (t.getIndex() > 0))
                continue;

            t_node.append("<Track id=\"");
            t_node.append(t.getIndex());
            t_node.append("\">\n");

            // Track name
            t_node.append("<Name><![CDATA[");
            t_node.append((t.getName() != null) ? t.getName() : "");
            t_node.append("]]></Name>\n");

            // Track short name
            t_node.append("<ShortName><![CDATA[");
            t_node.append((t.getShortName() != null) ? t.getShortName() : "");
            t_node.append("]]></ShortName>\n");

            // Color
            t_node.append("<Color>246 74 38</Color>\n");

            // SystemDefaultLayout
            t_node.append("<SystemsDefautLayout>3</SystemsDefautLayout>\n");

            // SystemsLayout
            t_node.append("<SystemsLayout>3 2</SystemsLayout>\n");

            // autoLetRing
            if (t.isAutoLetRing()) {
                t_node.append("<LetRingThroughout />");
            }

            // palmMute
            t_node.append("<PalmMute>0</PalmMute>\n");

            // playingStyle
            t_node.append("<PlayingStyle>Default</PlayingStyle>\n");

            // instrType and instrGroup
            String iTypeConstructor;
            // Default sounding transposition. Only the first three string types in the isViola
            // test reset it to 0; "ctbass4" keeps -12.
            int transposition = -12;
            final StringBuilder instrument = new StringBuilder();

            // assign gp6prefix instrument
            List<Hashtable<String, String>> iTypes = getInstrumentTypesFromString(activity);
            // The gp6prefix comes from the first instrument type entry that has the track's group
            // among its values. With no group or no match, nothing is prepended.
            if (t.getInstrGroup() != null)
                for (Hashtable<String, String> dict : iTypes) {

                    if (dict.containsValue(t.getInstrGroup())) {
                        instrument.append(dict.get("gp6prefix"));
                        break;
                    }
                }

            // Derive the instrument reference from the instrument type
            String soundBank;
            iTypeConstructor = t.getInstrType();
            boolean controlBass4 = iTypeConstructor.equalsIgnoreCase("ctbass4");
            boolean isViola = iTypeConstructor.equalsIgnoreCase("vla4") || iTypeConstructor.equalsIgnoreCase("vln4") ||
                    iTypeConstructor.equalsIgnoreCase("cello4") || controlBass4;
            boolean isMandolin = iTypeConstructor.equalsIgnoreCase("mndln4");


            // Example: "vla4" becomes "vla" with transposition 0, and "ctbass4" becomes "ctbass"
            // with -12. "mndln4" maps to "mndln8", and any other type is used unchanged after the
            // prefix.
            if (isViola) {
                // Drop the trailing string count from the instrument type
                soundBank = iTypeConstructor.substring(0, iTypeConstructor.length() - 1);
                if (!controlBass4) transposition = 0;
            } else if (isMandolin) {
                soundBank = "mndln8";
            } else
                soundBank = iTypeConstructor;
            instrument.append(soundBank);

            // Creating instrument element
            t_node.append("<Instrument ref=\"");
            t_node.append(instrument);
            t_node.append("\" />\n");

            t_node.append("<PartSounding>\n");
            t_node.append("<NominalKey>C</NominalKey>\n");
            t_node.append("<TranspositionPitch>");
            t_node.append(transposition);
            t_node.append("</TranspositionPitch>\n");
            t_node.append("</PartSounding>");


            // Creating RSE element
            t_node.append("<RSE>");

            // Select preset instruments
            soundBank = t.getSoundbank().getName();
            // The table maps a sound bank name to two strings: the General MIDI program, then a
            // bank name. Banks missing from the table keep program 0.
            Hashtable<String, String[]> generalMIDITable = getGeneralMIDIFromString(activity);
            int midiProgram = 0;
            if (generalMIDITable != null && generalMIDITable.get(soundBank) != null) {
                String[] midi = generalMIDITable.get(soundBank);
                // Integer.valueOf throws NumberFormatException if the first entry is not a decimal
                // number.
                midiProgram = Integer.valueOf(midi[0]);
            }

            String rseTemplate = getContentFromXML(activity, getPreSetID(soundBank), true);
            // If instrument have no preset
            if (rseTemplate == null) {
                rseTemplate = getContentFromXML(activity, getPreSetID("SteelGuitar"), true);
                rseTemplate = rseTemplate.replace("<Bank>D-Steel</Bank>", "<Bank>" + generalMIDITable.get(soundBank)[1] + "</Bank>");
            }
            t_node.append(rseTemplate);
            t_node.append("<Pickups><Pickup id=\"0\" volume=\"1\" tone=\"1\" /><Pickup id=\"-1\" volume=\"1\" tone=\"1\" /></Pickups>");


            t_node.append("</RSE>");

            // GeneralMidi
            // assign the General MIDI program to instrument
            t_node.append("<GeneralMidi table=\"Instrument\">" +
                    "<Program>" + midiProgram + "</Program>" +
                    "<Port>0</Port>" +
                    "<PrimaryChannel>0</PrimaryChannel>" +
                    "<SecondaryChannel>1</SecondaryChannel>" +
                    "<ForeOneChannelPerString>false</ForeOneChannelPerString>" +
                    "</GeneralMidi>");

            // Lyric
            t_node.append(getContentFromXML(activity, R.raw.gpx_default_lyric, true));

            // GP7 wraps the properties in a staff element
            if (isGP7Format()) {
                // Creating staves element
                t_node.append("\n<Staves>\n" +
                        "<Staff>\n");
            }

            // Track tuning
            StringBuilder tuning = new StringBuilder(t.getTuning().get(0).toString());
            for (int i = 1; i < t.stringCount(); i++)
                tuning.append(" ").append(t.getTuning().get(i).toString());

            t_node.append("\n" +
                    "<Properties>\n" +
                    "<Property name=\"Tuning\">\n" +
                    "<Pitches>").append(tuning).append("</Pitches>\n" +
                    "</Property>\n" +
                    "<Property name=\"DiagramCollection\">\n" +
                    "<Items/>\n" +
                    "</Property>\n" +
                    "<Property name=\"DiagramWorkingSet\">\n" +
                    "<Items/>\n" +
                    "</Property>\n");
            // Capo
            if (t.getCapo() > 0)
                t_node.append("<Property name=\"CapoFret\"><Fret>")
                        .append(t.getCapo())
                        .append("</Fret></Property>");
            // AutoBrush
            if (t.isAutoBrush())
                t_node.append("<Property name=\"AutoBrush\">\n" +
                        "<Enable />\n" +
                        "</Property>\n");
            t_node.append("</Properties>\n");

            // Closing staves element
            if (isGP7Format()) {
                t_node.append("\n</Staff>\n" +
                        "</Staves>\n");
            }

            // Close track node
            t_node.append("</Track>\n");

        }

        t_node.append("</Tracks>\n");

        // Set global .gpx
        content.append(t_node);
    }

    /**
     * Every master bar gets a fixed key (no accidentals, major), its time signature as
     * numerator/denominator and its own index as the Bars reference. Any triplet feel other than
     * none is written as Triplet8th.
     */
    private void buildMasterBarsElements(List<MasterBar> mbs) {

        final StringBuilder mbs_node = new StringBuilder("<MasterBars>\n");

        for (MasterBar b : mbs) {

            mbs_node.append("<MasterBar>\n");
            mbs_node.append("<Key>\n");
            mbs_node.append("<AccidentalCount>0</AccidentalCount>\n");
            mbs_node.append("<Mode>Major</Mode>\n");
            mbs_node.append("</Key>\n");

            if (b.getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL)
                mbs_node.append("<TripletFeel>Triplet8th</TripletFeel>\n");

            // Time Signature
            mbs_node.append("<Time>")
                    .append(b.getSigNumerator())
                    .append("/")
                    .append(b.getSigDenominator())
                    .append("</Time>\n");

            // Bar count index
            mbs_node.append("<Bars>")
                    .append(b.getIndex())
                    .append("</Bars>\n");

            mbs_node.append("</MasterBar>\n");
        }

        mbs_node.append("</MasterBars>\n");

        // Set global .gpx
        content.append(mbs_node);

    }

    /**
     * Each bar is written with its index as id and its clef. A clef other than G2, C3, C4 or F4
     * gives an empty Clef element.
     */
    private void buildBarsElements() {

        final StringBuilder b_node = new StringBuilder("<Bars>\n");

        for (Bar b : bars) {
            b_node.append("<Bar id=\"")
                    .append(b.getIndex())
                    .append("\">\n");

            b_node.append("<Clef>");
            b_node.append((b.getClef() == Bar.BarClef.G2) ? "G2" :
                    (b.getClef() == Bar.BarClef.C3) ? "C3" :
                            (b.getClef() == Bar.BarClef.C4) ? "C4" :
                                    (b.getClef() == Bar.BarClef.F4) ? "F4" :
                                            "");
            b_node.append("</Clef>\n");


            // The first voice slot uses the bar's index, which matches the id buildVoicesElements
            // gives that bar's voice. The other three slots are always -1.
            b_node.append("<Voices>")
                    .append((emptyScore) ? -1 : b.getIndex())
                    .append(" -1 -1 -1</Voices>\n");
            b_node.append("</Bar>\n");

        }

        b_node.append("</Bars>\n");

        System.gc();

        // Set global .gpx
        content.append(b_node);
    }

    /**
     * Beat ids are handed out across voices from the shared counter, in list order. Example:
     * voices with 3 and 2 beats get "0 1 2" and "3 4".
     */
    private void buildVoicesElements() {

        StringBuilder vs_node = new StringBuilder();
        vs_node.append("<Voices>\n");

        for (Voice vs : this.voices) {

            // A voice's id is its parent bar's index, so each Bar element's Voices reference
            // resolves to it.
            vs_node.append("<Voice id=\"").append(vs.getParentBar().getIndex()).append("\">\n");
            vs_node.append("<Beats>");
            for (int i = 0; i < vs.beatCount(); i++) {
                vs_node.append(currentBeatIndex).append(" ");
                currentBeatIndex++;
            }
            // Drops the space appended after the last beat id.
            vs_node.delete(vs_node.length() - 1, vs_node.length());
            vs_node.append("</Beats>\n");
            vs_node.append("</Voice>\n");
        }

        vs_node.append("</Voices>\n");
        System.gc();

        // Set global .gpx
        content.append(vs_node);
    }

    /**
     * Beats are numbered again from 0 in the flat list order, which matches the order of the ids
     * written into voices. Each beat's rhythm reference reuses its own id, because
     * buildRhythmElements numbers rhythms the same way.
     */
    private void buildBeatsElements() {

        final StringBuilder bs_node = new StringBuilder();
        bs_node.append("<Beats>\n");

        for (Beat b : beats) {

            bs_node.append("<Beat id=\"").append(currentBeatIndex).append("\">\n")
                    .append("<Dynamic>MF</Dynamic>\n")
                    .append("<Rhythm ref=\"").append(currentBeatIndex).append("\" />\n");

            // if (!empty note)
            if (b.getNotes().size() > 0) {
                bs_node.append("<Notes>");
                // Notes Id valid for notes elements
                for (int i = 0; i < b.getNotes().size(); i++) {
                    bs_node.append(currentNoteIndex).append(" ");
                    currentNoteIndex++;
                }
                bs_node.delete(bs_node.length() - 1, bs_node.length());
                bs_node.append("</Notes>\n");
            }

            // The brush direction goes into Properties, and the brush duration in ticks goes into
            // the first XProperty. The second XProperty is fixed.
            if (b.isBrush()) {
                final StringBuilder property = new StringBuilder("<Properties>\n" +
                        "<Property name=\"Brush\">\n");
                if (b.isBrushIsUp()) property.append("<Direction>Up</Direction>\n");
                else property.append("<Direction>Down</Direction>\n");
                bs_node.append(property)
                        .append("</Property>\n" +
                                "</Properties>\n" +
                                "<XProperties>\n" +
                                "<XProperty id=\"687935489\">\n" +
                                "<Int>")
                        .append(b.getBrushDurationInTicks())
                        .append("</Int>\n" +
                                "</XProperty>\n" +
                                "<XProperty id=\"687935490\"><Float>1</Float>\n" +
                                "</XProperty>\n" +
                                "</XProperties>\n");
            }
            bs_node.append("</Beat>\n");
            currentBeatIndex++;

        }

        bs_node.append("</Beats>\n");

        System.gc();

        // Asign all beat node to global Gpx file
        content.append(bs_node);

    }

    /**
     * Writes one Note element per collected note, with ids from 0 in list order. Each carries
     * string and fret, plus the vibrato, tie, mute, palm mute, hammer-on/pull-off, slide, harmonic
     * and bend properties that apply.
     */
    private void buildNotesElements() {

        final StringBuilder ns_node = new StringBuilder();
        ns_node.append("<Notes>\n");

        for (Note n : notes) {

            ns_node.append("<Note id=\"")
                    .append(currentNoteIndex)
                    .append("\">\n");

            if (n.isWideVibrato())
                ns_node.append("<Vibrato>Wide</Vibrato>\n");
            if (n.isSlightVibrato())
                ns_node.append("<Vibrato>Slight</Vibrato>\n");

            // A single Tie element carries both flags; it is written when either flag is set.
            if (n.isTieOrigin() || n.isTieDestination())
                ns_node.append("<Tie origin=\"").append(n.isTieOrigin() ? "true" : "false").append("\"").
                        append(" destination=\"").append(n.isTieDestination() ? "true" : "false").append("\" />");

            ns_node.append("<Properties>\n")

                    .append("<Property name=\"String\">\n")
                    .append("<String>")
                    .append(n.getString())
                    .append("</String>\n")
                    .append("</Property>\n")

                    .append("<Property name=\"Fret\">\n")
                    .append("<Fret>")
                    .append(n.getFret())
                    .append("</Fret>\n")
                    .append("</Property>\n");


            // Muted note
            if (n.isMute())
                ns_node.append("<Property name=\"Muted\">\n")
                        .append("<Enable/>\n")
                        .append("</Property>\n");

            // Palm muting is a beat flag, so every note of a muted beat gets the PalmMuted
            // property.
            if (n.getParentBeat().isMute())
                ns_node.append("<Property name=\"PalmMuted\">\n")
                        .append("<Enable/>\n")
                        .append("</Property>\n");

            if (n.isHopoOrigin())
                ns_node.append("<Property name=\"HopoOrigin\">\n")
                        .append("<Enable/>\n")
                        .append("</Property>\n");

            // The slide mask is written as-is in Flags; zero means no Slide property.
            if (n.getSlideMask() != 0)
                ns_node.append("<Property name=\"Slide\">\n")
                        .append("<Flags>").append(n.getSlideMask()).append("</Flags>\n")
                        .append("</Property>\n");

            if (n.isHopoDestination())
                ns_node.append("<Property name=\"HopoDestination\">\n")
                        .append("<Enable/>\n")
                        .append("</Property>\n");

            // Only NATURAL gets a name; every other harmonic type writes an empty HType but still
            // writes its fret.
            if (n.getHarmonicType() != Note.HarmonicType.NO_HARMONIC) {
                ns_node.append("<Property name=\"HarmonicType\">\n")
                        .append("<HType>")
                        .append((n.getHarmonicType() == Note.HarmonicType.NATURAL) ? "Natural" :
                                "")
                        .append("</HType>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"HarmonicFret\">\n")
                        .append("<HFret>").append(n.getHarmonicValue()).append("</HFret>\n")
                        .append("</Property>\n");
            }

            // Bend values are scaled and then truncated to int. Offsets are scaled by 100, values
            // by 50. Example: a start of 1.5 gives 75, and a middle of 2 gives 100.
            if (n.getBendType() != Note.BendType.NO_BEND) {

                ns_node.append("<Property name=\"Bended\">\n")
                        .append("<Enable />\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendOriginValue\">\n")
                        .append("<Float>").append((int) (n.getBendStart() * 50))
                        .append("</Float>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendMiddleValue\">\n")
                        .append("<Float>").append((int) (n.getBendMiddle() * 50))
                        .append("</Float>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendDestinationValue\">\n")
                        .append("<Float>").append((int) (n.getBendFinal() * 50))
                        .append("</Float>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendMiddleOffset1\">\n")
                        .append("<Float>").append((int) (n.getBendMiddleOffset1() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendMiddleOffset2\">\n")
                        .append("<Float>").append((int) (n.getBendMiddleOffset2() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n")

                        .append("<Property name=\"BendDestinationOffset\">\n")
                        .append("<Float>").append((int) (n.getBendFinalOffset() * 100))
                        .append("</Float>\n")
                        .append("</Property>\n");
            }

            ns_node.append("</Properties>\n")
                    .append("</Note>\n");

            currentNoteIndex++;
        }

        ns_node.append("</Notes>\n");

        // Asign all note nodes to global Gpx file
        content.append(ns_node);
    }

    /**
     * Rhythm ids run from 0 in beat order, matching the Rhythm ref each beat wrote. Any note value
     * beyond the six listed gives an empty NoteValue.
     */
    private void buildRhythmElements() {

        final StringBuilder rs_node = new StringBuilder();
        rs_node.append("<Rhythms>\n");

        for (Beat b : beats) {

            rs_node.append("<Rhythm id=\"").append(currentBeatIndex).append("\">\n")
                    .append("<NoteValue>")
                    .append((b.getRhythm() == Beat.RhythmValue.NOTEVALUE_WHOLE) ? "Whole" :
                            (b.getRhythm() == Beat.RhythmValue.NOTEVALUE_HALF) ? "Half" :
                                    (b.getRhythm() == Beat.RhythmValue.NOTEVALUE_QUARTER) ? "Quarter" :
                                            (b.getRhythm() == Beat.RhythmValue.NOTEVALUE_EIGHTH) ? "Eighth" :
                                                    (b.getRhythm() == Beat.RhythmValue.NOTEVALUE_SIXTEENTH) ? "16th" :
                                                            (b.getRhythm() == Beat.RhythmValue.NOTEVALUE_THIRTY_SECOND) ? "32nd" :
                                                                    "")
                    .append("</NoteValue>\n");

            // if Dotted note
            if (b.getDots() == 1)
                rs_node.append("<AugmentationDot count=\"1\" />\n");

            // if has Tuplet
            if (b.getTupletNum() != 1 || b.getTupletDen() != 1)
                rs_node.append("<PrimaryTuplet num=\"").append(b.getTupletNum())
                        .append("\" den=\"").append(b.getTupletDen()).append("\" />\n");

            rs_node.append("</Rhythm>\n");
            currentBeatIndex++;
        }

        rs_node.append("</Rhythms>\n");

        // Asign all rhythm nodes to global Gpx file
        content.append(rs_node);
    }

    /**
     * Returns the stored name from the chosen save path, or null for a null context, an
     * unsupported version or a failed save.
     */
    public String save(Context context) {
        if (context == null)
            return null;

        if (gpifVersion == 7) {
            String filepath = saveToGP7(context);
            if (filepath != null) {

                // Update database
                final int prefixLen = AnnotationFileDataSource.internalAppSpecificPrefix().length();
                // The name returned by saveToGP7 is shortened by the length of the app-specific
                // prefix before it goes into the file list. The file's last-modified time is read
                // through the unshortened name.
                String filename = filepath.substring(prefixLen);
                FileMetaData newFile = new FileMetaData(0, filename, context.getFileStreamPath(filepath).lastModified());
                newFile.setAlias(originalName);
                FileListDataSource.addFileToDatabase(activity.getApplication(), newFile);
                return filepath;
            }
        } else if (gpifVersion == 6) {

            // A null or zero-length container is treated as a failure and nothing is stored.
            byte[] saved = saveToGPX();
            if ((saved != null) && (saved.length != 0)) {
                return FileListDataSource.addData(saved, originalName, activity.getApplication());
            }
        }
        return null;
    }

    /**
     * Packs score.gpif and, when the misc resource loads, misc.xml into the GPX container via
     * Filesystem.
     */
    private byte[] saveToGPX() {

        Filesystem fs = new Filesystem();
        final Map<String, byte[]> files = new HashMap<>();

        // GPIF
        byte[] score = content.toString().getBytes();
        files.put("score.gpif", score);

        // MISC
        String miscContent = getContentFromXML(activity, R.raw.misc, false);
        if (miscContent != null) {
            byte[] misc = miscContent.getBytes();
            files.put("misc.xml", misc);
        }

        return fs.createGPXFromFiles(files);
    }

    private native boolean saveToZip(String filepath, byte[] content);

    /**
     * The output name is computed from the UTF-8 score bytes. An empty private file is created
     * first, so its absolute path exists when the native routine writes the archive to it.
     */
    private String saveToGP7(Context context) {
        // GPIF
        byte[] scoreData = content.toString().getBytes(StandardCharsets.UTF_8);
        String filename = StorageAccessHelper.computeFilenameFromContent(scoreData);
        try {
            context.openFileOutput(filename, Context.MODE_PRIVATE).close(); // Create new file
            String filePath = context.getFileStreamPath(filename).getAbsolutePath();
            // Invoke saveToZip native function
            if (saveToZip(filePath, scoreData)) {
                // Success returns the bare file name, not the absolute path handed to the native
                // call.
                return filename;
            } else {
                // Delete file if saveToZip failed
                context.deleteFile(filename);
            }
        } catch (IOException e) {
            // An IOException while creating the file is logged and leads to null.
            Logging.e(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Parses a raw XML resource and serializes it back to a string with a default transformer.
     * With rmRootNode, the UTF-8 declaration and every "<Root>" and "</Root>" text are removed by
     * plain replacement, which leaves the inner content for splicing into the document. Any parse,
     * configuration, I/O or transform error is logged and gives null.
     */
    public static String getContentFromXML(Context context, int id, boolean rmRootNode) {

        DocumentBuilderFactory dbFactory;
        try (InputStream in = context.getResources().openRawResource(id)) {

            dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            // Without it some transformers write standalone="no" in the declaration, which the
            // removal below then misses.
            doc.setXmlStandalone(true);

            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            String str = writer.toString();
            return rmRootNode ? str.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "").replace("<Root>", "").replace("</Root>", "") : str;
        } catch (FactoryConfigurationError e) {
            Log.d("DEBUG", "Unable to get a document builder factory: " + e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.d("DEBUG", "Parser was unable to be configured: " + e.getMessage());
        } catch (SAXException e) {
            Log.d("DEBUG", "Parsing error: " + e.getMessage());
        } catch (IOException e) {
            Log.d("DEBUG", "I/O error: " + e);
        } catch (TransformerException | TransformerFactoryConfigurationError e) {
            Log.d("DEBUG", e.getMessage());
        }
        return null;
    }

    /**
     * Reads the general_midi resource as a plist-like list. Each "key" sets the current name, and
     * the next "array" stores its first two children's content under that name. Example: key "X"
     * followed by an array holding "25" and "Y" gives X → ["25", "Y"]. A failed load or parse
     * gives an empty table.
     */
    public static Hashtable<String, String[]> getGeneralMIDIFromString(Context context) {

        Hashtable<String, String[]> gm_table = new Hashtable<>();
        String gm_node_content = getContentFromXML(context, R.raw.general_midi, false);
        if (gm_node_content == null)
            return gm_table;
        XMLNode gm_node = XMLNode.parseString(gm_node_content);
        if (gm_node == null)
            return gm_table;

        String name = null;

        for (XMLNode plist_keys : gm_node.getChildren()) {

            // Dict
            if (plist_keys.getName().equals("key"))
                name = plist_keys.getContent();
            if (plist_keys.getName().equals("array")) {
                gm_table.put(name, new String[]{plist_keys.getChildren().get(0).getContent(), plist_keys.getChildren().get(1).getContent()});
            }
        }

        return gm_table;
    }

    /**
     * Turns each "dict" child of the instruments_type root into a table of key to string value.
     * Only "string" values are kept. List order follows the resource, and buildTrackElements
     * relies on that when it picks the first matching entry.
     */
    public static List<Hashtable<String, String>> getInstrumentTypesFromString(Context context) {

        List<Hashtable<String, String>> itList = new ArrayList<>();

        String i_node_content = getContentFromXML(context, R.raw.instruments_type, false);
        if (i_node_content == null)
            return itList;
        XMLNode i_node = XMLNode.parseString(i_node_content);
        if (i_node == null)
            return itList;

        // plist node
        for (XMLNode plist_keys : i_node.getChildren()) {

            // Dict
            if (plist_keys.getName().equals("dict")) {

                Hashtable<String, String> itDict = new Hashtable<>();

                String kname = null; // node key name
                for (XMLNode n : plist_keys.getChildren()) {

                    // A value is filed under the most recent key, so keys must come before their
                    // values, as in a plist.
                    if (n.getName().equals("key"))
                        kname = n.getContent();
                    if (n.getName().equals("string"))
                        itDict.put(kname, n.getContent());
                }
                itList.add(itDict);
            }
        }

        return itList;
    }

    /**
     * Maps each instrument key in the tunings resource to the list of dicts in its following
     * array. Each dict becomes a table of key to string value. Non-dict children of an array are
     * skipped, and a failed load or parse gives an empty table.
     */
    public static Hashtable<String, List<Hashtable<String, String>>> getTuningFromString(Context context) {

        Hashtable<String, List<Hashtable<String, String>>> strings = new Hashtable<>();

        String tunings_content = getContentFromXML(context, R.raw.tunings, false);
        if (tunings_content == null)
            return strings;
        XMLNode tunings_node = XMLNode.parseString(tunings_content);
        if (tunings_node == null)
            return strings;

        // plist node
        String instrumentName = null; // node key name
        for (XMLNode plist_keys : tunings_node.getChildren()) {

            if (plist_keys.getName().equals("key"))
                instrumentName = plist_keys.getContent();
            if (plist_keys.getName().equals("array")) {
                List<Hashtable<String, String>> tunings = new ArrayList<>();

                for (XMLNode dict : plist_keys.getChildren()) {
                    if (dict.getName().equals("dict")) {
                        // A dictionary of strings
                        Hashtable<String, String> tuning = new Hashtable<>();

                        // Children of a tuning item
                        String dictKey = null;
                        for (XMLNode tuning_string : dict.getChildren()) {

                            if (tuning_string.getName().equals("key"))
                                dictKey = tuning_string.getContent();
                            if (tuning_string.getName().equals("string"))
                                tuning.put(dictKey, tuning_string.getContent());
                        }
                        tunings.add(tuning);
                    }
                }
                // A later array under the same key replaces the earlier list.
                strings.put(instrumentName, tunings);
            }
        }

        return strings;
    }

}
