/*
 * Creates, validates, opens and clears an SQLite database of eleven tables: scores, seven name
 * lookup tables that Score links to, note pads, score customizations and per-track customizations.
 * createOpenHelper wraps a RoomOpenHelper delegate, which builds the schema on first creation,
 * drops it on destructive migration and checks every table against its expected shape on open. The
 * delegate's onOpen stores the live connection in mDatabase, turns on foreign keys and starts the
 * invalidation tracker. createInvalidationTracker names the same eleven tables, and clearAllTables
 * deletes their rows. The Score DAO is created lazily, at most once, and shared.
 */
package com.prilevio.guitarpro.huawei.database;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prilevio.guitarpro.huawei.database.dao.ScoreDao;
import com.prilevio.guitarpro.huawei.database.dao.ScoreDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class whose table names, column lists and foreign keys must stay in step
 * across createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, since each repeats them by hand.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends RoomDatabase {
  // Written only inside scoreDao's synchronized block; volatile so a thread that reads it without
  // the lock sees a fully built ScoreDao_Impl, not a half-published one.
  private volatile ScoreDao _scoreDao;

  // Called by the Room base class to get the helper every connection goes through; the returned
  // helper owns the callback that runs creation, migration and validation for the schema below.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // The delegate's argument 6 is the schema version RoomOpenHelper compares with the stored
    // database version to choose between create, migrate or plain open; the two hash strings
    // passed after the delegate are the identity hashes RoomOpenHelper checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs only when the database file has no tables yet, inside the helper's create step; IF
      // NOT EXISTS keeps a repeated call from failing on tables already present.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Score's eight reference columns use ON DELETE SET NULL, so deleting, for example, an
        // Artist row with _id 5 leaves each score that pointed at it with artist_id NULL instead
        // of blocking the delete; this only takes effect because onOpen turns foreign keys on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Score` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title_id` INTEGER, `artist_id` INTEGER, `album_id` INTEGER, `copyright_id` INTEGER, `lyrics_id` INTEGER, `musicwriter_id` INTEGER, `tabber_id` INTEGER, `scoreCustomization_id` INTEGER, `detune` REAL, `databaseTime` INTEGER, `lastOpenedDate` INTEGER, `modificationTime` INTEGER, `favorite` INTEGER, `filename` TEXT, `originalFilename` TEXT, `scoreType` TEXT, `cachedLandscapeImage` TEXT, `cachedPortraitImage` TEXT, `arrangement` TEXT, FOREIGN KEY(`title_id`) REFERENCES `Title`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`album_id`) REFERENCES `Album`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`artist_id`) REFERENCES `Artist`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`copyright_id`) REFERENCES `Copyright`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`lyrics_id`) REFERENCES `Lyrics`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`musicwriter_id`) REFERENCES `MusicWriter`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`tabber_id`) REFERENCES `Tabber`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`scoreCustomization_id`) REFERENCES `ScoreCustomization`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        // One non-unique index per foreign-key column lets SQLite find the child Score rows
        // quickly when a referenced row is deleted and SET NULL must update them; onValidateSchema
        // expects exactly these eight index names.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_title_id` ON `Score` (`title_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_artist_id` ON `Score` (`artist_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_album_id` ON `Score` (`album_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_copyright_id` ON `Score` (`copyright_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_lyrics_id` ON `Score` (`lyrics_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_musicwriter_id` ON `Score` (`musicwriter_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_tabber_id` ON `Score` (`tabber_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_scoreCustomization_id` ON `Score` (`scoreCustomization_id`)");
        // The seven lookup tables share one shape, an INTEGER _id primary key plus a name; they
        // declare no AUTOINCREMENT, unlike Score, NotePad and ScoreCustomization.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Title` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Album` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Artist` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Copyright` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Lyrics` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MusicWriter` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tabber` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotePad` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `filename` TEXT, `databaseTime` INTEGER, `lastOpenedDate` INTEGER, `modificationTime` INTEGER, `gpFileAssociated` TEXT, `cachedLandscapeImage` TEXT, `cachedPortraitImage` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScoreCustomization` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `metronome` INTEGER, `metronomeValue` REAL, `selectedTrack` INTEGER, `transposition` REAL)");
        // TrackCustomization's link to ScoreCustomization uses ON DELETE NO ACTION, so a
        // ScoreCustomization row that still has track rows cannot be deleted while foreign keys
        // are on; clearAllTables deletes the child rows first for this reason.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrackCustomization` (`_id` INTEGER, `bank` TEXT, `mute` INTEGER, `solo` INTEGER, `trackIndex` INTEGER, `volume` REAL, `scoreCustomization_id` INTEGER, PRIMARY KEY(`_id`), FOREIGN KEY(`scoreCustomization_id`) REFERENCES `ScoreCustomization`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TrackCustomization_scoreCustomization_id` ON `TrackCustomization` (`scoreCustomization_id`)");
        // room_master_table holds a single row whose identity hash RoomOpenHelper reads on later
        // opens to detect a schema that differs from this code; INSERT OR REPLACE on the fixed id
        // keeps exactly one row even if creation runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3cb11ab5ed183de4266c190be9db456e')");
      }

      // Used for destructive migration: every entity table is dropped, room_master_table is left
      // in place, and createAllTables then overwrites its single row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Score is dropped before the tables it references; it comes first in the drop order.
        db.execSQL("DROP TABLE IF EXISTS `Score`");
        db.execSQL("DROP TABLE IF EXISTS `Title`");
        db.execSQL("DROP TABLE IF EXISTS `Album`");
        db.execSQL("DROP TABLE IF EXISTS `Artist`");
        db.execSQL("DROP TABLE IF EXISTS `Copyright`");
        db.execSQL("DROP TABLE IF EXISTS `Lyrics`");
        db.execSQL("DROP TABLE IF EXISTS `MusicWriter`");
        db.execSQL("DROP TABLE IF EXISTS `Tabber`");
        db.execSQL("DROP TABLE IF EXISTS `NotePad`");
        db.execSQL("DROP TABLE IF EXISTS `ScoreCustomization`");
        db.execSQL("DROP TABLE IF EXISTS `TrackCustomization`");
        // mCallbacks is null when no callbacks were registered, so the check avoids a
        // NullPointerException; each registered callback hears about the destructive migration
        // after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new database, so registered callbacks can rely on
      // the tables existing, for example to seed rows.
      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration and validation, so these steps apply to
      // each new connection, not just the first.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Storing the connection here is what lets the base class serve later queries through
        // mDatabase; it must happen before the tracker setup below uses the database.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the table-change tracking for the tables named in createInvalidationTracker on
        // this connection; observers of those tables get no change notices until this has run.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Called before migrations run; it removes FTS sync triggers so a migration can change
      // tables without stale triggers firing.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed after migrating; the migrated schema is then checked through
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Rebuilds the expected TableInfo for each entity table, reads the real table with
      // TableInfo.read and compares them, table by table, in the same order as createAllTables.
      // The first mismatch returns a failed result naming the entity class with both descriptions,
      // and RoomOpenHelper reports that failure; if all eleven tables match, the result is valid.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Capacity 20 matches Score's 20 columns. Each Column takes name, declared type, not-null
        // flag, primary key position, default value and origin; here every column may be null and
        // has no default, so a migration that adds NOT NULL or a default would fail the
        // comparison.
        final HashMap<String, TableInfo.Column> _columnsScore = new HashMap<String, TableInfo.Column>(20);
        // Primary key position 1 marks _id as the first and only key column; every other column
        // passes 0, meaning not part of the key.
        _columnsScore.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("title_id", new TableInfo.Column("title_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("album_id", new TableInfo.Column("album_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("copyright_id", new TableInfo.Column("copyright_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("lyrics_id", new TableInfo.Column("lyrics_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("musicwriter_id", new TableInfo.Column("musicwriter_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("tabber_id", new TableInfo.Column("tabber_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("scoreCustomization_id", new TableInfo.Column("scoreCustomization_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("detune", new TableInfo.Column("detune", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("databaseTime", new TableInfo.Column("databaseTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("lastOpenedDate", new TableInfo.Column("lastOpenedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("modificationTime", new TableInfo.Column("modificationTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("originalFilename", new TableInfo.Column("originalFilename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("scoreType", new TableInfo.Column("scoreType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("cachedLandscapeImage", new TableInfo.Column("cachedLandscapeImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("cachedPortraitImage", new TableInfo.Column("cachedPortraitImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("arrangement", new TableInfo.Column("arrangement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The eight foreign keys give the referenced table, the ON DELETE action, the ON UPDATE
        // action, then the local and referenced columns, matching the FOREIGN KEY clauses in
        // createAllTables one for one.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScore = new HashSet<TableInfo.ForeignKey>(8);
        _foreignKeysScore.add(new TableInfo.ForeignKey("Title", "SET NULL", "NO ACTION", Arrays.asList("title_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Album", "SET NULL", "NO ACTION", Arrays.asList("album_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Artist", "SET NULL", "NO ACTION", Arrays.asList("artist_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Copyright", "SET NULL", "NO ACTION", Arrays.asList("copyright_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Lyrics", "SET NULL", "NO ACTION", Arrays.asList("lyrics_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("MusicWriter", "SET NULL", "NO ACTION", Arrays.asList("musicwriter_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Tabber", "SET NULL", "NO ACTION", Arrays.asList("tabber_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("ScoreCustomization", "SET NULL", "NO ACTION", Arrays.asList("scoreCustomization_id"), Arrays.asList("_id")));
        // Each Index takes a name, a unique flag (false, so duplicate artist_id values and the
        // like are allowed) and its columns; a missing or renamed index makes the Score check
        // fail.
        final HashSet<TableInfo.Index> _indicesScore = new HashSet<TableInfo.Index>(8);
        _indicesScore.add(new TableInfo.Index("index_Score_title_id", false, Arrays.asList("title_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_artist_id", false, Arrays.asList("artist_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_album_id", false, Arrays.asList("album_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_copyright_id", false, Arrays.asList("copyright_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_lyrics_id", false, Arrays.asList("lyrics_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_musicwriter_id", false, Arrays.asList("musicwriter_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_tabber_id", false, Arrays.asList("tabber_id")));
        _indicesScore.add(new TableInfo.Index("index_Score_scoreCustomization_id", false, Arrays.asList("scoreCustomization_id")));
        // The expected description is compared by value with what TableInfo.read finds, covering
        // columns, foreign keys and indices.
        final TableInfo _infoScore = new TableInfo("Score", _columnsScore, _foreignKeysScore, _indicesScore);
        // If the Score table does not exist, the read result has no columns and cannot equal the
        // expected one, so validation fails.
        final TableInfo _existingScore = TableInfo.read(db, "Score");
        // On failure the message prints both TableInfo values, which is how a maintainer finds
        // which column, key or index a migration got wrong.
        if (!_infoScore.equals(_existingScore)) {
          return new RoomOpenHelper.ValidationResult(false, "Score(com.prilevio.guitarpro.huawei.database.entity.ScoreEntity).\n"
                  + " Expected:\n" + _infoScore + "\n"
                  + " Found:\n" + _existingScore);
        }
        // The seven lookup tables are checked with the same two-column shape: _id at key position
        // 1 and a nullable name; the empty foreign-key and index sets mean any extra index or key
        // found on the table also fails the check.
        final HashMap<String, TableInfo.Column> _columnsTitle = new HashMap<String, TableInfo.Column>(2);
        _columnsTitle.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets are still passed because equality compares them too; an index added by hand
        // to Title would show up in the read result and make the two differ.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTitle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTitle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTitle = new TableInfo("Title", _columnsTitle, _foreignKeysTitle, _indicesTitle);
        final TableInfo _existingTitle = TableInfo.read(db, "Title");
        if (!_infoTitle.equals(_existingTitle)) {
          return new RoomOpenHelper.ValidationResult(false, "Title(com.prilevio.guitarpro.huawei.database.entity.TitleEntity).\n"
                  + " Expected:\n" + _infoTitle + "\n"
                  + " Found:\n" + _existingTitle);
        }
        // Same check for Album; only the table and entity names change from the Title block.
        final HashMap<String, TableInfo.Column> _columnsAlbum = new HashMap<String, TableInfo.Column>(2);
        _columnsAlbum.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbum = new TableInfo("Album", _columnsAlbum, _foreignKeysAlbum, _indicesAlbum);
        final TableInfo _existingAlbum = TableInfo.read(db, "Album");
        if (!_infoAlbum.equals(_existingAlbum)) {
          return new RoomOpenHelper.ValidationResult(false, "Album(com.prilevio.guitarpro.huawei.database.entity.AlbumEntity).\n"
                  + " Expected:\n" + _infoAlbum + "\n"
                  + " Found:\n" + _existingAlbum);
        }
        // Same check for Artist.
        final HashMap<String, TableInfo.Column> _columnsArtist = new HashMap<String, TableInfo.Column>(2);
        _columnsArtist.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArtist.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArtist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArtist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArtist = new TableInfo("Artist", _columnsArtist, _foreignKeysArtist, _indicesArtist);
        final TableInfo _existingArtist = TableInfo.read(db, "Artist");
        if (!_infoArtist.equals(_existingArtist)) {
          return new RoomOpenHelper.ValidationResult(false, "Artist(com.prilevio.guitarpro.huawei.database.entity.ArtistEntity).\n"
                  + " Expected:\n" + _infoArtist + "\n"
                  + " Found:\n" + _existingArtist);
        }
        final HashMap<String, TableInfo.Column> _columnsCopyright = new HashMap<String, TableInfo.Column>(2);
        _columnsCopyright.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyright.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCopyright = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCopyright = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCopyright = new TableInfo("Copyright", _columnsCopyright, _foreignKeysCopyright, _indicesCopyright);
        final TableInfo _existingCopyright = TableInfo.read(db, "Copyright");
        if (!_infoCopyright.equals(_existingCopyright)) {
          return new RoomOpenHelper.ValidationResult(false, "Copyright(com.prilevio.guitarpro.huawei.database.entity.CopyrightEntity).\n"
                  + " Expected:\n" + _infoCopyright + "\n"
                  + " Found:\n" + _existingCopyright);
        }
        // Same check for Lyrics.
        final HashMap<String, TableInfo.Column> _columnsLyrics = new HashMap<String, TableInfo.Column>(2);
        _columnsLyrics.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrics.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyrics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyrics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyrics = new TableInfo("Lyrics", _columnsLyrics, _foreignKeysLyrics, _indicesLyrics);
        final TableInfo _existingLyrics = TableInfo.read(db, "Lyrics");
        if (!_infoLyrics.equals(_existingLyrics)) {
          return new RoomOpenHelper.ValidationResult(false, "Lyrics(com.prilevio.guitarpro.huawei.database.entity.LyricsEntity).\n"
                  + " Expected:\n" + _infoLyrics + "\n"
                  + " Found:\n" + _existingLyrics);
        }
        // Same check for MusicWriter.
        final HashMap<String, TableInfo.Column> _columnsMusicWriter = new HashMap<String, TableInfo.Column>(2);
        _columnsMusicWriter.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicWriter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicWriter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicWriter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicWriter = new TableInfo("MusicWriter", _columnsMusicWriter, _foreignKeysMusicWriter, _indicesMusicWriter);
        final TableInfo _existingMusicWriter = TableInfo.read(db, "MusicWriter");
        if (!_infoMusicWriter.equals(_existingMusicWriter)) {
          return new RoomOpenHelper.ValidationResult(false, "MusicWriter(com.prilevio.guitarpro.huawei.database.entity.MusicWriterEntity).\n"
                  + " Expected:\n" + _infoMusicWriter + "\n"
                  + " Found:\n" + _existingMusicWriter);
        }
        // Same check for Tabber.
        final HashMap<String, TableInfo.Column> _columnsTabber = new HashMap<String, TableInfo.Column>(2);
        _columnsTabber.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabber.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabber = new TableInfo("Tabber", _columnsTabber, _foreignKeysTabber, _indicesTabber);
        final TableInfo _existingTabber = TableInfo.read(db, "Tabber");
        if (!_infoTabber.equals(_existingTabber)) {
          return new RoomOpenHelper.ValidationResult(false, "Tabber(com.prilevio.guitarpro.huawei.database.entity.TabberEntity).\n"
                  + " Expected:\n" + _infoTabber + "\n"
                  + " Found:\n" + _existingTabber);
        }
        // NotePad has nine nullable columns and no links to other tables, matching its CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsNotePad = new HashMap<String, TableInfo.Column>(9);
        _columnsNotePad.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("databaseTime", new TableInfo.Column("databaseTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("lastOpenedDate", new TableInfo.Column("lastOpenedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("modificationTime", new TableInfo.Column("modificationTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("gpFileAssociated", new TableInfo.Column("gpFileAssociated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("cachedLandscapeImage", new TableInfo.Column("cachedLandscapeImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotePad.put("cachedPortraitImage", new TableInfo.Column("cachedPortraitImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotePad = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotePad = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotePad = new TableInfo("NotePad", _columnsNotePad, _foreignKeysNotePad, _indicesNotePad);
        final TableInfo _existingNotePad = TableInfo.read(db, "NotePad");
        if (!_infoNotePad.equals(_existingNotePad)) {
          return new RoomOpenHelper.ValidationResult(false, "NotePad(com.prilevio.guitarpro.huawei.database.entity.NotePadEntity).\n"
                  + " Expected:\n" + _infoNotePad + "\n"
                  + " Found:\n" + _existingNotePad);
        }
        // ScoreCustomization's five columns include REAL values for metronomeValue and
        // transposition; a type change in a migration, such as INTEGER for transposition, would
        // fail here.
        final HashMap<String, TableInfo.Column> _columnsScoreCustomization = new HashMap<String, TableInfo.Column>(5);
        _columnsScoreCustomization.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreCustomization.put("metronome", new TableInfo.Column("metronome", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreCustomization.put("metronomeValue", new TableInfo.Column("metronomeValue", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreCustomization.put("selectedTrack", new TableInfo.Column("selectedTrack", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreCustomization.put("transposition", new TableInfo.Column("transposition", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreCustomization = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreCustomization = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScoreCustomization = new TableInfo("ScoreCustomization", _columnsScoreCustomization, _foreignKeysScoreCustomization, _indicesScoreCustomization);
        final TableInfo _existingScoreCustomization = TableInfo.read(db, "ScoreCustomization");
        if (!_infoScoreCustomization.equals(_existingScoreCustomization)) {
          return new RoomOpenHelper.ValidationResult(false, "ScoreCustomization(com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity).\n"
                  + " Expected:\n" + _infoScoreCustomization + "\n"
                  + " Found:\n" + _existingScoreCustomization);
        }
        // TrackCustomization is checked last; it has seven columns, one foreign key and one index.
        final HashMap<String, TableInfo.Column> _columnsTrackCustomization = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackCustomization.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("bank", new TableInfo.Column("bank", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("mute", new TableInfo.Column("mute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("solo", new TableInfo.Column("solo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("trackIndex", new TableInfo.Column("trackIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("volume", new TableInfo.Column("volume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("scoreCustomization_id", new TableInfo.Column("scoreCustomization_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackCustomization = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are NO ACTION here, unlike Score's SET NULL, matching the
        // TrackCustomization CREATE statement.
        _foreignKeysTrackCustomization.add(new TableInfo.ForeignKey("ScoreCustomization", "NO ACTION", "NO ACTION", Arrays.asList("scoreCustomization_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesTrackCustomization = new HashSet<TableInfo.Index>(1);
        _indicesTrackCustomization.add(new TableInfo.Index("index_TrackCustomization_scoreCustomization_id", false, Arrays.asList("scoreCustomization_id")));
        final TableInfo _infoTrackCustomization = new TableInfo("TrackCustomization", _columnsTrackCustomization, _foreignKeysTrackCustomization, _indicesTrackCustomization);
        final TableInfo _existingTrackCustomization = TableInfo.read(db, "TrackCustomization");
        if (!_infoTrackCustomization.equals(_existingTrackCustomization)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackCustomization(com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity).\n"
                  + " Expected:\n" + _infoTrackCustomization + "\n"
                  + " Found:\n" + _existingTrackCustomization);
        }
        // Reached only when all eleven tables matched their expected shape; no message is needed
        // on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3cb11ab5ed183de4266c190be9db456e", "6379c47834f516231d79487427773ba4");
    // A null configuration.name gives an in-memory database under the SupportSQLiteOpenHelper
    // contract; otherwise it is the file name the factory opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides the concrete SQLite implementation; this class only
    // provides the name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Observers are keyed by these table names, so each name must match a created table exactly;
  // there are no FTS shadow tables or views, so both maps are empty.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Score","Title","Album","Artist","Copyright","Lyrics","MusicWriter","Tabber","NotePad","ScoreCustomization","TrackCustomization");
  }

  // Deletes every row from all eleven entity tables in one transaction, leaving the tables and
  // room_master_table in place, then checkpoints and compacts the file.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless the builder allowed main-thread queries, because
    // the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API 21 and later, foreign-key checks are deferred inside the transaction; on older
    // versions they are switched off for the whole clear instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys applies only to the current transaction and resets when it ends, so
        // checks wait until commit, by which time all referencing rows are gone.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Child tables come before their parents: Score before the lookup tables and
      // ScoreCustomization, and TrackCustomization before ScoreCustomization, so no remaining row
      // points at a deleted parent when checks run.
      _db.execSQL("DELETE FROM `Score`");
      _db.execSQL("DELETE FROM `Title`");
      _db.execSQL("DELETE FROM `Album`");
      _db.execSQL("DELETE FROM `Artist`");
      _db.execSQL("DELETE FROM `Copyright`");
      _db.execSQL("DELETE FROM `Lyrics`");
      _db.execSQL("DELETE FROM `MusicWriter`");
      _db.execSQL("DELETE FROM `Tabber`");
      _db.execSQL("DELETE FROM `NotePad`");
      _db.execSQL("DELETE FROM `TrackCustomization`");
      _db.execSQL("DELETE FROM `ScoreCustomization`");
      // Without this call, endTransaction in the finally block rolls back every delete above.
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, so the transaction is always closed; a failed clear rolls
      // back and leaves the data as it was.
      super.endTransaction();
      // Re-enables enforcement only on the older path where it was switched off; on newer versions
      // the deferral has already ended with the transaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint writes the write-ahead log back into the main file before VACUUM; the
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when none is active, for example when
      // the caller did not start an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read is the fast path once the DAO exists, and the second
  // null check inside the lock keeps two threads that both saw null from each creating a
  // ScoreDao_Impl.
  @Override
  public ScoreDao scoreDao() {
    if (_scoreDao != null) {
      return _scoreDao;
    } else {
      synchronized(this) {
        if(_scoreDao == null) {
          _scoreDao = new ScoreDao_Impl(this);
        }
        return _scoreDao;
      }
    }
  }
}
