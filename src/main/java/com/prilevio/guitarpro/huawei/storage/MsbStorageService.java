/*
 * Keeps the MySongBook account session and the user's tab lists in LiveData for the UI. Sign-in or
 * session restore goes through MySongBook with the shared responseListener. On success it sets the
 * current user and calls sync, which clears four list holders and requests the free tab, all tabs,
 * favorites and purchases. Each answer lands in its holder, and allMsbTabs merges the holders into
 * a section-ordered map of scores whenever any of them changes. The all-tabs list also feeds the
 * album and artist lists, whose generated ids back the lookup and search methods, and progress
 * goes to syncResult as Loading, Error or Success.
 */
package com.prilevio.guitarpro.huawei.storage;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.data.login.Login;
import com.prilevio.guitarpro.huawei.data.login.LoginResultCallback;
import com.prilevio.guitarpro.huawei.data.model.AlbumDataModel;
import com.prilevio.guitarpro.huawei.data.model.ArtistDataModel;
import com.prilevio.guitarpro.huawei.data.model.ScoreDataModel;
import com.prilevio.guitarpro.huawei.data.model.UserModel;
import com.prilevio.guitarpro.huawei.data.msb.FreeTabOfDayResultCallback;
import com.prilevio.guitarpro.huawei.database.entity.AlbumEntity;
import com.prilevio.guitarpro.huawei.database.entity.ArtistEntity;
import com.prilevio.guitarpro.huawei.msb.MsbLoader;
import com.prilevio.guitarpro.huawei.msb.MsbUserModel;
import com.prilevio.guitarpro.huawei.network.msb.AnnotationMsbContext;
import com.prilevio.guitarpro.huawei.network.msb.MsbRequestResponseListener;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.network.msb.MySongBook;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;
import com.prilevio.guitarpro.huawei.util.EncriptedSettings;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MsbStorageService extends StorageService {

    /**
     * Keys under which EncriptedSettings holds the login and the remembered token; signOut deletes
     * the password and the token but keeps the username.
     */
    private static final String PASSWORD_PREFS_KEY = "PASSWORD_PREFS_KEY";
    public static final String USERNAME_PREFS_KEY = "USERNAME_PREFS_KEY";
    private static final String REMEMBER_USER_TOKEN_PREFS_KEY = "REMEMBER_USER_TOKEN_PREFS_KEY";

    private Login login;
    /**
     * Holders filled by responseListener: msbTabs from listCase 0, favorites from 1, purchases
     * from 2, and the free tab from its own callback; null means not loaded yet or cleared.
     */
    private final MutableLiveData<List<MsbTab>> msbTabs = new MutableLiveData<>();
    private final MutableLiveData<MsbTab> msbTodTab = new MutableLiveData<>();
    private final MutableLiveData<List<MsbTab>> msbPurchasesTabs = new MutableLiveData<>();
    private final MutableLiveData<List<MsbTab>> msbFavoritesTabs = new MutableLiveData<>();
    /**
     * Null while signed out; after sign-in it holds the parsed user, which is itself null when the
     * response has no integer id.
     */
    private final MutableLiveData<UserModel> currentMsbUser = new MutableLiveData<>();
    // Free Tab of the Day + favorites + purchases + all tabs
    private final MediatorLiveData<TreeMap<String,List<ScoreDataModel>>> allMsbTabs = new MediatorLiveData<>();
    /**
     * Created as MediatorLiveData, a MutableLiveData subclass, so onTabsLoaded can cast and set
     * them directly; no sources are ever added to them.
     */
    private LiveData<List<AlbumDataModel>> allAlbums = new MediatorLiveData<>();
    private LiveData<List<ArtistDataModel>> allArtists = new MediatorLiveData<>();

    /**
     * These names are both the keys of the combined map and the cases msbComparator ranks.
     */
    public static final String FREETAB_SECTION_KEY = "Free Tab of the Day";
    public static final String FAVORITES_SECTION_KEY = "My Favorites";
    public static final String PURCHASES_SECTION_KEY = "My Tabs";
    public static final String TABS_SECTION_KEY = "All Tabs";

    /**
     * Callbacks of the most recent fetchTodTab and signIn calls; each new call replaces the
     * previous one, and they stay set after use.
     */
    private FreeTabOfDayResultCallback freeTabOfDayResultCallback;
    private LoginResultCallback loginResultCallback;

    public MsbStorageService(Application application) {
        super(application);

        // Each source recomputes the whole map from all four holders, so loading or clearing any
        // one list rebuilds every section. With postValue, the map is delivered on the main
        // thread, and of several quick posts only the latest reaches observers.
        allMsbTabs.addSource(msbTodTab, msbTab -> {
            allMsbTabs.postValue(combineTabs());
        });
        allMsbTabs.addSource(msbFavoritesTabs, msbTabs1 -> {
            allMsbTabs.postValue(combineTabs());
        });
        allMsbTabs.addSource(msbPurchasesTabs, msbTabs1 -> {
            allMsbTabs.postValue(combineTabs());
        });
        allMsbTabs.addSource(msbTabs, msbTabs1 -> {
            allMsbTabs.postValue(combineTabs());
        });

        // Installs MySongBook's cookie manager as the process-wide default CookieHandler, so
        // cookies from its HTTP requests are kept between calls.
        CookieHandler.setDefault(MySongBook.cookieManager);
        // setValue requires the main thread, so the service must be created there; the same holds
        // for the listener callbacks below that use setValue.
        currentMsbUser.setValue(null);
    }

    public static MsbStorageService getInstance(Application application) {
        // Returns the instance owned by LibraryRepository instead of constructing one, so all
        // callers share the same state.
        return LibraryRepository.getInstance(application).getMsbStorageService();
    }

    public LiveData<UserModel> getCurrentMsbUser() {
        return currentMsbUser;
    }

    public void signIn(Context context, String username, String password, LoginResultCallback loginResultCallback) {
        this.loginResultCallback = loginResultCallback;
        login = new Login(username, password);
        // The callback is stored before validation. When the Login is not valid, no request is
        // sent and the callback is never called; otherwise the outcome arrives in onSignInSuccess
        // or through onError.
        if (login.isValid()) {
            MySongBook.signInAsync(context, login, responseListener);
        }
    }

    /**
     * Tries three sources in order: a remembered session token, then the stored username and
     * password, then the login MsbLoader provides. With none usable, syncResult becomes an Error
     * with a null message, replacing the Loading state that start set.
     */
    public void restoreSession(Context context) {
        // first try to check if we have already logged with msb in the past
        final String sessionToken = EncriptedSettings.readString(context, REMEMBER_USER_TOKEN_PREFS_KEY);
        if (sessionToken != null) { // try restore previous session
            MySongBook.restoreSessionAsync(context, sessionToken, responseListener);
        } else {
            // try check if we have login/password
            login = new Login(EncriptedSettings.readString(context, USERNAME_PREFS_KEY),
                    EncriptedSettings.readString(context, PASSWORD_PREFS_KEY));
            if (!login.isValid()) {
                // fall back to the login data from MsbLoader
                login = MsbLoader.retrieveLogin(context);
            }
            if (login.isValid()) {
                // Success again ends in onSignInSuccess, which writes these credentials back to
                // the settings.
                MySongBook.signInAsync(context, login, responseListener);
            } else {
                // no login data
                syncResult.setValue(new Result.Error(null));
            }
        }
    }

    public void signOut(Context context) {
        MySongBook.signOut();
        EncriptedSettings.deleteString(context, REMEMBER_USER_TOKEN_PREFS_KEY);
        EncriptedSettings.deleteString(context, PASSWORD_PREFS_KEY);
        currentMsbUser.setValue(null);
        // Clearing the lists makes allMsbTabs recompute to an empty map.
        cleanTabs();
    }

    public void cleanTabs() {
        // Each setValue fires the mediator, so observers end up with an empty map. Nulling all
        // four also blocks the Success check in onTabsLoaded until every list arrives again.
        msbTabs.setValue(null);
        msbFavoritesTabs.setValue(null);
        msbPurchasesTabs.setValue(null);
        msbTodTab.setValue(null);
    }

    public void fetch(Context context) {
        // Clearing first makes the Success check in onTabsLoaded wait for fresh copies of all four
        // results instead of finding stale ones. The four requests are issued back to back, and
        // their answers are handled in whatever order they arrive.
        cleanTabs();
        MySongBook.getTodTabAsync(context, responseListener);
        MySongBook.getAllTabsAsync(context, responseListener);
        MySongBook.getFavoritesAsync(context, responseListener);
        MySongBook.getPurchasesAsync(context, responseListener);
    }

    public void fetchTodTab(Context context, FreeTabOfDayResultCallback freeTabOfDayResultCallback) {
        // Reloads only the free tab while the other lists keep their values; the callback hears
        // the outcome from onFreeTabOfDayLoaded or from a failure path.
        this.freeTabOfDayResultCallback = freeTabOfDayResultCallback;
        msbTodTab.setValue(null);
        MySongBook.getTodTabAsync(context, responseListener);
    }

    private static MsbUserModel userFromJson(JSONObject json) throws JSONException {
        MsbUserModel user = null;
        // Returns null unless "id" holds an Integer. json.get throws JSONException when "id" is
        // missing, and onSignInSuccess reports that as a failure. subscriber is set only when
        // present as a Boolean, since opt returns null for a missing key.
        if (json.get("id") instanceof Integer) {
            user = new MsbUserModel(json.getInt("id"));
            if (json.opt("subscriber") instanceof Boolean) {
                user.setSubscriber(json.getBoolean("subscriber"));
            }
        }
        return user;
    }

    private boolean isValid(LiveData<?> liveData) {
        return liveData.getValue() != null;
    }

    private boolean isValidAndNoEmpty(LiveData<List<MsbTab>> liveData) {
        // Used for the three lists, so an empty list adds no section, while the free tab needs
        // only a non-null value.
        return isValid(liveData) && !liveData.getValue().isEmpty();
    }

    /**
     * Shared by every MySongBook request made here; answers are told apart by the callback method,
     * listCase and requestType.
     */
    private final MsbRequestResponseListener responseListener = new MsbRequestResponseListener() {
        @Override
        public void onSignInSuccess(Context context, JSONObject json) {
            try {
                MsbUserModel user = userFromJson(json);
                // login holds the last Login built in this service; if the session came back by
                // token before any Login was built, no name or credentials are written.
                if (login != null) {
                    if (user != null) {
                        user.setName(login.getUsername());
                    }
                    EncriptedSettings.writeString(context, USERNAME_PREFS_KEY, login.getUsername());
                    EncriptedSettings.writeString(context, PASSWORD_PREFS_KEY, login.getPassword());
                }
                // sync then sets syncResult to Loading and clears and refetches all four lists.
                currentMsbUser.setValue(user);
                sync();
                if (loginResultCallback != null) {
                    loginResultCallback.didSucceed(context, user);
                }
            } catch (JSONException e) {
                // A response that does not parse is reported three ways: a toast, an Error in
                // syncResult and didFail on the login callback.
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                syncResult.setValue(new Result.Error(e.getLocalizedMessage()));
                if (loginResultCallback != null) {
                    loginResultCallback.didFail(context, e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onServiceAvailable(Context context) {
        }

        @Override
        public void onFreeTabOfDayLoaded(Context context, JSONObject json) {
            try {
                MsbTab msbTod = MySongBook.tabFromJson(json);
                // Makes allMsbTabs rebuild with the free-tab section first; this callback does not
                // run the Success check, which only onTabsLoaded performs.
                msbTodTab.setValue(msbTod);
                if (freeTabOfDayResultCallback != null) {
                    freeTabOfDayResultCallback.didSucceed(context, msbTod);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                syncResult.setValue(new Result.Error(e.getLocalizedMessage()));
                if (freeTabOfDayResultCallback != null) {
                    freeTabOfDayResultCallback.didFail(context, e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onTabsLoaded(List<MsbTab> tabs, int listCase) {
            // listCase 0 is the full list and also rebuilds albums and artists. buildAlbums and
            // buildArtists both sort this same list in place, so it ends in artist order. Any
            // other listCase value only reaches the Success check.
            if (listCase == 0) {
                msbTabs.setValue(tabs);
                ((MutableLiveData<List<AlbumDataModel>>) allAlbums).setValue(buildAlbums().getValue());
                ((MutableLiveData<List<ArtistDataModel>>) allArtists).setValue(buildArtists().getValue());
            } else if (listCase == 1) {
                msbFavoritesTabs.setValue(tabs);
            } else if (listCase == 2){
                msbPurchasesTabs.setValue(tabs);
            }
            // Success is posted once all four holders are non-null at the moment a list arrives.
            // After fetch clears them, that happens at the last of the three list answers,
            // provided the free tab has already come.
            if (isValid(msbTodTab) && isValid(msbFavoritesTabs)
                    && isValid(msbPurchasesTabs) && isValid(msbTabs)) {
                syncResult.setValue(new Result.Success<>(1));
            }
        }

        @Override
        public void onTabsLoadFailed(Context context, int apiStatus, int requestType, int listCase) {
            String error = AnnotationMsbContext.APIStatusErrorString(apiStatus, requestType);
            // postValue rather than setValue, so this callback may run off the main thread. The
            // error text comes from AnnotationMsbContext for the given status and request type.
            syncResult.postValue(new Result.Error(error));
            // Only requestType 3 together with listCase 3 is forwarded to the free-tab callback;
            // other failures reach observers only through syncResult.
            if (requestType == 3 && listCase == 3) {
                if (freeTabOfDayResultCallback != null) {
                    freeTabOfDayResultCallback.didFail(context, error);
                }
            }
        }

        @Override
        public void onError(Context context, int apiStatus, int requestType) {
            // requestType 1 goes to the login callback without a toast; every other type shows a
            // toast prefixed with "MySongBook : ".
            if (requestType == 1) {
                if (loginResultCallback != null) {
                    loginResultCallback.didFail(
                            context,
                            AnnotationMsbContext.APIStatusErrorString(apiStatus, requestType)
                    );
                }
            } else {
                Toast.makeText(
                        context,
                        "MySongBook : " + AnnotationMsbContext.APIStatusErrorString(apiStatus, requestType),
                        Toast.LENGTH_LONG
                ).show();
            }
            // This check is independent of the branch above, so for requestType 3 the toast is
            // shown and the free-tab callback also fails.
            if (requestType == 3 && freeTabOfDayResultCallback != null) {
                freeTabOfDayResultCallback.didFail(context,
                        AnnotationMsbContext.APIStatusErrorString(apiStatus, requestType));
            }
        }
    };

    /**
     * The TreeMap orders keys with msbComparator, so sections come out as Free Tab of the Day, My
     * Favorites, My Tabs, All Tabs, with absent ones skipped. For example, with the free tab
     * loaded, favorites empty, three purchases and all tabs not yet loaded, the map holds two
     * keys: Free Tab of the Day with one score, then My Tabs with three scores sorted by title.
     */
    public TreeMap<String, List<ScoreDataModel>> combineTabs() {
        TreeMap<String, List<ScoreDataModel>> tabs = new TreeMap<>(msbComparator);
        if (isValid(msbTodTab)) {
            List<MsbTab> list = new ArrayList<>(1);
            list.add(msbTodTab.getValue());
            tabs.put(FREETAB_SECTION_KEY, populateScore(list));
        }
        if (isValidAndNoEmpty(msbFavoritesTabs)) {
            tabs.put(FAVORITES_SECTION_KEY, populateScore(msbFavoritesTabs.getValue()));
        }
        if (isValidAndNoEmpty(msbPurchasesTabs)) {
            tabs.put(PURCHASES_SECTION_KEY, populateScore(msbPurchasesTabs.getValue()));
        }
        if (isValidAndNoEmpty(msbTabs)) {
            tabs.put(TABS_SECTION_KEY, populateScore(msbTabs.getValue()));
        }
        return tabs;
    }

    /**
     * Converts each tab with ConvertHelper into a new list and sorts it by title with
     * String.compareTo. That comparison is case-sensitive, so "Zed" sorts before "abc".
     */
    private List<ScoreDataModel> populateScore(List<MsbTab> value) {
        List<ScoreDataModel> scores = new ArrayList<>(value.size());
        for (MsbTab msbTab : value) {
            scores.add(ConvertHelper.convert(msbTab));
        }
        Collections.sort(
                scores,
                (o1, o2) -> o1.getTitle().compareTo(o2.getTitle())
        );
        return scores;
    }

    public LiveData<TreeMap<String, List<ScoreDataModel>>> getScores() {
        return allMsbTabs;
    }

    public LiveData<List<ArtistDataModel>> getArtists() {
        return allArtists;
    }

    public LiveData<List<AlbumDataModel>> getAlbums() {
        return allAlbums;
    }

    /**
     * Searches the titles in the full list only, as a case-insensitive substring match.
     * Pattern.quote makes the query literal, so "a.b" matches only those three characters, and an
     * empty query matches every tab. Results keep the list's current order, which is artist order
     * after buildArtists.
     */
    public List<ScoreDataModel> getScores(String query) {
        ArrayList<ScoreDataModel> fetchedScores = new ArrayList<>();

        final Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
        // Populate the Score list with all fetched Scores
        if (isValid(msbTabs)) {
            fetchedScores.ensureCapacity(msbTabs.getValue().size());
            for (MsbTab tab : msbTabs.getValue()) {
                if (p.matcher(tab.getTitle()).find()) {
                    fetchedScores.add(ConvertHelper.convert(tab));
                }
            }
        }
        return fetchedScores;
    }

    /**
     * When msbTabs holds a list, returns a mapped LiveData that filters again on each change of
     * msbTabs while observed, resolving the artist id afresh each time; the tab's artist name is
     * compared to the resolved name ignoring case. Otherwise it returns a new empty
     * MutableLiveData that nothing later updates.
     */
    public LiveData<List<ScoreDataModel>> getArtistScores(long artistId) {
        if (isValid(msbTabs)) {
            return Transformations.map(
                    msbTabs,
                    (tabs_) -> {
                        List<ScoreDataModel> artisScores = new ArrayList<>();
                        ArtistEntity artist = getArtist(artistId);
                        if (artist != null && tabs_ != null) {
                            for (MsbTab msbTab : tabs_) {
                                if (msbTab.getArtist().equalsIgnoreCase(artist.getName())) {
                                    artisScores.add(ConvertHelper.convert(msbTab));
                                }
                            }
                        }
                        return artisScores;
                    }
            );
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Same scheme as getArtistScores, matching each tab's album name against the album resolved
     * from albumId.
     */
    public LiveData<List<ScoreDataModel>> getAlbumScores(long albumId) {
        if (isValid(msbTabs)) {
            return Transformations.map(
                    msbTabs,
                    (tabs_) -> {
                        List<ScoreDataModel> albumScores = new ArrayList<>();
                        AlbumEntity album = getAlbum(albumId);
                        if (album != null && tabs_ != null) {
                            for (MsbTab msbTab : tabs_) {
                                if (msbTab.getAlbum().equalsIgnoreCase(album.getName())) {
                                    albumScores.add(ConvertHelper.convert(msbTab));
                                }
                            }
                        }
                        return albumScores;
                    }
            );
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Sorts msbTabs' own list by album with case-sensitive compareTo, then groups consecutive tabs
     * whose names match ignoring case. Ids count up from 0 in that order, so they change whenever
     * the list is rebuilt. Example: albums "Blue", "Blue", "Red" give id 0 "Blue" and id 1 "Red".
     * Each album takes the artist of its first tab.
     */
    public LiveData<List<AlbumDataModel>> buildAlbums() {
        List<AlbumDataModel> albumDataList = new ArrayList<>();
        if (isValid(msbTabs)) {
            Collections.sort(
                    msbTabs.getValue(),
                    (o1, o2) -> o1.getAlbum().compareTo(o2.getAlbum())
            );
            AlbumDataModel currentAlbum = null;
            int albumId = 0;
            for (MsbTab msbTab : msbTabs.getValue()) {
                // A name change closes the current album; each album gets setFileLocation(1)
                // before it is added.
                if ( (currentAlbum != null) && (!currentAlbum.getName().equalsIgnoreCase(msbTab.getAlbum())) ) {
                    // new album name
                    currentAlbum.setFileLocation(1);
                    albumDataList.add(currentAlbum);
                    currentAlbum = null;
                }
                if (currentAlbum == null) {
                    currentAlbum = new AlbumDataModel(albumId++, msbTab.getAlbum());
                    currentAlbum.setArtistName(msbTab.getArtist());
                }
            }
            // Inside the loop an album is only added when the next name differs, so the last album
            // is added here.
            if (currentAlbum != null) {
                currentAlbum.setFileLocation(1);
                albumDataList.add(currentAlbum);
            }
        }
        return new MutableLiveData<>(albumDataList);
    }

    /**
     * Filters allAlbums, the list last set by onTabsLoaded, without building it again; the name is
     * matched as a literal, case-insensitive substring.
     */
    public List<AlbumDataModel> getAlbums(String searchString) {
        final Pattern p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
        List<AlbumDataModel> albums = new ArrayList<>();
        if (allAlbums.getValue() != null) {
            for (AlbumDataModel album : allAlbums.getValue()) {
                if (p.matcher(album.getName()).find()) {
                    albums.add(album);
                }
            }
        }
        return albums;
    }

    /**
     * Same grouping as buildAlbums, applied to artist names, which also reorders msbTabs' list;
     * scoresCount counts the tabs in each group. Example: artists "Ann", "Ann", "Bo" give id 0
     * "Ann" with count 2 and id 1 "Bo" with count 1.
     */
    public LiveData<List<ArtistDataModel>> buildArtists() {
        List<ArtistDataModel> artistDataList = new ArrayList<>();
        if (isValid(msbTabs)) {
            Collections.sort(
                    msbTabs.getValue(),
                    (o1, o2) -> o1.getArtist().compareTo(o2.getArtist())
            );
            ArtistDataModel currentArtist = null;
            int artistId = 0;
            for (MsbTab msbTab : msbTabs.getValue()) {
                if ( (currentArtist != null) && (!currentArtist.getName().equalsIgnoreCase(msbTab.getArtist())) ) {
                    // new artist name
                    currentArtist.setFileLocation(1);
                    artistDataList.add(currentArtist);
                    currentArtist = null;
                }
                if (currentArtist == null) {
                    currentArtist = new ArtistDataModel(artistId++, msbTab.getArtist());
                }
                // Counted for every tab, including the one that opened the group.
                currentArtist.setScoresCount(currentArtist.getScoresCount() + 1);
            }
            if (currentArtist != null) {
                currentArtist.setFileLocation(1);
                artistDataList.add(currentArtist);
            }
        }
        return new MutableLiveData<>(artistDataList);
    }

    /**
     * Same literal, case-insensitive name filter as getAlbums, applied to allArtists.
     */
    public List<ArtistDataModel> getArtists(String searchString) {
        final Pattern p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
        List<ArtistDataModel> artists = new ArrayList<>();
        if (allArtists.getValue() != null) {
            for (ArtistDataModel artist : allArtists.getValue()) {
                if (p.matcher(artist.getName()).find()) {
                    artists.add(artist);
                }
            }
        }
        return artists;
    }

    /**
     * Returns a new AlbumEntity carrying the generated id of the first album whose name matches
     * ignoring case. It returns null when none matches or albums are not built.
     */
    public AlbumEntity getAlbum(String albumName) {
        if (allAlbums.getValue() != null) {
            for (AlbumDataModel album : allAlbums.getValue()) {
                if (album.getName().equalsIgnoreCase(albumName)) {
                    AlbumEntity albumEntity = new AlbumEntity(album.getName());
                    albumEntity.id = album.getId();
                    return albumEntity;
                }
            }
        }
        return null;
    }

    /**
     * Same as getAlbum(String), for artists.
     */
    public ArtistEntity getArtist(String name) {
        if (allArtists.getValue() != null) {
            for (ArtistDataModel artist : allArtists.getValue()) {
                if (artist.getName().equalsIgnoreCase(name)) {
                    ArtistEntity entity = new ArtistEntity(artist.getName());
                    entity.id = artist.getId();
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Lookup by generated id, so an id only refers to the right album in the list that was current
     * when the id was read.
     */
    public AlbumEntity getAlbum(long albumId) {
        if (allAlbums.getValue() != null) {
            for (AlbumDataModel album : allAlbums.getValue()) {
                if (album.getId() == albumId) {
                    AlbumEntity entity = new AlbumEntity(album.getName());
                    entity.id = album.getId();
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Returns the model object held in allAlbums itself, not a copy.
     */
    public AlbumDataModel getAlbumDataModel(long albumId) {
        if (allAlbums.getValue() != null) {
            for (AlbumDataModel album : allAlbums.getValue()) {
                if (album.getId() == albumId) {
                    return album;
                }
            }
        }
        return null;
    }

    public ArtistDataModel getArtistDataModel(long artistId) {
        if (allArtists.getValue() != null) {
            for (ArtistDataModel artist : allArtists.getValue()) {
                if (artist.getId() == artistId) {
                    return artist;
                }
            }
        }
        return null;
    }

    public ArtistEntity getArtist(long artistId) {
        if (allArtists.getValue() != null) {
            for (ArtistDataModel artist : allArtists.getValue()) {
                if (artist.getId() == artistId) {
                    ArtistEntity entity = new ArtistEntity(artist.getName());
                    entity.id = artistId;
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the full list by getResId; favorites, purchases and the free tab are not
     * searched.
     */
    public MsbTab getMsbTab(long msbTabId) {
        if (msbTabs.getValue() != null) {
            for (MsbTab msbTab : msbTabs.getValue()) {
                if (msbTab.getResId() == msbTabId) {
                    return msbTab;
                }
            }
        }
        return null;
    }

    public void notifyDataChanged() {
        // Reposts the same list, so allMsbTabs and the mapped artist and album score LiveData
        // recompute; albums and artists are not rebuilt.
        msbTabs.postValue(msbTabs.getValue());
    }

    /**
     * Ranks section keys: free tab 0, favorites 1, purchases 2, anything else 3. The subtraction
     * stays between -3 and 3, so it cannot overflow. Keys with equal rank compare as equal, so the
     * TreeMap keeps only one of them, and combineTabs uses just one key of rank 3.
     */
    private final Comparator<String> msbComparator = new Comparator<String>() {
        private int sectionValue(String name) {
            switch (name) {
                case PURCHASES_SECTION_KEY:
                    return 2;
                case FAVORITES_SECTION_KEY:
                    return 1;
                case FREETAB_SECTION_KEY:
                    return 0;
                default:
                    return 3; // field to be placed after
            }
        }
        @Override
        public int compare(String s, String t1) {
            return sectionValue(s) - sectionValue(t1);
        }
    };

    @Override
    public void start() {
        // Entry point for a first start: shows Loading, then restores the session with the
        // application context; a successful sign-in runs sync.
        syncResult.setValue(new Result.Loading<>(null));
        restoreSession(application);
    }

    @Override
    public void sync() {
        // Reloads all four lists for the current session.
        syncResult.setValue(new Result.Loading<>(null));
        fetch(application);
    }
}
