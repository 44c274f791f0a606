/*
 * Drives the library screen: the display code chooses, through fetch, which repository query feeds
 * allItems, and a non-empty search query replaces that list with repository search results in the
 * LiveData returned by getModels. Location and filteredModel are plain fields read only when fetch
 * runs, so callers set them before changing the display; changing either alone does not reload.
 * Score lists are flattened from a sorted map into section headers, each followed by its scores.
 * The remaining methods forward deletes, favorites and inserts to the shared LibraryRepository and
 * answer per-item questions about MSB scores, such as whether one may be opened.
 */
package com.prilevio.guitarpro.viewmodel;

import static com.prilevio.guitarpro.data.model.AnnotationLocation.MYSONGBOOK;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.ALBUM;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.ARTIST;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.FAVORITE;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.NONE;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.RECENT;
import static com.prilevio.guitarpro.viewmodel.AnnotationDisplay.SONG;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.data.model.SectionDataModel;
import com.prilevio.guitarpro.data.model.UserModel;
import com.prilevio.guitarpro.data.msb.FavoritesResultCallback;
import com.prilevio.guitarpro.database.entity.ScoreEntity;
import com.prilevio.guitarpro.mysongbook.MsbUserModel;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.util.ResourcesHelper;
import com.prilevio.guitarpro.viewmodel.AnnotationDisplay.Display;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ViewModel for the library.
 *
 * Holds the display mode, the location, the search query and the filtered artist or album, and
 * exposes the resulting list of items to the UI.
 */
public class LibraryViewModel extends AndroidViewModel {

    /**
     * Location code passed to repository queries; it is 0 until setLocation is called, and fetch
     * reads it only when the display changes.
     */
    private int location;

    private final LibraryRepository libraryRepository;

    /*
     * Single source to liveData containing all items
     */
    private final LiveData<Result<List<DataModel>>> allItems;

    /*
     * Filtered and main data to bind to the UI, for search result
     */
    private final LiveData<Result<List<DataModel>>> filteredData;

    /**
     * LiveData containing the filter query.
     */
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();

    /**
     * Display code from AnnotationDisplay; each value set here makes allItems call fetch again
     * while it is observed.
     */
    private final MutableLiveData<Integer> display = new MutableLiveData<>();

    /**
     * setLocation resets to the same value.
     */
    private int currentTabDisplay = SONG;

    /**
     * Artist or album that the score list is narrowed to; null shows every score of the location.
     * It is read only inside fetch, so set it before calling setDisplay.
     */
    private DataModel filteredModel = null;

    /**
     * Limits the permission prompt to one request per ViewModel instance, even after a denial.
     */
    private boolean permissionRequested = false;

    public LibraryViewModel(@NonNull final Application application) {
        super(application);
        this.libraryRepository = LibraryRepository.getInstance(application);

        // Set before the switchMap exists; switchMap picks up the current value once allItems is
        // observed, so the first load runs fetch(NONE), which lands in the score-list branch.
        setDisplay(NONE);

        allItems = Transformations.switchMap(display, this::fetch);

        // A search query overrides the display: results come from getFilteredModels whatever the
        // display is, and are always wrapped as Success, so a search never shows Loading or Error.
        filteredData = Transformations.switchMap(searchQuery, query -> {
            if (query == null || TextUtils.isEmpty(query)) {
                return allItems;
            } else {
                LiveData<List<DataModel>> filteredItems = libraryRepository.getFilteredModels(query);
                return Transformations.map(filteredItems, Result.Success::new);
            }
        });

        // Gives the switchMap an initial value, so getModels emits the full list before any search
        // is set.
        setSearchQuery(null);
    }

    public void setDisplay(@Display Integer display) {
        this.display.setValue(display);
    }

    public int getDisplay() {
        // Falls back to NONE when no display has been set yet.
        return this.display.getValue() != null ? this.display.getValue() : NONE;
    }

    public boolean canSwipeToRemoveItem(){
        // Swipe removal is off when no display is set and in the RECENT list; every other display
        // allows it.
        return this.display.getValue() != null && this.display.getValue() != RECENT;
    }

    public void setCurrentTabDisplay(int currentTabDisplay){
        this.currentTabDisplay = currentTabDisplay;
    }

    public int getCurrentTabDisplay(){
        return this.currentTabDisplay;
    }

    public void setLocation(int location){
        if (this.location != location) {
            this.location = location;
            // Switching location returns the tab to SONG, like a new instance. Setting the same
            // location keeps the current tab.
            this.currentTabDisplay = SONG;
        }
    }

    /**
     * ARTIST, ALBUM, FAVORITE and RECENT map straight to repository queries; any other code,
     * including SONG, NONE and RECENTLY_ADDED, yields scores, narrowed to filteredModel's artist
     * or album when one is set.
     */
    private LiveData<Result<List<DataModel>>> fetch(@Display int display){
        if (display == ARTIST) {
            return libraryRepository.getArtistDataModels(this.location);
        } else if (display == ALBUM) {
            return libraryRepository.getAlbumDataModels(this.location);
        } else if (display == FAVORITE) {
            return libraryRepository.getFavorites();
        } else if (display == RECENT) {
            return libraryRepository.getRecents();
        } else {
            if (filteredModel instanceof ArtistDataModel) {
                return libraryRepository.getArtistScores(filteredModel.getFileLocation(), filteredModel.getId());
            } else if (filteredModel instanceof AlbumDataModel) {
                return libraryRepository.getAlbumScores(filteredModel.getFileLocation(), filteredModel.getId());
            } else {
                // The score query groups scores by section key in a TreeMap; this flattens it in
                // key order into one list. For example {"A": [s1, s2], "NULL": [s3]} becomes
                // [header A, s1, s2, s3], since scores under a null or "NULL" key get no header.
                return Transformations.map(libraryRepository.getScoreDataModels(this.location), result -> {
                    if (result instanceof Result.Success) {
                        final List<DataModel> data = new ArrayList<>();
                        TreeMap<String, List<ScoreDataModel>> map = ((Result.Success<TreeMap<String, List<ScoreDataModel>>>) result).getData();
                        for (final Map.Entry<String, List<ScoreDataModel>> entry : map.entrySet()) {
                            String key = entry.getKey();
                            if (key != null) {
                                if(!key.equalsIgnoreCase("NULL")) {
                                    // A key that ResourcesHelper maps to a string resource is
                                    // shown localized; an unmapped key (id -1) is shown as it is.
                                    int stringId = ResourcesHelper.msbSectionStringID(key);
                                    if (stringId != -1) {
                                        key = getApplication().getString(stringId);
                                    }
                                    data.add(new SectionDataModel(key));
                                }
                            }
                            for (final ScoreDataModel model : entry.getValue()) {
                                data.add(model);
                            }
                        }
                        return new Result.Success<>(data);
                    } else if (result instanceof Result.Loading) {
                        return (Result.Loading) result;
                    } else {
                        return (Result.Error) result;
                    }
                });
            }
        }
    }

    public int getLocation(){
        return this.location;
    }

    /**
     * Returns the list of items, filtered by the search query if there is one.
     */
    public LiveData<Result<List<DataModel>>> getModels() {
        return filteredData;
    }

    /**
     * Returns the full list of items, independent of the search query.
     */
    public LiveData<Result<List<DataModel>>> getAllItems() {
        return allItems;
    }

    /**
     * Updates the search query string.
     */
    public void setSearchQuery(final String query) {
        searchQuery.setValue(query);
    }

    public String getSearchQuery(){
        return searchQuery.getValue();
    }

    public boolean hasSearchQuery(){
        // Null and empty both count as no query, matching the test in the switchMap.
        return !TextUtils.isEmpty(searchQuery.getValue());
    }

    /**
     * Takes effect only on the next fetch, so follow it with setDisplay to reload.
     */
    public void setFilteredModel(DataModel model) {
        filteredModel = model;
    }

    public void clearFilteredModel(){
        filteredModel = null;
    }

    public String getFilteredArtistName(){
        // Null when no filter is set or when the filter is an album.
        if (filteredModel instanceof ArtistDataModel) {
            return ((ArtistDataModel) filteredModel).getName();
        } else {
            return null;
        }
    }

    public String getFilteredAlbumName(){
        if (filteredModel instanceof AlbumDataModel) {
            return ((AlbumDataModel) filteredModel).getName();
        } else {
            return null;
        }
    }

    public void delete(DataModel model){
        // Models of other types, such as section headers, are ignored.
        if (model instanceof ScoreDataModel) {
            libraryRepository.deleteScore(model.getId(), true);
        } else if (model instanceof ArtistDataModel) {
            libraryRepository.deleteArtist(model.getId());
        } else if (model instanceof AlbumDataModel) {
            libraryRepository.deleteAlbum(model.getId());
        }
    }

    /**
     * Returns whether the toggle was started, not whether it finished: MSB scores go to the
     * storage service, which reports to callback, and always yield true here; local scores are
     * found by filename and toggled in the repository, returning false when none matches, and the
     * callback is unused on that path.
     */
    public boolean toggleFavorite(final ScoreDataModel scoreDataModel, FavoritesResultCallback callback){
        boolean success = true;
        if (scoreDataModel instanceof MsbScoreDataModel) {
            MsbScoreDataModel msbScoreDataModel = (MsbScoreDataModel) scoreDataModel;
            final MsbStorageService msbStorageService = libraryRepository.getMsbStorageService();
            // Adds or removes according to the favorite flag held by this model instance.
            if (msbScoreDataModel.isFavorite()) {
                msbStorageService.removeTabFromFavorites(msbScoreDataModel.getId(), callback);
            } else {
                msbStorageService.addTabToFavorites(msbScoreDataModel.getId(), callback);
            }
        } else {
            ScoreEntity entity = libraryRepository.getScore(scoreDataModel.getFilename());
            if (entity != null) {
                libraryRepository.toggleFavorite(entity);
            } else {
                success = false;
            }
        }
        return success;
    }

    public ArtistDataModel getArtist(ArtistDataModel artistDataModel){
        // Looks the artist up again by location and id, so the result reflects stored data rather
        // than the passed instance.
        return libraryRepository.getArtistDataModel(artistDataModel.getFileLocation(), artistDataModel.getId());
    }

    public AlbumDataModel getAlbum(AlbumDataModel albumDataModel){
        return libraryRepository.getAlbumDataModel(albumDataModel.getFileLocation(), albumDataModel.getId());
    }

    public void insert(String title, String artist, String album){
        libraryRepository.insert(title, artist, album);
    }

    public LiveData<UserModel> getUser(){
        // Uses the location at call time; the returned LiveData does not follow a later
        // setLocation.
        return libraryRepository.getCurrentUser(this.location);
    }

    public void chechReadExternalStoragePermission(@NonNull final Fragment context){
        // Requests only once per instance and only while the permission is not granted; request
        // code 1 comes back to the fragment's permission result callback.
        if (!permissionRequested && ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public boolean isMsbTabOpenable(MsbScoreDataModel model){
        // Free-of-the-day and purchased tabs are always openable.
        boolean isEnabled = model.isFreeTabOfTheDay() || model.isPurchased();
        if (!isEnabled){
            // Otherwise only subscribers of the online storage can open it
            UserModel userModel = libraryRepository.getCurrentUser(MYSONGBOOK).getValue();
            if (userModel instanceof MsbUserModel){
                isEnabled = ((MsbUserModel) userModel).isSubscriber();
            }
        }
        return isEnabled;
    }

    public boolean isModelEnabled(DataModel model){
        if (model instanceof MsbScoreDataModel) {
            return isMsbTabOpenable((MsbScoreDataModel) model);
        } else {
            return true;
        }
    }

    /**
     * Favoriting an MSB score needs a connected storage service; local scores can always be
     * favorited.
     */
    public boolean isFavoriteEnabled(ScoreDataModel scoreDataModel){
        if (scoreDataModel instanceof MsbScoreDataModel) {
            return libraryRepository.getMsbStorageService().isConnected();
        } else {
            return true;
        }
    }

    /**
     * Local scores return false here, unlike in isFavoriteEnabled.
     */
    public boolean isPurchasedEnabled(ScoreDataModel scoreDataModel){
        if (scoreDataModel instanceof MsbScoreDataModel) {
            return libraryRepository.getMsbStorageService().isConnected();
        } else {
            return false;
        }
    }

    public boolean isPurchased(ScoreDataModel scoreDataModel){
        if (scoreDataModel instanceof MsbScoreDataModel) {
            return ((MsbScoreDataModel) scoreDataModel).isPurchased();
        } else {
            return false;
        }
    }
}
