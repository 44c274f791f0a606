/*
 * Runs LibraryRepository against score files copied into the library from raw resources. Each test
 * starts after a singleton reset, adds its files, syncs storage and waits on the LiveData results.
 * The tests cover indexing by title, artist and album; favourites and recents following the flag
 * and the opening date; the order of search results; note pads being removed together with their
 * file; and store file names round-tripping through ConvertHelper.
 */
package com.prilevio.guitarpro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.NotePadDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.testutil.LibraryFiles;
import com.prilevio.guitarpro.testutil.LiveDataValue;
import com.prilevio.guitarpro.testutil.Singletons;
import com.prilevio.guitarpro.util.ConvertHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application context, file storage and SQLite that the repository uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRepositoryTest {

    @Before
    public void freshProcess() {
        Singletons.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Tests add their files first and then call this, so the sync of section 0 sees them.
     */
    private static LibraryRepository synced() {
        LibraryRepository repository = LibraryRepository.getInstance(app());
        repository.syncStorage(0);
        // The predicate skips any value emitted before the sync reports Success.
        LiveDataValue.await(repository.getStorageSyncResult(0), result -> result instanceof Result.Success);
        return repository;
    }

    private static String add(int rawId, String name) {
        return LibraryFiles.add(app(), rawId, name);
    }

    private static <T> T success(Result<T> result) {
        // The result's text is the failure message, so a failed result is shown when the assert
        // fails.
        assertTrue(String.valueOf(result), result instanceof Result.Success);
        return ((Result.Success<T>) result).getData();
    }

    @Test
    public void addedFileIsListedUnderItsTitleArtistAndAlbum() {
        // The returned stored name, not "blues.gpx", is what listed model filenames are compared
        // with.
        String filename = add(R.raw.blues, "blues.gpx");
        LibraryRepository repository = synced();

        TreeMap<String, List<ScoreDataModel>> scores = success(LiveDataValue.await(repository.getScoreDataModels(0),
                r -> r instanceof Result.Success));
        ScoreDataModel score = null;
        // Local scores are listed under INVALID_SECTION_KEY in the map from section key to scores.
        for (ScoreDataModel model : scores.get(LibraryRepository.INVALID_SECTION_KEY)) {
            if (filename.equals(model.getFilename())) {
                score = model;
            }
        }
        assertNotNull(score);
        // The expected values are the metadata inside the blues resource file.
        assertEquals("Blues", score.getTitle());
        assertEquals("Delta Sample", score.getArtistName());
        assertEquals("Blues Sessions", score.getAlbumName());

        boolean artistFound = false;
        for (DataModel model : success(LiveDataValue.await(repository.getArtistDataModels(0), r -> r instanceof Result.Success))) {
            // |= keeps the flag set once any artist matches.
            artistFound |= "Delta Sample".equals(((ArtistDataModel) model).getName());
        }
        assertTrue(artistFound);
        AlbumDataModel album = null;
        for (DataModel model : success(LiveDataValue.await(repository.getAlbumDataModels(0), r -> r instanceof Result.Success))) {
            if ("Blues Sessions".equals(((AlbumDataModel) model).getName())) {
                album = (AlbumDataModel) model;
            }
        }
        assertNotNull(album);
        assertEquals("Delta Sample", album.getArtistName());
    }

    @Test
    public void favoritesAndRecentsFollowFlagAndOpeningDate() {
        String first = add(R.raw.anatole, "anatole.gpx");
        String second = add(R.raw.bourree, "bourree.gpx");
        LibraryRepository repository = synced();

        // One file is made a favourite and the other marked as opened, so each list has to start
        // with a different file.
        repository.toggleFavorite(repository.getScore(second));
        ScoreEntity opened = repository.getScore(first);
        opened.setLastOpenedDate(new Date());
        repository.update(opened);

        // Waits for a non-empty list, since the toggle can reach the LiveData after a first, empty
        // emission.
        List<DataModel> favorites = success(LiveDataValue.await(repository.getFavorites(),
                r -> r instanceof Result.Success && !((Result.Success<List<DataModel>>) r).getData().isEmpty()));
        assertEquals(second, ((ScoreDataModel) favorites.get(0)).getFilename());
        List<DataModel> recents = success(LiveDataValue.await(repository.getRecents(),
                r -> r instanceof Result.Success && !((Result.Success<List<DataModel>>) r).getData().isEmpty()));
        assertEquals(first, ((ScoreDataModel) recents.get(0)).getFilename());
    }

    @Test
    public void searchFindsByTitleArtistAndAlbum() {
        add(R.raw.blues, "blues.gpx");
        add(R.raw.classic_rock, "classic_rock.gpx");
        add(R.raw.anatole, "anatole.gpx");
        LibraryRepository repository = synced();

        // scores come before artists, artists before albums
        List<DataModel> found = LiveDataValue.await(repository.getFilteredModels("classic"), list -> list.size() >= 2);
        // "classic" matches the score title "Classic Rock" and the album "Classics", and no
        // artist.
        assertEquals(2, found.size());
        assertEquals("Classic Rock", ((ScoreDataModel) found.get(0)).getTitle());
        assertEquals("Classics", ((AlbumDataModel) found.get(1)).getName());
        // The match is case-insensitive and may fall inside a name: "amplifier" finds "The
        // Amplifiers".
        found = LiveDataValue.await(repository.getFilteredModels("amplifier"), list -> !list.isEmpty());
        assertEquals(1, found.size());
        assertEquals("The Amplifiers", ((ArtistDataModel) found.get(0)).getName());
    }

    @Test
    public void notePadRowsAreListedAndDeletedWithTheirFile() throws IOException {
        // Writes a one-byte file under the note pad's name in the app's files folder, so the later
        // delete can be checked on disk.
        try (FileOutputStream out = app().openFileOutput("notepad-7", 0)) {
            out.write(1);
        }
        Score score = new Score();
        score.setTitle("MyMusic 7");
        score.setFilename("notepad-7");
        LibraryRepository repository = LibraryRepository.getInstance(app());
        // No sync is needed for note pads; the row is inserted directly and its id kept for
        // deletion.
        long id = repository.createAndInsertNotePad(score);

        List<DataModel> notePads = LiveDataValue.await(repository.getNotePadDataModels(), list -> !list.isEmpty());
        assertEquals("MyMusic 7", ((NotePadDataModel) notePads.get(notePads.size() - 1)).getTitle());
        // A last-opened date is expected even though the Score set none.
        assertNotNull(((NotePadDataModel) notePads.get(notePads.size() - 1)).getLastOpenedDate());

        repository.deleteNotePad(id);
        // Waits until no row with this id remains, since the deletion reaches the LiveData later.
        LiveDataValue.await(repository.getNotePadDataModels(), list -> {
            for (DataModel model : list) {
                if (model.getId() == id) return false;
            }
            return true;
        });
        // Deleting the row must also remove the file it names.
        assertFalse(app().getFileStreamPath("notepad-7").exists());
    }

    @Test
    public void storeFileNamesAreMadeAndRead() {
        assertEquals("msb://42", ConvertHelper.makeMsbFilename(42));
        assertTrue(ConvertHelper.isMsbFile("msb://42"));
        assertEquals(42, ConvertHelper.extractMsbResId("msb://42"));
        assertFalse(ConvertHelper.isMsbFile("score-42"));
        assertEquals(-1, ConvertHelper.extractMsbResId("score-42"));
    }
}
