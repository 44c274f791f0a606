/*
 * Converts Room query results (a score with its artist and album, an artist or album with its
 * scores, a note pad) and MySongBook tabs into the data models shown in the library lists, and
 * sets each model's location. MySongBook scores are named by a fixed prefix followed by their
 * numeric resource id. makeMsbFilename builds such names, extractMsbResId reads the id back, and
 * isMsbFile tells them apart from local file names. Every method is static and keeps no state.
 */
package com.prilevio.guitarpro.util;

import android.app.Application;
import android.text.format.DateFormat;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.data.model.NotePadDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.storage.FileListDataSource;

/**
 * Turns database rows and MySongBook tabs into the list models, and reads and makes the
 * "msb://<id>" names of MySongBook scores.
 */
public class ConvertHelper {

    /**
     * A null name is not a MySongBook name.
     */
    public static boolean isMsbFile(String filename) {
        return filename != null && filename.startsWith(MsbScoreDataModel.FILE_NAME_PREFIX);
    }

    /**
     * The resource id of an "msb://<id>" name, or -1 when the name is not one.
     */
    public static long extractMsbResId(String filename) {
        if (isMsbFile(filename)) {
            try {
                // The id is the text after the prefix: the prefix followed by "42" gives 42. A
                // name with the prefix but an empty or non-numeric tail throws
                // NumberFormatException, which is logged so that the method falls through to -1.
                return Long.parseLong(filename.substring(MsbScoreDataModel.FILE_NAME_PREFIX.length()));
            } catch (NumberFormatException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }
        // Also reached for null and for local file names.
        return -1;
    }

    public static String makeMsbFilename(long resId) {
        return MsbScoreDataModel.FILE_NAME_PREFIX + resId;
    }

    public static boolean isValidString(String value) {
        return RoomDatabaseHelper.isValidString(value);
    }

    public static ScoreDataModel convert(ScoreWithArtistAndAlbum score, LibraryRepository libraryRepository) {
        // A missing title entity gives a null title, which goes through
        // RoomDatabaseHelper.nonNullableTitle before the model is built.
        String title = score.titleEntity != null ? score.titleEntity.getName() : null;
        ScoreDataModel model = new ScoreDataModel(score.id, RoomDatabaseHelper.nonNullableTitle(title));
        model.setFilename(score.filename);
        model.setArtistName(score.artistEntity != null ? score.artistEntity.getName() : null);
        model.setAlbumName(score.albumEntity != null ? score.albumEntity.getName() : null);
        model.setFavorite(score.favorite);
        model.setHasAudio(FileListDataSource.hasAudioTrack(score.filename));
        // The location comes from the file name alone: a name with the MySongBook prefix marks the
        // score as MySongBook, and any other name marks it as local.
        model.setFileLocation(isMsbFile(score.filename) ? AnnotationLocation.MYSONGBOOK : AnnotationLocation.LOCAL);
        return model;
    }

    public static ArtistDataModel convert(ArtistWithScores artist, int location) {
        ArtistDataModel model = new ArtistDataModel(artist.id, artist.name);
        // A null score list counts as zero scores.
        model.setScoresCount(artist.scoreEntities != null ? artist.scoreEntities.size() : 0);
        model.setFileLocation(location);
        return model;
    }

    /**
     * The album's artist is the one of its first score, as for MySongBook albums.
     */
    public static AlbumDataModel convert(AlbumWithScores album, LibraryRepository libraryRepository, int location) {
        AlbumDataModel model = new AlbumDataModel(album.id, album.name);
        // An album keeps no artist name when it has no scores, when its first score has no artist
        // id, or when that artist is not found.
        if (album.scoreEntities != null && !album.scoreEntities.isEmpty()) {
            ScoreEntity first = album.scoreEntities.get(0);
            if (first.artistId != null) {
                // The lookup always uses the local location, whatever location was passed in.
                ArtistEntity artist = libraryRepository.getArtist(AnnotationLocation.LOCAL, first.artistId);
                if (artist != null) {
                    model.setArtistName(artist.getName());
                }
            }
        }
        model.setFileLocation(location);
        return model;
    }

    /**
     * The last-opened date is shown as text, in the user's date and time format.
     */
    public static NotePadDataModel convert(NotePadEntity notePad, Application application) {
        NotePadDataModel model = new NotePadDataModel(notePad.getId(), notePad.getTitle());
        if (notePad.getLastOpenedDate() != null) {
            // The medium date and the time are formatted separately with the device settings and
            // joined by a space. A null date leaves the field unset.
            model.setLastOpenedDate(DateFormat.getMediumDateFormat(application).format(notePad.getLastOpenedDate())
                    + " " + DateFormat.getTimeFormat(application).format(notePad.getLastOpenedDate()));
        }
        model.setFileLocation(AnnotationLocation.LOCAL);
        return model;
    }

    public static MsbScoreDataModel convert(MsbTab tab) {
        MsbScoreDataModel model = new MsbScoreDataModel(tab.getResId(), tab.getTitle());
        // The name is built from the resource id, so isMsbFile recognises it and extractMsbResId
        // returns the same id.
        model.setFilename(makeMsbFilename(tab.getResId()));
        model.setArtistName(tab.getArtist());
        model.setAlbumName(tab.getAlbum());
        model.setArrangement(tab.getArrangement());
        model.setFavorite(tab.getFavorite());
        model.setPurchased(tab.isPurchased());
        model.setFreeTabOfTheDay(tab.isFreeTabOfTheDay());
        // Tabs are always marked as MySongBook, unlike scores, whose location depends on their
        // file name.
        model.setFileLocation(AnnotationLocation.MYSONGBOOK);
        return model;
    }
}
