/*
 * Exposes the app's score and notepad database through one content URI, serving list cursors for
 * the browse views and deleting entries together with their files. Both query and delete read
 * their inputs from the URI's query parameters ("type", "ID", "album", "artist", "filter") rather
 * than from the selection arguments, and hand the work to static FilesDatabase calls. Deletion
 * resolves each database row to a file through FileListDataSource, removes the file, then the row,
 * and invalidates the preview cache for that name. Every delete ends with a change notification on
 * the URI, which the cursors returned by query are registered to observe.
 */
package com.prilevio.guitarpro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.prilevio.guitarpro.database.FileListDataSource;
import com.prilevio.guitarpro.database.FilesDatabase;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesDatabaseContentProvider extends ContentProvider {
    /**
     * The matcher only accepts URIs carrying this authority, so CONTENT_URI and the matcher are
     * both built from this one string.
     */
    private static final String AUTHORITY = "com.prilevio.guitarpro.FilesDatabaseContentProvider";

    private static final String FILES_BASE_PATH = "files";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FILES_BASE_PATH);

    public static final int FILES_TYPE = 100;
    /**
     * Only the files path under AUTHORITY maps to FILES_TYPE; any other URI yields NO_MATCH, which
     * query rejects with an exception and delete silently ignores.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, FILES_BASE_PATH, FILES_TYPE);
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; all data access goes through static FilesDatabase methods at call
        // time.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported through this provider and always report zero rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 only when an artist or album deletion skipped at least one entry whose
        // filename starts with the MSB scheme, otherwise 0; it is not a count of deleted rows.
        int result = 0;
        switch (sURIMatcher.match(uri)) {
            case FILES_TYPE:
                String type = uri.getQueryParameter("type");
                String ID = uri.getQueryParameter("ID");
                // Title deletion removes the file first and drops the database row only if the
                // file was deleted, so a file missing from disk leaves its row in place.
                if (type.equals("title")) {
                    if (!deleteFileWithScoreID(Long.parseLong(ID))) {
                        Log.e("DB", "Cannot delete file with score_id = " + ID);
                    } else if (!FilesDatabase.deleteEntryWithSingleScoreID(ID)) {
                        Log.e("DB", "Cannot delete score _id = " + ID);
                    }
                }

                if (type.equals("artist")) {
                    // Each element holds the score id as a Long in slot 0 and its filename string
                    // in slot 1.
                    List<Object[]> scores = FilesDatabase.getScoresIDFromArtist(ID);
                    List<Long> scoresToDelete = new ArrayList<>();
                    for (int i = 0; i < scores.size(); i++) {

                        // Entries under the MSB scheme are skipped entirely, with neither file nor
                        // row deleted, and the result flags that something was kept.
                        if (((String) scores.get(i)[1]).startsWith(FileListDataSource.MSBFileScheme())) {
                            result = 1;
                        } else {
                            Long score_id = (Long) scores.get(i)[0];
                            // Unlike the title branch, the id is queued for row removal regardless
                            // of whether the file delete below succeeds, so rows are dropped even
                            // when their file is already gone.
                            scoresToDelete.add(score_id);
                            if (!deleteFileWithScoreID(score_id)) {
                                Log.e("DB", "Cannot delete file with score _id = " + score_id);
                            }
                        }

                    }
                    // All queued rows are removed in one call after the loop; the list can be
                    // empty when every entry was skipped.
                    if (!FilesDatabase.deleteEntryWithMultipleScoreID(scoresToDelete))
                        Log.e("DB", "Error while deleting score rows");
                }
                // Same flow as the artist branch, keyed by album id.
                if (type.equals("album")) {
                    List<Object[]> scores = FilesDatabase.getScoresIDFromAlbum(ID);
                    List<Long> scoresToDelete = new ArrayList<>();
                    for (int i = 0; i < scores.size(); i++) {
                        if (((String) scores.get(i)[1]).startsWith(FileListDataSource.MSBFileScheme())) {
                            result = 1;
                        } else {
                            Long score_id = (Long) scores.get(i)[0];
                            scoresToDelete.add(score_id);
                            if (!deleteFileWithScoreID(score_id)) {
                                Log.e("DB", "Cannot delete file with score _id = " + score_id);
                            }
                        }
                    }
                    if (!FilesDatabase.deleteEntryWithMultipleScoreID(scoresToDelete)) {
                        Log.e("DB", "Error while deleting score rows");
                    }
                }

                if (type.equals("notepad")) {
                    // Same file-then-row order as the title branch, but using the notepad lookups
                    // and the NotePad preview cache key.
                    if (!deleteFileWithNotePadID(Long.parseLong(ID))) {
                        Log.e("DB", "Cannot delete file with notepad_id = " + ID);
                    } else if (!FilesDatabase.deleteEntryWithSingleNotePadID(ID)) {
                        Log.e("DB", "Cannot delete notepad _id = " + ID);
                    }
                }

                if (type.equals("msb")) {
                    // The filename is read before the row is removed; this branch deletes no file
                    // on disk, only the row and its cached preview.
                    String filename = FilesDatabase.getFilenameForScoreID(Long.parseLong(ID));
                    if (!FilesDatabase.deleteEntryWithSingleScoreID(ID)) {
                        Log.e("DB", "Cannot delete mSB file _id = " + ID);
                    }
                    ScorePreviewFragment.invalidateCachePreviewForFile("Score", filename);
                }
                break;
        }

        // Observers are notified for whatever URI was passed in, even one that did not match and
        // deleted nothing.
        Context context = getContext();
        if (context != null)
            context.getContentResolver().notifyChange(uri, null);
        return result;
    }

    /**
     * Maps a score id to its stored filename, resolves that to a File, deletes it and drops its
     * cached preview. Returns false after logging when no File is resolved or the delete fails,
     * and the preview cache is left untouched in that case.
     */
    public boolean deleteFileWithScoreID(Long scoretID) {
        String file_id = FilesDatabase.getFilenameForScoreID(scoretID);
        File file = FileListDataSource.getFileFromFilename(GuitarProActivity.getInstance().getApplicationContext(), file_id);
        if (file != null) {
            if (file.delete()) {
                ScorePreviewFragment.invalidateCachePreviewForFile("Score", file_id);
                return true;
            }
        }
        Log.e("DB", "Score _id = " + scoretID + " do not exists on disk!");
        return false;
    }

    /**
     * Notepad counterpart of deleteFileWithScoreID, with the same return rule but the NotePad
     * cache key.
     */
    public boolean deleteFileWithNotePadID(Long tabNoteID) {
        String file_id = FilesDatabase.getFilenameForNotePadID(tabNoteID);
        File file = FileListDataSource.getFileFromFilename(GuitarProActivity.getInstance().getApplicationContext(), file_id);
        if (file != null) {
            if (file.delete()) {
                ScorePreviewFragment.invalidateCachePreviewForFile("NotePad", file_id);
                return true;
            }
        }
        Log.e("DB", "NotePad _id = " + tabNoteID + " do not exists on disk!");
        return false;
    }

    /*
        This block is in charge of how the three columns (album/artist/song)
        are filled when user search those views
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unmatched URIs fall to the default branch and throw, unlike delete, which just does
        // nothing for them.
        int uriType = sURIMatcher.match(uri);
        Cursor cursor = null;
        // -1 means no album or artist restriction; the favorite branch passes -1 explicitly so any
        // given album or artist is ignored.
        long artistFilter = -1;
        long albumFilter = -1;
        switch (uriType) {
            case FILES_TYPE:
                String type = null;
                String alb = null;
                String art = null;
                type = uri.getQueryParameter("type");
                alb = uri.getQueryParameter("album");
                art = uri.getQueryParameter("artist");
                // Ids arrive as strings, are parsed with Integer.parseInt and widened to long. For
                // example ?type=title&album=3&filter= gives albumFilter 3, artistFilter -1 and a
                // null filter, so getScoreCursor(3, -1, null, false, false) runs.
                if (alb != null) albumFilter = Integer.parseInt(alb);
                if (art != null) artistFilter = Integer.parseInt(art);
                String filter = uri.getQueryParameter("filter");
                if (filter != null) {
                    // An empty filter is treated the same as no filter at all.
                    if (filter.length() == 0) {
                        filter = null;
                    }
                }

                // Types are compared one after another; an unrecognised type leaves cursor null,
                // and null is what the caller gets back.
                if (type != null) {
                    if (type.equals("title")) {
                        cursor = FilesDatabase.getScoreCursor(albumFilter, artistFilter, filter, false, false);
                    }

                    if (type.equals("favorite")) {
                        cursor = FilesDatabase.getScoreCursor(-1L, -1L, filter, true, false);
                    }

                    if (type.equals("album")) {
                        cursor = FilesDatabase.getAlbumCursor(filter);
                    }

                    if (type.equals("artist")) {
                        cursor = FilesDatabase.getArtistCursor(filter);
                    }

                    if (type.equals("history")) {
                        cursor = FilesDatabase.getRecentlyOpenedScoreCursor(albumFilter, artistFilter, filter, false);
                    }

                    if (type.equals("recentlyAdd")) {
                        cursor = FilesDatabase.getRecentlyAddedScoreCursor(albumFilter, artistFilter, filter, false);
                    }
                    if (type.equals("notepad")) {
                        cursor = FilesDatabase.getNotePadCursor(filter);
                    }
                    if (type.equals("msb")) {
                        // msb reuses the score cursor with its last flag set to true, where title
                        // passes false.
                        cursor = FilesDatabase.getScoreCursor(albumFilter, artistFilter, filter, false, true);
                    }
                } else {
                    throw new IllegalArgumentException("type parameter cannot be null");
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        // Registering the notification URI lets the cursor learn of the notifyChange sent at the
        // end of delete.
        if (null != cursor && null != getContext()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, and insert below stores nothing and returns null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
