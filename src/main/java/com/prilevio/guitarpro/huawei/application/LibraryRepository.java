/*
 * Data access for the score library. It reads and writes a Room database through one ScoreDao and
 * reaches a second store through MsbStorageService, picked by an int storageLocation: 0 is the
 * database and 1 is that service. Other values give an error result, null, a no-op or a database
 * lookup, depending on the method. The list getters wait on getStorageSyncResult with switchMap,
 * so screens see Loading or Error until the chosen store reports success, then get converted
 * DataModel lists. Blocking reads and writes go to RoomDatabase.databaseWriteExecutor and wait on
 * the Future. Fire-and-forget writes use execute and return at once.
 */
package com.prilevio.guitarpro.huawei.application;

import android.app.Application;
import android.database.DatabaseUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.data.login.LoginResultCallback;
import com.prilevio.guitarpro.huawei.data.model.AlbumDataModel;
import com.prilevio.guitarpro.huawei.data.model.ArtistDataModel;
import com.prilevio.guitarpro.huawei.data.model.DataModel;
import com.prilevio.guitarpro.huawei.data.model.ScoreDataModel;
import com.prilevio.guitarpro.huawei.data.model.UserModel;
import com.prilevio.guitarpro.huawei.database.RoomDatabase;
import com.prilevio.guitarpro.huawei.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.huawei.database.dao.ScoreDao;
import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.database.entity.NotePadEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.entity.ScoreEntity;
import com.prilevio.guitarpro.huawei.database.entity.TitleEntity;
import com.prilevio.guitarpro.huawei.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.huawei.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.huawei.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.huawei.importers.ScoreInformations;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;
import com.prilevio.guitarpro.huawei.storage.LocalStorageService;
import com.prilevio.guitarpro.huawei.storage.MsbStorageService;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class LibraryRepository {
    /**
     * Used as the only TreeMap key when local scores are returned by getScoreDataModels, so all
     * local scores fall into a single section.
     */
    public static final String INVALID_SECTION_KEY = "NULL";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built repository.
     */
    private static volatile LibraryRepository sInstance = null;

    private final Application application;
    private final LocalStorageService localStorageService;
    private final MsbStorageService msbStorageService;

    private final ScoreDao scoreDao;
    /**
     * These three LiveData queries are created once in the constructor and shared by every caller.
     * The local branches of the album, artist and score getters map over them instead of querying
     * again.
     */
    private final LiveData<List<ScoreWithArtistAndAlbum>> allScores;
    private final LiveData<List<AlbumWithScores>> allAlbums;
    private final LiveData<List<ArtistWithScores>> allArtists;

    /**
     * Reassigned on each getFilteredModels call and read by combineSearch. Any mediator therefore
     * combines whatever searches the latest call built.
     */
    private LiveData<List<DataModel>> scoresSearch;
    private LiveData<List<DataModel>> artistSearch;
    private LiveData<List<DataModel>> albumSearch;

    /**
     * Returns true on the first score whose filename ConvertHelper counts as local. An empty list
     * gives false, which drops albums or artists that have no scores.
     */
    private boolean anyOfIsLocalFile(List<ScoreEntity> scores) {
        for (ScoreEntity song : scores) {
            if (ConvertHelper.isLocalFile(song.getFilename())) return true;
        }
        return false;
    }

    public LiveData<Result<List<DataModel>>> getAlbumDataModels(int storageLocation) {
        // switchMap drops the previous inner source each time the sync result changes. A Loading
        // or Error result replaces the album list with a fresh LiveData that carries no data.
        return Transformations.switchMap(getStorageSyncResult(storageLocation), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            // Location 0 filters the shared album query. Only albums with at least one local score
            // are kept, and they are sorted by name with String.compareTo. That comparison is
            // case-sensitive, so "Zed" sorts before "abba".
            if (storageLocation == 0) {
                return Transformations.map(allAlbums, albumDataModels -> {
                    List<DataModel> models = new ArrayList<>(albumDataModels.size());
                    for (AlbumWithScores album : albumDataModels) {
                        if (anyOfIsLocalFile(album.scoreEntities)) {
                            models.add(ConvertHelper.convert(album, this, storageLocation));
                        }
                    }
                    Collections.sort(models, (DataModel dm1, DataModel dm2) -> dm1.getName().compareTo(dm2.getName()));
                    return new Result.Success<>(models);
                });
            } else if (storageLocation == 1) {
                // For location 1, the list emitted by the service is sorted in place and passed on
                // unfiltered.
                return Transformations.map(msbStorageService.getAlbums(), albumDataModels -> {
                    Collections.sort(albumDataModels, (DataModel dm1, DataModel dm2) -> dm1.getName().compareTo(dm2.getName()));
                    return new Result.Success<>(albumDataModels);
                });
            }
            // Reached only for a location other than 0 or 1. getStorageSyncResult already reports
            // Error for such values, so this is a fallback.
            return new MutableLiveData<>(new Result.Error(null));
        });
    }

    /**
     * Mirrors getAlbumDataModels for artists: the same sync gate, local-score filter and name
     * sort, but artists are converted without passing the repository.
     */
    public LiveData<Result<List<DataModel>>> getArtistDataModels(int storageLocation) {
        return Transformations.switchMap(getStorageSyncResult(storageLocation), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            if (storageLocation == 0) {
                return Transformations.map(allArtists, artistDataModels -> {
                    List<DataModel> models = new ArrayList<>(artistDataModels.size());
                    for (ArtistWithScores artist : artistDataModels) {
                        if (anyOfIsLocalFile(artist.scoreEntities)) {
                            models.add(ConvertHelper.convert(artist, storageLocation));
                        }
                    }
                    Collections.sort(models, (DataModel dm1, DataModel dm2) -> dm1.getName().compareTo(dm2.getName()));
                    return new Result.Success<>(models);
                });
            } else if (storageLocation == 1) {
                return Transformations.map(msbStorageService.getArtists(), artistDataModels -> {
                    Collections.sort(artistDataModels, (DataModel dm1, DataModel dm2) -> dm1.getName().compareTo(dm2.getName()));
                    return new Result.Success<>(artistDataModels);
                });
            }
            return new MutableLiveData<>(new Result.Error(null));
        });
    }

    /**
     * Local scores come back as a one-entry TreeMap under INVALID_SECTION_KEY, sorted by title.
     * Location 1 keeps the sectioned map from the service and only rewrites each score's favorite
     * flag from the local database.
     */
    public LiveData<Result<TreeMap<String, List<DataModel>>>> getScoreDataModels(int storageLocation) {
        return Transformations.switchMap(getStorageSyncResult(storageLocation), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            if (storageLocation == 0) {
                return Transformations.map(allScores, scoreDataModels -> {
                    TreeMap<String, List<DataModel>> dataModels = new TreeMap<>();
                    List<DataModel> coreModels = new ArrayList<>(scoreDataModels.size());
                    for (ScoreWithArtistAndAlbum score : scoreDataModels) {
                        // Only scores with local filenames are listed here. The database also
                        // holds rows for prefixed remote files, which getPrefixedScores reads.
                        if (ConvertHelper.isLocalFile(score.filename)) {
                            coreModels.add(ConvertHelper.convert(score, this));
                        }
                    }
                    Collections.sort(coreModels, (DataModel dm1, DataModel dm2) -> dm1.getTitle().compareTo(dm2.getTitle()));
                    dataModels.put(INVALID_SECTION_KEY, coreModels);
                    return new Result.Success<>(dataModels);
                });
            } else if (storageLocation == 1) {
                return Transformations.map(msbStorageService.getScores(), dataModels -> {
                    // The prefixed rows are loaded once per emission and then scanned for each
                    // model, so this costs one query per update rather than one per score.
                    List<ScoreEntity> localMsbTabs = getPrefixedScores(storageLocation);
                    for (List<DataModel> models : dataModels.values()) {
                        for (DataModel model : models) {
                            ((ScoreDataModel) model).setFavorite(overrideFavorite(localMsbTabs, ((ScoreDataModel) model).getFilename()));
                        }
                    }
                    return new Result.Success<>(dataModels);
                });
            }
            return new MutableLiveData<>(new Result.Error(null));
        });
    }

    private List<ScoreEntity> getPrefixedScores(int storageLocation) {
        if (storageLocation == 1) {
            try {
                SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM Score WHERE filename LIKE " +
                        DatabaseUtils.sqlEscapeString("msb://" + "%"));
                return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getPrefixedScores(query)).get();
            } catch (Exception ignored) {
            }
        }
        return Collections.emptyList();
    }

    private boolean overrideFavorite(List<ScoreEntity> localMsbTabs, String resourceID) {
        for (ScoreEntity scoreEntity : localMsbTabs) {
            if (scoreEntity.getFilename().equalsIgnoreCase(resourceID)) {
                return scoreEntity.isFavorite() != null && scoreEntity.isFavorite();
            }
        }
        return false;
    }

    /**
     * Unlike the score getters, this does no sync gating or sorting; rows arrive in the order the
     * DAO returns them.
     */
    public LiveData<List<DataModel>> getNotePadDataModels() {
        return Transformations.map(scoreDao.getNotePads(), notePadModels -> {
            List<DataModel> models = new ArrayList<>(notePadModels.size());
            for (NotePadEntity notePad : notePadModels) {
                models.add(ConvertHelper.convert(notePad, application));
            }
            return models;
        });
    }

    /**
     * Runs the query synchronously and returns LiveData whose value is already set. setValue has
     * to run on the main thread, so callers must be on it. The escaped pattern is lowered: "Riff"
     * becomes '%riff%', which SQLite's LIKE compares without ASCII case. It returns null if the
     * wait is interrupted or the query fails.
     */
    public LiveData<List<DataModel>> getFilteredNotePadDataModels(String query) {
        try {
            SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery("SELECT * FROM NotePad WHERE title " +
                    "LIKE LOWER(" + DatabaseUtils.sqlEscapeString("%" + query + "%") + ")");
            List<NotePadEntity> notePadEntities = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getNotePads(simpleSQLiteQuery)).get();
            List<DataModel> models = new ArrayList<>(notePadEntities.size());
            for (NotePadEntity entity : notePadEntities) {
                models.add(ConvertHelper.convert(entity, application));
            }
            MutableLiveData<List<DataModel>> mutableLiveData = new MutableLiveData<>();
            mutableLiveData.setValue(models);
            return mutableLiveData;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always gated on the location 0 sync. Rows are converted in DAO order, with no local-file
     * filter or sort, so favorites with any filename appear.
     */
    public LiveData<Result<List<DataModel>>> getFavorites() {
        return Transformations.switchMap(getStorageSyncResult(0), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            return Transformations.map(scoreDao.getFavorites(), dataModels -> {
                List<DataModel> models = new ArrayList<>(dataModels.size());
                for (ScoreWithArtistAndAlbum score : dataModels) {
                    models.add(ConvertHelper.convert(score, this));
                }
                return new Result.Success<>(models);
            });
        });
    }

    /**
     * Same shape as getFavorites, but fed from the recents query. Order and any limit come from
     * the DAO.
     */
    public LiveData<Result<List<DataModel>>> getRecents() {
        return Transformations.switchMap(getStorageSyncResult(0), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            return Transformations.map(scoreDao.getRecents(), dataModels -> {
                List<DataModel> models = new ArrayList<>(dataModels.size());
                for (ScoreWithArtistAndAlbum score : dataModels) {
                    models.add(ConvertHelper.convert(score, this));
                }
                return new Result.Success<>(models);
            });
        });
    }

    /**
     * Location 0 loads the artist's rows from the database and sorts them by title. Location 1
     * takes the service's list as is and sets each favorite flag from the prefixed local rows.
     */
    public LiveData<Result<List<DataModel>>> getArtistScores(int storageLocation, long artistID) {
        return Transformations.switchMap(getStorageSyncResult(storageLocation), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            if (storageLocation == 0) {
                return Transformations.map(scoreDao.getArtistScores(artistID), dataModels -> {
                    List<DataModel> models = new ArrayList<>(dataModels.size());
                    for (ScoreWithArtistAndAlbum score : dataModels) {
                        models.add(ConvertHelper.convert(score, this));
                    }
                    Collections.sort(models, (Comparator<DataModel>) (dataModel1, dataModel2) ->
                            dataModel1.getTitle().compareTo(dataModel2.getTitle()));
                    return new Result.Success<>(models);
                });
            } else if (storageLocation == 1) {
                return Transformations.map(msbStorageService.getArtistScores(artistID), dataModels -> {
                    List<ScoreEntity> localMsbTabs = getPrefixedScores(storageLocation);
                    for (ScoreDataModel model : dataModels) {
                        model.setFavorite(overrideFavorite(localMsbTabs, model.getFilename()));
                    }
                    return new Result.Success<>(dataModels);
                });
            }
            return new MutableLiveData<>(new Result.Error(null));
        });
    }

    /**
     * Album counterpart of getArtistScores, with the same branches, title sort and favorite
     * override.
     */
    public LiveData<Result<List<DataModel>>> getAlbumScores(int storageLocation, long albumID) {
        return Transformations.switchMap(getStorageSyncResult(storageLocation), result -> {
            if (result instanceof Result.Error) return new MutableLiveData<>(new Result.Error(null));
            if (result instanceof Result.Loading) return new MutableLiveData<>(new Result.Loading(null));
            if (storageLocation == 0) {
                return Transformations.map(scoreDao.getAlbumScores(albumID), dataModels -> {
                    List<DataModel> models = new ArrayList<>(dataModels.size());
                    for (ScoreWithArtistAndAlbum score : dataModels) {
                        models.add(ConvertHelper.convert(score, this));
                    }
                    Collections.sort(models, (Comparator<DataModel>) (dataModel1, dataModel2) ->
                            dataModel1.getTitle().compareTo(dataModel2.getTitle()));
                    return new Result.Success<>(models);
                });
            } else if (storageLocation == 1) {
                return Transformations.map(msbStorageService.getAlbumScores(albumID), dataModels -> {
                    List<ScoreEntity> localMsbTabs = getPrefixedScores(storageLocation);
                    for (ScoreDataModel model : dataModels) {
                        model.setFavorite(overrideFavorite(localMsbTabs, model.getFilename()));
                    }
                    return new Result.Success<>(dataModels);
                });
            }
            return new MutableLiveData<>(new Result.Error(null));
        });
    }

    /**
     * Shares one repository per process. The constructor is public, so code that calls it directly
     * gets a separate instance with its own services.
     */
    public static LibraryRepository getInstance(Application application) {
        if (sInstance == null) {
            synchronized (LibraryRepository.class) {
                if (sInstance == null) sInstance = new LibraryRepository(application);
            }
        }
        return sInstance;
    }

    public LibraryRepository(Application application) {
        this.application = application;

        // Building the services here means they exist before startStorageServices or syncStorage
        // can be called.
        RoomDatabase db = RoomDatabase.getInstance(application);
        scoreDao = db.scoreDao();
        allScores = scoreDao.getScoresWithArtistAndAlbum();
        allAlbums = scoreDao.getAlbums();
        allArtists = scoreDao.getArtists();

        localStorageService = new LocalStorageService(application);
        msbStorageService = new MsbStorageService(application);
    }

    /**
     * A LiveData counts as valid once it holds a value. Searches that have not emitted yet are
     * skipped.
     */
    private boolean isValid(LiveData<?> listLiveData) {
        return listLiveData.getValue() != null;
    }

    /**
     * An empty list is treated like a missing one, so it adds nothing to the combined results.
     */
    private boolean isValidAndNoEmpty(LiveData<List<DataModel>> listLiveData) {
        return isValid(listLiveData) && !listLiveData.getValue().isEmpty();
    }

    /**
     * Merges the latest local search values with the service's results for the same query, then
     * sorts them into sections. Local values come from the fields, so a source that has not
     * emitted yet simply adds nothing this round.
     */
    List<DataModel> combineSearch(String query) {
        List<DataModel> items = new ArrayList<>();
        if (isValidAndNoEmpty(scoresSearch)) items.addAll(scoresSearch.getValue());
        if (isValidAndNoEmpty(artistSearch)) items.addAll(artistSearch.getValue());
        if (isValidAndNoEmpty(albumSearch)) items.addAll(albumSearch.getValue());

        items.addAll(msbStorageService.getScores(query));
        items.addAll(msbStorageService.getArtists(query));
        items.addAll(msbStorageService.getAlbums(query));

        // Collections.sort is stable, so items keep their relative order within a section and only
        // the sections are regrouped.
        Collections.sort(items, searchComparator);
        return items;
    }

    // Orders search results: scores first, then artists, then albums
    private final Comparator<DataModel> searchComparator = new Comparator<DataModel>() {
        // Any DataModel that is neither an album nor an artist gets priority 0, which puts scores
        // and other models first.
        private int sectionPriority(DataModel dm) {
            if (dm instanceof AlbumDataModel) return 2;
            if (dm instanceof ArtistDataModel) return 1;
            return 0;
        }
        @Override
        public int compare(DataModel dm1, DataModel dm2) {
            // Subtracting priorities in the range 0..2 cannot overflow. For example,
            // compare(album, score) is 2 - 0 = 2, which is positive, so the album sorts after the
            // score.
            return sectionPriority(dm1) - sectionPriority(dm2);
        }
    };

    public LiveData<List<DataModel>> getFilteredModels(String query) {
        // Scores are matched through their title. The subquery finds Title rows whose name
        // contains the query, and the outer query keeps scores pointing at them.
        SimpleSQLiteQuery scoreQuery = new SimpleSQLiteQuery("SELECT * FROM Score WHERE " +
                "title_id IN (SELECT _id FROM Title WHERE name LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%") + ")");
        scoresSearch = Transformations.map(scoreDao.getScores(scoreQuery), scoreEntities -> {
            List<DataModel> scoreDataModels = new ArrayList<>(scoreEntities.size());
            for (ScoreWithArtistAndAlbum score : scoreEntities) scoreDataModels.add(ConvertHelper.convert(score, this));
            return scoreDataModels;
        });

        SimpleSQLiteQuery artistQuery = new SimpleSQLiteQuery("SELECT * FROM Artist WHERE " +
                "name LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%"));
        artistSearch = Transformations.map(scoreDao.getArtists(artistQuery), artistEntities -> {
            List<DataModel> artistDataModels = new ArrayList<>(artistEntities.size());
            for (ArtistWithScores artist : artistEntities)
                artistDataModels.add(ConvertHelper.convert(artist, 0));
            return artistDataModels;
        });

        SimpleSQLiteQuery albumQuery = new SimpleSQLiteQuery("SELECT * FROM Album WHERE " +
                "name LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%"));
        albumSearch = Transformations.map(scoreDao.getAlbums(albumQuery), albumEntities -> {
            List<DataModel> albumDataModels = new ArrayList<>(albumEntities.size());
            for (AlbumWithScores album : albumEntities) albumDataModels.add(ConvertHelper.convert(album, this, 0));
            return albumDataModels;
        });

        MediatorLiveData<List<DataModel>> liveData = new MediatorLiveData<>();
        // Each of the three sources recomputes the whole combined list when it emits. postValue
        // lets callbacks run off the main thread, and rapid emissions may be merged into the last
        // value.
        liveData.addSource(scoresSearch, dataModels -> liveData.postValue(combineSearch(query)));
        liveData.addSource(albumSearch, dataModels -> liveData.postValue(combineSearch(query)));
        liveData.addSource(artistSearch, dataModels -> liveData.postValue(combineSearch(query)));
        return liveData;
    }

    public void insert(ScoreEntity scoreEntity) {
        // Returns before the row is written, and the new id is not reported back.
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.insert(scoreEntity));
    }

    public long insert(TitleEntity titleEntity) {
        try {
            // Blocks the caller until the executor has run the insert, and returns the new row id.
            // -1 means the task failed or the wait was interrupted.
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(titleEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long insert(ArtistEntity artistEntity) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(artistEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long insert(AlbumEntity albumEntity) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(albumEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Looks up the filename by score id, so it must run before the row is deleted; otherwise the
     * filename is gone. It returns false when there is no row, when no file resolves, or when the
     * delete fails.
     */
    private boolean deleteFile(long scoreID) {
        final String fileResourceName = scoreDao.getScoreFilename(scoreID);
        if (fileResourceName != null) {
            final File scoreFile = FileListDataSource.getFileFromFilename(application, fileResourceName);
            if (scoreFile != null) {
                return scoreFile.delete();
            }
        }
        return false;
    }

    /**
     * The file goes first because deleteFile reads its name from the row that scoreDao.delete
     * removes. Leftover titles, artists and albums are pruned only when the file is erased too.
     */
    public void deleteScore(long scoreID, boolean eraseFile) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            if (eraseFile) {
                deleteFile(scoreID);
            }
            scoreDao.delete(scoreID);
            if (eraseFile) {
                RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
            }
        });
    }

    /**
     * Throws when the file cannot be removed, and leaves the row in place. This lets the caller
     * stop partway.
     */
    private void deleteSyncScore(long scoreID) throws Exception {
        if (!deleteFile(scoreID)) throw new Exception("error while deleting file " + scoreID);
        scoreDao.delete(scoreID);
    }

    /**
     * Deletes each score's file and row, then the artist. The first failure stops the loop and
     * leaves the rest, including the artist row. The finally block still prunes empty entities,
     * whether the loop finished or not.
     */
    public void deleteArtist(long artistID) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            ArtistWithScores artist = scoreDao.getArtists(artistID);
            if (artist != null) {
                try {
                    for (ScoreEntity entity : artist.scoreEntities) deleteSyncScore(entity.id);
                    scoreDao.deleteArtist(artistID);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
                }
            }
        });
    }

    /**
     * Same sequence as deleteArtist, applied to an album's scores and then the album row.
     */
    public void deleteAlbum(long albumID) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            AlbumWithScores album = scoreDao.getAlbums(albumID);
            if (album != null) {
                try {
                    for (ScoreEntity entity : album.scoreEntities) deleteSyncScore(entity.id);
                    scoreDao.deleteAlbum(albumID);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
                }
            }
        });
    }

    public void deleteEmptyEntities() {
        RoomDatabase.databaseWriteExecutor.execute(() -> RoomDatabaseHelper.deleteEmptyEntities(scoreDao));
    }

    /**
     * Only forwards the prefix to the DAO. How it is matched is up to the DAO query.
     */
    public void deletePrefixedScores(String prefix) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.deletePrefixedScores(prefix));
    }

    /**
     * Converts and inserts in one executor task, then stores the returned row id on the entity so
     * the caller gets a persisted entity. It returns null on any failure.
     */
    public ScoreEntity scoreEntityFromMsbTab(MsbTab tab) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> {
                ScoreEntity scoreEntity = RoomDatabaseHelper.convertFromMsbTab(scoreDao, tab);
                scoreEntity.id = scoreDao.insert(scoreEntity);
                return scoreEntity;
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Location 1 asks the service. Location 0 blocks on a database read and converts the result.
     * Any other value returns null, as does a failure.
     */
    public ArtistDataModel getArtistDataModel(int storageLocation, long artistID) {
        if (storageLocation == 1) {
            return msbStorageService.getArtistDataModel(artistID);
        } else if (storageLocation == 0) {
            try {
                ArtistWithScores artist = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getArtistWithScores(artistID)).get();
                return ConvertHelper.convert(artist, storageLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<ScoreEntity> getScores() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit((Callable<List<ScoreEntity>>) scoreDao::getScores).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ScoreEntity getScore(long scoreID) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(scoreID)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Long getScoreID(String scoreFilename) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScoreId(scoreFilename)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ScoreWithInformations getScoreWithInformation(String scoreFilename) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScoreInformation(scoreFilename)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getScore(String), this lets interruption and execution failures reach the caller
     * instead of turning them into null.
     */
    public ScoreEntity getScoreThrowsException(String filename) throws InterruptedException, ExecutionException {
        return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(filename)).get();
    }

    public ScoreEntity getScore(String filename) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(filename)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insert(ScoreCustomizationEntity entity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.insert(entity));
    }

    public void delete(ScoreCustomizationEntity entity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.delete(entity));
    }

    public void delete(TrackCustomizationEntity entity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.delete(entity));
    }

    /**
     * Only location 1 goes to the service. Every other value, including unknown ones, reads the
     * local database. Service errors are caught here as well and give null.
     */
    public ArtistEntity getArtist(int storageLocation, long artistID) {
        try {
            if (storageLocation == 1) {
                return msbStorageService.getArtist(artistID);
            }
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getArtist(artistID)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Location 1 asks the service, location 0 blocks on a database read and converts the result,
     * and any other value returns null.
     */
    public AlbumDataModel getAlbumDataModel(int storageLocation, long albumID) {
        if (storageLocation == 1) {
            return msbStorageService.getAlbumDataModel(albumID);
        } else if (storageLocation == 0) {
            try {
                AlbumWithScores album = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getAlbumWithScores(albumID)).get();
                return ConvertHelper.convert(album, this, storageLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like getArtist: any location other than 1 falls through to the database.
     */
    public AlbumEntity getAlbum(int storageLocation, long albumID) {
        try {
            if (storageLocation == 1) {
                return msbStorageService.getAlbum(albumID);
            }
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getAlbum(albumID)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public TitleEntity getLocalTitle(long titleID) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getTitle(titleID)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Name-based lookup. Location 1 uses the service; everything else reads the database on the
     * executor.
     */
    public ArtistEntity getArtist(int storageLocation, String name) {
        try {
            if (storageLocation == 1) {
                return msbStorageService.getArtist(name);
            } else {
                return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getArtist(name)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Name-based album lookup with the same routing as getArtist(int, String).
     */
    public AlbumEntity getAlbum(int storageLocation, String name) {
        try {
            if (storageLocation == 1) {
                return msbStorageService.getAlbum(name);
            } else {
                return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getAlbum(name)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upsert keyed by resourceID. An existing row is updated in place and keeps its id, otherwise
     * a new row is inserted. Each related name is resolved to an id through RoomDatabaseHelper,
     * which adds a row when none exists.
     */
    public void createFileScoreEntry(String resourceID, String originFileName, ScoreInformations fileScoreInformations) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            boolean update;
            ScoreEntity scoreEntity = scoreDao.getScore(resourceID);
            if (scoreEntity == null) {
                update = false;
                scoreEntity = new ScoreEntity();
            } else {
                update = true;
            }
            scoreEntity.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, fileScoreInformations.getTitle());
            scoreEntity.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, fileScoreInformations.getArtist());
            scoreEntity.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, fileScoreInformations.getAlbum());
            scoreEntity.copyrightId = RoomDatabaseHelper.retrieveOrAddCopyrightEntity(scoreDao, fileScoreInformations.getCopyright());
            scoreEntity.lyricsId = RoomDatabaseHelper.retrieveOrAddLyricsEntity(scoreDao, fileScoreInformations.getLyricsWriter());
            scoreEntity.musicWriterId = RoomDatabaseHelper.retrieveOrAddMusicWriterEntity(scoreDao, fileScoreInformations.getMusicWriter());
            scoreEntity.tabberId = RoomDatabaseHelper.retrieveOrAddTabberEntity(scoreDao, fileScoreInformations.getTabber());
            scoreEntity.setFilename(resourceID);
            scoreEntity.setOriginalFilename(originFileName);
            scoreEntity.setArrangement(fileScoreInformations.getArrangement());
            // The database time is reset on every create or update.
            scoreEntity.setDatabaseTime(new Date(System.currentTimeMillis()));
            File file = FileListDataSource.getFileFromFilename(application, resourceID);
            // The modification time is set only when the file resolves. For an existing row whose
            // file cannot be found, the stored value stays as it was.
            if (file != null) scoreEntity.setModificationTime(new Date(file.lastModified()));
            if (update) {
                scoreDao.update(scoreEntity);
            } else {
                scoreDao.insert(scoreEntity);
            }
        });
    }

    /**
     * The three lookups run on the calling thread; only the final insert is queued on the
     * executor.
     */
    public void insert(String title, String artist, String albumName) {
        ScoreEntity scoreEntity = new ScoreEntity();
        scoreEntity.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, title);
        scoreEntity.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, artist);
        scoreEntity.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, albumName);
        insert(scoreEntity);
    }

    public void update(ScoreEntity scoreEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(scoreEntity));
    }

    public void update(NotePadEntity notePadEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(notePadEntity));
    }

    /**
     * Flips the flag on the caller's entity object, then saves it. For remote files the service is
     * notified so that lists built through overrideFavorite can reload with the new flag.
     */
    public void toggleFavorite(ScoreEntity scoreEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            scoreEntity.toggleFavorite();
            scoreDao.update(scoreEntity);
            if (ConvertHelper.isMsbFile(scoreEntity.getFilename())) {
                msbStorageService.notifyDataChanged();
            }
        });
    }

    public List<String> getScoreFilenames() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(scoreDao::getScoreFilenames).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failure returns 0, the same value as an empty library.
     */
    public int getScoresCount() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(scoreDao::getScoresCount).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Locations other than 1 get LiveData holding null, which observers see as no signed-in user.
     */
    public LiveData<UserModel> getCurrentUser(int storageLocation) {
        if (storageLocation == 1) {
            return msbStorageService.getCurrentMsbUser();
        }
        return new MutableLiveData<>(null);
    }

    public void signIn(int storageLocation, String username, String password, LoginResultCallback loginResultCallback) {
        if (storageLocation == 1) {
            msbStorageService.signIn(application, username, password, loginResultCallback);
        }
    }

    /**
     * After signing out of the service, local rows whose filenames carry the service prefix are
     * removed, so their favorites are dropped too.
     */
    public void signOut(int storageLocation) {
        if (storageLocation == 1) {
            msbStorageService.signOut(application);
            deletePrefixedScores("msb://");
        }
    }

    /**
     * Only location 1 has an account page address; every other value returns null.
     */
    public String getUserAccountUrl(int storageLocation) {
        if (storageLocation == 1) {
            return "https://www.tabstore.example/api/v2/pages/account";
        }
        return null;
    }

    public long insert(NotePadEntity notePadEntity) {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(notePadEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Database time and last-opened time share the same instant. It returns the new row id, or -1
     * from insert(NotePadEntity) on failure.
     */
    public long createAndInsertNotePad(Score score) {
        NotePadEntity notePadEntity = new NotePadEntity();
        notePadEntity.setTitle(score.getTitle());
        notePadEntity.setFilename(score.getFilename());
        final Date now = new Date(System.currentTimeMillis());
        notePadEntity.setDatabaseTime(now);
        notePadEntity.setLastOpenedDate(now);
        return insert(notePadEntity);
    }

    /**
     * Fire-and-forget: the Future is not read, so errors are not reported. An id with no matching
     * notepad does nothing.
     */
    public void updateModificationTime(long modelID) {
        RoomDatabase.databaseWriteExecutor.submit(() -> {
            NotePadEntity notePadEntity = scoreDao.getNotePad(modelID);
            if (notePadEntity != null) {
                notePadEntity.setModificationTime(new Date(System.currentTimeMillis()));
                scoreDao.update(notePadEntity);
            }
        });
    }

    private boolean deleteNotePadFile(long notePadID) {
        final String fileResourceName = scoreDao.getNotePadFilename(notePadID);
        if (fileResourceName != null) {
            final File scoreFile = FileListDataSource.getFileFromFilename(application, fileResourceName);
            if (scoreFile != null) {
                return scoreFile.delete();
            }
        }
        return false;
    }

    /**
     * The row is removed only if the file was deleted. If the file is missing or the delete fails,
     * the notepad entry stays.
     */
    public void deleteNotePad(long notePadID) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            if (deleteNotePadFile(notePadID)) scoreDao.deleteNotePad(notePadID);
        });
    }

    /**
     * A failure gives an empty list here, while getScoreFilenames gives null.
     */
    public List<String> getNotePadFilenames() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(scoreDao::getNotePadFilenames).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * The helper reads existing titles, so it runs on the executor and the caller waits. It
     * returns null on failure.
     */
    public String getNextUntitledTitle() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> RoomDatabaseHelper.getNextUntitledTitle(scoreDao)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getNextDefaultNotePadTitle() {
        try {
            return RoomDatabase.databaseWriteExecutor.submit(() -> RoomDatabaseHelper.getNextDefaultNotePadTitle(scoreDao)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passing null asks the helper for its default title row, adding it if absent. This runs on
     * the calling thread.
     */
    public long retrieveOrAddDefaultTitleEntity() {
        return RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, null);
    }

    public long retrieveOrAddDefaultArtistEntity() {
        return RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, null);
    }

    public long retrieveOrAddDefaultAlbumEntity() {
        return RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, null);
    }

    /**
     * Queries on the calling thread, unlike most reads here, which go through the executor.
     */
    public List<ArtistWithScores> getLocalArtistsWithScores() {
        return scoreDao.getArtistsWithScores();
    }

    public MsbStorageService getMsbStorageService() {
        return msbStorageService;
    }

    /**
     * Starts both services. Their sync results feed every switchMap-gated getter above.
     */
    public void startStorageServices() {
        localStorageService.start();
        msbStorageService.start();
    }

    /**
     * Values other than 0 and 1 are ignored.
     */
    public void syncStorage(int storageLocation) {
        if (storageLocation == 0) {
            localStorageService.sync();
        } else if (storageLocation == 1) {
            msbStorageService.sync();
        }
    }

    /**
     * Unknown locations get a LiveData already holding Error. Every getter gated on it then emits
     * Error.
     */
    public LiveData<Result<Integer>> getStorageSyncResult(int storageLocation) {
        if (storageLocation == 0) {
            return localStorageService.getSyncResult();
        } else if (storageLocation == 1) {
            return msbStorageService.getSyncResult();
        }
        return new MutableLiveData<>(new Result.Error(null));
    }
}
