/*
 * Creates, opens, checks and empties the SQLite schema for a library of scores, notepads and
 * per-track playback settings, and hands out the one data-access object. The base class calls
 * createOpenHelper and createInvalidationTracker while it starts up. The delegate inside
 * createOpenHelper builds eleven tables on a fresh file, turns on foreign keys each time a
 * connection opens, and compares every table's live structure with an expected description.
 * clearAllTables deletes every row in one transaction and then compacts the file. scoreDao builds
 * its instance lazily and then keeps returning that same instance.
 */
package com.prilevio.guitarpro.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.dao.ScoreDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the score library; the open-helper delegate defined below must describe
 * exactly the tables listed in createAllTables, dropAllTables, createInvalidationTracker and
 * clearAllTables, so a change to any table has to be made in all five places.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends com.prilevio.guitarpro.database.RoomDatabase {
  // Holds the lazily built DAO; volatile so that a thread reading it outside the lock in scoreDao
  // sees either null or a fully constructed instance.
  private volatile ScoreDao _scoreDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 6, and the two hex strings that close this call
    // are the identity hash and legacy hash that RoomOpenHelper compares with the row stored in
    // room_master_table when it opens an existing file; the first string must stay identical to
    // the value written in createAllTables or every open fails the identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs only when the file has no schema yet, or after dropAllTables during a destructive
      // migration; every statement uses IF NOT EXISTS so a partly built file does not make it
      // throw.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every reference column is nullable and uses ON DELETE SET NULL, so deleting, say, an
        // Artist row keeps its scores and blanks their artist_id instead of removing them; SQLite
        // accepts references to tables created further down, and the rules only act once onOpen
        // enables foreign keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Score` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title_id` INTEGER, `artist_id` INTEGER, `album_id` INTEGER, `copyright_id` INTEGER, `lyrics_id` INTEGER, `musicwriter_id` INTEGER, `tabber_id` INTEGER, `scoreCustomization_id` INTEGER, `detune` REAL, `databaseTime` INTEGER, `lastOpenedDate` INTEGER, `modificationTime` INTEGER, `favorite` INTEGER, `filename` TEXT, `originalFilename` TEXT, `scoreType` TEXT, `cachedLandscapeImage` TEXT, `cachedPortraitImage` TEXT, `arrangement` TEXT, FOREIGN KEY(`title_id`) REFERENCES `Title`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`album_id`) REFERENCES `Album`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`artist_id`) REFERENCES `Artist`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`copyright_id`) REFERENCES `Copyright`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`lyrics_id`) REFERENCES `Lyrics`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`musicwriter_id`) REFERENCES `MusicWriter`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`tabber_id`) REFERENCES `Tabber`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`scoreCustomization_id`) REFERENCES `ScoreCustomization`(`_id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        // One index per foreign-key column lets SQLite find the child rows it must set to null
        // when a parent is deleted, without scanning all of Score; validation expects all eight.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_title_id` ON `Score` (`title_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_artist_id` ON `Score` (`artist_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_album_id` ON `Score` (`album_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_copyright_id` ON `Score` (`copyright_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_lyrics_id` ON `Score` (`lyrics_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_musicwriter_id` ON `Score` (`musicwriter_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_tabber_id` ON `Score` (`tabber_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Score_scoreCustomization_id` ON `Score` (`scoreCustomization_id`)");
        // The seven name tables share one shape: an INTEGER primary key declared as a table
        // constraint is still the rowid alias, but without AUTOINCREMENT, so an id freed by
        // deleting the highest row can be handed out again, unlike Score's ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Title` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Album` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Artist` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Copyright` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Lyrics` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MusicWriter` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tabber` (`_id` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))");
        // NotePad has no foreign keys; gpFileAssociated is plain text, so nothing ties a notepad
        // row to a Score row at the database level.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotePad` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `filename` TEXT, `databaseTime` INTEGER, `lastOpenedDate` INTEGER, `modificationTime` INTEGER, `gpFileAssociated` TEXT, `cachedLandscapeImage` TEXT, `cachedPortraitImage` TEXT)");
        // ScoreCustomization is a parent of both Score and TrackCustomization and has no
        // references of its own.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScoreCustomization` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `metronome` INTEGER, `metronomeValue` REAL, `selectedTrack` INTEGER, `transposition` REAL)");
        // Here the reference uses ON DELETE NO ACTION, so a ScoreCustomization row cannot be
        // deleted while any TrackCustomization row still points at it; remove the track rows
        // first, as clearAllTables does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrackCustomization` (`_id` INTEGER, `bank` TEXT, `mute` INTEGER, `solo` INTEGER, `trackIndex` INTEGER, `volume` REAL, `scoreCustomization_id` INTEGER, PRIMARY KEY(`_id`), FOREIGN KEY(`scoreCustomization_id`) REFERENCES `ScoreCustomization`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TrackCustomization_scoreCustomization_id` ON `TrackCustomization` (`scoreCustomization_id`)");
        // Bookkeeping table read by RoomOpenHelper on later opens to detect a schema that does not
        // match this code.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under that fixed id, so re-running creation
        // overwrites the stored hash rather than adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3cb11ab5ed183de4266c190be9db456e')");
      }

      // Called for a destructive migration; it drops only the entity tables, leaving
      // room_master_table, whose row createAllTables then replaces.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Score goes first because it holds references into most of the other tables.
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
        // mCallbacks is null when no callbacks were registered, so each notification loop checks
        // for that before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // By the time this runs, createAllTables has already built the tables, so all that is left
      // is to tell registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on each open, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the connection before anything else so that the invalidation tracker and the
        // callbacks below can reach the database through the base class.
        mDatabase = db;
        // SQLite keeps foreign-key enforcement off unless it is set on each connection; without
        // this line the SET NULL and NO ACTION rules above would be ignored.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the change tracking that createInvalidationTracker configured, on this
        // connection.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Called before migrations run; clears the library's full-text sync triggers so that
      // migration statements do not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because this schema defines no full-text tables whose triggers would need
      // rebuilding.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Checks the eleven tables in the same order they are created and returns a failure at the
      // first mismatch, with the entity class and both the expected and found descriptions; the
      // open helper turns a false result into an error, so a migration that leaves even one column
      // type different stops the database from opening.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // for _id, 0 for every other column), default value and origin. Every not-null flag is
        // false to match the nullable DDL, so adding NOT NULL to a CREATE statement without
        // changing the flag here makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsScore = new HashMap<String, TableInfo.Column>(20);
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
        // Foreign-key arguments are parent table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns; the actions must match the CREATE statement word for word,
        // for example "SET NULL" and "NO ACTION".
        final HashSet<TableInfo.ForeignKey> _foreignKeysScore = new HashSet<TableInfo.ForeignKey>(8);
        _foreignKeysScore.add(new TableInfo.ForeignKey("Title", "SET NULL", "NO ACTION", Arrays.asList("title_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Album", "SET NULL", "NO ACTION", Arrays.asList("album_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Artist", "SET NULL", "NO ACTION", Arrays.asList("artist_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Copyright", "SET NULL", "NO ACTION", Arrays.asList("copyright_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Lyrics", "SET NULL", "NO ACTION", Arrays.asList("lyrics_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("MusicWriter", "SET NULL", "NO ACTION", Arrays.asList("musicwriter_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("Tabber", "SET NULL", "NO ACTION", Arrays.asList("tabber_id"), Arrays.asList("_id")));
        _foreignKeysScore.add(new TableInfo.ForeignKey("ScoreCustomization", "SET NULL", "NO ACTION", Arrays.asList("scoreCustomization_id"), Arrays.asList("_id")));
        // Index arguments are name, unique flag (false for all of them) and the columns with their
        // sort order; the names must equal those given in createAllTables.
        final HashSet<TableInfo.Index> _indicesScore = new HashSet<TableInfo.Index>(8);
        _indicesScore.add(new TableInfo.Index("index_Score_title_id", false, Arrays.asList("title_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_artist_id", false, Arrays.asList("artist_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_album_id", false, Arrays.asList("album_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_copyright_id", false, Arrays.asList("copyright_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_lyrics_id", false, Arrays.asList("lyrics_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_musicwriter_id", false, Arrays.asList("musicwriter_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_tabber_id", false, Arrays.asList("tabber_id"), Arrays.asList("ASC")));
        _indicesScore.add(new TableInfo.Index("index_Score_scoreCustomization_id", false, Arrays.asList("scoreCustomization_id"), Arrays.asList("ASC")));
        final TableInfo _infoScore = new TableInfo("Score", _columnsScore, _foreignKeysScore, _indicesScore);
        final TableInfo _existingScore = TableInfo.read(db, "Score");
        // Any difference in columns, foreign keys or indexes counts as a mismatch; extra rows of
        // data never do.
        if (! _infoScore.equals(_existingScore)) {
          // The message names the table and its entity class, then lists the expected structure
          // followed by the found one, which is what a maintainer compares when a migration is
          // wrong.
          return new RoomOpenHelper.ValidationResult(false, "Score(com.prilevio.guitarpro.database.entity.ScoreEntity).\n"
                  + " Expected:\n" + _infoScore + "\n"
                  + " Found:\n" + _existingScore);
        }
        // From here on, each name table is checked with just two columns and empty foreign-key and
        // index sets, because its DDL declares neither.
        final HashMap<String, TableInfo.Column> _columnsTitle = new HashMap<String, TableInfo.Column>(2);
        _columnsTitle.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitle.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTitle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTitle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTitle = new TableInfo("Title", _columnsTitle, _foreignKeysTitle, _indicesTitle);
        final TableInfo _existingTitle = TableInfo.read(db, "Title");
        if (! _infoTitle.equals(_existingTitle)) {
          return new RoomOpenHelper.ValidationResult(false, "Title(com.prilevio.guitarpro.database.entity.TitleEntity).\n"
                  + " Expected:\n" + _infoTitle + "\n"
                  + " Found:\n" + _existingTitle);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbum = new HashMap<String, TableInfo.Column>(2);
        _columnsAlbum.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbum = new TableInfo("Album", _columnsAlbum, _foreignKeysAlbum, _indicesAlbum);
        final TableInfo _existingAlbum = TableInfo.read(db, "Album");
        if (! _infoAlbum.equals(_existingAlbum)) {
          return new RoomOpenHelper.ValidationResult(false, "Album(com.prilevio.guitarpro.database.entity.AlbumEntity).\n"
                  + " Expected:\n" + _infoAlbum + "\n"
                  + " Found:\n" + _existingAlbum);
        }
        final HashMap<String, TableInfo.Column> _columnsArtist = new HashMap<String, TableInfo.Column>(2);
        _columnsArtist.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArtist.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArtist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArtist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArtist = new TableInfo("Artist", _columnsArtist, _foreignKeysArtist, _indicesArtist);
        final TableInfo _existingArtist = TableInfo.read(db, "Artist");
        if (! _infoArtist.equals(_existingArtist)) {
          return new RoomOpenHelper.ValidationResult(false, "Artist(com.prilevio.guitarpro.database.entity.ArtistEntity).\n"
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
        if (! _infoCopyright.equals(_existingCopyright)) {
          return new RoomOpenHelper.ValidationResult(false, "Copyright(com.prilevio.guitarpro.database.entity.CopyrightEntity).\n"
                  + " Expected:\n" + _infoCopyright + "\n"
                  + " Found:\n" + _existingCopyright);
        }
        final HashMap<String, TableInfo.Column> _columnsLyrics = new HashMap<String, TableInfo.Column>(2);
        _columnsLyrics.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLyrics.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyrics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyrics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyrics = new TableInfo("Lyrics", _columnsLyrics, _foreignKeysLyrics, _indicesLyrics);
        final TableInfo _existingLyrics = TableInfo.read(db, "Lyrics");
        if (! _infoLyrics.equals(_existingLyrics)) {
          return new RoomOpenHelper.ValidationResult(false, "Lyrics(com.prilevio.guitarpro.database.entity.LyricsEntity).\n"
                  + " Expected:\n" + _infoLyrics + "\n"
                  + " Found:\n" + _existingLyrics);
        }
        final HashMap<String, TableInfo.Column> _columnsMusicWriter = new HashMap<String, TableInfo.Column>(2);
        _columnsMusicWriter.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMusicWriter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicWriter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicWriter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicWriter = new TableInfo("MusicWriter", _columnsMusicWriter, _foreignKeysMusicWriter, _indicesMusicWriter);
        final TableInfo _existingMusicWriter = TableInfo.read(db, "MusicWriter");
        if (! _infoMusicWriter.equals(_existingMusicWriter)) {
          return new RoomOpenHelper.ValidationResult(false, "MusicWriter(com.prilevio.guitarpro.database.entity.MusicWriterEntity).\n"
                  + " Expected:\n" + _infoMusicWriter + "\n"
                  + " Found:\n" + _existingMusicWriter);
        }
        final HashMap<String, TableInfo.Column> _columnsTabber = new HashMap<String, TableInfo.Column>(2);
        _columnsTabber.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabber.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabber = new TableInfo("Tabber", _columnsTabber, _foreignKeysTabber, _indicesTabber);
        final TableInfo _existingTabber = TableInfo.read(db, "Tabber");
        if (! _infoTabber.equals(_existingTabber)) {
          return new RoomOpenHelper.ValidationResult(false, "Tabber(com.prilevio.guitarpro.database.entity.TabberEntity).\n"
                  + " Expected:\n" + _infoTabber + "\n"
                  + " Found:\n" + _existingTabber);
        }
        // NotePad expects nine nullable columns and no keys or indexes, matching its standalone
        // DDL.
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
        if (! _infoNotePad.equals(_existingNotePad)) {
          return new RoomOpenHelper.ValidationResult(false, "NotePad(com.prilevio.guitarpro.database.entity.NotePadEntity).\n"
                  + " Expected:\n" + _infoNotePad + "\n"
                  + " Found:\n" + _existingNotePad);
        }
        // ScoreCustomization has no outgoing references; the keys pointing at it are checked in
        // the Score and TrackCustomization descriptions instead.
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
        if (! _infoScoreCustomization.equals(_existingScoreCustomization)) {
          return new RoomOpenHelper.ValidationResult(false, "ScoreCustomization(com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity).\n"
                  + " Expected:\n" + _infoScoreCustomization + "\n"
                  + " Found:\n" + _existingScoreCustomization);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackCustomization = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackCustomization.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("bank", new TableInfo.Column("bank", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("mute", new TableInfo.Column("mute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("solo", new TableInfo.Column("solo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("trackIndex", new TableInfo.Column("trackIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("volume", new TableInfo.Column("volume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackCustomization.put("scoreCustomization_id", new TableInfo.Column("scoreCustomization_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The one expected reference uses NO ACTION for both delete and update, unlike Score's SET
        // NULL; changing either DDL action means changing this line as well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackCustomization = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTrackCustomization.add(new TableInfo.ForeignKey("ScoreCustomization", "NO ACTION", "NO ACTION", Arrays.asList("scoreCustomization_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesTrackCustomization = new HashSet<TableInfo.Index>(1);
        _indicesTrackCustomization.add(new TableInfo.Index("index_TrackCustomization_scoreCustomization_id", false, Arrays.asList("scoreCustomization_id"), Arrays.asList("ASC")));
        final TableInfo _infoTrackCustomization = new TableInfo("TrackCustomization", _columnsTrackCustomization, _foreignKeysTrackCustomization, _indicesTrackCustomization);
        final TableInfo _existingTrackCustomization = TableInfo.read(db, "TrackCustomization");
        if (! _infoTrackCustomization.equals(_existingTrackCustomization)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackCustomization(com.prilevio.guitarpro.database.entity.TrackCustomizationEntity).\n"
                  + " Expected:\n" + _infoTrackCustomization + "\n"
                  + " Found:\n" + _existingTrackCustomization);
        }
        // Reached only when all eleven tables matched, with no message needed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3cb11ab5ed183de4266c190be9db456e", "6379c47834f516231d79487427773ba4");
    // Passes Room's database name through unchanged, including a null name, which Room uses for
    // in-memory databases, and attaches the callback that drives the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory in the configuration decides which SQLite open-helper implementation is used;
    // this method only returns what it builds.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table the tracker watches so that queries observing any of them are told when
  // their rows change. A table missing from this list would never trigger a refresh.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Score","Title","Album","Artist","Copyright","Lyrics","MusicWriter","Tabber","NotePad","ScoreCustomization","TrackCustomization");
  }

  // Deletes all rows but keeps the schema, then checkpoints and compacts the file; the base class
  // assertion throws when this is called on the main thread.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so rows whose parents are deleted in a later
      // statement of this transaction do not fail the check partway through; SQLite resets this
      // setting after each transaction, which is why it is set inside it.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Score rows go before the tables they reference, so its SET NULL actions have no rows left
      // to update.
      _db.execSQL("DELETE FROM `Score`");
      _db.execSQL("DELETE FROM `Title`");
      _db.execSQL("DELETE FROM `Album`");
      _db.execSQL("DELETE FROM `Artist`");
      _db.execSQL("DELETE FROM `Copyright`");
      _db.execSQL("DELETE FROM `Lyrics`");
      _db.execSQL("DELETE FROM `MusicWriter`");
      _db.execSQL("DELETE FROM `Tabber`");
      _db.execSQL("DELETE FROM `NotePad`");
      // TrackCustomization rows are deleted before ScoreCustomization rows because of the NO
      // ACTION rule between them.
      _db.execSQL("DELETE FROM `TrackCustomization`");
      _db.execSQL("DELETE FROM `ScoreCustomization`");
      // Without this mark, endTransaction rolls back every delete above, for example when one
      // statement throws.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back; the steps after it run on both outcomes.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted pages reach the main file; the
      // returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller called this
      // method from within an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps the DAO class to the converter classes it reports needing, so that Room can check that
  // each one was supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScoreDao.class, ScoreDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: no automatic migration needs a specification object.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations, so moving to another schema version relies on migrations or
  // destructive fallback supplied through the configuration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the unsynchronized read serves the common case, and the check repeated
  // under the lock stops two threads that both saw null from each building a DAO, so every caller
  // gets the same instance.
  @Override
  public ScoreDao scoreDao() {
    if (_scoreDao != null) {
      return _scoreDao;
    } else {
      synchronized(this) {
        // Checked again because another thread may have set the field while this one waited for
        // the lock.
        if(_scoreDao == null) {
          _scoreDao = new ScoreDao_Impl(this);
        }
        return _scoreDao;
      }
    }
  }
}
