/*
 * Central data access for the library screens: turns Room DAO queries and the two storage services
 * (local and MYSONGBOOK) into LiveData of Result-wrapped data models, and runs database writes and
 * blocking reads on RoomDatabase.databaseWriteExecutor. Most list getters switchMap on the storage
 * sync result of the requested source, emitting Error or Loading until that sync succeeds, then
 * map the DAO or msbStorageService stream into sorted model lists. Favorites and search merge
 * several streams through a MediatorLiveData and keep the latest source LiveData in instance
 * fields that the combine methods read back, so each new call replaces the sources an earlier call
 * combined. Blocking getters wait on the executor with get() and return a default such as null,
 * -1, 0 or an empty list on failure instead of throwing.
 */
package com.prilevio.guitarpro.application;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.login.LoginResultCallback;
import com.prilevio.guitarpro.data.login.SignOutResultCallback;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.data.model.UserModel;
import com.prilevio.guitarpro.database.RoomDatabase;
import com.prilevio.guitarpro.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.database.dao.ScoreDao;
import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.database.entity.NotePadEntity;
import com.prilevio.guitarpro.database.entity.ScoreCustomizationEntity;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.database.entity.TitleEntity;
import com.prilevio.guitarpro.database.entity.TrackCustomizationEntity;
import com.prilevio.guitarpro.database.relationship.AlbumWithScores;
import com.prilevio.guitarpro.database.relationship.ArtistWithScores;
import com.prilevio.guitarpro.database.relationship.ScoreWithArtistAndAlbum;
import com.prilevio.guitarpro.database.relationship.ScoreWithInformations;
import com.prilevio.guitarpro.importers.ScoreInformations;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.storage.AnnotationFileDataSource;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.storage.LocalStorageService;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.storage.StorageAccessHelper;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Class that exposes tablature and file arrangement functions to the rest of the App
 */
public class LibraryRepository {

    /**
     * Only key of the section map built for LOCAL by getScoreDataModels, where all local scores
     * are returned as one unsectioned list under this key.
     */
    public static final String INVALID_SECTION_KEY = "NULL";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile LibraryRepository sInstance;

    private final LocalStorageService localStorageService;
    private final MsbStorageService msbStorageService;

    /**
     * All synchronous DAO calls in this class are made either inside executor tasks or directly on
     * the caller's thread; the public methods that call it directly are noted where they occur.
     */
    private final ScoreDao scoreDao;
    /**
     * Room LiveData streams created once in the constructor and shared by every getter that maps
     * them, so all observers see the same underlying query.
     */
    private final LiveData<List<ScoreWithArtistAndAlbum>> allScores;
    private final LiveData<List<AlbumWithScores>> allAlbums;
    private final LiveData<List<ArtistWithScores>> allArtists;

    /**
     * Overwritten on every getFilteredModels call and read by combineSearch; they only hold the
     * streams of the most recent query.
     */
    private LiveData<List<DataModel>> scoresSearch;
    private LiveData<List<DataModel>> artistSearch;
    private LiveData<List<DataModel>> albumSearch;

    /**
     * Set by getFavorites and read by combineFavorites; combineFavorites must not run before
     * getFavorites has assigned both, or it dereferences null.
     */
    private LiveData<Result<List<DataModel>>> localFavorites;
    private LiveData<Result<List<DataModel>>> msbFavorites;

    private final Application application;

    /**
     * Orders search results by section: scores and other models first (0), then artists (1), then
     * albums (2). Collections.sort is stable, so items in the same section keep the order
     * combineSearch added them in. The subtraction cannot overflow because priorities are only 0
     * to 2.
     */
    private final Comparator<DataModel> searchComparator = new Comparator<DataModel>() {
        private int sectionPriority(DataModel a) {
            int res = 0;
            if (a instanceof AlbumDataModel) {
                res = 2;
            } else if (a instanceof ArtistDataModel) {
                res = 1;
            }

            return res;
        }

        @Override
        public int compare(DataModel a, DataModel b) {
            return sectionPriority(a) - sectionPriority(b);
        }
    };

    /**
     * Double-checked locking: only the first call constructs the instance, and the application
     * passed to later calls is ignored. The constructor stays public, so direct construction
     * yields a separate repository with its own storage services.
     */
    public static LibraryRepository getInstance(Application application) {
        if (sInstance == null) {
            synchronized (LibraryRepository.class) {
                if (sInstance == null) {
                    sInstance = new LibraryRepository(application);
                }
            }
        }

        return sInstance;
    }

    /**
     * Creates both storage services but does not start them; startStorageServices must be called
     * for their sync results to progress.
     */
    public LibraryRepository(Application application) {
        this.application = application;
        RoomDatabase db = RoomDatabase.getInstance(application);
        scoreDao = db.scoreDao();

        allScores = scoreDao.getScoresWithArtistAndAlbum();
        allAlbums = scoreDao.getAlbums();
        allArtists = scoreDao.getArtists();
        localStorageService = new LocalStorageService(application);
        msbStorageService = new MsbStorageService(application);
    }

    /**
     * Stops at the first score whose filename StorageAccessHelper reports as local; an empty list
     * yields false, so albums or artists without scores are hidden from the LOCAL lists.
     */
    private boolean anyOfIsLocalFile(List<ScoreEntity> scoreEntities) {
        boolean res = false;
        for (ScoreEntity scoreEntity : scoreEntities) {
            if (StorageAccessHelper.isLocalFile(scoreEntity.getFilename())) {
                res = true;
                break;
            }
        }
        return res;
    }

    public LiveData<Result<List<DataModel>>> getAlbumDataModels(int fileDataSource) {
        // Emits Error or Loading while the storage sync is in that state. Once the sync succeeds,
        // it switches to a live list that re-emits whenever the underlying data changes. Any
        // fileDataSource other than LOCAL or MYSONGBOOK yields Error.
        return Transformations.switchMap(getStorageSyncResult(fileDataSource), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            // Albums are kept only if at least one of their scores is a local file, then sorted by
            // String.compareTo, which is case-sensitive: "Zed" sorts before "abc" because
            // uppercase letters have lower char values. The copy into a new ArrayList widens
            // List<AlbumDataModel> to List<DataModel>.
            if (fileDataSource == AnnotationLocation.LOCAL) {
                LiveData<Result<List<DataModel>>> res = Transformations.map(allAlbums, input -> {
                    List<AlbumDataModel> albumDataModels = new ArrayList<>(input.size());
                    for (AlbumWithScores albumWithScores : input) {
                        if (!anyOfIsLocalFile(albumWithScores.scoreEntities)) {
                            continue;
                        }

                        albumDataModels.add(ConvertHelper.convert(albumWithScores,
                                LibraryRepository.this,
                                fileDataSource));
                    }
                    Collections.sort(albumDataModels, (a, b) -> a.getName().compareTo(b.getName()));

                    return new Result.Success<>(new ArrayList<>(albumDataModels));
                });

                return res;
            } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                // Collections.sort reorders the list that msbStorageService emitted in place
                // before it is copied into the Success result.
                return Transformations.map(msbStorageService.getAlbums(), res -> {
                    Collections.sort(res, (a, b) -> a.getName().compareTo(b.getName()));
                    return new Result.Success<>(new ArrayList<>(res));
                });
            }

            MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
            res.setValue(new Result.Error<>(null));
            return res;
        });
    }

    /**
     * Same flow as getAlbumDataModels: Error or Loading while the sync for fileDataSource is in
     * that state, then artists with at least one local-file score sorted by name for LOCAL, the
     * msbStorageService artists sorted by name for MYSONGBOOK, and Error for any other source.
     */
    public LiveData<Result<List<DataModel>>> getArtistDataModels(int fileDataSource) {
        return Transformations.switchMap(getStorageSyncResult(fileDataSource), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            if (fileDataSource == AnnotationLocation.LOCAL) {
                LiveData<Result<List<DataModel>>> res = Transformations.map(allArtists, input -> {
                    List<ArtistDataModel> artistDataModels = new ArrayList<>(input.size());
                    for (ArtistWithScores artistWithScores : input) {
                        if (!anyOfIsLocalFile(artistWithScores.scoreEntities)) {
                            continue;
                        }

                        artistDataModels.add(ConvertHelper.convert(artistWithScores,
                                fileDataSource));
                    }
                    Collections.sort(artistDataModels, (a, b) -> a.getName().compareTo(b.getName()));

                    return new Result.Success<>(new ArrayList<>(artistDataModels));
                });

                return res;
            } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                return Transformations.map(msbStorageService.getArtists(), res -> {
                    Collections.sort(res, (a, b) -> a.getName().compareTo(b.getName()));
                    return new Result.Success<>(new ArrayList<>(res));
                });
            }

            MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
            res.setValue(new Result.Error<>(null));
            return res;
        });
    }

    public LiveData<Result<TreeMap<String, List<ScoreDataModel>>>> getScoreDataModels(int fileDataSource) {
        return Transformations.switchMap(getStorageSyncResult(fileDataSource), syncResult -> {
            // Unlike the other list getters, the sync's own Error object is passed through rather
            // than a new Error(null), so observers receive whatever the sync reported.
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<TreeMap<String, List<ScoreDataModel>>>> res = new MutableLiveData<>();
                res.setValue((Result.Error) syncResult);
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<TreeMap<String, List<ScoreDataModel>>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            if (fileDataSource == AnnotationLocation.LOCAL) {
                // LOCAL scores are filtered to local files, sorted by title and put in a
                // single-entry map under INVALID_SECTION_KEY; with no local scores the map still
                // holds that key with an empty list.
                LiveData<Result<TreeMap<String, List<ScoreDataModel>>>> res = Transformations.map(allScores, input -> {
                    TreeMap<String, List<ScoreDataModel>> scoresMap = new TreeMap<>();
                    List<ScoreDataModel> scoreDataModels = new ArrayList<>(input.size());

                    for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : input) {
                        if (!StorageAccessHelper.isLocalFile(scoreWithArtistAndAlbum.filename)) {
                            continue;
                        }

                        scoreDataModels.add(ConvertHelper.convert(scoreWithArtistAndAlbum,
                                LibraryRepository.this));
                    }

                    Collections.sort(scoreDataModels, (a, b) -> a.getTitle().compareTo(b.getTitle()));
                    scoresMap.put(INVALID_SECTION_KEY, scoreDataModels);

                    return new Result.Success<>(scoresMap);
                });
                return res;
            } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                // The MYSONGBOOK section map is forwarded unsorted, keyed however
                // msbStorageService groups it.
                return Transformations.map(msbStorageService.getScores(), res -> new Result.Success<>(res));
            }

            MutableLiveData<Result<TreeMap<String, List<ScoreDataModel>>>> res = new MutableLiveData<>();
            res.setValue(new Result.Error<>(null));
            return res;
        });
    }

    /**
     * Unlike the score getters this is not gated on any storage sync; it re-emits whenever the
     * note pad table changes.
     */
    public LiveData<List<DataModel>> getNotePadDataModels() {
        LiveData<List<DataModel>> res = Transformations.map(scoreDao.getNotePads(), input -> {
            List<DataModel> notePadDataModels = new ArrayList<>(input.size());
            for (NotePadEntity notePadEntity : input) {
                notePadDataModels.add(ConvertHelper.convert(notePadEntity, application));
            }

            return notePadDataModels;
        });

        return res;
    }

    /**
     * The search text is wrapped in % wildcards, quoted by sqlEscapeString (which doubles embedded
     * single quotes) and lowercased by SQL LOWER. The caller's thread blocks until the executor
     * task finishes, and the LiveData returned already holds the result and is not updated on
     * later table changes. Returns null if the task fails or the wait is interrupted.
     */
    public LiveData<List<DataModel>> getFilteredNotePadDataModels(String query) {
        try {
            SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery("SELECT * FROM NotePad"
                    + " WHERE title LIKE LOWER("
                    + DatabaseUtils.sqlEscapeString("%" + query + "%") + ")");

            List<NotePadEntity> notePadEntities = RoomDatabase.databaseWriteExecutor.submit(() ->
                    scoreDao.getNotePads(simpleSQLiteQuery)).get();

            List<DataModel> notePadDataModels = new ArrayList<>(notePadEntities.size());
            for (NotePadEntity notePadEntity : notePadEntities) {
                notePadDataModels.add(ConvertHelper.convert(notePadEntity, application));
            }

            MutableLiveData<List<DataModel>> res = new MutableLiveData<>();
            res.setValue(notePadDataModels);
            return res;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loading wins if either source is loading; Error only when neither source is Success;
     * otherwise the successful lists are joined, local first. Example: local Success with 3 items
     * and MYSONGBOOK Error gives Success with those 3. A source that has not emitted yet holds
     * null, which counts as neither Loading nor Success.
     */
    private Result<List<DataModel>> combineFavorites() {
        if (localFavorites.getValue() instanceof Result.Loading
                || msbFavorites.getValue() instanceof Result.Loading) {
            return new Result.Loading<>(null);
        }

        boolean localFavoritesIsSuccess = localFavorites.getValue() instanceof Result.Success;
        boolean msbFavoritesIsSuccess = msbFavorites.getValue() instanceof Result.Success;
        if (!localFavoritesIsSuccess && !msbFavoritesIsSuccess) {
            return new Result.Error<>(null);
        }

        List<DataModel> combinedResult = new ArrayList<>();
        if (localFavoritesIsSuccess) {
            Result.Success<List<DataModel>> localFavoritesResult = (Result.Success<List<DataModel>>) localFavorites.getValue();
            combinedResult.addAll(localFavoritesResult.getData());
        }
        if (msbFavoritesIsSuccess) {
            Result.Success<List<DataModel>> msbFavoritesResult = (Result.Success<List<DataModel>>) msbFavorites.getValue();
            combinedResult.addAll(msbFavoritesResult.getData());
        }
        return new Result.Success<>(combinedResult);
    }

    /**
     * Each call builds new streams and replaces localFavorites and msbFavorites, so
     * combineFavorites always reads the pair from the latest call. Local favorites come straight
     * from the DAO without the local-file filter used elsewhere.
     */
    public LiveData<Result<List<DataModel>>> getFavorites() {
        localFavorites = Transformations.switchMap(getStorageSyncResult(AnnotationLocation.LOCAL), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }
            LiveData<List<ScoreWithArtistAndAlbum>> favorites = scoreDao.getFavorites();
            LiveData<Result<List<DataModel>>> favoriteDataModels = Transformations.map(favorites, favoriteList -> {
                List<DataModel> scores = new ArrayList<>(favoriteList.size());
                for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : favoriteList) {
                    scores.add(ConvertHelper.convert(scoreWithArtistAndAlbum, LibraryRepository.this));
                }

                Result<List<DataModel>> result = new Result.Success<>(scores);

                return result;
            });

            return favoriteDataModels;
        });

        msbFavorites = Transformations.switchMap(getStorageSyncResult(AnnotationLocation.MYSONGBOOK), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            // MYSONGBOOK favorites are the section named "My Favorites" of the score map; a null
            // map or a missing section yields an empty Success instead of an Error.
            LiveData<Result<List<DataModel>>> favoriteDataModels =
                    Transformations.map(msbStorageService.getScores(), favoriteDataModelsMap -> {
                        List<ScoreDataModel> res = null;
                        if (favoriteDataModelsMap != null) {
                            res = favoriteDataModelsMap.get("My Favorites");
                        }
                        if (res == null) {
                            res = Collections.emptyList();
                        }

                        return new Result.Success<>(new ArrayList<>(res));
                    });
            return favoriteDataModels;
        });

        // Either source emitting recomputes the whole combination from both current values;
        // postValue delivers it on the main thread, and only the last of several quick posts is
        // guaranteed to arrive.
        MediatorLiveData<Result<List<DataModel>>> combinedFavorites = new MediatorLiveData<>();
        combinedFavorites.addSource(localFavorites, result -> combinedFavorites.postValue(combineFavorites()));
        combinedFavorites.addSource(msbFavorites, result -> combinedFavorites.postValue(combineFavorites()));
        return combinedFavorites;
    }

    /**
     * Gated only on the LOCAL sync. Recents are converted in the order the DAO returns them, with
     * no sorting and no local-file filter.
     */
    public LiveData<Result<List<DataModel>>> getRecents() {
        return Transformations.switchMap(getStorageSyncResult(AnnotationLocation.LOCAL), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            LiveData<List<ScoreWithArtistAndAlbum>> recents = scoreDao.getRecents();
            LiveData<Result<List<DataModel>>> recentDataModels = Transformations.map(recents, recentList -> {
                List<DataModel> scores = new ArrayList<>(recentList.size());
                for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : recentList) {
                    scores.add(ConvertHelper.convert(scoreWithArtistAndAlbum, LibraryRepository.this));
                }

                Result<List<DataModel>> result = new Result.Success<>(scores);

                return result;
            });

            return recentDataModels;
        });
    }

    /**
     * LOCAL scores of the artist are sorted by title; MYSONGBOOK scores are forwarded in the order
     * msbStorageService gives them. Unknown sources yield Error, both through getStorageSyncResult
     * and the final fallback.
     */
    public LiveData<Result<List<DataModel>>> getArtistScores(int fileDataSource, long id) {
        return Transformations.switchMap(getStorageSyncResult(fileDataSource), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            if (fileDataSource == AnnotationLocation.LOCAL) {
                LiveData<List<ScoreWithArtistAndAlbum>> artistScores = scoreDao.getArtistScores(id);
                LiveData<Result<List<DataModel>>> scoreDataModels = Transformations.map(artistScores, input -> {
                    List<ScoreDataModel> scores = new ArrayList<>(input.size());
                    for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : input) {
                        scores.add(ConvertHelper.convert(scoreWithArtistAndAlbum, LibraryRepository.this));
                    }

                    Collections.sort(scores, (a, b) -> a.getTitle().compareTo(b.getTitle()));

                    return new Result.Success<>(new ArrayList<>(scores));
                });

                return scoreDataModels;
            } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                return Transformations.map(msbStorageService.getArtistScores(id), response -> new Result.Success<>(new ArrayList<>(response)));
            }

            MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
            res.setValue(new Result.Error<>(null));
            return res;
        });
    }

    /**
     * Same shape as getArtistScores, but the DAO and service queries select by album id.
     */
    public LiveData<Result<List<DataModel>>> getAlbumScores(int fileDataSource, long id) {
        return Transformations.switchMap(getStorageSyncResult(fileDataSource), syncResult -> {
            if (syncResult instanceof Result.Error) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Error<>(null));
                return res;
            } else if (syncResult instanceof Result.Loading) {
                MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
                res.setValue(new Result.Loading<>(null));
                return res;
            }

            if (fileDataSource == AnnotationLocation.LOCAL) {
                LiveData<List<ScoreWithArtistAndAlbum>> artistScores = scoreDao.getAlbumScores(id);
                LiveData<Result<List<DataModel>>> scoreDataModels = Transformations.map(artistScores, input -> {
                    List<ScoreDataModel> scores = new ArrayList<>(input.size());
                    for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : input) {
                        scores.add(ConvertHelper.convert(scoreWithArtistAndAlbum, LibraryRepository.this));
                    }

                    Collections.sort(scores, (a, b) -> a.getTitle().compareTo(b.getTitle()));

                    return new Result.Success<>(new ArrayList<>(scores));
                });

                return scoreDataModels;
            } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                return Transformations.map(msbStorageService.getAlbumScores(id), response -> new Result.Success<>(new ArrayList<>(response)));
            }

            MutableLiveData<Result<List<DataModel>>> res = new MutableLiveData<>();
            res.setValue(new Result.Error<>(null));
            return res;
        });
    }

    /**
     * False while a LiveData has not received a value yet, which is the case for any search stream
     * that Room has not delivered to.
     */
    private boolean isValid(LiveData<?> live) {
        return live.getValue() != null;
    }

    private boolean isValidAndNoEmpty(LiveData<List<DataModel>> live) {
        return isValid(live) && !live.getValue().isEmpty();
    }

    /**
     * Local results come from the three search fields, each added only if it has a non-empty
     * value; the query string is used only for the three synchronous msbStorageService lookups,
     * whose results are appended after the local ones. The final stable sort groups everything by
     * searchComparator's section order.
     */
    List<DataModel> combineSearch(String query) {
        List<DataModel> res = new ArrayList<>();

        if (isValidAndNoEmpty(scoresSearch)) {
            res.addAll(scoresSearch.getValue());
        }

        if (isValidAndNoEmpty(artistSearch)) {
            res.addAll(artistSearch.getValue());
        }

        if (isValidAndNoEmpty(albumSearch)) {
            res.addAll(albumSearch.getValue());
        }

        res.addAll(msbStorageService.getScores(query));
        res.addAll(msbStorageService.getArtists(query));
        res.addAll(msbStorageService.getAlbums(query));

        Collections.sort(res, searchComparator);

        return res;
    }

    /**
     * Scores match when their title row's name contains the query; artists and albums match on
     * their own name. Each pattern is wrapped in % wildcards and quoted by sqlEscapeString. The
     * three streams are stored in the search fields before being added to the mediator, because
     * combineSearch reads them back from there.
     */
    public LiveData<List<DataModel>> getFilteredModels(String query) {
        SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery("SELECT * FROM Score"
                + " WHERE title_id IN (SELECT _id FROM Title"
                + " WHERE name LIKE "
                + DatabaseUtils.sqlEscapeString("%" + query + "%") + ")");

        LiveData<List<ScoreWithArtistAndAlbum>> scores = scoreDao.getScores(simpleSQLiteQuery);

        scoresSearch = Transformations.map(scores, input -> {
            List<DataModel> scoreDataModels = new ArrayList<>(input.size());
            for (ScoreWithArtistAndAlbum scoreWithArtistAndAlbum : input) {
                scoreDataModels.add(ConvertHelper.convert(scoreWithArtistAndAlbum,
                        LibraryRepository.this));
            }

            return scoreDataModels;
        });

        simpleSQLiteQuery = new SimpleSQLiteQuery("SELECT * FROM Artist WHERE name"
                + " LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%"));

        LiveData<List<ArtistWithScores>> artists = scoreDao.getArtists(simpleSQLiteQuery);

        artistSearch = Transformations.map(artists, input -> {
            List<DataModel> artistDataModels = new ArrayList<>(input.size());
            for (ArtistWithScores artistWithScores : input) {
                artistDataModels.add(ConvertHelper.convert(artistWithScores, 0));
            }

            return artistDataModels;
        });

        simpleSQLiteQuery = new SimpleSQLiteQuery("SELECT * FROM Album WHERE name"
                + " LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%"));

        LiveData<List<AlbumWithScores>> albums = scoreDao.getAlbums(simpleSQLiteQuery);

        albumSearch = Transformations.map(albums, input -> {
            List<DataModel> albumDataModels = new ArrayList<>(input.size());
            for (AlbumWithScores albumWithScores : input) {
                albumDataModels.add(ConvertHelper.convert(albumWithScores,
                        LibraryRepository.this,
                        0));
            }

            return albumDataModels;
        });

        // Any of the three sources emitting rebuilds the complete merged list, including fresh
        // MYSONGBOOK lookups, so the result can be posted up to three times per query.
        MediatorLiveData<List<DataModel>> combinedSearch = new MediatorLiveData<>();
        combinedSearch.addSource(scoresSearch, result -> combinedSearch.postValue(combineSearch(query)));
        combinedSearch.addSource(albumSearch, result -> combinedSearch.postValue(combineSearch(query)));
        combinedSearch.addSource(artistSearch, result -> combinedSearch.postValue(combineSearch(query)));

        return combinedSearch;
    }

    /**
     * Queued on the executor and not awaited, so the row may not exist yet when this returns.
     */
    public void insert(ScoreEntity scoreEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.insert(scoreEntity));
    }

    /**
     * Blocks until the insert finishes and returns the DAO's result, or -1 if the task fails or
     * the wait is interrupted; the artist, album and note pad overloads follow the same pattern.
     */
    public long insert(TitleEntity titleEntity) {
        long res = -1L;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(titleEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public long insert(ArtistEntity artistEntity) {
        long res = -1L;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(artistEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public long insert(AlbumEntity albumEntity) {
        long res = -1L;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(albumEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Runs the DAO lookup synchronously, so callers must already be on the executor. Returns false
     * when the score has no filename, the file cannot be resolved or File.delete fails.
     */
    private boolean deleteFile(long id) {
        boolean res = false;
        String filename = scoreDao.getScoreFilename(id);
        if (filename != null) {
            File file = FileListDataSource.appSpecificFile(application, filename);
            if (file != null && file.delete()) {
                res = true;
            }
        }

        return res;
    }

    /**
     * When file is true, the file is deleted before the row is removed and empty entities are
     * cleaned up after it. The row is deleted whether or not the file deletion succeeded.
     */
    public void deleteScore(long id, boolean file) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            if (file) {
                deleteFile(id);
            }
            scoreDao.delete(id);
            if (file) {
                RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
            }
        });
    }

    /**
     * Queued on the executor; file deletion and empty-entity cleanup are not performed here.
     */
    public void deleteScores(List<ScoreEntity> scores) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.deleteScores(scores));
    }

    /**
     * The row is removed only after its file was deleted; otherwise it throws, leaving the row in
     * place.
     */
    private void deleteSyncScore(long id) throws Exception {
        boolean res = deleteFile(id);
        if (res) {
            scoreDao.delete(id);
        } else {
            throw new Exception("error while deleting file " + id);
        }
    }

    /**
     * Scores are removed one by one; the first file that cannot be deleted stops the loop, so
     * earlier scores stay deleted and the artist row is kept. deleteEmptyEntities runs in finally
     * so cleanup happens after both success and failure. An unknown id does nothing.
     */
    public void deleteArtist(long id) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            ArtistWithScores artistWithScores = scoreDao.getArtists(id);
            if (artistWithScores != null) {
                try {
                    for (ScoreEntity scoreEntity : artistWithScores.scoreEntities) {
                        deleteSyncScore(scoreEntity.id);
                    }
                    scoreDao.deleteArtist(id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    RoomDatabaseHelper.deleteEmptyEntities(scoreDao);
                }
            }
        });


    }

    /**
     * Same sequence as deleteArtist, applied to the scores of one album and then the album row.
     */
    public void deleteAlbum(long id) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            AlbumWithScores albumWithScores = scoreDao.getAlbums(id);
            if (albumWithScores != null) {
                try {
                    for (ScoreEntity scoreEntity : albumWithScores.scoreEntities) {
                        deleteSyncScore(scoreEntity.id);
                    }
                    scoreDao.deleteAlbum(id);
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

    public void deletePrefixedScores(String prefix) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.deletePrefixedScores(prefix));
    }

    /**
     * Only MYSONGBOOK and LOCAL are handled; any other source, or a failed or interrupted LOCAL
     * lookup, returns null.
     */
    public ArtistDataModel getArtistDataModel(int fileDataSource, long id) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            return msbStorageService.getArtistDataModel(id);
        } else if (fileDataSource == AnnotationLocation.LOCAL) {
            try {
                ArtistWithScores artistWithScores = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getArtistWithScores(id)).get();
                return ConvertHelper.convert(artistWithScores,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Blocking read through the executor; null on failure. getScore, getScoreWithInformation and
     * getScoreFilenames behave the same way.
     */
    public List<ScoreEntity> getScores() {
        List<ScoreEntity> res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit((Callable<List<ScoreEntity>>) scoreDao::getScores).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public ScoreEntity getScore(long id) {
        ScoreEntity res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.getScore(id)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public ScoreWithInformations getScoreWithInformation(String filename) {
        ScoreWithInformations res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() ->
                    scoreDao.getScoreInformation(filename)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public ScoreEntity getScore(String filename) {
        ScoreEntity res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() ->
                    scoreDao.getScore(filename)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public void insert(ScoreCustomizationEntity scoreCustomizationEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.insert(scoreCustomizationEntity));
    }

    public void delete(ScoreCustomizationEntity scoreCustomizationEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.delete(scoreCustomizationEntity));
    }

    public void delete(TrackCustomizationEntity trackCustomizationEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.delete(trackCustomizationEntity));
    }

    /**
     * Anything other than MYSONGBOOK goes to the local database, including unknown sources, unlike
     * getArtistDataModel which returns null for them. Exceptions from either branch are caught and
     * give null.
     */
    public ArtistEntity getArtist(int fileDataSource, long id) {
        ArtistEntity res = null;

        try {
            if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                res = msbStorageService.getArtist(id);
            } else {
                res = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getArtist(id)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Mirrors getArtistDataModel for albums: MYSONGBOOK goes to the service, LOCAL to a blocking
     * DAO read, anything else returns null.
     */
    public AlbumDataModel getAlbumDataModel(int fileDataSource, long id) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            return msbStorageService.getAlbumDataModel(id);
        } else if (fileDataSource == AnnotationLocation.LOCAL) {
            try {
                AlbumWithScores albumWithScores = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getAlbumWithScores(id)).get();
                return ConvertHelper.convert(albumWithScores,
                        this,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Like getArtist by id, every source other than MYSONGBOOK is read from the local database.
     */
    public AlbumEntity getAlbum(int fileDataSource, long id) {
        AlbumEntity res = null;

        try {
            if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                res = msbStorageService.getAlbum(id);
            } else {
                res = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getAlbum(id)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public TitleEntity getLocalTitle(long id) {
        TitleEntity res = null;

        try {
            Callable<TitleEntity> getTitle = () -> scoreDao.getTitle(id);
            res = RoomDatabase.databaseWriteExecutor.submit(getTitle).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Name-based lookup; non-MYSONGBOOK sources query the local database, and null is returned
     * when nothing matches or the call fails.
     */
    public ArtistEntity getArtist(int fileDataSource, String query) {
        ArtistEntity res = null;

        try {
            if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                res = msbStorageService.getArtist(query);
            } else {
                res = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getArtist(query)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public AlbumEntity getAlbum(int fileDataSource, String query) {
        AlbumEntity res = null;

        try {
            if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
                res = msbStorageService.getAlbum(query);
            } else {
                res = RoomDatabase.databaseWriteExecutor.submit(() ->
                        scoreDao.getAlbum(query)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Upserts by filename: an existing row with this filename is updated, otherwise a new one is
     * inserted. Each metadata field is resolved to an id through the retrieveOrAdd helpers, so a
     * repeated artist name reuses its row. The caller receives a Future and must call get() to
     * wait for the write.
     */
    public Future<ScoreEntity> createFileScoreEntry(String filename,
                                                    String originalFilename,
                                                    ScoreInformations scoreInformations,
                                                    Long lastModified) {
        Future<ScoreEntity> future = RoomDatabase.databaseWriteExecutor.submit(() -> {
            ScoreEntity res = scoreDao.getScore(filename);
            boolean isUpdate = true;
            if (res == null) {
                res = new ScoreEntity();
                isUpdate = false;
            }

            res.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, scoreInformations.getTitle());
            res.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, scoreInformations.getArtist());
            res.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, scoreInformations.getAlbum());
            res.copyrightId = RoomDatabaseHelper.retrieveOrAddCopyrightEntity(scoreDao, scoreInformations.getCopyright());
            res.lyricsId = RoomDatabaseHelper.retrieveOrAddLyricsEntity(scoreDao, scoreInformations.getLyricsWriter());
            res.musicWriterId = RoomDatabaseHelper.retrieveOrAddMusicWriterEntity(scoreDao, scoreInformations.getMusicWriter());
            res.tabberId = RoomDatabaseHelper.retrieveOrAddTabberEntity(scoreDao, scoreInformations.getTabber());

            res.setFilename(filename);
            res.setOriginalFilename(originalFilename);
            res.setArrangement(scoreInformations.getArrangement());

            // The database time is refreshed on every upsert, while the modification time changes
            // only when lastModified is given, so an update with null keeps the stored value.
            Date currentTime = new Date(System.currentTimeMillis());
            res.setDatabaseTime(currentTime);

            if (lastModified != null) {
                res.setModificationTime(new Date(lastModified));
            }

            // A constraint violation is only logged; the entity is still returned, so a caller
            // cannot tell from the Future alone that the write failed.
            try {
                if (isUpdate) {
                    scoreDao.update(res);
                } else {
                    scoreDao.insert(res);
                }
            } catch (SQLiteConstraintException e) {
                Logging.e(e.getLocalizedMessage());
            }

            return res;
        });

        return future;
    }

    /**
     * The three id lookups run synchronously on the caller's thread, so this must not be called
     * from the main thread; only the final insert is queued on the executor.
     */
    public void insert(String title, String artist, String album) {
        ScoreEntity scoreEntity = new ScoreEntity();
        scoreEntity.titleId = RoomDatabaseHelper.retrieveOrAddTitleEntity(scoreDao, title);
        scoreEntity.artistId = RoomDatabaseHelper.retrieveOrAddArtistEntity(scoreDao, artist);
        scoreEntity.albumId = RoomDatabaseHelper.retrieveOrAddAlbumEntity(scoreDao, album);
        insert(scoreEntity);
    }

    public void update(ScoreEntity scoreEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(scoreEntity));
    }

    public void update(NotePadEntity notePadEntity) {
        RoomDatabase.databaseWriteExecutor.execute(() -> scoreDao.update(notePadEntity));
    }

    /**
     * The passed entity is mutated on the executor thread, so the caller's object changes after
     * this returns. MYSONGBOOK-backed files also trigger notifyDataChanged so their stream
     * re-emits.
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
        List<String> res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(scoreDao::getScoreFilenames).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns 0 both for an empty table and when the count fails.
     */
    public int getScoresCount() {
        int res = 0;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(scoreDao::getScoresCount).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Only MYSONGBOOK supports sign-in; for any other source nothing happens and the callback is
     * never invoked.
     */
    public void signIn(int fileDataSource, String email, String password,
                       LoginResultCallback loginResultCallback) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            msbStorageService.signIn(application, email, password, loginResultCallback);
        }
    }

    public void signOut(int fileDataSource, SignOutResultCallback signOutResultCallback) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            msbStorageService.signOut(application, signOutResultCallback);
            deletePrefixedScores("msb://");
        }
    }

    public long insert(NotePadEntity notePadEntity) {
        long res = -1L;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() -> scoreDao.insert(notePadEntity)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Creation time and last-opened time share one timestamp. Returns the new row id, or -1 when
     * the blocking insert fails.
     */
    public long createAndInsertNotePad(Score score) {
        NotePadEntity notePadEntity = new NotePadEntity();
        notePadEntity.setTitle(score.getTitle());
        notePadEntity.setFilename(score.getFilename());

        Date currentTime = new Date(System.currentTimeMillis());
        notePadEntity.setDatabaseTime(currentTime);
        notePadEntity.setLastOpenedDate(currentTime);
        return insert(notePadEntity);
    }

    /**
     * Submitted but not awaited, so the modification time is written after this returns; an
     * unknown id is ignored.
     */
    public void updateModificationTime(long notePadID) {
        RoomDatabase.databaseWriteExecutor.submit(() -> {
            NotePadEntity notePadEntity = scoreDao.getNotePad(notePadID);
            if (notePadEntity != null) {
                notePadEntity.setModificationTime(new Date(System.currentTimeMillis()));
                scoreDao.update(notePadEntity);
            }
        });

    }

    /**
     * Same contract as deleteFile, for the note pad table: false when no filename, no file or the
     * delete fails.
     */
    private boolean deleteNotePadFile(long id) {
        boolean res = false;
        String filename = scoreDao.getNotePadFilename(id);
        if (filename != null) {
            File file = FileListDataSource.appSpecificFile(application, filename);
            if (file != null && file.delete()) {
                res = true;
            }
        }

        return res;
    }

    /**
     * Unlike deleteScore, the row is deleted only if its file was removed, so a failed file
     * deletion keeps the note pad listed.
     */
    public void deleteNotePad(long id) {
        RoomDatabase.databaseWriteExecutor.execute(() -> {
            if (deleteNotePadFile(id)) {
                scoreDao.deleteNotePad(id);
            }
        });
    }

    /**
     * Defaults to an empty list on failure, whereas getScoreFilenames returns null.
     */
    public List<String> getNotePadFilenames() {
        List<String> res = Collections.emptyList();
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(scoreDao::getNotePadFilenames).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Blocking; returns null if the helper task fails or the wait is interrupted.
     * getNextDefaultNotePadTitle has the same contract.
     */
    public String getNextUntitledTitle() {
        String res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() ->
                    RoomDatabaseHelper.getNextUntitledTitle(scoreDao)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public String getNextDefaultNotePadTitle() {
        String res = null;
        try {
            res = RoomDatabase.databaseWriteExecutor.submit(() ->
                    RoomDatabaseHelper.getNextDefaultNotePadTitle(scoreDao)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Passes null as the title name to the shared retrieveOrAdd helper and runs synchronously on
     * the caller's thread; the artist and album variants do the same.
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
     * Synchronous DAO read on the caller's thread, not through the executor.
     */
    public List<ArtistWithScores> getLocalArtistsWithScores() {
        return scoreDao.getArtistsWithScores();
    }

    public MsbStorageService getMsbStorageService() {
        return msbStorageService;
    }

    /**
     * The local service always starts; the MYSONGBOOK service starts only when ApplicationModel's
     * showMsb() is true, otherwise its sync result never progresses.
     */
    public void startStorageServices() {
        localStorageService.start();

        if (ApplicationModel.getInstance(application).showMsb()) {
            msbStorageService.start();
        }
    }

    public void setUserRefreshing(int fileDataSource, boolean value) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            msbStorageService.setUserRefreshing(value);
        }
    }

    public void updateUser(int fileDataSource) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            msbStorageService.updateUser();
        }
    }

    public void syncStorage(int fileDataSource) {
        if (fileDataSource == AnnotationLocation.LOCAL) {
            localStorageService.sync();
        } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            msbStorageService.sync();
        }
    }

    /**
     * Unknown sources get a fresh LiveData already holding Error, which makes every
     * switchMap-based getter emit Error for them.
     */
    public LiveData<Result<Integer>> getStorageSyncResult(int fileDataSource) {
        if (fileDataSource == AnnotationLocation.LOCAL) {
            return localStorageService.getSyncResult();
        } else if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            return msbStorageService.getSyncResult();
        }

        return new MutableLiveData<>(new Result.Error<>(null));
    }

    /**
     * For sources without accounts a fresh LiveData holding null is returned, so observers see no
     * user.
     */
    public LiveData<UserModel> getCurrentUser(int fileDataSource) {
        if (fileDataSource == AnnotationLocation.MYSONGBOOK) {
            return msbStorageService.getCurrentMsbUser();
        }

        return new MutableLiveData<>(null);
    }

    /**
     * Runs DAO reads and updates on the caller's thread. Each local favorite with a MYSONGBOOK
     * filename is added to the remote favorites when its tab is found and not already favorited,
     * then the local favorite flag is cleared, even when the tab could not be found.
     */
    public void migrateScoreDataModelFavoritesToMySongBookLibrary() {
        List<ScoreEntity> scoreEntities = scoreDao.getFavoriteScores();
        for (ScoreEntity scoreEntity : scoreEntities) {
            if (ConvertHelper.isMsbFile(scoreEntity.getFilename())) {
                long resId = ConvertHelper.extractMsbResId(scoreEntity.getFilename());
                MsbTab msbTab = msbStorageService.getMsbTab(resId);

                if (msbTab != null) {
                    if (!msbTab.getFavorite()) {
                        msbStorageService.addTabToFavorites(resId, null);
                    }
                }

                scoreEntity.setFavorite(false);
                scoreDao.update(scoreEntity);
            }
        }

    }

    /**
     * Selects scores whose filename starts with the prefix for fileDataSource; the prefix is
     * quoted with a trailing % wildcard. Returns an empty list when the query fails or is
     * interrupted.
     */
    public List<ScoreEntity> getLocalScores(int fileDataSource) {
        List<ScoreEntity> res = new ArrayList<>();
        try {
            String prefix = AnnotationFileDataSource.fileDataSourcePrefix(fileDataSource);
            String query = "SELECT * FROM Score"
                    + " WHERE filename LIKE "
                    + DatabaseUtils.sqlEscapeString(prefix + "%");
            SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(query);
            res = RoomDatabase.databaseWriteExecutor.submit(() ->
                    scoreDao.getLocalPrefixedScores(simpleSQLiteQuery)).get();
        } catch (ExecutionException | InterruptedException e) {
            Logging.e(e.getLocalizedMessage());
        }

        return res;
    }
}
