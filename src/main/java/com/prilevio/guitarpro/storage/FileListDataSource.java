/*
 * Keeps the library database in step with the score files in three storage sources (internal app
 * files as source 0, external app-specific directories as 1, granted shared-storage documents as
 * 2) and with notepad files. Every file is known by a prefixed name, and fileInputStream and
 * appSpecificFile choose the storage from that prefix. The public syncLocalFileDataModels walks
 * the sources in order. For each one it deletes entries whose file is gone, re-imports files that
 * are new or whose modification time changed through addFileToDatabase, waits for the returned
 * futures, then refills the static audio-track cache. addData and addDataWithContext write
 * incoming bytes to internal storage and register them the same way.
 */
package com.prilevio.guitarpro.storage;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.player.PlayerRepository;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.util.ResourcesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/* Helper class to handle score files on disk */
public class FileListDataSource {
    /* callback performed when all data model has been synced */
    public interface FileListDataSourceCallback {
        void onFinishRefreshFileListDataSource();
    }

    /**
     * Names of files whose loader reported an audio track. The list is cleared at the start of
     * each full sync and filled source by source, so a file reads as having no audio until its
     * source has been scanned.
     */
    private static final List<String> filesWithAudioTrackCache = new ArrayList<>();

    /**
     * Only a membership test on the cache, with no file access, so the answer reflects the last
     * sync rather than the file's current contents.
     */
    public static boolean hasAudioTrack(String filename) {
        return filesWithAudioTrackCache.contains(filename);
    }

    /* get a file input stream at the given file path */

    public static FileInputStream fileInputStream(Application application, String filename) throws FileNotFoundException {
        // Stays null when the storage is unreadable, the file is not available or the document
        // cannot be opened, so callers must check for null as well as catch FileNotFoundException.
        FileInputStream fs = null;
        // The external app-specific prefix is stripped and the rest resolved under the primary
        // external files directory.
        if (filename.startsWith(AnnotationFileDataSource.externalAppSpecificPrefix())) {
            if (StorageAccessHelper.isExternalStorageReadable()) {
                String fn = StorageAccessHelper.removePrefix(filename, AnnotationFileDataSource.externalAppSpecificPrefix());
                File file = new File(application.getExternalFilesDir(null), fn);
                if (StorageAccessHelper.isAvailable(file)) {
                    fs = new FileInputStream(file);
                }
            }
        } else if (filename.startsWith(AnnotationFileDataSource.sharedStoragePrefix())) {
            // For shared storage, the text after the prefix is parsed as a URI and opened
            // read-only through the ContentResolver. AutoCloseInputStream closes the descriptor
            // when the stream is closed.
            if (StorageAccessHelper.isExternalStorageReadable()) {
                String fn = StorageAccessHelper.removePrefix(filename, AnnotationFileDataSource.sharedStoragePrefix());
                try {
                    ContentResolver cr = application.getContentResolver();
                    ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(Uri.parse(fn), "r");
                    if (parcelFileDescriptor != null) {
                        fs = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    }
                } catch (SecurityException e) {
                    // Raised when access to the document is no longer held; it is logged and the
                    // method returns null.
                    Logging.e(e.getMessage());
                }
            }
        } else {
            // Names without a known prefix are resolved in the internal files directory.
            File file = application.getFileStreamPath(filename);
            if (StorageAccessHelper.isAvailable(file)) {
                fs = new FileInputStream(file);
            }
        }

        return fs;
    }

    /**
     * Uses the same prefix routing without opening anything or checking existence. It returns null
     * for shared-storage names, which have no File path, and for external names while external
     * storage is unreadable.
     */
    public static File appSpecificFile(Application application, String filename) {
        File file = null;
        if (filename.startsWith(AnnotationFileDataSource.externalAppSpecificPrefix())) {
            if (StorageAccessHelper.isExternalStorageReadable()) {
                String fn = StorageAccessHelper.removePrefix(filename, AnnotationFileDataSource.externalAppSpecificPrefix());
                file = new File(application.getExternalFilesDir(null), fn);
            }
        } else if (!filename.startsWith(AnnotationFileDataSource.sharedStoragePrefix())) {
            file = application.getFileStreamPath(filename);
        }
        return file;
    }

    /* scan internal storage for newly added notepad files, and create entity for them */
    private static void syncNotePadEntities(Application application) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
        // Only files in the internal files directory whose names start with "notepad-" count as
        // notepads.
        FilenameFilter filter = (dir, name) -> name.startsWith("notepad-");
        File[] files = application.getFilesDir().listFiles(filter);
        // listFiles gives null when the directory cannot be read, and then nothing is added.
        if (files != null) {
            List<String> notePadFilenames = libraryRepository.getNotePadFilenames();
            for (File file : files) {
                String name = file.getName();
                if (!notePadFilenames.contains(name)) {
                    // A file that cannot be unarchived gets no entity; since its name is still
                    // unknown to the repository, it is tried again on the next sync.
                    Score score = Score.unarchiveScoreWithFilename(application, name);
                    if (score != null) {
                        libraryRepository.createAndInsertNotePad(score);
                    }
                }
            }
        }
    }

    /* remove notepad entities associated with deleted notepad files */
    private static void removeOutdatedNotePadEntities(Application application) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);

        List<String> notePadFilenames = libraryRepository.getNotePadFilenames();
        List<String> outdatedNotePadFilenames = new ArrayList<>();

        if (notePadFilenames != null) {
            for (final String filename : notePadFilenames) {
                File file = application.getFileStreamPath(filename);
                // A notepad entity is outdated when its file is no longer available in internal
                // storage; entries are collected first and deleted afterwards.
                if (!StorageAccessHelper.isAvailable(file)) {
                    outdatedNotePadFilenames.add(filename);
                }
            }
        }

        if (!outdatedNotePadFilenames.isEmpty()) {
            PlayerRepository playerRepository = PlayerRepository.getInstance(application);
            for (String filename : outdatedNotePadFilenames) {
                // The id is looked up by filename through PlayerRepository, and names without an
                // id are skipped.
                Long notePadId = playerRepository.getNotePadId(filename);
                if (notePadId != null) {
                    libraryRepository.deleteNotePad(notePadId);
                }
            }
        }
    }

    /* make sure each file entity has a title, artist and album associated with */
    public static void sanitizeScoreEntities(Activity activity) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(activity.getApplication());

        List<ScoreEntity> scoreEntities = libraryRepository.getScores();

        for (ScoreEntity scoreEntity : scoreEntities) {
            boolean needUpdate = false;

            // A reference counts as missing when it is null or when it points at no local row. For
            // example, a titleId of a deleted title is replaced with the default title entity.
            if ((scoreEntity.titleId == null) || (libraryRepository.getLocalTitle(scoreEntity.titleId) == null)) {
                scoreEntity.titleId = libraryRepository.retrieveOrAddDefaultTitleEntity();
                needUpdate = true;
            }

            if ((scoreEntity.artistId == null) || (libraryRepository.getArtist(AnnotationLocation.LOCAL, scoreEntity.artistId) == null)) {
                scoreEntity.artistId = libraryRepository.retrieveOrAddDefaultArtistEntity();
                needUpdate = true;
            }

            if ((scoreEntity.albumId == null) || (libraryRepository.getAlbum(AnnotationLocation.LOCAL, scoreEntity.albumId) == null)) {
                scoreEntity.albumId = libraryRepository.retrieveOrAddDefaultAlbumEntity();
                needUpdate = true;
            }

            // Each entity is written at most once, and only when one of the three references was
            // replaced.
            if (needUpdate) {
                libraryRepository.update(scoreEntity);
            }
        }
    }

    /**
     * Linear scan comparing against getName, which includes the source prefix. A null filename
     * never matches, so such an entry is treated as deleted from the folder.
     */
    private static boolean find(String filename, List<FileMetaData> fileNames) {
        if (filename != null) {
            for (FileMetaData fm : fileNames) {
                if (fm.getName().equals(filename)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entity with an equal filename, or null; it is called once per file in the
     * folder, so the sync is quadratic in the number of files.
     */
    private static ScoreEntity get(String filename, List<ScoreEntity> entries) {
        if (filename != null) {
            for (ScoreEntity sl : entries) {
                if (sl.getFilename().equals(filename)) {
                    return sl;
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole file into memory, parses its score information with the alias as hint, fills
     * in an empty title, album and artist, then hands everything to createFileScoreEntry and
     * returns its Future. Returns null when the file is unreadable or empty, or when parsing
     * fails.
     */
    public static Future<ScoreEntity> addFileToDatabase(Application application, FileMetaData metaData) {
        Future<ScoreEntity> ret = null;

        String filename = metaData.getName();
        ByteArrayInputStream is = fileByteArrayInputStream(application, filename);
        if (is != null) {
            ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(is, metaData.getAlias());

            if (scoreInformations != null) {
                // The fallback title depends on where the file lives.
                if (scoreInformations.getTitle().isEmpty()) {
                    String title = null;

                    // For shared documents, the title is the document's display name with its
                    // extension removed.
                    if (StorageAccessHelper.isSharedStorageFile(filename)) {
                        String fn = StorageAccessHelper.removePrefix(filename, AnnotationFileDataSource.sharedStoragePrefix());
                        title = StorageAccessHelper.getFileName(application, Uri.parse(fn));
                        title = StorageAccessHelper.removeFileNamePrefixAndExtension(title, null);
                    } else if (StorageAccessHelper.isExternalAppSpecificFile(filename)) {
                        // For external app-specific files, the title is derived from the prefixed
                        // name itself.
                        title = StorageAccessHelper.removeFileNamePrefixAndExtension(filename, AnnotationFileDataSource.externalAppSpecificPrefix());
                    } else {
                        // For internal files, the alias (the original filename) is preferred.
                        if (metaData.getAlias() != null) {
                            title = metaData.getAlias();
                        } else {
                            // The byte stream was consumed by the first parse; reset rewinds it to
                            // the start, since its mark defaults to position 0, so the type
                            // detection and the second parse each read the full content.
                            is.reset();
                            ScoreImporter.ScoreType type = Core.sharedInstance().scoreType(is);
                            // Fetched before the second parse and used only when that parse yields
                            // no title.
                            String title_candidate1 = LibraryRepository.getInstance(application).getNextUntitledTitle();
                            is.reset();
                            ScoreInformations scoreInformations2 = ScoreImporter.getScoreInformations(is, filename, type);
                            // A non-null title from the second parse wins over the untitled name.
                            String title_candidate2 = (scoreInformations2 != null && scoreInformations2.getTitle() != null) ? scoreInformations2.getTitle() : title_candidate1;
                            // The chosen title passes through makeFilename together with the
                            // detected score type.
                            title = ScoreImporter.makeFilename(title_candidate2, type);
                        }
                    }

                    scoreInformations.setTitle(title);
                }

                String album = scoreInformations.getAlbum();
                // Empty album and artist get fixed English labels here, whereas
                // scoreInformationForFile uses localized strings.
                if (album.isEmpty()) {
                    scoreInformations.setAlbum("Unknown Album");
                }

                String artist = scoreInformations.getArtist();
                if (artist.isEmpty()) {
                    artist = "Unknown Artist";
                    scoreInformations.setArtist(artist);
                }

                Logging.d("> Create entry " + ((scoreInformations.getTitle() != null) ? scoreInformations.getTitle() : "<untitled>"));

                try {
                    is.close();
                } catch (IOException e) {
                    Logging.e(e.getLocalizedMessage());
                }

                // The file's modification time is stored with the entry; the sync compares it
                // against the file on disk to decide whether to re-import.
                ret = LibraryRepository.getInstance(application).createFileScoreEntry(filename, metaData.getAlias(), scoreInformations, metaData.getLastModified());
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    Logging.e(e.getLocalizedMessage());
                }
                Logging.e("Cannot parse file > " + filename);
            }
        }

        return ret;
    }

    private static List<FileMetaData> localFileNames(Application application, int source) {
        // An unknown source code falls through and returns this immutable empty list.
        List<FileMetaData> fileMetaData = Collections.emptyList();

        switch (source) {
            /* internal app specific storage */
            case 0: {
                String[] fileNames = application.fileList();
                fileMetaData = new ArrayList<>(fileNames.length);
                for (String fileName : fileNames) {
                    File file = application.getFileStreamPath(fileName);
                    if (file != null) {
                        // The internal prefix is removed because FileMetaData.getName adds the
                        // source prefix back.
                        String path = StorageAccessHelper.removePrefix(fileName, AnnotationFileDataSource.internalAppSpecificPrefix());
                        fileMetaData.add(new FileMetaData(source, path, file.lastModified()));
                    }
                }
                break;
            }

            /* external app specific storage */
            case 1: {
                if (StorageAccessHelper.isExternalStorageReadable()) {
                    // One directory per storage volume; each is walked recursively below.
                    File[] paths = application.getExternalFilesDirs(null);
                    fileMetaData = new ArrayList<>();

                    for (File path : paths) {
                        List<FileMetaData> files = StorageAccessHelper.recursiveFileMetaDataList(path);
                        fileMetaData.addAll(files);
                    }
                }

                break;
            }

            /* shared storage documents */
            case 2: {
                // Only documents the app still has granted access to are listed.
                fileMetaData = StorageAccessHelper.getGrantedExternalDocumentsData(application);
                break;
            }
        }

        return fileMetaData;
    }

    private static boolean hasAudio(Application application, String filename) {
        // Files without an extension are looked up with the "gp" loader.
        String extension = ResourcesHelper.fileExtension(filename);
        if (extension == null) {
            extension = "gp";
        }

        GPLoader loader = Core.sharedInstance().loaderByExtension(extension);

        boolean hasAudio = false;

        // The file is opened only when a loader exists and supports audio; any I/O error leaves
        // the result false.
        if (loader != null && loader.isAudioFeatureSupported()) {
            try (FileInputStream is = fileInputStream(application, filename)) {
                if (is != null) {
                    hasAudio = loader.hasAudio(is);
                }
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }

        return hasAudio;
    }

    /**
     * Runs synchronously on the calling thread (LocalStorageService calls it from its own thread)
     * and calls the callback from there.
     */
    public static void syncLocalFileDataModels(Application application, FileListDataSourceCallback fileListDataSourceCallback) {
        Logging.d("start sync");

        // Cleared first so that files removed since the last sync drop out of the cache.
        filesWithAudioTrackCache.clear();

        syncLocalFileDataModels(application, 0);
        syncLocalFileDataModels(application, 1);
        syncLocalFileDataModels(application, 2);
        // Notepads are synced after all three score sources.
        syncNotePadDataModels(application);

        // Empty entities are deleted last, after every deletion above has had its effect.
        sanitizeDataModels(application);

        Logging.d("end sync");

        if (fileListDataSourceCallback != null) {
            Logging.d("start refresh");

            fileListDataSourceCallback.onFinishRefreshFileListDataSource();

            Logging.d("end refresh");
        }
    }

    /* remove data models leaks */
    private static void sanitizeDataModels(Application application) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);
        libraryRepository.deleteEmptyEntities();
    }

    /**
     * Blocks on each future in turn. The first failure or interruption ends the loop, so the
     * remaining futures are not waited on, and the error is only logged.
     */
    private static void waitForFutures(List<Future<?>> futures) {
        try {
            for (Future f : futures) {
                f.get();
            }
        } catch (ExecutionException | InterruptedException e) {
            Logging.e(e.getLocalizedMessage());
        }
    }

    /**
     * Syncs one source: removes entries without a file, re-imports changed files, then scans every
     * file of the source for audio.
     */
    private static void syncLocalFileDataModels(Application application, int source) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(application);

        // Entries are read before the folder is listed, so a file added in between (an import
        // during the sync) is not taken for one deleted from the folder.
        List<ScoreEntity> filesEntries = libraryRepository.getLocalScores(source);
        List<FileMetaData> localFileMetaDatas = localFileNames(application, source);

        Logging.d("need to sync " + localFileMetaDatas.size() + " files in folder with " + filesEntries.size() + " entries in database");

        List<ScoreEntity> removedEntities = new ArrayList<>();

        /* remove out dated file entity from database (when file has been deleted from folder) */
        for (ScoreEntity entry : filesEntries) {
            // Matches on the full prefixed name, so an entry is kept only when its exact name is
            // still listed for this source.
            if (!find(entry.getFilename(), localFileMetaDatas)) {
                Logging.d("remove out dated file database entry " + entry.getFilename());
                removedEntities.add(entry);
            }
        }

        if (!removedEntities.isEmpty()) {
            libraryRepository.deleteScores(removedEntities);
            // Removed from the local list too, so the matching below sees only entries that
            // survived.
            filesEntries.removeAll(removedEntities);
        }

        /* add or update file entity for file that is in the folder but not up to date in database */
        List<FileMetaData> entriesToAdd = new ArrayList<>();
        for (FileMetaData metaData : localFileMetaDatas) {
            ScoreEntity entry = get(metaData.getName(), filesEntries);
            // A file is re-imported when it has no entry, its entry has no stored time, or the
            // times differ in milliseconds. For example, a stored time of 1000 against a file time
            // of 2000 re-imports the file.
            if (entry == null || entry.getModificationTime() == null || entry.getModificationTime().getTime() != metaData.getLastModified()) {
                Logging.d("add or update file entry " + metaData.getName());

                if (entry != null) {
                    // The entry's original filename becomes the alias, so a re-import keeps the
                    // same parse hint and fallback title.
                    metaData.setAlias(entry.getOriginalFilename());
                }

                entriesToAdd.add(metaData);
            }
        }

        List<Future<?>> futures = new ArrayList<>(entriesToAdd.size());

        if (!entriesToAdd.isEmpty()) {
            for (FileMetaData metaData : entriesToAdd) {
                // Reading and parsing happen on this thread, file by file; only the entry creation
                // comes back as a Future.
                Future<?> future = addFileToDatabase(application, metaData);
                if (future != null) {
                    futures.add(future);
                }
            }
        }

        // Waited on so that the database holds every entry before the audio scan and the final
        // callback.
        waitForFutures(futures);

        // Every file of this source is scanned, not only the re-imported ones, because the cache
        // was cleared at the start of the sync.
        for (FileMetaData metaData : localFileMetaDatas) {
            String filename = metaData.getName();
            if (hasAudio(application, filename))
                filesWithAudioTrackCache.add(filename);
        }
    }

    private static void syncNotePadDataModels(Application application) {
        // New notepad files are added before entities without a file are removed.
        syncNotePadEntities(application);
        removeOutdatedNotePadEntities(application);
    }

    /**
     * Names the file from its content, checks that it parses before writing, and writes it
     * privately to internal storage. Any exception gives null. A file of the same name is
     * overwritten.
     */
    private static String addDataNoRefresh(byte[] data, Context context) {
        String filename = null;
        try {
            filename = StorageAccessHelper.computeFilenameFromContent(data);

            ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), filename);
            if (scoreInformations == null) {
                Logging.d("> Cannot parse file");
                return null;
            }

            try (OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                os.write(data);
            }
        } catch (Exception e) {
            Logging.e(e.getLocalizedMessage());
            filename = null;
        }
        return filename;
    }

    /**
     * Stores the bytes, then registers the new file with the caller's filename as alias and waits
     * for the entry, so it exists when this returns. Returns the stored name, or null on failure.
     */
    public static String addData(byte[] data, String filename, Application application) {
        String ret = addDataNoRefresh(data, application.getApplicationContext());
        if (ret != null) {
            // The internal prefix is removed because FileMetaData with source 0 adds it back in
            // getName.
            String fn = StorageAccessHelper.removePrefix(ret, AnnotationFileDataSource.internalAppSpecificPrefix());
            // The file's own time, which the sync compares, so the next sync does not import it again.
            FileMetaData metaData = new FileMetaData(0, fn, application.getFileStreamPath(ret).lastModified());
            metaData.setAlias(filename);
            Future<?> future = addFileToDatabase(application, metaData);
            if (future != null) {
                waitForFutures(Collections.singletonList(future));
            }
        }
        return ret;
    }

    /**
     * Like addData, but parses with the caller's filename as hint before computing the stored
     * name, and writes through the application context.
     */
    public static String addDataWithContext(byte[] data, String filename, Application application) {
        String finalFilename = null;
        try {
            ScoreInformations scoreInformations = ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), filename);
            if (scoreInformations == null) {
                Logging.d("> Cannot parse file");
                return null;
            }

            finalFilename = StorageAccessHelper.computeFilenameFromContent(data);

            try (OutputStream os = application.openFileOutput(finalFilename, Context.MODE_PRIVATE)) {
                os.write(data);
            }
        } catch (Exception e) {
            Logging.e(e.getLocalizedMessage());
            finalFilename = null;
        }
        if (finalFilename != null) {
            String fn = StorageAccessHelper.removePrefix(finalFilename, AnnotationFileDataSource.internalAppSpecificPrefix());
            FileMetaData metaData = new FileMetaData(0, fn, application.getFileStreamPath(finalFilename).lastModified());
            metaData.setAlias(filename);
            Future<?> future = addFileToDatabase(application, metaData);
            if (future != null) {
                waitForFutures(Collections.singletonList(future));
            }
        }
        return finalFilename;
    }

    /**
     * Parses without touching the database. Blank fields (after trimming) are replaced with
     * localized labels. Returns null when the file is unreadable, empty or unparsable.
     */
    public static ScoreInformations scoreInformationForFile(String filename, Application application) {
        ByteArrayInputStream is = fileByteArrayInputStream(application, filename);
        ScoreInformations scoreInformations = null;

        if (is != null) {
            scoreInformations = ScoreImporter.getScoreInformations(is, filename);

            if (scoreInformations != null) {
                if (scoreInformations.getTitle().trim().isEmpty())
                    scoreInformations.setTitle(application.getString(R.string.UnknownTitle));

                if (scoreInformations.getArtist().trim().isEmpty())
                    scoreInformations.setArtist(application.getString(R.string.UnknownArtist));

                if (scoreInformations.getAlbum().trim().isEmpty())
                    scoreInformations.setAlbum(application.getString(R.string.UnknownAlbum));
            } else Logging.d("Unable to extract information of file " + filename);
        }

        return scoreInformations;
    }

    /**
     * Copies the whole file into memory in 8192-byte chunks; a 20000-byte file takes reads of
     * 8192, 8192 and 3616 bytes. Returns null when the file is missing, unreadable or empty.
     */
    public static ByteArrayInputStream fileByteArrayInputStream(Application application, String filename) {
        ByteArrayInputStream result = null;

        try (FileInputStream fis = fileInputStream(application, filename)) {
            if (fis != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }

                // An empty file gives no bytes, so the result stays null.
                if (bos.size() != 0) {
                    result = new ByteArrayInputStream(bos.toByteArray());
                }
            }
        } catch (FileNotFoundException e) {
            Logging.e("Cannot open file at path " + filename);
        } catch (IOException e) {
            Logging.e(e.getLocalizedMessage());
        }

        return result;
    }
}
