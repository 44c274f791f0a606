/*
 * Persists app and player preferences in one private SharedPreferences file named by PREFS_NAME,
 * addressed through int constants instead of raw strings. Each typed read or write first turns the
 * int into its stored string name with keyValue, then fetches the preferences from the held
 * Context and reads, or applies a single edit. Callers normally reach it through getInstance,
 * which creates one shared object on first use. The key strings are what is saved on the device,
 * so renaming one makes values saved earlier unreachable under the new name.
 */
package com.prilevio.guitarpro.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GlobalSettings {

    public static final int NULL = -1;

    /**
     * Marker for parameters that take one of the key constants below; with SOURCE retention it
     * exists only for tooling and has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Settings {

    }
    /**
     * The numeric values only select a case in keyValue and are never stored themselves; a new key
     * needs both a unique constant here and a matching case there.
     */
    public static final int PLAYER_SET_NOTATIONS = 0;
    public static final int PLAYER_ENABLE_LOOP = 3;
    public static final int PLAYER_SET_SCORESIZE = 2;
    public static final int PLAYER_ENABLE_COUNTDOWN = 4;
    public static final int PLAYER_ENABLE_METRONOME = 5;
    public static final int PLAYER_ENABLE_INTERLOOPCOUNTDOWN = 6;
    public static final int PLAYER_SET_METRONOMEVOLUME = 7;
    public static final int PLAYER_SHOW_FRETBOARD = 8;
    public static final int PLAYER_ENABLE_LEFTHANDED_FRETBOARD = 9;
    public static final int PLAYER_FORCE_KEYBOARD = 10;
    public static final int PLAYER_PAUSE_PLAYBACK_AFTERUSERSCROLL = 12;
    public static final int PLAYER_ENABLE_PLAYBACK_INBACKGROUND = 13;
    public static final int PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED = 14;
    public static final int PLAYER_SET_METRONOMEBANKID = 15;
    public static final int PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE = 16;
    public static final int PLAYER_SHOW_CHORDDIAGRAMS_ON_TOP_OF_SCORE = 17;
    public static final int PLAYER_SHOW_NOTEPADFRETBOARD = 18;
    public static final int PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD = 19;
    public static final int PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING = 20;
    public static final int PLAYER_TUNING_SHOW_FLAT = 21;


    /**
     * App-level keys sit in the 100 range and navigation in the 200 range, keeping them apart from
     * the player keys numbered 0 to 21.
     */
    public static final int APP_FIRST_LAUNCH = 100;
    public static final int APP_TIME_SINCE_REVIEW_CHOICE = 101;
    public static final int APP_LAST_VERSION = 102;
    public static final int APP_TABLET_MODE = 103;
    public static final int APP_SHOW_MY_SONG_BOOK = 104;

    public static final int NAVIGATION_DRAWER_LAST_ITEM = 200;

    public static final String PREFS_NAME = "Settings";

    /**
     * volatile makes the object written inside the lock in getInstance visible to threads that
     * read it in the unsynchronized first check.
     */
    private static volatile GlobalSettings instance;

    private final Context context;

    /**
     * Returns aDefaultValue when the key has never been written; the same default rule holds for
     * the other typed read methods.
     */
    public boolean readBool(@Settings int aKey, boolean aDefaultValue) {
        return getSharedPreferences().getBoolean(keyValue(aKey), aDefaultValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read that follows sees the new value without waiting for the disk.
     */
    public void writeBool(@Settings int aKey, boolean aValue) {
        getSharedPreferences().edit().putBoolean(keyValue(aKey), aValue).apply();
    }

    public int readInt(@Settings int aKey, int aDefaultValue) {
        return getSharedPreferences().getInt(keyValue(aKey), aDefaultValue);
    }

    public void writeInt(@Settings int aKey, int aValue) {
        getSharedPreferences().edit().putInt(keyValue(aKey), aValue).apply();
    }

    public float readFloat(@Settings int aKey, float aDefaultValue) {
        return getSharedPreferences().getFloat(keyValue(aKey), aDefaultValue);
    }

    public void writeFloat(@Settings int aKey, float aValue) {
        getSharedPreferences().edit().putFloat(keyValue(aKey), aValue).apply();
    }

    public long readLong(@Settings int aKey, long aDefaultValue) {
        return getSharedPreferences().getLong(keyValue(aKey), aDefaultValue);
    }

    public void writeLong(@Settings int aKey, long aValue) {
        getSharedPreferences().edit().putLong(keyValue(aKey), aValue).apply();
    }

    /**
     * The one-argument form returns null when nothing was stored under the key.
     */
    public String readString(@Settings int aKey) {
        return getSharedPreferences().getString(keyValue(aKey), null);
    }

    public String readString(@Settings int aKey, String aDefaultValue) {
        return getSharedPreferences().getString(keyValue(aKey), aDefaultValue);
    }

    public void writeString(@Settings int aKey, String aValue) {
        getSharedPreferences().edit().putString(keyValue(aKey), aValue).apply();
    }

    /**
     * The file is looked up on every call rather than cached, and MODE_PRIVATE restricts it to
     * this app. NotificationHelpers opens the same file through PREFS_NAME, so its
     * "timeSinceReviewChoice" entry is the value read here under APP_TIME_SINCE_REVIEW_CHOICE.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    private static String keyValue(@Settings int aKey) {
        // Several stored names differ from their constant names; for example PLAYER_SET_SCORESIZE
        // (2) is saved as "partitionSize". These strings must stay as they are for existing saved
        // values to keep being found.
        switch (aKey) {
            case APP_FIRST_LAUNCH:
                return "firstLaunch";
            case APP_TIME_SINCE_REVIEW_CHOICE:
                return "timeSinceReviewChoice";
            case APP_LAST_VERSION:
                return "lastVersion";
            case NAVIGATION_DRAWER_LAST_ITEM:
                return "NAVIGATION_DRAWER_LAST_ITEM";
            case PLAYER_SET_NOTATIONS:
                return "trackRepresentation";
            case PLAYER_SET_SCORESIZE:
                return "partitionSize";
            case PLAYER_ENABLE_LOOP:
                return "PLAYER_ENABLE_LOOP";
            case PLAYER_ENABLE_COUNTDOWN:
                return "shouldCountdown";
            case PLAYER_ENABLE_METRONOME:
                return "hasMetronome";
            case PLAYER_ENABLE_INTERLOOPCOUNTDOWN:
                return "interLoopCountdown";
            case PLAYER_SET_METRONOMEVOLUME:
                return "metronomeVolume";
            case PLAYER_SHOW_FRETBOARD:
                return "activateFretboard";
            case PLAYER_ENABLE_LEFTHANDED_FRETBOARD:
                return "leftHanded";
            case PLAYER_FORCE_KEYBOARD:
                return "forcePianoKeyboard";
            case PLAYER_PAUSE_PLAYBACK_AFTERUSERSCROLL:
                return "scrollPause";
            case PLAYER_ENABLE_PLAYBACK_INBACKGROUND:
                return "playbackInBackground";
            case PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED:
                return "metronomeAccentuateFirstBeat";
            case PLAYER_SET_METRONOMEBANKID:
                return "metronomeBank";
            case PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE:
                return "diagramInScore";
            case PLAYER_SHOW_CHORDDIAGRAMS_ON_TOP_OF_SCORE:
                return "diagramListAtBeginning";
            case PLAYER_SHOW_NOTEPADFRETBOARD:
                return "showNotePadFretboard";
            case PLAYER_ENABLE_EFFECT_ON_NOTEPAD_FRETBOARD:
                return "effectsOnFretBoard";
            case PLAYER_ENABLE_PLAY_WHILE_NOTEPAD_EDITING:
                return "playWhileEditing";
            case PLAYER_TUNING_SHOW_FLAT:
                return "displayFlat";
            case APP_TABLET_MODE:
                return "tabletMode";
            case APP_SHOW_MY_SONG_BOOK:
                return "APP_SHOW_MY_SONG_BOOK";

        }
        // Any int not listed above, including NULL (-1), falls through to a null name.
        return null;
    }

    // Singleton

    public static GlobalSettings getInstance(Context aContext) {
        // Double-checked locking: the outer check skips the lock once the object exists, and the
        // inner one stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (GlobalSettings.class) {
                if (instance == null) {
                    // Only the first caller's Context is kept; later calls ignore their argument
                    // and return the existing object.
                    instance = new GlobalSettings(aContext);
                }
            }
        }
        return instance;
    }

    /**
     * Being public, the constructor also lets code build separate instances outside the singleton;
     * they still see the same values because each opens the file named by PREFS_NAME.
     */
    public GlobalSettings(Context aContext) {
        context = aContext;
    }
}
