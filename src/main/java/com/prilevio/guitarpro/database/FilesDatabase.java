/*
 * Keeps the app's SQLite catalogue of scores and note pads. A Score table points to shared rows in
 * seven single-name tables (album, artist, title and the like); further tables hold per-score and
 * per-track customization rows, and a NotePad table stands on its own. One static helper and one
 * writable connection are created lazily, and the query and update methods mostly reach them
 * through getInstance().getDatabase(), so callers need no setup call while an activity or explicit
 * context is available. Adding a score resolves or inserts each named row and stores their ids.
 * Renaming goes through updateNamedEntry, which reuses, renames or forks a shared row depending on
 * how many scores use it. Deleting a score first removes the named rows only it uses and its
 * customizations, then the Score row itself, relying on foreign keys switched on at every open.
 */
package com.prilevio.guitarpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.util.Log;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.serializable.ScoreInformationSerializable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper instance only carries the schema callbacks; all reads and writes go through static
 * methods that share the static database field below.
 */
public class FilesDatabase extends SQLiteOpenHelper {

    /**
     * Single helper for the process, set by whichever createInstance overload runs first; later
     * calls keep it.
     */
    private static FilesDatabase instance;
    /**
     * Cached writable connection used by every static method; once set it is never reset here, so
     * all callers share one connection.
     */
    private static SQLiteDatabase database;

    private static final String DATABASE_NAME = "files.database";
    /**
     * onCreate builds the version-4 schema in one go, so raising this number needs a matching step
     * in onUpgrade for existing installs.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * The seven name tables share one shape (_id plus name), which lets createNamedEntry,
     * getNamedEntry and updateNamedEntry work on any of them by table name; the matching Score
     * column is always the lower-cased table name plus "_id".
     */
    private static final String CREATE_TABBER_TABLE = "CREATE TABLE Tabber (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_MUSICWRITER_TABLE = "CREATE TABLE MusicWriter (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_LYRICS_TABLE = "CREATE TABLE Lyrics (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_TITLE_TABLE = "CREATE TABLE Title (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_COPYRIGHT_TABLE = "CREATE TABLE Copyright (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_ARTIST_TABLE = "CREATE TABLE Artist (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    private static final String CREATE_ALBUM_TABLE = "CREATE TABLE Album (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT);";

    /**
     * One row per customized score; the link lives in Score.scoreCustomization_id, not here, and
     * createScoreCustomization writes the defaults.
     */
    private static final String CREATE_SCORECUSTOMIZATION_TABLE = "CREATE TABLE ScoreCustomization (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "metronome INTEGER," +
            "metronomeValue FLOAT," +
            "selectedTrack INTEGER," +
            "transposition FLOAT" +
            ");";

    /**
     * The reference has no ON DELETE clause, so with foreign keys on, a ScoreCustomization row
     * cannot be deleted while track rows still point to it. The column order here also fixes the
     * indexes read by getTrackCustomizationForScoreCustomID.
     */
    private static final String CREATE_TRACKCUSTOMIZATION_TABLE = "CREATE TABLE TrackCustomization (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "bank TEXT," +
            "mute INTEGER," +
            "solo INTEGER," +
            "trackIndex INTEGER," +
            "volume FLOAT," +
            "scoreCustomization_id INTEGER REFERENCES ScoreCustomization(_id)" +
            ");";

    /**
     * ON DELETE SET NULL makes deleting a shared name or customization row clear the score's link
     * instead of failing; this only takes effect because onOpen switches foreign keys on.
     * lastOpenedDate is 0 for a score never opened, and the time columns hold milliseconds from
     * System.currentTimeMillis or File.lastModified.
     */
    private static final String CREATE_SCORE_TABLE = "CREATE TABLE Score (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "title_id INTEGER REFERENCES Title(_id) ON DELETE SET NULL," +
            "album_id INTEGER REFERENCES Album(_id) ON DELETE SET NULL," +
            "artist_id INTEGER REFERENCES Artist(_id) ON DELETE SET NULL," +
            "copyright_id INTEGER REFERENCES Copyright(_id) ON DELETE SET NULL," +
            "lyrics_id INTEGER REFERENCES Lyrics(_id) ON DELETE SET NULL," +
            "musicwriter_id INTEGER REFERENCES MusicWriter(_id) ON DELETE SET NULL," +
            "tabber_id INTEGER REFERENCES Tabber(_id) ON DELETE SET NULL," +
            "scoreCustomization_id INTEGER REFERENCES ScoreCustomization(_id) ON DELETE SET NULL," +
            "detune FLOAT," +
            "databaseTime INTEGER," +
            "lastOpenedDate INTEGER," +
            "modificationTime INTEGER," +
            "favorite INTEGER," +
            "filename TEXT," +
            "originalFilename TEXT," +
            "scoreType TEXT," +
            "cachedLandscapeImage TEXT," +
            "cachedPortraitImage TEXT," +
            "arrangement TEXT" +
            ");";

    /**
     * NotePad has no foreign keys; it shares the filename and cached image columns with Score,
     * which is why the cache methods take the table name as a parameter.
     */
    private static final String CREATE_NOTEPAD_TABLE = "CREATE TABLE NotePad (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "title TEXT," +
            "filename TEXT," +
            "databaseTime INTEGER," +
            "lastOpenedDate INTEGER," +
            "modificationTime INTEGER," +
            "gpFileAssociated TEXT," +
            "cachedLandscapeImage TEXT," +
            "cachedPortraitImage TEXT" +
            ");";

    /**
     * Built only through createInstance; the context may be null when neither activity instance
     * exists.
     */
    protected FilesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created and again from dropDatabase; the tables
     * referenced by Score and TrackCustomization are listed before them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ALBUM_TABLE);
        db.execSQL(CREATE_ARTIST_TABLE);
        db.execSQL(CREATE_COPYRIGHT_TABLE);
        db.execSQL(CREATE_TITLE_TABLE);
        db.execSQL(CREATE_LYRICS_TABLE);
        db.execSQL(CREATE_MUSICWRITER_TABLE);
        db.execSQL(CREATE_TABBER_TABLE);
        db.execSQL(CREATE_SCORECUSTOMIZATION_TABLE);
        db.execSQL(CREATE_TRACKCUSTOMIZATION_TABLE);
        db.execSQL(CREATE_SCORE_TABLE);
        db.execSQL(CREATE_NOTEPAD_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Enable foreign key constraints
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Empties the whole database by dropping every table and rebuilding the schema on the same
     * connection; IF EXISTS keeps the drops from failing when a table such as NotePad was never
     * created.
     */
    public static void dropDatabase() {
        FilesDatabase db = getInstance();
        SQLiteDatabase database = db.getWritableDatabase();

        database.execSQL("DROP TABLE IF EXISTS Title;");
        database.execSQL("DROP TABLE IF EXISTS Copyright;");
        database.execSQL("DROP TABLE IF EXISTS Artist;");
        database.execSQL("DROP TABLE IF EXISTS Album;");
        database.execSQL("DROP TABLE IF EXISTS Lyrics;");
        database.execSQL("DROP TABLE IF EXISTS MusicWriter;");
        database.execSQL("DROP TABLE IF EXISTS Tabber;");
        database.execSQL("DROP TABLE IF EXISTS TrackCustomization;");
        database.execSQL("DROP TABLE IF EXISTS ScoreCustomization;");
        database.execSQL("DROP TABLE IF EXISTS Score;");
        database.execSQL("DROP TABLE IF EXISTS NotePad;");

        // onCreate is called directly rather than through the helper, so the stored schema version
        // stays as it is and no onUpgrade runs afterwards.
        db.onCreate(database);
    }

    /**
     * The steps are cumulative: a version-1 database runs all three, a version-3 database only
     * adds arrangement. Fresh installs never come here because onCreate already builds the
     * version-4 schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // columns holding the cached thumb images of scores
            db.execSQL("ALTER TABLE Score ADD cachedLandscapeImage TEXT");
            db.execSQL("ALTER TABLE Score ADD cachedPortraitImage TEXT");
        }

        if (oldVersion < 3) {
            // Reuses the current NotePad definition, so upgraded and fresh databases end up with
            // the same NotePad columns.
            db.execSQL(CREATE_NOTEPAD_TABLE);
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE Score ADD arrangement TEXT");
        }
    }

    /**
     * Prefers the main activity, then the player activity, and passes the application context so
     * the helper outlives either activity; when neither instance exists the helper is built with a
     * null context.
     */
    private static void createInstance() {
        if (instance == null) {
            // use the main activity if available, the player activity otherwise
            Context context = GuitarProActivity.getInstance();
            if (context == null) {
                context = PlayerActivity.getInstance();
            }

            instance = new FilesDatabase(context != null ? context.getApplicationContext() : null);
        }
        // Checked apart from the instance so that a helper already present still gets its
        // connection opened; opening is what triggers onCreate, onUpgrade and onOpen.
        if (database == null) {
            database = instance.getWritableDatabase();
        }
    }

    /**
     * Lets a caller provide the context explicitly; once an instance exists, the context given
     * here is ignored.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new FilesDatabase(context);
        }
        if (database == null) {
            database = instance.getWritableDatabase();
        }
    }

    public static FilesDatabase getInstance() {
        // Every accessor call goes through createInstance, so whichever method is called first
        // opens the database; later calls only pay for two null checks.
        createInstance();
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Although an instance method, it returns the static shared connection, so any
        // FilesDatabase object yields the same one.
        createInstance();
        return database;
    }

    /// Named entries

    /**
     * Return entry's id, create it if does not exist
     */
    private static long createNamedEntry(SQLiteDatabase database, String tableName, String name) {
        // A null name gives -1 without touching the table; createDatabaseEntry casts this straight
        // into the score's id columns.
        if (name == null) {
            return -1;
        }

        long result;
        // Exact, case-sensitive match with the name quoted by sqlEscapeString, so a name such as
        // O'Brien becomes 'O''Brien'. Reusing an existing row means scores with the same name
        // share one id, which deleteObjectIfNeeded and updateNamedEntry depend on.
        Cursor cursor = database.query(tableName, new String[]{BaseColumns._ID}, "name = " + DatabaseUtils.sqlEscapeString(name), null, null, null, null);
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            result = database.insert(tableName, null, values);
        } else {
            cursor.moveToFirst();
            // When several rows carry the name, the first returned is the one reused.
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Return the new entry's id
     */
    private static long createEntryWithContentValues(SQLiteDatabase database, String tableName, ContentValues values) {
        // Null values return -1, the same value insert reports on failure, so callers test a
        // single sentinel.
        if (values == null) {
            return -1;
        }

        return database.insert(tableName, null, values);
    }

    /**
     * Return whether deletion was successful
     */
    private static boolean deleteNamedEntry(SQLiteDatabase database, String tableName, String name) {
        if (name == null) {
            return false;
        }

        // Removes every row with that name, not only one; the result is true when at least one row
        // went.
        return database.delete(tableName, "name = " + DatabaseUtils.sqlEscapeString(name), null) != 0;
    }

    /**
     * Return name
     */
    private static String getNamedEntry(SQLiteDatabase database, String tableName, long id) {
        // Negative ids, such as the -1 from createNamedEntry, return null without running a query.
        if (id < 0) {
            return null;
        }

        String name = null;
        Cursor cursor = database.query(tableName, new String[]{"name"}, BaseColumns._ID + "=" + id, null, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            name = cursor.getString(0);
        }

        cursor.close();
        return name;
    }

    /**
     * Return whether update was successful
     */
    private static boolean updateEntryWithContentValues(SQLiteDatabase database, String tableName, ContentValues values, long id) {
        if (values == null) {
            return false;
        }

        // True when at least one row had the given id; missing rows give false rather than an
        // error.
        return (database.update(tableName, values, BaseColumns._ID + "=" + id, null) > 0);
    }

    /**
     * Return the new entry's id
     */
    private static long updateNamedEntry(SQLiteDatabase database, String tableName, String newName, String oldName) {
        // Null names are treated as the empty string, so an old null only matches rows named ""
        // and a new null stores "".
        String nautiNewName = (newName == null ? "" : newName);
        String nautiOldName = (oldName == null ? "" : oldName);
        // A null database argument falls back to the shared connection.
        SQLiteDatabase db = (database == null ? FilesDatabase.getInstance().getDatabase() : database);
        // cursor finds a row already carrying the new name; theCursor lists the scores linked to
        // the row with the old name, joined through the lower-cased table name, e.g. "MusicWriter"
        // gives Score.musicwriter_id.
        Cursor cursor = db.query(tableName, new String[]{BaseColumns._ID}, "name = " + DatabaseUtils.sqlEscapeString(nautiNewName), null, null, null, null);
        Cursor theCursor = db.query("Score," + tableName, new String[]{"Score._id", tableName + "._id"}, tableName + ".name = " + DatabaseUtils.sqlEscapeString(nautiOldName) + " AND Score." + tableName.toLowerCase() + "_id =" + tableName + "._id", null, null, null, null);

        long daID = -1;
        // The new name already exists, so its id is reused. The old row is deleted only when the
        // names differ and exactly one score used it; with scores 1 and 2 on "A" and score 3 on
        // "B", moving score 1 to "B" returns B's id and keeps "A" for score 2.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            daID = cursor.getInt(0);

            if (!nautiOldName.equals(nautiNewName) && theCursor.getCount() == 1) {
                db.delete(tableName, "name=" + DatabaseUtils.sqlEscapeString(nautiOldName), null);
            }
        } else if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("name", nautiNewName);
            if (theCursor.getCount() > 1) {
                daID = db.insert(tableName, null, values);
            } else {
                db.update(tableName, values, "name=" + DatabaseUtils.sqlEscapeString(nautiOldName), null);

                if (theCursor.moveToFirst()) {
                    daID = theCursor.getLong(1);
                }
            }
        }

        // Both cursors are closed on every path, as no branch returns early.
        cursor.close();
        theCursor.close();
        return daID;
    }

    /// Entries

    /// Albums
    private static long createAlbum(SQLiteDatabase database, String name) {
        // Each table wrapper below fixes only the table name and passes everything else to the
        // generic named-entry helpers.
        return createNamedEntry(database, "Album", name);
    }

    private static boolean deleteAlbum(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Album", name);
    }

    private static String getAlbumName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Album", id);
    }

    public static long updateAlbumName(SQLiteDatabase database, String newName, String oldName) {
        // Public so updateOrResetScoreInformation can rename an album; the returned id is the one
        // the score has to point to afterwards.
        return updateNamedEntry(database, "Album", newName, oldName);
    }

    /// Artists
    private static long createArtist(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "Artist", name);
    }

    private static boolean deleteArtist(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Artist", name);
    }

    private static String getArtistName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Artist", id);
    }

    public static long updateArtistName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "Artist", newName, oldName);
    }

    /// Copyrights
    private static long createCopyright(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "Copyright", name);
    }

    private static boolean deleteCopyright(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Copyright", name);
    }

    private static String getCopyrightName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Copyright", id);
    }

    public static long updateCopyrightName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "Copyright", newName, oldName);
    }

        /// Lyrics
    private static long createLyrics(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "Lyrics", name);
    }

    private static boolean deleteLyrics(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Lyrics", name);
    }

    private static String getLyricsName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Lyrics", id);
    }

    public static long updateLyricsName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "Lyrics", newName, oldName);
    }

    /// Music writers
    private static long createMusicWriter(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "MusicWriter", name);
    }

    private static boolean deleteMusicWriter(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "MusicWriter", name);
    }

    private static String getMusicWriterName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "MusicWriter", id);
    }

    public static long updateMusicWriterName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "MusicWriter", newName, oldName);
    }

    /// Tabbers
    private static long createTabber(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "Tabber", name);
    }

    private static boolean deleteTabber(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Tabber", name);
    }

    private static String getTabberName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Tabber", id);
    }

    public static long updateTabberName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "Tabber", newName, oldName);
    }

    /// Title
    private static long createTitle(SQLiteDatabase database, String name) {
        return createNamedEntry(database, "Title", name);
    }

    private static boolean deleteTitle(SQLiteDatabase database, String name) {
        return deleteNamedEntry(database, "Title", name);
    }

    private static String getTitleName(SQLiteDatabase database, long id) {
        return getNamedEntry(database, "Title", id);
    }

    public static long updateTitleName(SQLiteDatabase database, String newName, String oldName) {
        return updateNamedEntry(database, "Title", newName, oldName);
    }

    /// Scores

    /**
     * Add or update an entry to the database with the provided informations.
     * An existing entry is only updated when replace is true, otherwise -1 is returned.
     */
    public static long createDatabaseEntry(String filename, String originalFilename, ScoreInformations informations, boolean replace) {
        // Adds a score, or refreshes its metadata in place when replace is set; the returned value
        // is the Score row id.
        SQLiteDatabase db = getInstance().getDatabase();

        // Scores are keyed by the exact stored filename; the first matching row is the one
        // updated.
        Cursor cursor = db.query("Score", new String[]{BaseColumns._ID}, "filename=" + DatabaseUtils.sqlEscapeString(filename), null, null, null, null);
        boolean contains = (cursor.getCount() != 0);
        long scoreID = -1;
        if (contains) {
            // Without replace an existing score is left untouched and -1 is returned, the same
            // value as a failed insert.
            if (!replace) {
                cursor.close();
                return -1;
            } else {
                cursor.moveToFirst();
                scoreID = cursor.getInt(0);
            }
        }
        cursor.close();

        // GuitarProActivity.getInstance() must return an instance here, because its result is
        // dereferenced at once.
        Context lightGPContext = GuitarProActivity.getInstance().getApplicationContext();
        final File file;
        // Filenames for which isAMSBFile is true get no File, so they are stored without a
        // modificationTime.
        if (!FileListDataSource.isAMSBFile(filename)) {
            file = FileListDataSource.getFileFromFilename(lightGPContext, filename);
        } else {
            file = null;
        }

        // Each metadata field is resolved to a shared named row, creating it on first use; a null
        // field yields -1, cast to int like the real ids.
        int albumID = (int) createAlbum(db, informations.getAlbum());
        int artistID = (int) createArtist(db, informations.getArtist());
        int titleID = (int) createTitle(db, informations.getTitle());
        int copyrightID = (int) createCopyright(db, informations.getCopyright());
        // The lyrics column is filled from getLyricsWriter.
        int lyricsID = (int) createLyrics(db, informations.getLyricsWriter());
        int musicWriterID = (int) createMusicWriter(db, informations.getMusicWriter());
        int tabberID = (int) createTabber(db, informations.getTabber());

        ContentValues values = new ContentValues();
        values.put("album_id", albumID);
        values.put("artist_id", artistID);
        values.put("title_id", titleID);
        values.put("copyright_id", copyrightID);
        values.put("lyrics_id", lyricsID);
        values.put("musicwriter_id", musicWriterID);
        values.put("tabber_id", tabberID);
        values.put("filename", filename);
        values.put("originalFilename", originalFilename);
        // favorite is written as 0 on both paths, so replacing an existing score clears its
        // favorite flag.
        values.put("favorite", 0);
        values.put("scoreType", informations.getScoreType().toString());
        String arrangementName = informations.getArrangement();
        // arrangement is only written when present, so a replace with no arrangement keeps the
        // stored one.
        if (arrangementName != null) {
            values.put("arrangement", arrangementName);
        }

        if (file != null) {
            values.put("modificationTime", file.lastModified());
        }

        // On update, databaseTime, lastOpenedDate and scoreCustomization_id are absent from the
        // values, so the score keeps its history and customization.
        if (contains) {
            db.update("Score", values, BaseColumns._ID + "=" + scoreID, null);
        } else {
            // databaseTime is set only on insert and drives getRecentlyAddedScoreCursor; a
            // lastOpenedDate of 0 keeps the new score out of getRecentlyOpenedScoreCursor.
            values.put("databaseTime", System.currentTimeMillis());
            values.put("lastOpenedDate", 0);
            // insert returns -1 on failure, which is passed on to the caller unchanged.
            scoreID = db.insert("Score", null, values);
        }

        return scoreID;
    }

    /**
     * returns all registered filenames in Score and NotePad tables.
     */
    public static List<String> getAllFilenames() {
        // Score filenames come first, then NotePad ones; there is no de-duplication, so a filename
        // present in both tables appears twice.
        List<String> filenames = new ArrayList<String>();

        SQLiteDatabase db = getInstance().getDatabase();
        Cursor cr = db.query("Score", new String[]{"filename"}, null, null, null, null, null);

        // moveToFirst is false on an empty table, which skips the do-while and avoids reading a
        // nonexistent row.
        if (cr.moveToFirst()) {
            do {
                filenames.add(cr.getString(0));
            }
            while (cr.moveToNext());
        }
        cr.close();

        cr = db.query("NotePad", new String[]{"filename"}, null, null, null, null, null);

        if (cr.moveToFirst()) {
            do {
                filenames.add(cr.getString(0));
            }
            while (cr.moveToNext());
        }
        cr.close();

        return filenames;
    }

    /**
     * Return filename associated to the score ID.
     */
    public static String getFilenameForScoreID(long id) {
        // Stays null when no Score row has the id.
        String filename = null;
        Cursor cr = getInstance().getDatabase().query("Score", new String[]{"filename"}, BaseColumns._ID + "=" + id, null, null, null, null);
        if (cr.moveToFirst()) {
            filename = cr.getString(0);
        }
        cr.close();
        return filename;
    }

    /**
     * Return original filename associated to the score ID.
     */
    public static String getOriginalFilenameForScoreID(long id) {
        String originalFilename = null;
        Cursor cr = getInstance().getDatabase().query("Score", new String[]{"originalFilename"}, BaseColumns._ID + "=" + id, null, null, null, null);
        if (cr.moveToFirst()) {
            originalFilename = cr.getString(0);
        }
        cr.close();

        // Fall back to the last path component of the stored filename
        if (originalFilename == null) {
            String filename = getFilenameForScoreID(id);
            String[] splitName = filename.split("/");
            originalFilename = splitName[splitName.length - 1];
        }

        return originalFilename;
    }

    public static ScoreImporter.ScoreType getScoreTypeForScoreID(long scoreID) {
        // When no row matches, null is handed to ScoreType.fromString.
        String scoreType = null;
        Cursor cr = getInstance().getDatabase().query("Score", new String[]{"scoreType"}, BaseColumns._ID + "=" + scoreID, null, null, null, null);
        if (cr.moveToFirst()) {
            scoreType = cr.getString(0);
        }
        cr.close();

        return ScoreImporter.ScoreType.fromString(scoreType);
    }

    /**
     * Return the modification time of the Score with the specified ID.
     */
    public static long getModificationTimeForScoreID(long scoreID) {
        Cursor cursor = getInstance().getDatabase().query("Score", new String[]{"modificationTime"}, BaseColumns._ID + "=" + scoreID, null, null, null, null);
        // 0 is returned when the score does not exist.
        long time = 0;
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }

        cursor.close();
        return time;
    }

    /**
     * Return the last opened time of the Score with the specified ID.
     */
    public static long getLastOpenedTimeForScoreID(long scoreID) {
        Cursor cursor = getInstance().getDatabase().query("Score", new String[]{"lastOpenedDate"}, BaseColumns._ID + "=" + scoreID, null, null, null, null);
        // 0 means either a missing score or one never opened, since new scores are inserted with
        // lastOpenedDate 0.
        long time = 0;
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }

        cursor.close();

        return time;
    }

    /**
     * Return title for the score with the provided id.
     */
    public static String getTitleForScoreID(long scoreID) {
        String title = null;
        // Inner join, so the title is null when the score is absent or its title_id matches no
        // Title row; the other ...ForScoreID getters below work the same way.
        Cursor cr = getInstance().getDatabase().query("Score,Title", new String[]{"Title.name"}, "Score._id=" + scoreID + " AND Score.title_id = Title._id", null, null, null, null);
        if (cr.moveToFirst()) {
            title = cr.getString(0);
        }
        cr.close();
        return title;
    }

    /**
     * Return the ID of the title specified.
     */
    public static int getTitleID(String title) {
        // -1 when no Title row has that exact name; with duplicates the first match wins.
        int ID = -1;
        Cursor cr = getInstance().getDatabase().query("Title", new String[]{BaseColumns._ID}, "name=" + DatabaseUtils.sqlEscapeString(title), null, null, null, null);
        if (cr.moveToFirst()) {
            ID = cr.getInt(0);
        }
        cr.close();
        return ID;
    }

    /**
     * Return album for the score with the provided id.
     */
    public static String getAlbumForScoreID(long scoreID) {
        String album = null;
        Cursor cr = getInstance().getDatabase().query("Score,Album", new String[]{"Album.name"}, "Score._id=" + scoreID + " AND Score.album_id = Album._id", null, null, null, null);
        if (cr.moveToFirst()) {
            album = cr.getString(0);
        }
        cr.close();
        return album;
    }

    /**
     * Return artist for the score with the provided id.
     */
    public static String getArtistForScoreID(long scoreID) {
        String artist = null;
        Cursor cr = getInstance().getDatabase().query("Score,Artist", new String[]{"Artist.name"}, "Score._id=" + scoreID + " AND Score.artist_id = Artist._id", null, null, null, null);
        if (cr.moveToFirst()) {
            artist = cr.getString(0);
        }
        cr.close();
        return artist;
    }

    /**
     * Return copyright for the score with the provided id.
     */
    public static String getCopyrightForScoreID(long scoreID) {
        String copyright = null;
        Cursor cr = getInstance().getDatabase().query("Score,Copyright", new String[]{"Copyright.name"}, "Score._id=" + scoreID + " AND Score.copyright_id = Copyright._id", null, null, null, null);
        if (cr.moveToFirst()) {
            copyright = cr.getString(0);
        }
        cr.close();
        return copyright;
    }

    /**
     * Return lyrics for the score with the provided id.
     */
    public static String getLyricsForScoreID(long scoreID) {
        String lyrics = null;
        Cursor cr = getInstance().getDatabase().query("Score,Lyrics", new String[]{"Lyrics.name"}, "Score._id=" + scoreID + " AND Score.lyrics_id = Lyrics._id", null, null, null, null);
        if (cr.moveToFirst()) {
            lyrics = cr.getString(0);
        }
        cr.close();
        return lyrics;
    }

    /**
     * Return musicwriter for the score with the provided id.
     */
    public static String getMusicWriterForScoreID(long scoreID) {
        String musicWriter = null;
        Cursor cr = getInstance().getDatabase().query("Score,MusicWriter", new String[]{"MusicWriter.name"}, "Score._id=" + scoreID + " AND Score.musicwriter_id = MusicWriter._id", null, null, null, null);
        if (cr.moveToFirst()) {
            musicWriter = cr.getString(0);
        }
        cr.close();
        return musicWriter;
    }

    /**
     * Return tabber for the score with the provided id.
     */
    public static String getTabberForScoreID(long scoreID) {
        String tabber = null;
        Cursor cr = getInstance().getDatabase().query("Score,Tabber", new String[]{"Tabber.name"}, "Score._id=" + scoreID + " AND Score.tabber_id = Tabber._id", null, null, null, null);
        if (cr.moveToFirst()) {
            tabber = cr.getString(0);
        }
        cr.close();
        return tabber;
    }

    public static long getScoreIDFromFilename(String filename) {
        long result = -1;
        // -1 when no score has the filename; deletion and customization code passes this value on
        // as an id.
        Cursor cr = getInstance().getDatabase().query("Score", new String[]{BaseColumns._ID}, "filename = " + DatabaseUtils.sqlEscapeString(filename), null, null, null, null);
        if (cr.moveToFirst()) {
            result = cr.getLong(0);
        }
        cr.close();
        return result;
    }

    public static int getScoreCount() {
        int count = 0;
        // COUNT always produces exactly one row, so count stays 0 only for an empty table.
        Cursor cr = getInstance().getDatabase().query("Score", new String[]{"COUNT(" + BaseColumns._ID + ")"}, null, null, null, null, null);
        if (cr.moveToFirst()) {
            count = cr.getInt(0);
        }
        cr.close();
        return count;
    }

    /**
     * Return a cursor on the scores ordered by title, filtered by album, artist,
     * title pattern (LIKE, case insensitive), favorites and MSB files when requested.
     * An album or artist id of -1 disables that filter.
     */
    public static Cursor getScoreCursor(long albumID, long artistID, String title, boolean isFavoriteFilter, boolean loadMSBFilesOnly) {
        // The comma-separated tables form an inner join, so scores lacking a matching Title,
        // Artist or Album row are left out. The title is used as a LIKE pattern with both sides
        // upper-cased, so the caller supplies wildcards: "%love%" matches "Love Song". Rows are
        // sorted by lower-cased title; column order is what cursor readers index.
        return getInstance().getDatabase().query("Score,Title,Artist,Album",
                new String[]{
                        "Score._id",
                        "Title.name",
                        "Artist.name",
                        "Album.name",
                        "Score.favorite",
                        "Score.filename",
                        "Score.arrangement"
                },
                "title_id=Title._id AND " +
                        "artist_id=Artist._id AND " +
                        "album_id=Album._id" +
                        (albumID == -1 ?
                                "" : " AND Album._id = " + albumID
                        ) +
                        (artistID == -1 ?
                                "" : " AND Artist._id= " + artistID
                        ) +
                        (title == null ?
                                "" : " AND UPPER(Title.name) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(title) + ")"
                        ) +
                        (isFavoriteFilter ?
                                " AND favorite != 0"
                                : ""
                        ) +
                        (loadMSBFilesOnly ?
                                " AND Score.filename LIKE " + DatabaseUtils.sqlEscapeString("%" + FileListDataSource.MSBFileScheme() + "%")
                                : ""
                        ),
                null,
                null,
                null,
                "lower(" + "Title.name" + ")"
        );
    }

    public static Cursor getRecentlyOpenedScoreCursor(long albumID, long artistID, String title, boolean isFavoriteFilter) {
        // lastOpenedDate > 0 drops scores never opened, as createDatabaseEntry inserts 0; the
        // newest opening comes first. Unlike getScoreCursor there is no filename filter.
        return getInstance().getDatabase().query("Score,Title,Artist,Album",
                new String[]{
                        "Score._id",
                        "Title.name",
                        "Artist.name",
                        "Album.name",
                        "Score.favorite",
                        "Score.lastOpenedDate",
                        "Score.filename",
                        "Score.arrangement"
                },
                "title_id=Title._id AND " +
                        "artist_id=Artist._id AND " +
                        "album_id=Album._id AND " +
                        "lastOpenedDate > 0" +
                        (albumID == -1 ?
                                "" : " AND Album._id = " + albumID
                        ) +
                        (artistID == -1 ?
                                "" : " AND Artist._id= " + artistID
                        ) +
                        (title == null ?
                                "" : " AND UPPER(Title.name) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(title) + ")"
                        ) +
                        (isFavoriteFilter ?
                                " AND favorite != 0"
                                : ""
                        ),
                null,
                null, null,
                "lastOpenedDate" + " DESC");
    }

    /**
     * Returns a cursor ordered by recently added scores
     */
    public static Cursor getRecentlyAddedScoreCursor(long albumID, long artistID, String title, boolean isFavoriteFilter) {
        // Sorted by databaseTime, newest first; since that time is only set on insert, replacing a
        // score does not move it up.
        return getInstance().getDatabase().query("Score,Title,Artist,Album",
                new String[]{
                        "Score._id",
                        "Title.name",
                        "Artist.name",
                        "Album.name",
                        "Score.favorite",
                        "Score.databaseTime",
                        "Score.filename",
                        "Score.arrangement"
                },
                "title_id=Title._id AND " +
                        "artist_id=Artist._id AND " +
                        "album_id=Album._id" +
                        (albumID == -1 ?
                                "" : " AND Album._id = " + albumID
                        ) +
                        (artistID == -1 ?
                                "" : " AND Artist._id= " + artistID
                        ) +
                        (title == null ?
                                "" : " AND UPPER(Title.name) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(title) + ")"
                        ) +
                        (isFavoriteFilter ?
                                " AND favorite != 0"
                                : ""
                        ),
                null,
                null, null,
                "databaseTime" + " DESC");
    }

    public static Cursor getAlbumCursor(String name) {
        // Joined with Score and grouped by album id, so each album appears once with its score
        // count, e.g. an album used by three scores yields one row with 3; albums without scores
        // are left out.
        return getInstance().getDatabase().query("Album,Score",
                new String[]{
                        "Album." + BaseColumns._ID,
                        "Album.name",
                        "COUNT(Score._id)"
                },
                "Score.album_id=Album._id" +
                        (name == null ?
                                "" : " AND UPPER(Album.name) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(name) + ")"
                        ),
                null,
                "Album._id",
                null,
                "lower(" + "Album.name" + ")"
        );
    }

    public static Cursor getArtistCursor(String name) {
        // Same grouping as getAlbumCursor, applied to artists.
        return getInstance().getDatabase().query("Artist,Score",
                new String[]{
                        "Artist." + BaseColumns._ID,
                        "Artist.name",
                        "COUNT(Score._id)"
                },
                "Score.artist_id=Artist._id" +
                        (name == null ?
                                "" : " AND UPPER(Artist.name) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(name) + ")"
                        ),
                null,
                "Artist._id",
                null,
                "lower(" + "Artist.name" + ")"
        );
    }

    /**
     * Mark score as being a favorite
     */
    public static void setFavorite(long scoreID, boolean isFavorite) {
        SQLiteDatabase db = getInstance().getDatabase();

        ContentValues values = new ContentValues();
        // Stored as 1 or 0; the cursor filters treat any non-zero value as a favorite.
        values.put("favorite", (isFavorite ? 1 : 0));
        db.update("Score", values, BaseColumns._ID + "=" + scoreID, null);
    }

    /// Deletion

    /**
     * Delete entries with the provided filenames
     */
    public static void deleteEntryWithFilenames(List<String> filenames) {
        // For each filename the linked named rows and customizations go first, since
        // deleteAllObjectIfNeeded finds them through the score row and counts that score itself; a
        // filename that is not a score hands it the id -1. NotePad rows with the same filename are
        // removed as well.
        SQLiteDatabase db = getInstance().getDatabase();
        for (String f : filenames) {
            deleteAllObjectIfNeeded(String.valueOf(getScoreIDFromFilename(f)));
            db.delete("Score", "filename = " + DatabaseUtils.sqlEscapeString(f), null);
            db.delete("NotePad", "filename = " + DatabaseUtils.sqlEscapeString(f), null);
        }
    }

    public static boolean deleteEntryWithSingleScoreID(String scoreID) {
        // The id string is concatenated into the WHERE clause; the result is true only when
        // exactly one row was removed.
        SQLiteDatabase db = getInstance().getDatabase();
        deleteAllObjectIfNeeded(scoreID);
        int done = db.delete("Score", BaseColumns._ID + "=" + scoreID, null);

        return done == 1;
    }


    public static boolean deleteEntryWithMultipleScoreID(List<Long> scoreIDs) {
        // Success means the number of deleted rows equals the list size: [4, 4] deletes one row
        // against a size of 2 and returns false, while an empty list returns true.
        int totalNumberOfDeletionNeeded = scoreIDs.size();
        SQLiteDatabase db = getInstance().getDatabase();
        boolean hasBeenDeleted;
        int done = 0;

        for (Long id : scoreIDs) {
            deleteAllObjectIfNeeded(id.toString());

            done += db.delete("Score", BaseColumns._ID + "=" + id, null);
        }


        hasBeenDeleted = (done == totalNumberOfDeletionNeeded);

        return hasBeenDeleted;
    }


    /**
     * The name tables are handled first, then track customizations before the score customization:
     * tracks are found through the customization, and the foreign key refuses deleting a
     * customization still referenced by tracks. scoreID must parse as a long, or Long.parseLong
     * throws.
     */
    public static void deleteAllObjectIfNeeded(String scoreID) {
        deleteObjectIfNeeded(scoreID, "Artist");
        deleteObjectIfNeeded(scoreID, "Album");
        deleteObjectIfNeeded(scoreID, "Title");
        deleteObjectIfNeeded(scoreID, "Copyright");
        deleteObjectIfNeeded(scoreID, "Lyrics");
        deleteObjectIfNeeded(scoreID, "MusicWriter");
        deleteObjectIfNeeded(scoreID, "Tabber");


        //removing tracks and score customization from database
        deleteAllTrackCustomizationFromScoreID(Long.parseLong(scoreID));
        deleteScoreCustomization(Long.parseLong(scoreID));
    }

    /// Helpers

    /**
     * Delete the named object linked to the score if no other score uses it
     */
    public static void deleteObjectIfNeeded(String scoreID, String objectName) {
        // Removes a shared named row only when the given score is its last user.
        SQLiteDatabase db = getInstance().getDatabase();
        // Finds the named row this score points to; id stays -1 when the score has none.
        Cursor cursor = db.query("Score," + objectName, new String[]{objectName + "." + BaseColumns._ID}, "Score." + BaseColumns._ID + "=" + scoreID + " AND Score." + objectName.toLowerCase() + "_id = " + objectName + "." + BaseColumns._ID, null, null, null, null);

        long id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();

        // Counts every score linked to that row, the given one included.
        Cursor coco = db.rawQuery("SELECT count(*) FROM Score WHERE " + objectName.toLowerCase() + "_id=" + id + ";", null);
        if (coco.moveToFirst()) {
            int nbCounted = coco.getInt(0);
            Log.d("DB", "number of score binded with this object " + objectName + " == " + nbCounted);
            // A count of 1 means only this score uses the row; with two scores on the same artist
            // the count is 2 and the row is kept.
            if (nbCounted == 1) {
                int hasBeenDeleted = db.delete(objectName, BaseColumns._ID + "=" + id, null);
                if (hasBeenDeleted == 1) {
                    Log.d("DB", "DELETE " + objectName + " id = " + id + " was deleted");
                } else {
                    Log.e("DB", "DELETE an error occured during deletion of " + objectName + " id = " + id);
                }
            }
        }
        coco.close();
    }

    /**
     * Set the provided filename the current time as last opened
     */
    public static void updateLastOpenedDate(String filename) {
        // Every Score row with that exact filename gets the current time, which moves it into the
        // recently opened list.
        SQLiteDatabase db = getInstance().getDatabase();
        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("lastOpenedDate", now);
        db.update("Score", values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    /**
     * Return Object[] as following : Object[0] is the score ID, Object[1] is the filename
     */
    public static List<Object[]> getScoresIDFromArtist(String artistID) {
        // artistID is concatenated as given; each element holds a Long id and a String filename,
        // and an artist without scores gives an empty list.
        List<Object[]> result = new ArrayList<Object[]>();
        Cursor cursor = getInstance().getDatabase().query("Artist,Score", new String[]{"Score." + BaseColumns._ID, "Score.filename"}, "Artist." + BaseColumns._ID + "=" + artistID + " AND Score.artist_id=Artist." + BaseColumns._ID, null, null, null, null);
        while (cursor.moveToNext()) {
            Object[] object = new Object[2];
            object[0] = cursor.getLong(0);
            object[1] = cursor.getString(1);

            result.add(object);
        }

        cursor.close();
        return result;
    }

    /**
     * Return Object[] as following : Object[0] is the score ID, Object[1] is the filename
     */
    public static List<Object[]> getScoresIDFromAlbum(String albumID) {
        // Same shape as getScoresIDFromArtist, keyed on the album.
        List<Object[]> result = new ArrayList<Object[]>();
        Cursor cursor = getInstance().getDatabase().query("Album,Score", new String[]{"Score." + BaseColumns._ID, "Score.filename"}, "Album." + BaseColumns._ID + "=" + albumID + " AND Score.album_id=Album." + BaseColumns._ID, null, null, null, null);
        while (cursor.moveToNext()) {
            Object[] object = new Object[2];
            object[0] = cursor.getLong(0);
            object[1] = cursor.getString(1);

            result.add(object);
        }

        cursor.close();
        return result;
    }

    /// ScoreCustomization | TrackCustomization


    /**
     * NOTE: this should be only called when there is no entry for the provided score !
     *
     * @return the content values of the newly created score customization linked to the score,
     * or null if it was unsuccessful
     * <p/>
     * the default values are the following:
     * <p/>
     * transposition = 0
     * selectedTrack = 0 -> the first track will be selected by default
     * metronome     = 0
     * metronomeValue= 0.8f
     */
    private static ContentValues createScoreCustomization(SQLiteDatabase db, long scoreID) {
        // The keys written here match the ones getScoreCustomizationForScoreID returns, so callers
        // can treat a new and an existing customization alike.
        ContentValues values = new ContentValues();
        values.put("metronome", 0);
        values.put("metronomeValue", 0.8f);
        values.put("transposition", 0);
        values.put("selectedTrack", 0);


        long id = createEntryWithContentValues(db, "ScoreCustomization", values);

        // _id is added so callers can read the new row's id the same way as for a stored
        // customization.
        if (id != -1) {
            values.put(BaseColumns._ID, id);

            // linking the customization with the score
            ContentValues valuesCustomScore = new ContentValues();
            valuesCustomScore.put("scoreCustomization_id", id);
            // The link is stored on the Score row; if that update fails, the customization row
            // exists but no score points to it.
            updateScore(db, valuesCustomScore, scoreID);

            return values;
        }

        return null;
    }

    /**
     * Create a track customization with default values for the given track index
     *
     * @return the content values of the new entry, or null if it was unsuccessful
     */
    private static ContentValues createTrackCustomization(long scoreCustomizationID, int trackID) {
        SQLiteDatabase db = getInstance().getDatabase();

        // Defaults for a new track: empty bank, solo and mute off, volume 0.7; trackIndex is the
        // trackID passed in.
        ContentValues values = new ContentValues();
        values.put("bank", "");
        values.put("solo", 0);
        values.put("mute", 0);
        values.put("trackIndex", trackID);
        values.put("volume", 0.7f);
        values.put("scoreCustomization_id", scoreCustomizationID);

        long id = createEntryWithContentValues(db, "TrackCustomization", values);
        if (id != -1) {
            values.put(BaseColumns._ID, id);

            return values;
        }

        return null;
    }

    public static boolean scoreIsCustomized(String filename) {
        // An unknown filename gives -1, finds no customization and returns false.
        ContentValues customizationForScoreID =
                getScoreCustomizationForScoreID(FilesDatabase.getScoreIDFromFilename(filename));

        if (customizationForScoreID == null)
            return false;

        // Only metronome, metronomeValue, transposition and the existence of track rows count; a
        // changed selectedTrack alone does not mark the score as customized.
        if (customizationForScoreID.getAsInteger("metronome") == 1)
            return true;

        // Compared against the same 0.8f literal the defaults write.
        if (customizationForScoreID.getAsFloat("metronomeValue") != 0.8f)
            return true;

        if (customizationForScoreID.getAsInteger("transposition") != 0)
            return true;

        List<ContentValues> trackCustomizationForScoreCustomID =
                getTrackCustomizationForScoreCustomID(customizationForScoreID.getAsLong(BaseColumns._ID),
                        -1 // -1 returns all the tracks
                );

        // Any track row counts, even one that still holds the default values.
        if (trackCustomizationForScoreCustomID.size() > 0)
            return true;


        return false;
    }

    /**
     * @return a ContentValues containing each data model of the corresponding score customisation,
     * or null if it doesn't exist.
     */
    public static ContentValues getScoreCustomizationForScoreID(long scoreID) {
        // Starts from the Score row, so a customization row not linked to any score is never
        // found. Keys come from the cursor's column names, which callers read back as _id,
        // metronome, metronomeValue, transposition and selectedTrack.
        Cursor cr = getInstance().getDatabase().query("ScoreCustomization, Score",
                new String[]{
                        "ScoreCustomization._id",
                        "ScoreCustomization.metronome",
                        "ScoreCustomization.metronomeValue",
                        "ScoreCustomization.transposition",
                        "ScoreCustomization.selectedTrack",
                },
                "Score._id=" + scoreID + " AND Score.scoreCustomization_id = ScoreCustomization._id",
                null,
                null,
                null,
                null
        );

        ContentValues res = null;
        if (cr.moveToFirst()) {
            res = new ContentValues();
            res.put(cr.getColumnName(0), cr.getLong(0));
            res.put(cr.getColumnName(1), cr.getInt(1));
            res.put(cr.getColumnName(2), cr.getFloat(2));
            res.put(cr.getColumnName(3), cr.getInt(3));
            res.put(cr.getColumnName(4), cr.getInt(4));
        }

        cr.close();
        return res;
    }

    /**
     * Return the score customization of the score, creating it on the first request
     */
    public static ContentValues retrieveOrAddScoreCustomizationDataModelForScoreID(long scoreID) {
        // On the first request for a score the customization is created and linked; later requests
        // return the stored row.
        ContentValues scoreCustomizationForScoreID = getScoreCustomizationForScoreID(scoreID);

        if (scoreCustomizationForScoreID != null) {
            // if score customization already exist
            return scoreCustomizationForScoreID;
        } else {
            // if score customization doesn't exist

            return createScoreCustomization(getInstance().getDatabase(), scoreID);
        }
    }

    /**
     * @param trackID if the ID equals -1, it will return all the tracks
     * @return a list of ContentValues containing each data model of the corresponding track customizations,
     * empty if none exists.
     */
    public static List<ContentValues> getTrackCustomizationForScoreCustomID(long scoreCustomID, int trackID) {
        // A null column list selects all columns in CREATE order: _id, bank, mute, solo,
        // trackIndex, volume, scoreCustomization_id. A trackID of -1 drops the trackIndex
        // condition.
        Cursor cr = getInstance().getDatabase().query("TrackCustomization",
                null,
                "scoreCustomization_id=" + scoreCustomID + (trackID != -1 ? " AND trackIndex=" + trackID : ""),
                null,
                null,
                null,
                null
        );


        List<ContentValues> res = new ArrayList<ContentValues>();

        while (cr.moveToNext()) {
            ContentValues cv = new ContentValues();
            // Indexes 0 to 5 follow that order; scoreCustomization_id at index 6 is not copied
            // into the result.
            cv.put(cr.getColumnName(0), cr.getLong(0));
            cv.put(cr.getColumnName(1), cr.getString(1));
            cv.put(cr.getColumnName(2), cr.getInt(2));
            cv.put(cr.getColumnName(3), cr.getInt(3));
            cv.put(cr.getColumnName(4), cr.getInt(4));
            cv.put(cr.getColumnName(5), cr.getFloat(5));

            res.add(cv);
        }

        cr.close();

        return res;
    }

    /**
     * Return the track customization of the score's track, creating it (and the score customization) if needed
     */
    public static ContentValues retrieveOrAddTrackCustomizationDataModelForScoreID(long scoreID, int trackID) {
        // May create up to two rows on the first request: the score customization, then the track
        // customization; when several rows match, the first is returned.
        long scoreCustomID = retrieveOrAddScoreCustomizationDataModelForScoreID(scoreID).getAsLong(BaseColumns._ID);

        List<ContentValues> res = getTrackCustomizationForScoreCustomID(scoreCustomID, trackID);
        if (res.size() > 0) {
            // if track customization already exist
            return res.get(0);
        } else {
            // if track customization doesn't exist

            return createTrackCustomization(scoreCustomID, trackID);
        }

    }

    /**
     * Return whether the score customization row was updated
     */
    public static boolean updateScoreCustomization(ContentValues values, long rowId) {
        // Writes only the keys present in values, leaving other columns as they are.
        return updateEntryWithContentValues(getInstance().getDatabase(), "ScoreCustomization", values, rowId);
    }

    /**
     * Return whether the track customization row was updated
     */
    public static boolean updateTrackCustomization(ContentValues values, long rowId) {
        return updateEntryWithContentValues(getInstance().getDatabase(), "TrackCustomization", values, rowId);
    }

    /**
     * Update the Score row with the provided id
     */
    public static boolean updateScore(SQLiteDatabase db, ContentValues values, long rowId) {
        // Used both for customization links and for metadata ids written by
        // updateOrResetScoreInformation.
        return updateEntryWithContentValues(db, "Score", values, rowId);
    }

    /**
     * Delete all track customization from the provided score id
     *
     * @return true if operation succeeded (no track customization or all deleted, false otherwise)
     */
    public static boolean deleteAllTrackCustomizationFromScoreID(long scoreID) {
        // Returns true straight away when there is no customization or it has no track rows.
        ContentValues scoreCustomization = getScoreCustomizationForScoreID(scoreID);
        if (scoreCustomization == null)
            return true;

        List<ContentValues> trackCustomizations = getTrackCustomizationForScoreCustomID(scoreCustomization.getAsLong(BaseColumns._ID), -1);
        if (trackCustomizations.size() == 0)
            return true;

        SQLiteDatabase db = getInstance().getDatabase();
        int totalNumberOfCustomizationsToDelete = trackCustomizations.size();
        int numberOfDeletedCustomizations = 0;

        // Rows are deleted one by one by id, and the deleted count is compared with the number
        // found.
        for (ContentValues cv : trackCustomizations) {
            numberOfDeletedCustomizations += db.delete("TrackCustomization", BaseColumns._ID + "=" + cv.getAsLong(BaseColumns._ID), null);
        }

        boolean isSuccessful = numberOfDeletedCustomizations == totalNumberOfCustomizationsToDelete;

        return isSuccessful;
    }

    /**
     * Delete score customization only (not tracks !)
     *
     * @return number of customization deleted
     */
    public static int deleteScoreCustomization(long scoreID) {
        // With foreign keys on, deleting the row sets Score.scoreCustomization_id to NULL; the
        // delete is refused while TrackCustomization rows still reference it, so tracks have to go
        // first.
        SQLiteDatabase db = getInstance().getDatabase();
        ContentValues scoreCustomization = getScoreCustomizationForScoreID(scoreID);

        if (scoreCustomization == null)
            return 0;

        return db.delete("ScoreCustomization", BaseColumns._ID + "=" + scoreCustomization.getAsLong(BaseColumns._ID), null);
    }

    /**
     * Reset score customization to its default values and delete its associated tracks customizations
     *
     * @return true if there was no customization, or if the reset and the deletions succeeded.
     */
    public static boolean resetScoreAndTracksCustomizationFromScoreID(long scoreID) {
        // Tracks are deleted first; the score customization row itself is kept and only reset.
        boolean allTrackDeleted = deleteAllTrackCustomizationFromScoreID(scoreID);

        getInstance().getDatabase();

        ContentValues scoreCustomization = getScoreCustomizationForScoreID(scoreID);
        if (scoreCustomization == null) {
            // no customization
            return true;
        }

        long scoreCustomizationID = scoreCustomization.getAsLong(BaseColumns._ID);

        // selectedTrack is not in the reset values, so the chosen track survives a reset.
        ContentValues values = new ContentValues();
        values.put("metronome", 0);
        values.put("metronomeValue", 0.8f);
        values.put("transposition", 0);

        boolean scoreCustomizationUpdatedSuccessfully = updateScoreCustomization(values, scoreCustomizationID);

        if (scoreCustomizationUpdatedSuccessfully && allTrackDeleted)
            return true;

        return false;
    }

    private static boolean areEqualStrings(@Nullable String s1, @Nullable String s2) {
        // Null-safe equality: two nulls are equal, and null never equals a non-null string.
        if (s1 != null)
            return s1.equals(s2);
        // s1 is null, so s2 can be null but not a non-null string
        else
            return s2 == null;
    }

    /**
     * Update the score's named entries that differ between the new informations and the serialized ones.
     * Empty album, artist and title are replaced by their default names ("Unknown Album", "Unknown Artist", "Untitled").
     *
     * @return if the score was updated
     */
    public static boolean updateOrResetScoreInformation(ScoreInformations newScoreInformation, ScoreInformationSerializable serializable) {
        // Each field is renamed only when it differs from the serialized copy; lyrics, music
        // writer and tabber are compared against getWords, getMusic and getTab.
        final SQLiteDatabase db = getInstance().getDatabase();

        final ContentValues contentValues = new ContentValues();

        if (!areEqualStrings(newScoreInformation.getAlbum(), serializable.getAlbum())) {
            // Only album, artist and title get default names for an empty value; equals is called
            // on the new value, so it must be non-null for these three whenever it differs.
            final long albumID = updateAlbumName(db, newScoreInformation.getAlbum().equals("") ? "Unknown Album" : newScoreInformation.getAlbum(), serializable.getAlbum());
            // A -1 from updateNamedEntry leaves the column out, so the score keeps its current
            // link; the same holds for the fields below.
            if (albumID != -1) {
                contentValues.put("album_id", albumID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getArtist(), serializable.getArtist())) {
            final long artistID = updateArtistName(db, newScoreInformation.getArtist().equals("") ? "Unknown Artist" : newScoreInformation.getArtist(), serializable.getArtist());
            if (artistID != -1) {
                contentValues.put("artist_id", artistID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getTitle(), serializable.getTitle())) {
            final long titleID = updateTitleName(db, newScoreInformation.getTitle().equals("") ? "Untitled" : newScoreInformation.getTitle(), serializable.getTitle());
            if (titleID != -1) {
                contentValues.put("title_id", titleID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getCopyright(), serializable.getCopyright())) {
            final long copyrightID = updateCopyrightName(db, newScoreInformation.getCopyright(), serializable.getCopyright());
            if (copyrightID != -1) {
                contentValues.put("copyright_id", copyrightID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getLyricsWriter(), serializable.getWords())) {
            final long lyricsID = updateLyricsName(db, newScoreInformation.getLyricsWriter(), serializable.getWords());
            if (lyricsID != -1) {
                contentValues.put("lyrics_id", lyricsID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getMusicWriter(), serializable.getMusic())) {
            final long musicWriterID = updateMusicWriterName(db, newScoreInformation.getMusicWriter(), serializable.getMusic());
            if (musicWriterID != -1) {
                contentValues.put("musicwriter_id", musicWriterID);
            }
        }

        if (!areEqualStrings(newScoreInformation.getTabber(), serializable.getTab())) {
            final long tabberID = updateTabberName(db, newScoreInformation.getTabber(), serializable.getTab());
            if (tabberID != -1) {
                contentValues.put("tabber_id", tabberID);
            }
        }

        // The ids are written in a single update of the Score row found by the serialized
        // filename; false when nothing changed or no row matched.
        if (contentValues.size() > 0) {
            final long scoreID = getScoreIDFromFilename(serializable.getFilename());
            return updateScore(db, contentValues, scoreID);
        }

        return false;
    }

    /**
     * Store the path of the cached image of a file's view.
     */
    public static void setOrAddCacheImageForFilename(String table, String filename, boolean isPortrait, String cachePath) {
        // Only updates existing rows of the given table, Score or NotePad; a filename with no row
        // is left unrecorded.
        SQLiteDatabase db = getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put((isPortrait ? "cachedPortraitImage" : "cachedLandscapeImage"), cachePath);
        db.update(table, values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    /**
     * Blanks both cache columns on every row of the table; getCachedImageForFilename treats the
     * empty string as no image.
     */
    public static void invalidateAllCacheImageForFilenames(String table) {
        SQLiteDatabase db = getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put("cachedPortraitImage", "");
        values.put("cachedLandscapeImage", "");

        db.update(table, values, null, null);
    }

    /**
     * Return the cached portrait or landscape image for filename, or null if none
     */
    public static String getCachedImageForFilename(String table, String filename, boolean isPortrait) {
        String result = null;
        Cursor cursor = getInstance().getDatabase().query(table, new String[]{isPortrait ? "cachedPortraitImage" : "cachedLandscapeImage"}, "filename=" + DatabaseUtils.sqlEscapeString(filename), null, null, null, null);
        if (cursor.moveToFirst()) {
            // An empty or null path gives null, so invalidated and never-cached entries look the
            // same to callers.
            String filename_ = cursor.getString(0);
            if (filename_ != null && filename_.length() > 0)
                result = filename_;
        }
        cursor.close();
        return result;
    }

    //NotePad
    public static String getFilenameForNotePadID(long id) {
        String filename = null;
        // Stays null when no NotePad row has the id.
        Cursor cr = getInstance().getDatabase().query("NotePad", new String[]{"filename"}, BaseColumns._ID + "=" + id, null, null, null, null);
        if (cr.moveToFirst()) {
            filename = cr.getString(0);
        }
        cr.close();
        return filename;
    }

    public static boolean deleteEntryWithSingleNotePadID(String notePadID) {
        SQLiteDatabase db = getInstance().getDatabase();
        // Only the NotePad row is deleted; note pads have no linked rows to clean up.
        int done = db.delete("NotePad", BaseColumns._ID + "=" + notePadID, null);

        return done == 1;
    }


    public static long createDatabaseEntryForNotePad(String filename, String name) {
        SQLiteDatabase db = getInstance().getDatabase();

        // Unlike createDatabaseEntry there is no replace flag: an existing note pad with the
        // filename is always updated.
        Cursor cursor = db.query("NotePad", new String[]{BaseColumns._ID}, "filename=" + DatabaseUtils.sqlEscapeString(filename), null, null, null, null);
        boolean contains = (cursor.getCount() != 0);
        long notePadID = -1;
        if (contains) {
            cursor.moveToFirst();
            notePadID = cursor.getInt(0);
        }
        cursor.close();

        // Requires GuitarProActivity.getInstance() to be set, and every filename goes through
        // getFileFromFilename, with no isAMSBFile check.
        Context lightGPContext = GuitarProActivity.getInstance().getApplicationContext();
        final File file;
        file = FileListDataSource.getFileFromFilename(lightGPContext, filename);


        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("filename", filename);

        if (file != null) {
            values.put("modificationTime", file.lastModified());
        }

        if (contains) {
            db.update("NotePad", values, BaseColumns._ID + "=" + notePadID, null);
        } else {
            // Set only on insert, so updating a note pad keeps its first-added and last-opened
            // times.
            values.put("databaseTime", System.currentTimeMillis());
            values.put("lastOpenedDate", 0);
            notePadID = db.insert("NotePad", null, values);
        }

        return notePadID;
    }

    public static void updateLastOpenedDateForNotePad(String filename) {
        SQLiteDatabase db = getInstance().getDatabase();
        // Every NotePad row with that exact filename gets the current time.
        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("lastOpenedDate", now);
        db.update("NotePad", values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    public static void updateLastModificationDateForNotePad(String filename) {
        SQLiteDatabase db = getInstance().getDatabase();
        // Uses the current time rather than the file's own modification time, which
        // createDatabaseEntryForNotePad reads.
        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put("modificationTime", now);
        db.update("NotePad", values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    /**
     * Return the modification time of the NotePad with the specified ID.
     */
    public static long getModificationTimeForNotePadID(long scoreID) {
        // The parameter is a NotePad id despite its name; 0 when no row matches.
        Cursor cursor = getInstance().getDatabase().query("NotePad", new String[]{"modificationTime"}, BaseColumns._ID + "=" + scoreID, null, null, null, null);
        long time = 0;
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }

        cursor.close();
        return time;
    }

    /**
     * Return the last opened time of the NotePad with the specified ID.
     */
    public static long getLastOpenedTimeForNotePadID(long scoreID) {
        // Same as getModificationTimeForNotePadID but for lastOpenedDate; 0 covers both a missing
        // row and one never opened.
        Cursor cursor = getInstance().getDatabase().query("NotePad", new String[]{"lastOpenedDate"}, BaseColumns._ID + "=" + scoreID, null, null, null, null);
        long time = 0;
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }

        cursor.close();

        return time;
    }

    /**
     * Return the number of rows affected
     */
    public static long updateTitleForNotePad(String filename, String title) {
        // The count lets callers tell whether any note pad had that filename.
        SQLiteDatabase db = getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put("title", title);
        return db.update("NotePad", values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    /**
     * Associate an exported file to the provided notepad filename.
     *
     * @return the number of rows affected
     */
    public static long setExportedFileAssociatedToNotePadFilename(String filename, String gpFileAssociated) {
        SQLiteDatabase db = getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put("gpFileAssociated", gpFileAssociated);
        // Returns the number of NotePad rows whose filename matched.
        return db.update("NotePad", values, "filename=" + DatabaseUtils.sqlEscapeString(filename), null);
    }

    public static String getExportedFileAssociatedToNotePadFilename(String filename) {
        String result = null;
        Cursor cursor = getInstance().getDatabase().query("NotePad", new String[]{"gpFileAssociated"}, "filename=" + DatabaseUtils.sqlEscapeString(filename), null, null, null, null);
        // Null when no note pad has the filename or none has been associated.
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public static Cursor getNotePadCursor(String title) {
        // The three columns are passed as one string, which the query builder emits as is; an
        // empty selection adds no WHERE clause, so a null title returns every note pad, sorted by
        // lower-cased title.
        return getInstance().getDatabase().query("NotePad",
                new String[]{
                        "_id, title, lastOpenedDate"
                },
                (title == null ?
                        "" : " UPPER(title) LIKE UPPER(" + DatabaseUtils.sqlEscapeString(title) + ")"
                ),
                null,
                null,
                null,
                "lower(" + "title" + ")"
        );
    }

    /**
     * Return the ID of the notepad with the specified title.
     */
    public static int getNotePadTitleID(String title) {
        int ID = -1;
        // -1 when no note pad has that exact title; with duplicates the first match wins.
        Cursor cr = getInstance().getDatabase().query("NotePad", new String[]{BaseColumns._ID}, "title=" + DatabaseUtils.sqlEscapeString(title), null, null, null, null);
        if (cr.moveToFirst()) {
            ID = cr.getInt(0);
        }
        cr.close();
        return ID;
    }

    public static List<String[]> getScoreIdAndFilenameOfRegisteredMSBFiles() {
        SQLiteDatabase db = getInstance().getDatabase();

        List<String[]> infos = new ArrayList<String[]>();
        // Matches any filename containing the scheme from FileListDataSource.MSBFileScheme(); both
        // id and filename come back as strings.
        Cursor cr = db.query("Score", new String[]{BaseColumns._ID, "filename"}, "filename LIKE " + DatabaseUtils.sqlEscapeString("%" + FileListDataSource.MSBFileScheme() + "%"), null, null, null, null);

        if (cr.moveToFirst()) {
            do {
                String[] info = new String[2];
                info[0] = cr.getString(0);
                info[1] = cr.getString(1);
                infos.add(info);
            }
            while (cr.moveToNext());
        }
        cr.close();

        return infos;
    }
}
