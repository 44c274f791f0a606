/*
 * Keeps the score library database in step with score files on disk, and adds new score data to
 * app storage. A stored name is either a plain name in internal storage or carries the @external/
 * or @public_external/ prefix, and getFileFromFilename maps each form back to a File.
 * syncLocalFileDataModels scans all three locations, creates or refreshes entries through
 * createDataBaseEntryIfFileChanged, and then deletes score and notepad entries whose files no
 * longer exist. addData and addDataWithContext validate bytes with ScoreImporter, save them under
 * a content-hash name and register them the same way.
 */
package com.prilevio.guitarpro.huawei.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.core.Core;
import com.prilevio.guitarpro.huawei.data.player.PlayerRepository;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.importers.ScoreImporter;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Data Source to handle list of files in storage
 */


public class FileListDataSource {

    /**
     * Called once at the end of syncLocalFileDataModels, on whatever thread ran it.
     */
    public interface FileListDataSourceCallback {
        void onFinishRefreshFileListDataSource();
    }

    private static final boolean DEBUG = false;


    public static File getFileFromFilename(Application context, String filename) {

        String state = Environment.getExternalStorageState();
        boolean hasReadAccess = false;
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            hasReadAccess = true;
        }

        try {
            if (filename.startsWith(EXTERNAL_PREFIX)) {
                File dir = hasReadAccess ? context.getExternalFilesDir(null) : null;
                if (dir == null) {
                    return null;
                } else {
                    return new File(dir, filename.substring(EXTERNAL_PREFIX.length()));
                }
            } else if (filename.startsWith(PUBLIC_EXTERNAL_PREFIX)) {
                File dir = hasReadAccess ? ApplicationModel.getInstance(context).publicExternalDirectory() : null;
                if (dir == null) {
                    return null;
                } else {
                    return new File(dir, filename.substring(PUBLIC_EXTERNAL_PREFIX.length()));
                }
            }
            return context.getFileStreamPath(filename);

        } catch (Exception ex) {
            Log.e("DEBUG", "error " + ex.getMessage());
        }
        return null;
    }

    /**
     * Treats internal files whose names start with notepad- as notepads. Each one without a
     * database entry is unarchived and inserted, and files that fail to unarchive are skipped.
     */
    public static void synchroniseNotePadDataBase(Application context) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(context);
        File dir = context.getFilesDir();
        File[] notepadFiles = dir.listFiles(file -> file.getName().startsWith("notepad-"));
        List<String> notePadFilenames = libraryRepository.getNotePadFilenames();
        for (File file : notepadFiles) {
            String filename = file.getName();
            if (!notePadFilenames.contains(filename)) {
                Score score = Score.unarchiveScoreWithFilename(context, filename);
                if (score != null)
                    libraryRepository.createAndInsertNotePad(score);
            }
        }
    }

    /**
     * For each score, replaces a title, artist or album id that is null or points to no existing
     * row with the matching default entity. The score is written back only when at least one id
     * changed.
     */
    public static void sanitizeScoreEntities(Activity context) {
        LibraryRepository libraryRepository = LibraryRepository.getInstance(context.getApplication());
        List<ScoreEntity> scoreEntities = libraryRepository.getScores();
        for (ScoreEntity scoreEntity : scoreEntities) {
            boolean wasSani = false;
            if ( scoreEntity.titleId != null ) {
                if (libraryRepository.getLocalTitle(scoreEntity.titleId) == null) {
                    scoreEntity.titleId = libraryRepository.retrieveOrAddDefaultTitleEntity();
                    wasSani = true;
                }
            }
            else {
                scoreEntity.titleId = libraryRepository.retrieveOrAddDefaultTitleEntity();
                wasSani = true;
            }
            if ( scoreEntity.artistId != null ) {
                if (libraryRepository.getArtist(0, scoreEntity.artistId) == null) {
                    scoreEntity.artistId = libraryRepository.retrieveOrAddDefaultArtistEntity();
                    wasSani = true;
                }
            }
            else {
                scoreEntity.artistId = libraryRepository.retrieveOrAddDefaultArtistEntity();
                wasSani = true;
            }
            if ( scoreEntity.albumId != null ) {
                if (libraryRepository.getAlbum(0, scoreEntity.albumId) == null) {
                    scoreEntity.albumId = libraryRepository.retrieveOrAddDefaultAlbumEntity();
                    wasSani = true;
                }
            }
            else {
                scoreEntity.albumId = libraryRepository.retrieveOrAddDefaultAlbumEntity();
                wasSani = true;
            }
            if ( wasSani ) {
                libraryRepository.update(scoreEntity);
            }
        }
    }


    /**
     * Runs a full resync in a fixed order. It registers new notepads, then creates or refreshes
     * entries for every file found, then deletes score entries whose file is missing. It then
     * deletes notepad entries whose file is missing, clears empty entities and calls back. The
     * deletion lists stay null when nothing is missing.
     */
    public static void syncLocalFileDataModels(Application context, final FileListDataSourceCallback callback) {
        synchroniseNotePadDataBase(context);

        String[] files = getAllFileNames(context);
        for (String file : files) {
            // Skips preview- files, so they never get a library entry.
            if (file.startsWith("preview-"))
                continue;

            createDataBaseEntryIfFileChanged(file, null, context);
        }

        LibraryRepository libraryRepository = LibraryRepository.getInstance(context);

        List<String> fileNames = libraryRepository.getScoreFilenames();
        List<String> schedulesScoreForDeletion = null;
        for (String filename : fileNames) {
            // Keeps names that ConvertHelper.isMsbFile accepts even when they have no backing
            // file.
            if (ConvertHelper.isMsbFile(filename))
                continue;
            File file = getFileFromFilename(context, filename);
            if (file == null || !file.exists()) {
                if (schedulesScoreForDeletion == null) {
                    schedulesScoreForDeletion = new ArrayList<>();
                }
                schedulesScoreForDeletion.add(filename);
            }
        }

        if (schedulesScoreForDeletion != null) {
            for (String filename : schedulesScoreForDeletion) {
                Long id = libraryRepository.getScoreID(filename);
                if (id != null) {
                    libraryRepository.deleteScore(id, false);
                }
            }
        }

        List<String> notePadFilenames = libraryRepository.getNotePadFilenames();
        List<String> schedulesForDeletion = null;
        if (notePadFilenames != null) {
            for (String filename : notePadFilenames) {
                File file = getFileFromFilename(context, filename);
                if (file == null || !file.exists()) {
                    if (schedulesForDeletion == null) {
                        schedulesForDeletion = new ArrayList<>();
                    }
                    schedulesForDeletion.add(filename);
                }
            }
        }

        if (schedulesForDeletion != null) {
            PlayerRepository playerRepository = PlayerRepository.getInstance(context);
            for (String filename : schedulesForDeletion) {
                // Looks up notepad ids through PlayerRepository, while the deletion itself goes
                // through LibraryRepository.
                Long id = playerRepository.getNotePadId(filename);
                if (id != null) {
                    libraryRepository.deleteNotePad(id);
                }
            }
        }

        libraryRepository.deleteEmptyEntities();

        if (callback != null) {
            callback.onFinishRefreshFileListDataSource();
        }
    }

    /**
     * Returns paths relative to mainDirectory, joined with /, for files ending in .gp3, .gp4,
     * .gp5, .gpx or .gp in any letter case, descending into every subdirectory. A file a.GP5
     * inside rock/live under the root comes back as rock/live/a.GP5. A null or unlistable
     * directory gives an empty list.
     */
    private static List<String> recursiveFileList(File mainDirectory) {

        List<String> files = new ArrayList<>();

        if (mainDirectory != null) {

            File[] currentFiles = mainDirectory.listFiles(file -> {
                if (file.isDirectory())
                    return true;
                String fileName = file.getName().toLowerCase();
                return fileName.endsWith(".gp3") || fileName.endsWith(".gp4")
                        || fileName.endsWith(".gp5") || fileName.endsWith(".gpx")
                        || fileName.endsWith(".gp");
            });

            if (currentFiles != null) {
                for (File file : currentFiles) {
                    String fileName = file.getName();
                    if (file.isDirectory()) {
                        List<String> foundFullPathFilePerDirectory =
                                recursiveFileList(file);

                        for (String fullPathFilePerDirectory : foundFullPathFilePerDirectory)
                            files.add(fileName + "/" + fullPathFilePerDirectory);
                    } else {
                        files.add(fileName);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Merges three sources in order: every plain internal file name, not filtered by extension;
     * each external app dir's score files with EXTERNAL_PREFIX; and the public directory's score
     * files with PUBLIC_EXTERNAL_PREFIX.
     */
    private static String[] getAllFileNames(Application context) {
        String[] files = context.fileList();
        String[] filesExternal = new String[0];

        // All storage dirs
        File[] appsDirs = context.getExternalFilesDirs(null);
        if (appsDirs.length > 0) {
            for (File dir : appsDirs) {
                List<String> foundFullPathFilePerDirectory =
                        recursiveFileList(dir);

                // Regrows the array once per directory. With 3 names so far and 2 found, a 5-slot
                // array receives the old 3 names and then the new 2 at slots 3 and 4.
                String[] previousExternal = filesExternal;
                filesExternal = new String[previousExternal.length + foundFullPathFilePerDirectory.size()];
                System.arraycopy(previousExternal, 0, filesExternal, 0, previousExternal.length);
                int index = previousExternal.length;
                for (String fullPathFilePerDirectory : foundFullPathFilePerDirectory) {
                    // In order to recognise them easily
                    filesExternal[index++] = EXTERNAL_PREFIX + fullPathFilePerDirectory;
                }
            }
        }

        List<String> foundFullPathFilePerDirectoryPublic =
                recursiveFileList(ApplicationModel.getInstance(context).publicExternalDirectory());

        String[] filesExternalPublic = new String[foundFullPathFilePerDirectoryPublic.size()];
        int index = 0;
        for (String fullPathFilePerDirectory : foundFullPathFilePerDirectoryPublic) {
            // In order to recognise them easily
            filesExternalPublic[index++] = PUBLIC_EXTERNAL_PREFIX + fullPathFilePerDirectory;
        }

        String[] allFiles = new String[files.length + filesExternal.length + filesExternalPublic.length];
        System.arraycopy(files, 0, allFiles, 0, files.length);
        System.arraycopy(filesExternal, 0, allFiles, files.length, filesExternal.length);
        System.arraycopy(filesExternalPublic, 0,
                allFiles, files.length + filesExternal.length, filesExternalPublic.length);
        return allFiles;
    }

    /**
     * Names the data by its MD5 content hash, then parses it so that anything ScoreImporter cannot
     * read is rejected before writing. Accepted data goes to private internal storage, replacing
     * any file of the same name. Any exception, or data that cannot be parsed, returns null.
     */
    private static String addDataNoRefresh(byte[] data, Context context) {
        try {
            String filename = computeFilenameFromContent(data);
            ScoreInformations scoreInformations =
                    ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), filename);
            if (scoreInformations == null) {
                return null;
            }
            try (FileOutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                os.write(data);
            }
            return filename;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String computeFilenameFromContent(byte[] bytes) {
        return computeFilenameFromContent(bytes, 0, bytes.length);
    }


    /**
     * Returns score- followed by the MD5 of the given range as 32 uppercase hex digits, two per
     * byte with a leading zero, so a digest byte 0x0A adds 0A. The builder capacity is 6 plus 2
     * per digest byte, 38 in total. Identical content always yields the same name, and null comes
     * back only when MD5 is unavailable.
     */
    public static String computeFilenameFromContent(byte[] bytes, int offset, int length) {
        StringBuilder stringBuilder = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(bytes, offset, length);
            byte[] digest = md.digest();
            stringBuilder = new StringBuilder(6 + digest.length * 2);
            stringBuilder.append("score-");
            for (byte digester : digest) {
                stringBuilder.append(String.format("%02X", digester));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return stringBuilder.toString();
    }

    /**
     * Stores data under its hash name and registers it with title. Returns the hash name, or null
     * if the data was rejected or could not be written.
     */
    public static String addData(byte[] data, String title, Application context) {
        String filename = addDataNoRefresh(data, context.getApplicationContext());
        if (filename == null)
            return null;
        createDataBaseEntryIfFileChanged(filename, title, context);
        return filename;
    }

    /**
     * Parses data using the caller's filename, stores it under the content-hash name, and
     * registers it with the caller's filename passed as the title. Returns the hash name, or null
     * on any failure before registration.
     */
    public static String addDataWithContext(byte[] data, String filename, Application context) {
        String computedFilenameFromContent;
        try {
            ScoreInformations scoreInformations =
                    ScoreImporter.getScoreInformations(new ByteArrayInputStream(data), filename);
            if (scoreInformations == null) {
                return null;
            }
            computedFilenameFromContent = computeFilenameFromContent(data);
            try (FileOutputStream os = context.openFileOutput(computedFilenameFromContent, Context.MODE_PRIVATE)) {
                os.write(data);
            }
        } catch (Exception ex) {
            return null;
        }
        createDataBaseEntryIfFileChanged(computedFilenameFromContent, filename, context);
        return computedFilenameFromContent;
    }

    // Warning potentially return null values
    public static ScoreInformations scoreInformationForFile(String path, Application context) {
        ByteArrayInputStream bais = fileByteArrayInputStream(context, path);
        if (bais != null) {
            ScoreInformations informations =
                    ScoreImporter.getScoreInformations(bais, path);
            if (informations != null) {
                if (informations.getTitle().trim().isEmpty())
                    informations.setTitle(context.getString(R.string.UnknownTitle));
                if (informations.getArtist().trim().isEmpty())
                    informations.setArtist(context.getString(R.string.UnknownArtist));
                if (informations.getAlbum().trim().isEmpty())
                    informations.setAlbum(context.getString(R.string.UnknownAlbum));
                return informations;
            } else {
                Log.d("DEBUG", "Unable to extract information of file " + path);
            }
        }
        return null;
    }

    /**
     * Adds or refreshes the library entry for path, and is synchronized on the class so sync and
     * add calls register one file at a time. It returns early when the file cannot be resolved,
     * the lookup fails, or the stored modification time equals file.lastModified(). It also
     * returns early when the file cannot be read or parsed.
     */
    public static synchronized void createDataBaseEntryIfFileChanged(String path, String title, Application context) {
        File file = getFileFromFilename(context, path);
        if (file == null)
            return;

        LibraryRepository libraryRepository = LibraryRepository.getInstance(context);
        ScoreEntity scoreEntity = null;
        try {
            scoreEntity = libraryRepository.getScoreThrowsException(path);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return;
        }
        if (scoreEntity != null) {
            Date modificationTime = scoreEntity.getModificationTime();
            if (modificationTime != null && file.lastModified() == modificationTime.getTime()) {
                return;
            }
        }

        ByteArrayInputStream bais = fileByteArrayInputStream(context, path);
        if (bais == null) {
            return;
        }

        ScoreInformations scoreInformations =
                ScoreImporter.getScoreInformations(bais, title);

        if (scoreInformations == null) {
            return;
        }

        // Replaces an empty parsed title with the caller's title. Without one, it builds a name
        // from the score type and either a title read with that type or the next free untitled
        // name.
        if (scoreInformations.getTitle().isEmpty()) {
            if (title != null) {
                scoreInformations.setTitle(title);
            } else {
                ScoreImporter.ScoreType type = Core.sharedInstance().scoreType(bais);
                String nextAvailableUntitledTitle = libraryRepository.getNextUntitledTitle();
                ScoreInformations prefetchedInformations =
                        ScoreImporter.getScoreInformations(bais, path, type);
                String titleFromPrefectedInformations =
                        prefetchedInformations != null && prefetchedInformations.getTitle() != null
                        ? prefetchedInformations.getTitle() : nextAvailableUntitledTitle;
                scoreInformations.setTitle(ScoreImporter.makeFilename(titleFromPrefectedInformations, type));
            }
        }

        // These fallbacks are fixed English strings, unlike the localized ones in
        // scoreInformationForFile, and only empty values are replaced here, not blank ones.
        if (scoreInformations.getAlbum().isEmpty()) {
            scoreInformations.setAlbum("Unknown Album");
        }

        if (scoreInformations.getArtist().isEmpty()) {
            scoreInformations.setArtist("Unknown Artist");
        }

        // The raw title argument, possibly null, is passed on alongside the filled-in
        // informations.
        libraryRepository.createFileScoreEntry(path, title, scoreInformations);
    }

    /**
     * Loads the whole file into memory and wraps it in a ByteArrayInputStream, sizing the buffer
     * by available() and filling it with one read call. Returns null if the name does not resolve,
     * the file is missing or an IOException occurs.
     */
    public static ByteArrayInputStream fileByteArrayInputStream(Application context, String filename) {
        FileInputStream fileInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            File filesDir = getFileFromFilename(context, filename);
            if (filesDir == null)
                return null;
            fileInputStream = new FileInputStream(filesDir);

            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);

            byteArrayInputStream = new ByteArrayInputStream(buffer);

            fileInputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("FileListDataSource", "Cannot open file at path " + filename);
        } catch (IOException e) {
            Log.e("FileListDataSource", e.getMessage());
        }
        return byteArrayInputStream;
    }

    /**
     * Prefixes marking names that live outside internal storage; getAllFileNames adds them and
     * getFileFromFilename strips them.
     */
    public static final String EXTERNAL_PREFIX = "@external/";
    public static final String PUBLIC_EXTERNAL_PREFIX = "@public_external/";
}
