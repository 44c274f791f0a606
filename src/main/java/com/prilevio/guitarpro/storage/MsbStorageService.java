/*
 * Keeps the MySongBook online tab catalogue and the signed-in user in LiveData, and derives from
 * it grouped home-screen sections, artist and album lists, and title searches. Every MySongBook
 * request is sent with the one responseListener, whose handlers write results back into the tab,
 * section and user fields and into syncResult. A typical start runs start(), then the API status
 * check, then onServiceAvailable, which calls updateUser and sync; sync clears and refetches all
 * tabs, onTabsLoaded asks for the free tab of the day and, with a user, favorites and purchases,
 * and onTabIDsLoaded marks matching tabs and reports success once the needed sections exist.
 * Caller callbacks are held in one field per kind, so each new request replaces the pending
 * callback of its kind. The MsbTab objects in msbTabs are shared with every section list, and
 * their flags are changed in place.
 */
package com.prilevio.guitarpro.storage;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.volley.Request;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.login.Login;
import com.prilevio.guitarpro.data.login.LoginResultCallback;
import com.prilevio.guitarpro.data.login.SignOutResultCallback;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.data.model.UserModel;
import com.prilevio.guitarpro.data.msb.FavoritesResultCallback;
import com.prilevio.guitarpro.data.msb.FreeTabOfDayResultCallback;
import com.prilevio.guitarpro.data.msb.PurchasesResultCallback;
import com.prilevio.guitarpro.data.msb.VersionInfo;
import com.prilevio.guitarpro.database.entity.AlbumEntity;
import com.prilevio.guitarpro.database.entity.ArtistEntity;
import com.prilevio.guitarpro.mysongbook.AnnotationMsbContext;
import com.prilevio.guitarpro.mysongbook.MsbConvertHelpers;
import com.prilevio.guitarpro.mysongbook.MsbRequestResponseListener;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.mysongbook.MsbUserModel;
import com.prilevio.guitarpro.mysongbook.MySongBook;
import com.prilevio.guitarpro.mysongbook.legacy.MsbLoader;
import com.prilevio.guitarpro.network.cookie.PersistentCookieStore;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.EncriptedSettings;
import com.prilevio.guitarpro.util.Logging;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MsbStorageService extends StorageService {

    /**
     * Section titles double as keys of the map built by combineTabs; msbComparator gives each a
     * distinct fixed position, which keeps the five keys apart in the TreeMap.
     */
    public static final String FREETAB_SECTION_KEY = "Free Tab of the Day";
    public static final String LAST_ADDED_SECTION_KEY = "Last Added";
    public static final String FAVORITES_SECTION_KEY = "My Favorites";
    public static final String PURCHASES_SECTION_KEY = "My Tabs";
    public static final String TABS_SECTION_KEY = "All Tabs";
    /**
     * setupLogin reads these preferences through equal string literals rather than these
     * constants, so renaming a key means changing both places.
     */
    public static final String USERNAME_PREFS_KEY = "USERNAME_PREFS_KEY";
    private static final String PASSWORD_PREFS_KEY = "PASSWORD_PREFS_KEY";
    /**
     * Full catalogue from the last load; null before any load and after cleanTabs, and the lookups
     * below return empty lists or null while it is null.
     */
    private final MutableLiveData<List<MsbTab>> msbTabs = new MutableLiveData<>();
    /**
     * Free tab of the day, set from the first matching ID in onTabIDsLoaded with tabsContext 3.
     */
    private final MutableLiveData<MsbTab> msbTodTab = new MutableLiveData<>();
    private final MutableLiveData<List<MsbTab>> msbLastAddedTabs = new MutableLiveData<>();
    private final MutableLiveData<List<MsbTab>> msbPurchasesTabs = new MutableLiveData<>();
    private final MutableLiveData<List<MsbTab>> msbFavoritesTabs = new MutableLiveData<>();
    /**
     * Holds an MsbUserModel or null in the shown code; null means no user is signed in, and
     * isConnected, isSubscribed and creditsLeft rely on that.
     */
    private final MutableLiveData<UserModel> currentMsbUser = new MutableLiveData<>();
    /**
     * Pending caller callbacks, one per kind; a second request of the same kind before the first
     * answers sends both results to the newer callback.
     */
    private FreeTabOfDayResultCallback freeTabOfDayResultCallback;
    private FavoritesResultCallback favoritesResultCallback;
    private PurchasesResultCallback purchasesResultCallback;
    private SignOutResultCallback signOutResultCallack;
    private LoginResultCallback loginResultCallback;
    private Login login;
    /**
     * Set only by start(); a sign-in failure while it is true still triggers a sync, and both
     * sign-in results reset it.
     */
    private boolean autoConnectAtStartUp = false;
    /**
     * setServiceStatus acts only when a new status differs from this value, so the starting value
     * decides whether the first failure is reported or re-checked.
     */
    private int serviceStatus = 3;

    public MsbStorageService(Application application) {
        super(application);

        // Each source rebuilds the whole section map on any change; postValue hands the result to
        // the main thread, and MediatorLiveData observes these sources only while getScores() has
        // an active observer.
        scoreDataModelGroups.addSource(msbTodTab, tab -> scoreDataModelGroups.postValue(combineTabs()));

        scoreDataModelGroups.addSource(msbLastAddedTabs, tabs -> scoreDataModelGroups.postValue(combineTabs()));

        scoreDataModelGroups.addSource(msbFavoritesTabs, tabs -> scoreDataModelGroups.postValue(combineTabs()));

        scoreDataModelGroups.addSource(msbPurchasesTabs, tabs -> scoreDataModelGroups.postValue(combineTabs()));

        scoreDataModelGroups.addSource(msbTabs, tabs -> scoreDataModelGroups.postValue(combineTabs()));

        // Installs a cookie manager backed by PersistentCookieStore as the process-wide java.net
        // default, so connections that consult CookieHandler share the session cookies;
        // onSignOutSuccess clears this same store through the static field.
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(application), CookiePolicy.ACCEPT_ALL);
        PersistentCookieStore.cookieManager = cookieManager;
        CookieHandler.setDefault(PersistentCookieStore.cookieManager);

        setupLogin();

        // Starts signed out; a user appears only through setUser after a sign-in or user response.
        currentMsbUser.setValue(null);

    }

    /**
     * Sorts a copy newest first by creation date and keeps at most ten, leaving the shared msbTabs
     * order untouched; 25 tabs give the 10 newest, 4 tabs give all 4.
     */
    private static List<MsbTab> getLastAddedTabs(List<MsbTab> tabs) {
        List<MsbTab> lastAddedList = new ArrayList<>(10);
        List<MsbTab> tabsCopy = new ArrayList<>(tabs);

        Collections.sort(tabsCopy, (tab1, tab2) -> tab2.getCreatedAt().compareTo(tab1.getCreatedAt()));

        for (int i = 0; i < 10 && i < tabsCopy.size(); i++) {
            lastAddedList.add(tabsCopy.get(i));
        }

        return lastAddedList;
    }

    /**
     * Output follows the order of resourceIdList, taking the first tab per ID; IDs with no loaded
     * tab are dropped and a repeated ID adds the same tab twice, so ids [7, 99, 7] with only tab 7
     * loaded give [tab7, tab7].
     */
    private static List<MsbTab> getTabs(List<Integer> resourceIdList, List<MsbTab> tabs) {
        List<MsbTab> listOfTabs = new ArrayList<>(resourceIdList.size());

        for (Integer resId : resourceIdList) {

            for (MsbTab tab : tabs) {
                if (tab.getResId() == resId) {
                    listOfTabs.add(tab);
                    break;
                }
            }
        }

        return listOfTabs;
    }

    /**
     * tabsContext 1 clears favorite, 2 purchased, 3 free-tab-of-the-day on every loaded tab, so
     * tabs missing from a fresh ID list lose the flag; other values change nothing.
     */
    private void disableTabsProperty(int tabsContext) {
        if (isValid(msbTabs)) {
            for (MsbTab tab : msbTabs.getValue()) {
                switch (tabsContext) {
                    case 1:
                        tab.setFavorite(false);
                        break;
                    case 2:
                        tab.setPurchased(false);
                        break;
                    case 3:
                        tab.setFreeTabOfTheDay(false);
                        break;
                }
            }
        }

    }

    /**
     * Same context numbering as disableTabsProperty; applied only to the subset returned by
     * getTabs.
     */
    private static void enableTabsProperty(List<MsbTab> tabs, int tabsContext, boolean enable) {
        for (MsbTab tab : tabs) {
            switch (tabsContext) {
                case 1:
                    tab.setFavorite(enable);
                    break;
                case 2:
                    tab.setPurchased(enable);
                    break;
                case 3:
                    tab.setFreeTabOfTheDay(enable);
                    break;
            }
        }
    }

    private boolean isValid(LiveData<?> liveData) {
        return liveData.getValue() != null;
    }

    /**
     * An empty list counts as absent, so combineTabs leaves out that section entirely.
     */
    private boolean isValidAndNoEmpty(LiveData<List<MsbTab>> listLiveData) {
        return isValid(listLiveData) && !listLiveData.getValue().isEmpty();
    }

    /**
     * Only present sections are added, and the TreeMap orders them by msbComparator; before
     * favorites and purchases load, a signed-in user sees just Free Tab, Last Added and All Tabs.
     * Last Added keeps its newest-first order while the other lists are sorted by title.
     */
    public TreeMap<String, List<ScoreDataModel>> combineTabs() {
        TreeMap<String, List<ScoreDataModel>> tabsHashMap = new TreeMap<>(msbComparator);

        if (isValid(msbTodTab)) {
            // The single free tab is wrapped in a one-element list so every section has the same
            // value type.
            List<MsbTab> tabs = new ArrayList<>(1);
            tabs.add(msbTodTab.getValue());
            tabsHashMap.put(FREETAB_SECTION_KEY, populateScore(tabs, false));
        }

        if (isValidAndNoEmpty(msbLastAddedTabs)) {
            tabsHashMap.put(LAST_ADDED_SECTION_KEY, populateScore(msbLastAddedTabs.getValue(), false));
        }

        if (isValidAndNoEmpty(msbFavoritesTabs)) {
            tabsHashMap.put(FAVORITES_SECTION_KEY, populateScore(msbFavoritesTabs.getValue(), true));
        }

        if (isValidAndNoEmpty(msbPurchasesTabs)) {
            tabsHashMap.put(PURCHASES_SECTION_KEY, populateScore(msbPurchasesTabs.getValue(), true));
        }

        if (isValidAndNoEmpty(msbTabs)) {
            tabsHashMap.put(TABS_SECTION_KEY, populateScore(msbTabs.getValue(), true));
        }

        return tabsHashMap;
    }

    /**
     * Reads the saved username and password from encrypted settings.
     */
    private void setupLogin() {
        login = new Login(EncriptedSettings.readString(application, "USERNAME_PREFS_KEY"),
                EncriptedSettings.readString(application, "PASSWORD_PREFS_KEY"));
        // no usable stored credentials: fall back to the legacy loader
        if (!login.isValid()) {
            login = MsbLoader.retrieveLogin(application);
        }
    }

    /**
     * Single listener passed to every MySongBook call; handlers that use setValue must run on the
     * main thread, as LiveData requires.
     */
    private final MsbRequestResponseListener responseListener = new MsbRequestResponseListener() {

        @Override
        public void onTabBought(Context context, long resourceID, int creditsLeft) {
            // Refetching purchases updates msbPurchasesTabs; the callback is cleared right away,
            // so that refetch does not also call isAlreadyPurchased on it.
            MySongBook.getPurchasesAsync(context, responseListener);
            if (purchasesResultCallback != null) {
                purchasesResultCallback.didSucceed(context, creditsLeft);
                purchasesResultCallback = null;
            }

        }

        @Override
        public void onTabAddedToFavorites(Context context, long resourceID) {
            // Refreshes the favorites IDs so flags and the favorites section follow the change;
            // the callback stays set for later favorite results.
            MySongBook.getFavoritesAsync(context, responseListener);
            if (favoritesResultCallback != null) {
                favoritesResultCallback.didSucceed(context, resourceID);
            }
        }

        @Override
        public void onTabRemovedFromFavorites(Context context, long resourceID) {
            MySongBook.getFavoritesAsync(context, responseListener);
            if (favoritesResultCallback != null) {
                favoritesResultCallback.didSucceed(context, resourceID);
            }
        }

        @Override
        public void onTabAddedToFavoritesFailed(Context context, long resourceID, int msbAPIStatus) {
            if (favoritesResultCallback != null) {
                favoritesResultCallback.didFail(context, AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, 0));
            }
        }

        @Override
        public void onTabRemovedFromFavoritesFailed(Context context, long resourceID, int msbAPIStatus) {
            if (favoritesResultCallback != null) {
                favoritesResultCallback.didFail(context, AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, 0));
            }
        }

        @Override
        public void onTabPurchaseFailed(Context context, long resourceID, String errorMessage) {
            if (purchasesResultCallback != null) {
                purchasesResultCallback.didFail(context, errorMessage);
                purchasesResultCallback = null;
            }
        }

        @Override
        public void onServiceAvailable(Context context, JSONObject information) {
            // needsUpdate is checked before needsUpgrade, so when both hold only the update
            // message is posted; only when neither holds does the user refresh and tab sync start.
            String apiVersion = VersionInfo.minVersionRequired(information);
            String currentVersion = ApplicationModel.fullCurrentVersionName(context);
            if (VersionInfo.needsUpdate(currentVersion, apiVersion)) {
                String errorMessage = context.getString(R.string.required_update_for_msb, apiVersion, currentVersion);
                syncResult.postValue(new Result.Error(errorMessage, 0));
            } else if (VersionInfo.needsUpgrade(currentVersion, apiVersion)) {
                String errorMessage = context.getString(R.string.required_upgrade_for_msb, apiVersion, currentVersion);
                syncResult.postValue(new Result.Error(errorMessage, 0));
            } else {
                updateUser();
                sync();
            }
        }

        @Override
        public void onServiceUnavailable(Context context, int msbAPIStatus) {
            // The service status derived from the API status travels with the error so observers
            // of syncResult can tell the cause.
            String errorMessage = AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, 4);
            syncResult.postValue(new Result.Error(errorMessage, AnnotationServiceStatus.toServiceStatus(msbAPIStatus)));
        }

        @Override
        public void onError(Context context, int msbAPIStatus, int msbContext) {

            // Login-context errors go only to the login callback; every other context shows a
            // toast, and context 3 additionally fails the free-tab callback.
            if (msbContext == 1) {
                if (loginResultCallback != null) {
                    loginResultCallback.didFail(context, AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, msbContext));
                }
            } else {
                Toast.makeText(context, "MySongBook : " + AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, msbContext), Toast.LENGTH_LONG).show();
            }

            if (msbContext == 3) {
                if (freeTabOfDayResultCallback != null) {
                    freeTabOfDayResultCallback.didFail(context, AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, msbContext));
                }
            }
        }

        @Override
        public void onSignInSuccess(Context context, JSONObject data) {
            // Moving the status to 0 triggers a new API status request when it differs, which can
            // lead back into onServiceAvailable.
            setServiceStatus(context, 0);
            MsbUserModel msbUser = MsbConvertHelpers.userFromJson(data);
            // Only the username is written back; the password stays wherever setupLogin or signIn
            // found it.
            if (login != null)
                EncriptedSettings.writeString(context, USERNAME_PREFS_KEY, login.getUsername());
            // setUser decides whether a new sync is needed, so callers see the user before the
            // login callback fires.
            setUser(msbUser);
            if (loginResultCallback != null)
                loginResultCallback.didSucceed(context, msbUser);
            autoConnectAtStartUp = false;
        }

        @Override
        public void onSignInFailed(Context context, int msbAPIStatus) {
            // A status change here schedules another API status request through setServiceStatus.
            setServiceStatus(context, AnnotationServiceStatus.toServiceStatus(msbAPIStatus));
            setUser(null);
            if (loginResultCallback != null)
                loginResultCallback.didFail(context, AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, 1));

            // At startup a failed sign-in must not leave the catalogue empty, so the tabs are
            // still fetched without a user.
            if (autoConnectAtStartUp) {
                Logging.d("sync for auto connect at startup");
                sync();
            }

            autoConnectAtStartUp = false;
        }

        @Override
        public void onSignOutSuccess(Context context) {
            // Removes the stored password and all cookies, then setUser(null) replaces a signed-in
            // user with null and re-syncs the anonymous catalogue.
            EncriptedSettings.deleteString(context, PASSWORD_PREFS_KEY);
            PersistentCookieStore.cookieManager.getCookieStore().removeAll();
            setUser(null);
            if (signOutResultCallack != null)
                signOutResultCallack.didSucceed(context);
        }

        @Override
        public void onTabsLoaded(Context context, List<MsbTab> tabs) {

            // Setting the list makes the mediator rebuild sections; the rebuild is posted, so it
            // runs after this handler finishes.
            msbTabs.setValue(tabs);

            // buildAlbums and buildArtists sort msbTabs' list in place, so after this the list is
            // ordered by artist; they also replace the LiveData objects, so callers holding an
            // older getAlbums() or getArtists() result keep the older list.
            allAlbums = buildAlbums();
            allArtists = buildArtists();

            MySongBook.getTODAsync(context, responseListener);

            // Favorites and purchases are per-user, so they are requested only when a user is
            // signed in.
            if (isConnected()) {

                MySongBook.getFavoritesAsync(context, responseListener);

                MySongBook.getPurchasesAsync(context, responseListener);

            }

            msbLastAddedTabs.setValue(getLastAddedTabs(tabs));
        }

        @Override
        public void onTabsLoadFailed(Context context, int msbAPIStatus, int msbContext, int tabsContext) {
            // An error is posted only when the status is unchanged and no tabs are loaded; a
            // changed status instead triggers a fresh API status request through setServiceStatus.
            int status = AnnotationServiceStatus.toServiceStatus(msbAPIStatus);
            if (status == serviceStatus && !isValid(msbTabs)) {
                syncResult.postValue(new Result.Error(AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, msbContext), status));
            }
            setServiceStatus(context, status);

            // Only a failed free-tab-of-the-day load notifies the free-tab callback.
            if (msbContext == 3 && tabsContext == 3) {

                if (freeTabOfDayResultCallback != null) {
                    String errorMessage = AnnotationMsbContext.APIStatusErrorString(msbAPIStatus, msbContext);
                    freeTabOfDayResultCallback.didFail(context, errorMessage);
                }

            }
        }

        @Override
        public void onTabIDsLoaded(Context context, List<Integer> tabIDs, int tabsContext) {

            // ID lists that arrive before the catalogue is loaded are ignored, since there are no
            // tabs to mark.
            if (isValid(msbTabs)) {
                disableTabsProperty(tabsContext);

                List<MsbTab> tabs = getTabs(tabIDs, msbTabs.getValue());

                enableTabsProperty(tabs, tabsContext, true);

                if (tabsContext == 1) {
                    msbFavoritesTabs.setValue(tabs);
                } else if (tabsContext == 2) {
                    msbPurchasesTabs.setValue(tabs);
                    if (purchasesResultCallback != null) {
                        // The resource ID is narrowed to int to match the Integer list; the
                        // pending purchase check is answered once and then cleared.
                        boolean isPurchased = tabIDs.contains((int) purchasesResultCallback.getResourceID());
                        purchasesResultCallback.isAlreadyPurchased(context, isPurchased);
                        purchasesResultCallback = null;
                    }
                } else if (tabsContext == 3) {
                    // An empty match list leaves the previous free tab (or null) in place, and the
                    // callback is not called.
                    if (!tabs.isEmpty()) {
                        msbTodTab.setValue(tabs.get(0));
                        if (freeTabOfDayResultCallback != null) {
                            freeTabOfDayResultCallback.didSucceed(context, msbTodTab.getValue());
                        }
                    }
                }

                // Success waits for the free tab; after cleanTabs or fetchTodTab it is null again,
                // so each sync reports success only after a fresh free-tab answer, and later ID
                // loads may set Success again.
                if (isValid(msbTodTab)) {
                    // a signed-in user also needs favorites and purchases before the sync is complete
                    if (isValid(currentMsbUser) && !(isValid(msbFavoritesTabs) && isValid(msbPurchasesTabs))) {
                        return;
                    }

                    syncResult.setValue(new Result.Success<>(1));
                }
            }
        }
    };

    /**
     * The result arrives as onServiceAvailable or onServiceUnavailable on responseListener.
     */
    public void requestMsbServiceStatus(Context context) {
        getApiStatusRequest = MySongBook.getAPIStatus(context, responseListener);
    }

    /**
     * Re-checking the API on every status change keeps serviceStatus and syncResult in step with
     * the server.
     */
    private void setServiceStatus(Context context, int status) {
        if (status != serviceStatus) {
            serviceStatus = status;
            requestMsbServiceStatus(context);
        }
    }

    /**
     * The callback is stored even when the Login is not valid; in that case no request is sent and
     * the callback is not called from here.
     */
    public void signIn(Context context, String user, String pwd, LoginResultCallback resultCallback) {

        loginResultCallback = resultCallback;

        login = new Login(user, pwd);

        if (login.isValid()) {
            signInRequest = MySongBook.signInAsync(context, login, responseListener);
        }
    }

    /**
     * Volley does not deliver responses for a cancelled request, so a late sign-in result cannot
     * arrive after sign-out starts.
     */
    private void cancelSignIn() {
        if (signInRequest != null) {
            signInRequest.cancel();
            signInRequest = null;
        }
    }

    public void signOut(Context context, SignOutResultCallback resultCallback) {
        cancelSignIn();
        signOutResultCallack = resultCallback;
        MySongBook.signOutAsync(context, responseListener);
    }

    /**
     * Each setValue makes the mediator rebuild sections; must run on the main thread.
     */
    public void cleanTabs() {
        msbTabs.setValue(null);
        msbLastAddedTabs.setValue(null);
        msbFavoritesTabs.setValue(null);
        msbPurchasesTabs.setValue(null);
        msbTodTab.setValue(null);

    }

    /**
     * Clearing first means onTabIDsLoaded waits for fresh section data before reporting success.
     */
    public void fetchAllTabs() {
        cleanTabs();
        MySongBook.getAllTabsAsync(application, responseListener);
    }

    /**
     * Nulling the free tab makes the success check in onTabIDsLoaded wait for the new answer.
     */
    public void fetchTodTab(Context context, FreeTabOfDayResultCallback resultCallback) {
        freeTabOfDayResultCallback = resultCallback;
        msbTodTab.setValue(null);
        MySongBook.getTODAsync(context, responseListener);
    }

    public LiveData<UserModel> getCurrentMsbUser() {
        return currentMsbUser;
    }

    /**
     * Title sort uses String.compareTo, which is case-sensitive, so "Zebra" comes before "apple".
     */
    private List<ScoreDataModel> populateScore(List<MsbTab> tabs, boolean sort) {
        List<ScoreDataModel> scoreDataModelList = new ArrayList<>(tabs.size());
        for (MsbTab tab : tabs) {
            scoreDataModelList.add(ConvertHelper.convert(tab));
        }

        if (sort) {
            Collections.sort(scoreDataModelList, (sc1, sc2) -> sc1.getTitle().compareTo(sc2.getTitle()));
        }

        return scoreDataModelList;
    }

    private final MediatorLiveData<TreeMap<String, List<ScoreDataModel>>> scoreDataModelGroups = new MediatorLiveData<>();

    public LiveData<TreeMap<String, List<ScoreDataModel>>> getScores() {
        return scoreDataModelGroups;
    }

    /**
     * Start as LiveData with no value; onTabsLoaded replaces both with rebuilt lists.
     */
    private LiveData<List<AlbumDataModel>> allAlbums = new MediatorLiveData<>();

    private LiveData<List<ArtistDataModel>> allArtists = new MediatorLiveData<>();

    public LiveData<List<ArtistDataModel>> getArtists() {
        return allArtists;
    }

    public LiveData<List<AlbumDataModel>> getAlbums() {
        return allAlbums;
    }

    /**
     * Pattern.quote makes the search a literal, case-insensitive substring match on titles, so
     * "(live)" matches literally and an empty search matches every tab.
     */
    public List<ScoreDataModel> getScores(String search) {
        ArrayList<ScoreDataModel> scores = new ArrayList<>();

        Pattern p = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE);

        if (isValid(msbTabs)) {
            scores.ensureCapacity(msbTabs.getValue().size());
            for (MsbTab tab : msbTabs.getValue()) {
                if (p.matcher(tab.getTitle()).find()) {
                    scores.add(ConvertHelper.convert(tab));
                }
            }
        }
        return scores;
    }

    /**
     * Without a loaded catalogue this returns a LiveData that never receives a value; otherwise
     * the mapping reruns whenever msbTabs changes while observed. The artist ID is resolved to a
     * name on each run and matched case-insensitively.
     */
    public LiveData<List<ScoreDataModel>> getArtistScores(long artistID) {
        if (isValid(msbTabs)) {
            return Transformations.map(msbTabs, tabs -> {

                List<ScoreDataModel> result = new ArrayList<>();

                if (tabs != null) {

                    ArtistEntity artistEntity = getArtist(artistID);
                    if (artistEntity != null) {
                        for (MsbTab tab : msbTabs.getValue()) {
                            if (tab.getArtist().equalsIgnoreCase(artistEntity.getName())) {
                                result.add(ConvertHelper.convert(tab));
                            }
                        }
                    }
                }

                return result;
            });
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Same as getArtistScores, but tabs without an album are skipped.
     */
    public LiveData<List<ScoreDataModel>> getAlbumScores(long albumID) {
        if (isValid(msbTabs)) {
            return Transformations.map(msbTabs, tabs -> {

                List<ScoreDataModel> result = new ArrayList<>();

                if (tabs != null) {

                    AlbumEntity albumEntity = getAlbum(albumID);
                    if (albumEntity != null) {
                        for (MsbTab tab : msbTabs.getValue()) {
                            if (tab.getAlbum() != null && tab.getAlbum().equalsIgnoreCase(albumEntity.getName())) {
                                result.add(ConvertHelper.convert(tab));
                            }
                        }
                    }
                }

                return result;
            });
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Sorts msbTabs' list in place by album, null albums last, then groups runs of equal names;
     * IDs count up from 0 in sorted order. Albums [B, A, null, A] become A, A, B, null, giving
     * 0:A, 1:B, 2:null, each taking the artist of its first tab.
     */
    public LiveData<List<AlbumDataModel>> buildAlbums() {
        List<AlbumDataModel> albums = new ArrayList<>();

        if (isValid(msbTabs)) {

            Collections.sort(msbTabs.getValue(), (lhs, rhs) -> {
                String lhsAlbum = lhs.getAlbum();
                String rhsAlbum = rhs.getAlbum();

                if (lhsAlbum == null) {
                    return rhsAlbum == null ? 0 : 1;
                }

                if (rhsAlbum == null) {
                    return -1;
                }
                return lhsAlbum.compareTo(rhsAlbum);
            });

            int albumId = 0;
            AlbumDataModel currentAlbum = null;

            for (MsbTab tab : msbTabs.getValue()) {

                if (currentAlbum != null) {
                    // Objects.equals lets tabs with no album form one group with a null name; the
                    // case-sensitive compareTo keeps "abc" and "Abc" in separate albums.
                    if (!Objects.equals(currentAlbum.getName(), tab.getAlbum())) {
                        currentAlbum.setFileLocation(AnnotationLocation.MYSONGBOOK);
                        albums.add(currentAlbum);
                        currentAlbum = null;
                    }
                }

                if (currentAlbum == null) {
                    currentAlbum = new AlbumDataModel(albumId++, tab.getAlbum());
                    currentAlbum.setArtistName(tab.getArtist());
                }

            }

            if (currentAlbum != null) {
                currentAlbum.setFileLocation(AnnotationLocation.MYSONGBOOK);
                albums.add(currentAlbum);
            }
        }

        return new MutableLiveData<>(albums);
    }

    /**
     * The argument is quoted, so it is matched as literal text, case-insensitively; albums with a
     * null name are skipped.
     */
    public List<AlbumDataModel> getAlbums(String regex) {
        Pattern patternBuilder = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);

        List<AlbumDataModel> albums = new ArrayList<>();

        if (allAlbums.getValue() != null) {

            for (AlbumDataModel album : allAlbums.getValue()) {

                if (album.getName() != null && patternBuilder.matcher(album.getName()).find()) {
                    albums.add(album);
                }
            }
        }
        return albums;
    }

    /**
     * Sorts msbTabs' list in place by artist with null artists at the end, then counts tabs per
     * run of equal names; artists [X, Y, X] give 0:X with 2 scores and 1:Y with 1. IDs are
     * positions in this order, so they can point to another artist after a reload.
     */
    public LiveData<List<ArtistDataModel>> buildArtists() {
        List<ArtistDataModel> artists = new ArrayList<>();

        if (isValid(msbTabs)) {

            Collections.sort(msbTabs.getValue(), (lhs, rhs) -> {
                String lhsArtist = lhs.getArtist();
                String rhsArtist = rhs.getArtist();

                if (lhsArtist == null) {
                    return 1;
                }

                if (rhsArtist == null) {
                    return -1;
                }
                return lhsArtist.compareTo(rhsArtist);
            });

            int artistId = 0;
            ArtistDataModel currentArtist = null;

            for (MsbTab tab : msbTabs.getValue()) {
                if (currentArtist != null) {
                    if (!Objects.equals(currentArtist.getName(), tab.getArtist())) {
                        currentArtist.setFileLocation(AnnotationLocation.MYSONGBOOK);
                        artists.add(currentArtist);
                        currentArtist = null;
                    }
                }

                if (currentArtist == null) {
                    currentArtist = new ArtistDataModel(artistId++, tab.getArtist());
                }

                currentArtist.setScoresCount(currentArtist.getScoresCount() + 1);
            }

            if (currentArtist != null) {
                currentArtist.setFileLocation(AnnotationLocation.MYSONGBOOK);
                artists.add(currentArtist);
            }

        }

        return new MutableLiveData<>(artists);
    }

    /**
     * Same literal, case-insensitive match as getAlbums(String).
     */
    public List<ArtistDataModel> getArtists(String regex) {

        Pattern patternBuilder = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);

        List<ArtistDataModel> artists = new ArrayList<>();

        if (allArtists.getValue() != null) {

            for (ArtistDataModel artistDataModel : allArtists.getValue()) {

                if (patternBuilder.matcher(artistDataModel.getName()).find()) {
                    artists.add(artistDataModel);
                }
            }
        }
        return artists;
    }

    /**
     * Returns the first case-insensitive name match as a new entity carrying the album model's ID.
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

    public ArtistEntity getArtist(String name) {
        if (allArtists.getValue() != null) {

            for (ArtistDataModel artist : allArtists.getValue()) {

                if (artist.getName().equalsIgnoreCase(name)) {
                    ArtistEntity artistEntity = new ArtistEntity(artist.getName());
                    artistEntity.id = artist.getId();
                    return artistEntity;
                }
            }
        }
        return null;
    }

    /**
     * IDs come from buildAlbums, so they are valid only for the current allAlbums list.
     */
    public AlbumEntity getAlbum(long albumID) {
        if (allAlbums.getValue() != null) {

            for (AlbumDataModel album : allAlbums.getValue()) {

                if (album.getId() == albumID) {
                    AlbumEntity albumEntity = new AlbumEntity(album.getName());
                    albumEntity.id = album.getId();
                    return albumEntity;
                }
            }
        }
        return null;
    }

    public AlbumDataModel getAlbumDataModel(long albumID) {
        if (allAlbums.getValue() != null) {

            for (AlbumDataModel album : allAlbums.getValue()) {

                if (album.getId() == albumID) {
                    return album;
                }
            }
        }
        return null;
    }

    public ArtistDataModel getArtistDataModel(long artistID) {

        if (allArtists.getValue() != null) {

            for (ArtistDataModel artist : allArtists.getValue()) {

                if (artist.getId() == artistID) {
                    return artist;
                }
            }
        }

        return null;
    }

    public ArtistEntity getArtist(long artistID) {
        if (allArtists.getValue() != null) {
            for (ArtistDataModel artist : allArtists.getValue()) {
                if (artist.getId() == artistID) {
                    ArtistEntity artistEntity = new ArtistEntity(artist.getName());
                    artistEntity.id = artistID;
                    return artistEntity;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan of the loaded catalogue by resource ID; null when none is loaded or none
     * matches.
     */
    public MsbTab getMsbTab(long resID) {
        if (msbTabs.getValue() != null) {
            for (MsbTab tab : msbTabs.getValue()) {
                if (tab.getResId() == resID) return tab;
            }
        }
        return null;
    }

    /**
     * Reposts the same list so observers recompute after flags on shared tabs change in place;
     * postValue can be called from any thread.
     */
    public void notifyDataChanged() {
        msbTabs.postValue(msbTabs.getValue());
    }

    @Override
    public void start() {
        // Reset the user and report loading before the status request, whose answer drives sign-in
        // handling and sync.
        currentMsbUser.setValue(null);
        syncResult.setValue(new Result.Loading<>(null));
        autoConnectAtStartUp = true;
        requestMsbServiceStatus(application.getApplicationContext());
    }

    @Override
    public void sync() {
        syncResult.setValue((new Result.Loading<>(null)));
        fetchAllTabs();
    }

    /**
     * Section order: free tab, last added, favorites, purchases, then all tabs. Priorities stay
     * within 0..4, so the subtraction cannot overflow; unknown titles share priority 4 with All
     * Tabs and would collide with it as TreeMap keys.
     */
    private final Comparator<String> msbComparator = new Comparator<String>() {

        private int sectionPriority(String section) {

            switch (section) {
                case FREETAB_SECTION_KEY:
                    return 0;
                case LAST_ADDED_SECTION_KEY:
                    return 1;
                case FAVORITES_SECTION_KEY:
                    return 2;
                case PURCHASES_SECTION_KEY:
                    return 3;
                case TABS_SECTION_KEY:
                default:
                    return 4;
            }
        }

        @Override
        public int compare(String lhs, String rhs) {
            return sectionPriority(lhs) - sectionPriority(rhs);
        }

    };

    /**
     * Returns the instance held by LibraryRepository rather than creating a new one.
     */
    static public MsbStorageService getInstance(Application application) {
        return LibraryRepository.getInstance(application).getMsbStorageService();
    }

    /**
     * Handles of the latest requests of each kind; signInRequest is what cancelSignIn cancels.
     */
    Request<JSONObject> updateUserRequest = null;
    Request<JSONObject> signInRequest = null;
    Request<JSONObject> getApiStatusRequest = null;

    /**
     * Same reference changes nothing. With an existing user and a new model, only subscriber
     * status, end of subscription and credits are copied into the existing object and it is re-set
     * to notify; a subscriber change also triggers sync unless a refresh is running. Otherwise
     * (signing in or out) the value is replaced and a sync starts. Example: credits 5 then 3
     * updates the count without a sync.
     */
    private void setUser(MsbUserModel model) {

        if (currentMsbUser.getValue() != model) {

            if (isValid(currentMsbUser) && model != null) {
                MsbUserModel userModel = (MsbUserModel) currentMsbUser.getValue();
                if (model.isSubscriber() != userModel.isSubscriber()) {
                    userModel.setSubscriber(model.isSubscriber());

                    if (!isUserRefreshing()) {
                        sync();
                    }
                }

                if (model.getEndOfSubscription() != userModel.getEndOfSubscription()) {
                    userModel.setEndOfSubscription(model.getEndOfSubscription());
                }

                if (model.getCredits() != userModel.getCredits()) {
                    userModel.setCredits(model.getCredits());
                }

                currentMsbUser.setValue(userModel);

            } else {
                currentMsbUser.setValue(model);
                sync();
            }
        }

        setUserRefreshing(false);
    }

    public void updateUser() {
        updateUserRequest = MySongBook.getCurrentUserAsync(application, responseListener);
    }

    /**
     * Connected simply means a user object is present.
     */
    public boolean isConnected() {
        return isValid(currentMsbUser);
    }

    /**
     * The cast holds because setUser stores only MsbUserModel or null.
     */
    public boolean isSubscribed() {
        return isConnected() && ((MsbUserModel) currentMsbUser.getValue()).isSubscriber();
    }

    public int creditsLeft() {
        return isConnected() ? ((MsbUserModel) currentMsbUser.getValue()).getCredits() : 0;
    }

    public void addTabToFavorites(long resourceID, FavoritesResultCallback resultCallback) {
        favoritesResultCallback = resultCallback;
        MySongBook.addTabToFavoriteAsync(application, resourceID, responseListener);
    }

    public void removeTabFromFavorites(long resourceID, FavoritesResultCallback resultCallback) {
        favoritesResultCallback = resultCallback;
        MySongBook.removeTabFromFavoriteAsync(application, resourceID, responseListener);
    }

    /**
     * Answered in onTabIDsLoaded from the purchase IDs, and only when the catalogue is loaded.
     */
    public void checkMsbTabIsPurchased(PurchasesResultCallback resultCallback) {
        purchasesResultCallback = resultCallback;
        MySongBook.getPurchasesAsync(application, responseListener);
    }

    /**
     * The outcome arrives as onTabBought or onTabPurchaseFailed, each of which clears the
     * callback.
     */
    public void buyTab(long resourceID, PurchasesResultCallback resultCallback) {
        purchasesResultCallback = resultCallback;
        MySongBook.buyTabAsync(application, resourceID, responseListener);
    }
}
