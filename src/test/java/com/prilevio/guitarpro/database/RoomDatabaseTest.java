/*
 * Exercises the Room schema and ScoreDao. Most tests use a fresh in-memory database, while the
 * migration test writes an old SQLite file by hand and opens it through RoomDatabase.getInstance.
 * Scores point at shared Title, Artist and Album rows, so addScore reuses an existing row with the
 * same name before inserting a new one. The tests cover reading relations, favourite and recent
 * queries, note pads, deleting store scores by prefix, and moving a version 4 file to version 6.
 */
package com.prilevio.guitarpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;
import org.robolectric.RuntimeEnvironment;

import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;
import com.prilevio.guitarpro.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.testutil.LiveDataValue;
import com.prilevio.guitarpro.testutil.Singletons;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Application context and the SQLite that Room uses here.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDatabaseTest {
    private RoomDatabase db;
    private ScoreDao dao;

    @Before
    public void open() {
        // Kept in memory, so each test starts empty and no database file is touched.
        // allowMainThreadQueries lets the synchronous dao calls run on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.scoreDao();
    }

    @After
    public void close() {
        // Closing after each test discards the in-memory data.
        db.close();
    }

    private long addScore(String filename, String title, String artist, String album, Boolean favorite, Date lastOpened) {
        ScoreEntity score = new ScoreEntity();
        score.setFilename(filename);
        // Looking each name up first lets two scores of one band share a single Artist row, which
        // the artist count below relies on.
        TitleEntity titleEntity = dao.getTitle(title);
        score.titleId = titleEntity != null ? titleEntity.id : dao.insert(new TitleEntity(title));
        ArtistEntity artistEntity = dao.getArtist(artist);
        score.artistId = artistEntity != null ? artistEntity.id : dao.insert(new ArtistEntity(artist));
        AlbumEntity albumEntity = dao.getAlbum(album);
        score.albumId = albumEntity != null ? albumEntity.id : dao.insert(new AlbumEntity(album));
        // favorite is a Boolean, so null can be stored for a score that was never flagged.
        score.setFavorite(favorite);
        score.setLastOpenedDate(lastOpened);
        return dao.insert(score);
    }

    private static List<String> filenames(List<ScoreWithArtistAndAlbum> scores) {
        List<String> res = new ArrayList<>();
        for (ScoreWithArtistAndAlbum score : scores) {
            res.add(score.filename);
        }
        return res;
    }

    @Test
    public void scoreIsReadBackWithItsTitleArtistAndAlbum() {
        long id = addScore("score-A", "Song A", "Band", "First", false, null);
        // Same artist with a different album, to check grouping by each.
        addScore("score-B", "Song B", "Band", "Second", false, null);

        ScoreWithInformations info = dao.getScoreInformation("score-A");
        assertEquals(id, info.id);
        assertEquals("Song A", info.titleEntity.getName());
        assertEquals("Band", info.artistEntity.getName());
        assertEquals("First", info.albumEntity.getName());

        List<ArtistWithScores> artists = dao.getArtistsWithScores();
        // One artist holding both scores, because addScore reused the "Band" row.
        assertEquals(1, artists.size());
        assertEquals(2, artists.get(0).scoreEntities.size());
        // The LIKE pattern "%eco%" matches "Second" but not "First".
        List<AlbumWithScores> albums = LiveDataValue.await(dao.getAlbums(new SimpleSQLiteQuery(
                "SELECT * FROM Album WHERE name LIKE ?", new Object[]{"%eco%"})));
        assertEquals(1, albums.size());
        assertEquals("Second", albums.get(0).name);
        assertEquals("score-B", albums.get(0).scoreEntities.get(0).getFilename());
        // getScoreId returns a boxed Long, so the id is boxed for assertEquals.
        assertEquals(Long.valueOf(id), dao.getScoreId("score-A"));
    }

    @Test
    public void favoritesAndRecentsFollowFlagAndLastOpenedDate() {
        // Dates of 1000 and 5000 ms fix the recents order. A null date keeps a score out of
        // recents, and a null flag keeps it out of favourites.
        addScore("score-old", "Old", "X", "Y", true, new Date(1000));
        addScore("score-new", "New", "X", "Y", false, new Date(5000));
        addScore("score-never", "Never", "X", "Y", null, null);

        assertEquals(List.of("score-old"), filenames(LiveDataValue.await(dao.getFavorites())));
        // Most recently opened comes first.
        assertEquals(List.of("score-new", "score-old"), filenames(LiveDataValue.await(dao.getRecents())));

        ScoreEntity never = dao.getScore("score-never");
        // Toggling a null favourite turns it on, which brings the count to two.
        never.toggleFavorite();
        dao.update(never);
        assertEquals(2, dao.getFavoriteScores().size());
    }

    @Test
    public void notePadsAreListedAndDeleted() {
        NotePadEntity notePad = new NotePadEntity();
        notePad.setTitle("MyMusic");
        notePad.setFilename("notepad-1");
        long id = dao.insert(notePad);

        assertEquals(1, LiveDataValue.await(dao.getNotePads()).size());
        assertEquals("notepad-1", dao.getNotePadFilename(id));
        dao.deleteNotePad(id);
        assertTrue(LiveDataValue.await(dao.getNotePads()).isEmpty());
    }

    @Test
    public void deletePrefixedScoresKeepsOtherScores() {
        // Only names starting with the prefix are deleted, so "score-1" stays.
        addScore("msb://12", "Tab", "X", "Y", false, null);
        addScore("score-1", "Local", "X", "Y", false, null);

        dao.deletePrefixedScores("msb://");
        assertEquals(List.of("score-1"), dao.getScoreFilenames());
    }

    /** A version 4 file of the older generation is taken over through migrations 4 to 6. */
    @Test
    public void version4FileMigratesToVersion6() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Same file name as the app's database, so getInstance opens this file instead of creating
        // a new one.
        File file = context.getDatabasePath("files.database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Seven name tables, each with only _id and name.
        for (String name : new String[]{"Album", "Artist", "Copyright", "Title", "Lyrics", "MusicWriter", "Tabber"}) {
            old.execSQL("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);");
        }
        old.execSQL("CREATE TABLE ScoreCustomization (_id INTEGER PRIMARY KEY AUTOINCREMENT,metronome INTEGER,"
                + "metronomeValue FLOAT,selectedTrack INTEGER,transposition FLOAT);");
        old.execSQL("CREATE TABLE TrackCustomization (_id INTEGER PRIMARY KEY AUTOINCREMENT,bank TEXT,mute INTEGER,"
                + "solo INTEGER,trackIndex INTEGER,volume FLOAT,scoreCustomization_id INTEGER REFERENCES ScoreCustomization(_id));");
        // Score gets one nullable reference column per table, for example artist_id INTEGER
        // REFERENCES Artist(_id) ON DELETE SET NULL.
        StringBuilder score = new StringBuilder("CREATE TABLE Score (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        for (String[] ref : new String[][]{{"title", "Title"}, {"album", "Album"}, {"artist", "Artist"},
                {"copyright", "Copyright"}, {"lyrics", "Lyrics"}, {"musicwriter", "MusicWriter"},
                {"tabber", "Tabber"}, {"scoreCustomization", "ScoreCustomization"}}) {
            score.append(ref[0]).append("_id INTEGER REFERENCES ").append(ref[1]).append("(_id) ON DELETE SET NULL,");
        }
        score.append("detune FLOAT,databaseTime INTEGER,lastOpenedDate INTEGER,modificationTime INTEGER,favorite INTEGER,"
                + "filename TEXT,originalFilename TEXT,scoreType TEXT,cachedLandscapeImage TEXT,cachedPortraitImage TEXT,arrangement TEXT);");
        old.execSQL(score.toString());
        old.execSQL("CREATE TABLE NotePad (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,filename TEXT,databaseTime INTEGER,"
                + "lastOpenedDate INTEGER,modificationTime INTEGER,gpFileAssociated TEXT,cachedLandscapeImage TEXT,cachedPortraitImage TEXT);");
        ContentValues artist = new ContentValues();
        artist.put("name", "Old Band");
        long artistId = old.insert("Artist", null, artist);
        // One opened score and one with date 0. The asserts expect the migration to turn 0 into
        // null, which keeps that score out of recents.
        for (Object[] row : new Object[][]{{"score-opened", 7000L}, {"score-unopened", 0L}}) {
            ContentValues values = new ContentValues();
            values.put("filename", (String) row[0]);
            values.put("lastOpenedDate", (Long) row[1]);
            values.put("artist_id", artistId);
            old.insert("Score", null, values);
        }
        // Version 4 makes Room run the migrations from 4 to 5 and from 5 to 6 when the file is
        // opened.
        old.setVersion(4);
        old.close();

        // Drops any cached instance so that getInstance opens the file just written.
        Singletons.reset();
        RoomDatabase migrated = RoomDatabase.getInstance(context);
        ScoreDao migratedDao = migrated.scoreDao();
        List<ScoreWithArtistAndAlbum> recents = LiveDataValue.await(migratedDao.getRecents());
        // Only the opened score is a recent, and its artist reference survives the migration.
        assertEquals(List.of("score-opened"), filenames(recents));
        assertEquals("Old Band", recents.get(0).artistEntity.getName());
        // Synchronous queries run on the database executor, as the program runs them.
        RoomDatabase.databaseWriteExecutor.submit(() -> {
            assertNull(migratedDao.getScore("score-unopened").getLastOpenedDate());
            try (Cursor cursor = migrated.query(new SimpleSQLiteQuery(
                    "SELECT name FROM sqlite_master WHERE type = 'index' AND name = 'index_Score_artist_id'"))) {
                // The migration must have created the index on Score.artist_id.
                assertTrue(cursor.moveToFirst());
            }
            // needUpgrade(6) is false once the file is at version 6.
            assertFalse(migrated.getOpenHelper().getReadableDatabase().needUpgrade(6));
            return null;
        }).get();
    }
}
