/*
 * Main score-browsing screen. A navigation drawer picks one of the score lists held by a
 * ScoreListsManager, and the toolbar search, floating button and preview fragment act on that
 * list. On each resume the activity imports any file carried by the launching intent: an http link
 * is downloaded by GPDownloadFilesTask, while a content or file URI is read into memory and stored
 * through FileListDataSource. It then rescans the score database on a background thread behind a
 * progress dialog. When that rescan reports back through onFinishRefreshFileListDataSource, the
 * list is redrawn and the imported file is opened. A connectivity receiver keeps the network flag
 * and the MSB loader in step, and a static instance field exposes the live activity to static
 * helpers.
 */
package com.prilevio.guitarpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.application.GPNotificationHelpers;
import com.prilevio.guitarpro.application.GPSearchManager;
import com.prilevio.guitarpro.database.FileListDataSource;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;
import com.prilevio.guitarpro.importers.ScoreImporter;
import com.prilevio.guitarpro.listactivities.AboutActivity;
import com.prilevio.guitarpro.lists.ScoreListInfo;
import com.prilevio.guitarpro.lists.ScoreListsManager;
import com.prilevio.guitarpro.msb.MSBConnectionFragment;
import com.prilevio.guitarpro.msb.MSBInfoFragment;
import com.prilevio.guitarpro.msb.MSBLoader;
import com.prilevio.guitarpro.network.GPDownloadFileInfo;
import com.prilevio.guitarpro.network.GPDownloadFilesTask;
import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadCreationActivity;
import com.prilevio.guitarpro.notepad.NotePadPropertiesActivity;
import com.prilevio.guitarpro.notepad.lists.TuningPresetListFragment;
import com.prilevio.guitarpro.notepad.lists.TuningSettingListFragment;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Track;

import external.GPWebServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the filename filter for .gp3, .gp4, .gp5 and .gpx cache files, and as the
 * callback target for the lists, preview, notepad, MSB, tuning, drawer and download components it
 * hosts.
 */
public class GuitarProActivity extends AppCompatActivity implements FilenameFilter,
                                                                    FileListDataSource.FileListDataSourceCallback,
                                                                    ListPresenterFragment.OnScoreItemSelectedListener,
                                                                    ScorePreviewFragment.OnScorePreviewClickListener,
                                                                    NotePadPropertiesActivity.OnPropertiesItemSelectedListener,
                                                                    NotePadCreationActivity.OnCreatedNotePadClickListener,
                                                                    MSBConnectionFragment.OnMSBConnectionListener,
                                                                    TuningSettingListFragment.OnTuningPresetSelectedListener,
                                                                    NavigationView.OnNavigationItemSelectedListener,
                                                                    GPDownloadFilesTask.OnDownloadFilesTaskListener
{

	/**
	 * Saved in onSaveInstanceState and restored in onCreate, defaulting to "artists" on a fresh
	 * start.
	 */
	private String currentTabTag = null;
	/**
	 * One progress dialog shared by both refresh paths. While it is showing, new refresh or sync
	 * requests are dropped, and onFinishRefreshFileListDataSource dismisses it and nulls it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Starts true so the first onResume refreshes the database, and is cleared once that refresh
	 * starts. An incoming file sets it true when stored and false when it cannot be opened, so
	 * later resumes refresh only after a successful local import.
	 */
	private boolean shouldRefreshDataSource = true;
    /**
     * Static flag other code can raise; the next finished refresh shows the download error dialog
     * and resets it to false.
     */
    public static boolean notifyAnErrorOccured;
	/**
	 * Limits the review prompt to the first finished refresh of this activity instance.
	 */
	private boolean reviewAlreadyAsked = false;
	/**
	 * This dialog and gameDialog are cancelled and cleared in onStop.
	 */
	private AlertDialog reviewDialog = null;
	private AlertDialog gameDialog = null;
    /**
     * Taken from ScorePreviewFragment.getInstance in onCreate, so it can be null.
     */
    private ScorePreviewFragment scorePreviewFragment;
    /**
     * Built with this activity. Its selected list drives the checked drawer item, the "lastTabTag"
     * saved in onStop and the list returned by getCurrentListPresenter.
     */
    private ScoreListsManager scoreListsManager = new ScoreListsManager(this);
    private DrawerLayout drawerLayout;
	/**
	 * The current background refresh or sync thread. stopRefreshingThread interrupts it before a
	 * new one replaces it and when the activity stops.
	 */
	private Thread refreshThread;

    /**
     * Last known connectivity, written by onResume from the active network and by the receiver
     * when the state changes.
     */
    private boolean networkStatus;

    /**
     * Reports the stored flag, not a fresh check of the network.
     */
    public boolean isNetwork() {
        return networkStatus;
    }

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Without a ConnectivityManager the broadcast is ignored and the stored state is kept.
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null)
            {
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                boolean newNetworkStatus =
                        networkInfo != null && networkInfo.isConnected();
                // Only a real change gets past here, so repeated broadcasts with the same state do
                // not clear the preview or restart a sync.
                if (networkStatus == newNetworkStatus)
                    return; // network is already set up
                networkStatus = newNetworkStatus;
                // A preview on screen is cleared when the connection drops.
                if (!networkStatus && ScorePreviewFragment.previewIsShown)
                {
                    scorePreviewFragment.clearPreview(true);
                }
                // The loader learns the new reachability before startSyncWithMSB runs, which
                // happens on both gains and losses of the network.
                GPApplication.sharedInstance().getMsbLoader().setMSBReachable(networkStatus);

                startSyncWithMSB();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned before anything else, so static helpers such as getInstance and isALargeScreen
        // see this activity during creation.
        instance = this;

		// Paired with releaseGPApplication in onDestroy.
		GPApplication.initGPApplication(getApplicationContext());


		// A recreated activity takes back its saved tag; a fresh one starts on "artists".
		if (savedInstanceState != null) {
            currentTabTag = savedInstanceState.getString("currentTabTag");
		} else {
			currentTabTag = "artists";
		}

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation button to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView view = (NavigationView) findViewById(R.id.nav_view);
        view.setNavigationItemSelectedListener(this);

        // The lists are registered on every creation; after a recreation the selected list takes
        // back the fragment restored under its tag. The initial list is picked from the
        // "lastTabTag" saved in onStop, or "title" when none was saved.
        initListPresenterFragments();

        // Must run after initListPresenterFragments, because it reads the list that call just
        // selected to check the matching drawer item.
        selectLastNavigationDrawerMenuItem(view);

        // preview
        scorePreviewFragment = ScorePreviewFragment.getInstance();
        // Only an existing preview fragment gets this activity as its click listener.
        if (scorePreviewFragment != null)
            scorePreviewFragment.attachListener(this);

        // register receiver that detects network connectivity changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // set currently playing conductor to null and pause if needed
        Conductor playingConductor = Conductor.currentlyPlayingConductor();
        // A conductor still playing when this screen is created is paused and the global playing
        // conductor cleared, so playback does not continue behind the list screen.
        if (playingConductor != null)
        {
            playingConductor.pause();
            playingConductor.setCurrentlyPlayingConductor(null);
        }
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A finished preview is cleared on a handled configuration change such as rotation, while
        // one still loading is left alone.
        if (!ScorePreviewFragment.isLoadingAPreview() && ScorePreviewFragment.previewIsShown && scorePreviewFragment != null)
            scorePreviewFragment.clearPreview(true);
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onStart() {
		super.onStart();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate, so a recreated activity keeps the same tag.
        outState.putString("currentTabTag", currentTabTag);
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onStop()
    {
		// Save settings
		SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The MSB loader's signed-in state is persisted under "signedIn" in the same "Settings"
		// file as the list tag.
		editor.putBoolean("signedIn", GPApplication.sharedInstance().getMsbLoader().isSignedIn());

        // The selected list's tag is saved as "lastTabTag", so initListPresenterFragments reopens
        // the same list on the next creation.
        if (scoreListsManager != null)
        {
            ScoreListInfo info = scoreListsManager.lastScoreListInfo();
            if (info != null)
                editor.putString("lastTabTag", info.getTag());
        }

		editor.apply();

		// A running refresh thread is interrupted when the activity stops, which leaves its
		// progress dialog to the next refresh check.
		stopRefreshingThread();

		if (reviewDialog != null) {
			reviewDialog.cancel();
			reviewDialog = null;
		}

		if (gameDialog != null) {
			gameDialog.cancel();
			gameDialog = null;
		}

		super.onStop();
	}

	/**
	 * Only a thread that is still alive is interrupted and dropped, and a finished one stays
	 * referenced until the next refresh replaces it. Interrupting only sets the thread's interrupt
	 * flag; the work stops only if the code running on it checks that flag.
	 */
	private void stopRefreshingThread()
    {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	/**
	 * Shared error dialog for a failed import, a failed download or an error flagged through
	 * notifyAnErrorOccured; its single button only closes it.
	 */
	private void showErrorDialog()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuitarProActivity.this);
		builder.setMessage(R.string.UnableToDownloadFile)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the fixed reinstall message with a single button that closes it.
	 */
	public void showgGlobalErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuitarProActivity.this);
		builder.setMessage(R.string.NeedToReinstallApplication)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Replacing the stored intent lets the onResume that follows handle a file sent to the already
     * running activity.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
    }

	@Override
	public void onResume()
	{
        instance = this;

        super.onResume();

        // The intent's data URI is consumed here. It is cleared after a failure or a successful
        // store, so a later resume does not import the same file again.
        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean cannotOpenFile = false;
        if (data != null)
        {
            String scheme = data.getScheme();
            // An http link is downloaded asynchronously and the result arrives in onPostExecute.
            // Content and file URIs are read right here, on the main thread.
            if (scheme.equals("http"))
            {
                new GPDownloadFilesTask(this).execute(data);
            }
            else
            {
                InputStream stream = null;
                String filename = null;
                try
                {
                    if (scheme.equals(ContentResolver.SCHEME_CONTENT))
                    {
                        stream = getContentResolver().openInputStream(data);
                        // The content is opened twice: the first stream is kept for copying, and
                        // the second is only examined by ScoreImporter to pick the extension. The
                        // stored name is the next untitled name plus that type's text in lower
                        // case; a type printing as "GP5", for instance, gives a name ending in
                        // ".gp5".
                        String extension = ScoreImporter.typeFromStream(new BufferedInputStream(getContentResolver().openInputStream(data))).toString().toLowerCase(Locale.getDefault());
                        filename = FileListDataSource.getNextUntitledName() + "." + extension;
                    }
                    else if (scheme.equals(ContentResolver.SCHEME_FILE))
                    {
                        // A file URI keeps the file's own name.
                        String path = data.getPath();
                        File file = new File(path);
                        stream = new FileInputStream(path);
                        filename = file.getName();
                    }
                }
                catch (FileNotFoundException e)
                {
                    Log.e(getClass().getName(), e.getMessage());
                    cannotOpenFile = true;
                }

                if (stream != null)
                {
                    // The whole file is copied into memory in 1024-byte chunks before it is handed
                    // to FileListDataSource.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    try
                    {
                        while ((length = stream.read(buffer)) != -1)
                            byteArrayOutputStream.write(buffer, 0, length);
                    }
                    catch (IOException e)
                    {
                        Log.e(getClass().getName(), e.getMessage());
                        cannotOpenFile = true;
                    }
                    finally
                    {
                        try
                        {
                            // The source stream is closed whether or not the copy succeeded. A
                            // failure to close is only logged and does not mark the import as
                            // failed.
                            stream.close();
                        }
                        catch (IOException e)
                        {
                            Log.e(getClass().getName(), e.getMessage());
                        }
                    }

                    // On a read error, nothing read before the failure is passed on.
                    if (!cannotOpenFile)
                        cannotOpenFile = !handleFileOpenFromURI(byteArrayOutputStream, filename);
                }

                // On failure the URI is dropped, the error dialog shown and this resume's refresh
                // suppressed. On success a refresh is forced, so the new file appears in the list
                // and onFinishRefreshFileListDataSource can open it.
                if (cannotOpenFile)
                {
                    getIntent().setData(null);
                    showErrorDialog();
                    shouldRefreshDataSource = false;
                }
                else
                {
                    shouldRefreshDataSource = true;
                }
            }
        }

        // The network state is re-read on every resume, because the receiver only reports changes.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        networkStatus =
                networkInfo != null && networkInfo.isConnected();


		// Sign-in starts only when a network is up, while the refresh always runs both the library
		// rescan and the MSB update.
		if (shouldRefreshDataSource)
		{
            if (networkStatus)
                signInBackground();
            startRefreshDatabaseWithLibraryAndMSB(true, true);

			shouldRefreshDataSource = false;
		}
	}

    /**
     * Preprocessing handler for when a file is open from an external link
     * @param byteArrayOutputStream the stream to write
     * @param filename the filename under which the file should be saved, null if no specific name needs to be set
     */
    private boolean handleFileOpenFromURI(@NonNull ByteArrayOutputStream byteArrayOutputStream, String filename)
    {
        try
        {
            // Returns true only when FileListDataSource stored the bytes and returned a path. That
            // path goes into the "fileOpenedFromURI" extra, which startPlayerFromURI reads after
            // the next finished refresh, and the URI is cleared at the same moment so the import
            // is not repeated.
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            String newFile = FileListDataSource.addDataWithContext(data,
                                                                    filename,
                                                                    this.getApplicationContext());
            if (newFile != null)
            {
                Intent getIntent = getIntent();
                getIntent.setData(null);
                getIntent.putExtra("fileOpenedFromURI", newFile);
                return true;
            }

        }
        catch (IOException e)
        {
            // Any IOException ends with a false result, which makes the caller show the error
            // dialog.
            Log.e("DEBUG", e.getMessage());
        }

        return false;
    }

	@Override
	public void onPostExecute(GPDownloadFileInfo info) {
        // A null result or a failed store clears the URI and shows the error. A stored file
        // triggers a library-only refresh, whose completion opens the file through
        // startPlayerFromURI.
        if (info != null)
        {
            if (handleFileOpenFromURI(info.stream, info.filename))
            {
                startRefreshDatabaseWithLibraryAndMSB(true, false);
                Log.d(getClass().getName(), "onPostExecute");
            }
            else
            {
                getIntent().setData(null);
                showErrorDialog();
            }
        } else
        {
            getIntent().setData(null);
            showErrorDialog();
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // If the shown preview's fragment reports that the preview needs building, the preview is
        // cleared instead of being left on screen.
        if (ScorePreviewFragment.previewIsShown && scorePreviewFragment != null && scorePreviewFragment.needBuildPreview())
        {
            scorePreviewFragment.clearPreview(true);
        }
    }

    /** download from msb if needed and update the score database */
    public void startRefreshDatabaseWithLibraryAndMSB(final boolean library, final boolean msb)
    {
	    // A showing progress dialog means a refresh or sync is already under way, so this call is
	    // dropped along with its flags. For example, a library-only refresh requested during an
	    // MSB sync never runs.
	    if (progressDialog != null && progressDialog.isShowing())
		    return;

	    // The dialog is not cancelable and stays up until onFinishRefreshFileListDataSource
	    // dismisses it; the library rescan also receives it.
	    progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.RefreshDataBase), false, false, null);
	    stopRefreshingThread();
	    final FileListDataSource.FileListDataSourceCallback callback = this;
	    // On the worker thread, MSB files are updated before the library is rescanned. Only the
	    // rescan step receives this activity as its callback.
	    refreshThread = new Thread(new Runnable() {
		    @Override
		    public void run() {
                if (msb)
		            FileListDataSource.updateMSBFiles();
                if (library)
		            FileListDataSource.refreshFileListWithLoadingScreen(progressDialog, callback);
	        }
	    });
	    refreshThread.start();
    }

    /** download from msb if needed and update the score database */
    public void startSyncWithMSB()
    {
        // Same guard as in startRefreshDatabaseWithLibraryAndMSB: while any refresh or sync dialog
        // is showing, the request is dropped.
        if (progressDialog != null && progressDialog.isShowing())
            return;

	    progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.GuitarProIsRetrievingScores), false, false, null);
        // Stopping the previous thread and starting the new one both happen while holding the
        // activity's lock.
        synchronized (this)
        {
            stopRefreshingThread();
            final FileListDataSource.FileListDataSourceCallback callback = this;
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This activity is passed to the MSB update as its FileListDataSourceCallback.
                    FileListDataSource.updateMSBFilesWithDialog(callback);
                }
            });
            refreshThread.start();
        }
    }

	@Override
	public void onFinishRefreshFileListDataSource()
	{
		// The order matters. The dialog closes first so the guards accept new requests, then the
		// list is redrawn, then a file imported from a URI opens, then pending errors and the
		// one-time review prompt appear, and finally search visibility follows the current list.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		refreshCurrentTabContent();
        
		startPlayerFromURI();

        if (notifyAnErrorOccured)
        {
            showErrorDialog();
            notifyAnErrorOccured = false;
        }

		// The review prompt is considered once per activity instance, whether or not the helper
		// returned a dialog.
		if (!reviewAlreadyAsked) {
			reviewDialog = GPNotificationHelpers.showReviewAlertIfNeeded(this);
			if (reviewDialog != null)
				reviewDialog.show();
			reviewAlreadyAsked = true;
		}

        // display search bar
        scoreListsManager.updateSearchMenuItemVisibility();
	}

    private void setupFloatingActionBar(int menuItemId)
    {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        if (fab != null)
        {
            // The notepad list gets a button that creates a new notepad. Every other list gets an
            // add button that starts the wifi import dialog in startAddActivity.
            final boolean isNotePad = menuItemId == R.id.navigation_notepad ? true : false;
            fab.setImageResource(isNotePad ? R.drawable.ic_notepad_white : R.drawable.ic_add);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNotePad)
                        startNotePadActivity();
                    else
                        startAddActivity();
                }
            });
        }
    }

    private void setupActionBarTitle(MenuItem navigationItem)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setTitle(navigationItem.getTitle());
    }

	private void initListPresenterFragments()
    {
        // Nine lists are registered under the tags that selectLastNavigationDrawerMenuItem and
        // onNavigationItemSelected map to drawer items, and only "files" uses
        // FilesPresenterFragment.
        scoreListsManager.addList("title", ListPresenterFragment.class);
        scoreListsManager.addList("artist", ListPresenterFragment.class);
        scoreListsManager.addList("msb", ListPresenterFragment.class);
        scoreListsManager.addList("album", ListPresenterFragment.class);
        scoreListsManager.addList("files", FilesPresenterFragment.class);
        scoreListsManager.addList("notepad", ListPresenterFragment.class);
        scoreListsManager.addList("favorite", ListPresenterFragment.class);
        scoreListsManager.addList("recentlyAdd", ListPresenterFragment.class);
        scoreListsManager.addList("history", ListPresenterFragment.class);

        SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        String scoreListTag = settings.getString("lastTabTag", "title");
        scoreListsManager.selectScoreList(scoreListTag);
	}

    /**
     * Maps the selected list's tag back to its drawer item, then checks that item and sets the
     * title and button. An unknown tag leaves the id at -1 and changes nothing, while a known id
     * missing from the menu still sets up the button.
     */
    private void selectLastNavigationDrawerMenuItem(@NonNull NavigationView navigationView)
    {
        if (scoreListsManager == null)
            return;

        ScoreListInfo info = scoreListsManager.lastScoreListInfo();
        if (info == null)
            return;

        int selectedNavigationItemId = -1;
        switch (info.getTag())
        {
            case "album":
            { selectedNavigationItemId = R.id.navigation_albums; break; }
            case "artist":
            { selectedNavigationItemId = R.id.navigation_artists; break; }
            case "files":
            { selectedNavigationItemId = R.id.navigation_files; break; }
            case "favorite":
            { selectedNavigationItemId = R.id.navigation_favorites; break; }
            case "title":
            { selectedNavigationItemId = R.id.navigation_scores; break; }
            case "notepad":
            { selectedNavigationItemId = R.id.navigation_notepad; break; }
            case "msb":
            { selectedNavigationItemId = R.id.navigation_mysongbook; break; }
            case "recentlyAdd":
            { selectedNavigationItemId = R.id.navigation_recently_add; break; }
            case "history":
            { selectedNavigationItemId = R.id.navigation_history; break; }
        }

        if (selectedNavigationItemId != -1)
        {
            MenuItem navigationItem = navigationView.getMenu().findItem(selectedNavigationItemId);
            if (navigationItem != null)
            {
                navigationItem.setCheckable(true);
                navigationItem.setChecked(true);
                setupActionBarTitle(navigationItem);
            }
            setupFloatingActionBar(selectedNavigationItemId);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A GPSearchManager is built only when the search item has a SearchView action view. It is
		// stored in scoreListsManager, which later uses it to update the item's visibility and
		// reset it in onDestroy.
		getMenuInflater().inflate(R.menu.main_menu, menu);

        // getting the search view from the menu
        SearchView searchView = (SearchView) menu.findItem(R.id.search_menu_item).getActionView();
        
        // attach a search manager to the search view
        if (searchView != null)
            scoreListsManager.setSearchManager(new GPSearchManager(searchView, this, menu.findItem(R.id.search_menu_item)));

		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

        return true;
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The options menu opens only when the back stack is empty, so it stays closed while a
		// dialog fragment shown through showDialogFragment is up.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected void onDestroy() {
		// Cached score files are removed from the external cache, application state is released
		// and the static instance cleared. The search manager is reset, and the receiver
		// registered in onCreate is unregistered last.
		cleanGPFilesInExternalCacheDirectory();
		GPApplication.releaseGPApplication();

		instance = null;

        GPSearchManager manager = scoreListsManager.searchManager();
        if (manager != null)
            manager.reset();

		super.onDestroy();

        // unregister receiver
		unregisterReceiver(receiver);
	}

	@Nullable
	private String getLocalIpAddress()
    {
		try {
			// Walks interfaces and their addresses in the order the system lists them and returns
			// the first non-loopback address whose text has no colon, which skips IPv6 addresses.
			// Returns null when no such address exists or the listing fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						if (ip.contains(":")) continue;
						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WEBSERVER", ex.toString());
		}
		return null;
	}

	private void startAddActivity()
    {
		// Offers import over wifi. When wifi is on and the private "webserver/webfiles" directory
		// exists, a GPWebServer is created on port 8080. The dialog then shows the address to open
		// from a computer. Without wifi, that directory or a local IPv4 address, no server stays
		// running and the dialog shows an error text instead.
		boolean isRunning = false;
		GPWebServer webServer = null;

		String title;
		String message;
		File rootPath = getApplicationContext().getDir("webserver", Context.MODE_PRIVATE);
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (wm != null && wm.isWifiEnabled()) {
			try {
				File webFilesPath = new File(rootPath, "webfiles");
				if (webFilesPath.exists() && webFilesPath.isDirectory()) {
					webServer = new GPWebServer(8080, webFilesPath);
					isRunning = true;
				}
			} catch (IOException e) {
				Log.e("WEBSERVER", "Couldn't start web server" + e.getMessage());
			}

			if (webServer != null) {
				Log.v("WEBSERVER", "Server started at " + this.getLocalIpAddress());
				// The screen is kept on while the server runs. Both the dialog button and the
				// dismiss listener clear this flag.
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// The address is looked up again at each use. If none is found at this point, the
				// just-created server is stopped and the no-wifi text is shown.
				if (this.getLocalIpAddress() == null) {
					webServer.stop();
					message = getString(R.string.NoWifi);
					isRunning = false;
				} else {
					message = getString(R.string.FromAComputer) + ", "
							+ getString(R.string.TypeTheFollowingAddress) + "\n" + "\n" + "http://" + this.getLocalIpAddress() + ":8080";
					isRunning = true;
				}
			} else {
				isRunning = false;
				message = getString(R.string.Error);
			}
		} else {
			message = getString(R.string.NoWifi);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final TextView messageText = new TextView(this);
		messageText.setPadding(10, 10, 10, 10);
		messageText.setText(message);
		messageText.setTextSize(18);
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(messageText);

		// The button reads Stop while a server is running and cancel otherwise.
		title = getString(isRunning ? R.string.Stop : android.R.string.cancel);
        final boolean finalIsRunning = isRunning;
        final GPWebServer finalWebServer = webServer;
        builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (finalIsRunning && finalWebServer != null) {
                    finalWebServer.stop();
	                startRefreshDatabaseWithLibraryAndMSB(true, false);
                }
            }
        });

		AlertDialog alert = builder.create();
		alert.show();
        final boolean finalIsRunning1 = isRunning;
        final GPWebServer finalWebServer1 = webServer;
        // Pressing the button also dismisses the dialog, so this listener runs after the button's.
        // Its refresh request is then dropped, because the first request's progress dialog is
        // already showing.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (finalIsRunning1 && finalWebServer1 != null) {
                    finalWebServer1.stop();
	                startRefreshDatabaseWithLibraryAndMSB(true, false);
                }
            }
        });
	}

    private void startAboutActivity()
    {
        // Does nothing if the About fragment is already shown; otherwise shows it as a dialog
        // fragment, with the display mode passed as "tabletMode".
        if (isDialogFragmentPresent(AboutActivity.class.getName()))
            return;

        AboutActivity menuSignUpScreen = new AboutActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("tabletMode", GPApplication.sharedInstance().getDisplayMode() == GPApplication.ApplicationDisplayMode.LARGE);
        menuSignUpScreen.setArguments(bundle);

        showDialogFragment(menuSignUpScreen, AboutActivity.class.getName());
    }

	private void startNewsActivity() {
        // Loads the news page into a WebView placed inside a plain alert dialog.
        WebView theWebPage = new WebView(this);
        theWebPage.loadUrl(getString(R.string.NewsUrl));
        new AlertDialog.Builder(this).setView(theWebPage).show();
	}

    private void startNotePadActivity()
    {
        // The creation fragment is tagged with NotePadPropertiesActivity's class name, and the
        // presence check uses that same tag, so a second tap while it is shown does nothing.
        if (isDialogFragmentPresent(NotePadPropertiesActivity.class.getName()))
            return;

        NotePadCreationActivity notePadCreationActivity = new NotePadCreationActivity();
        notePadCreationActivity.setScore(NotePadActivity.initANewScore());
        Bundle bundle = new Bundle();
        bundle.putBoolean("tabletMode", GPApplication.sharedInstance().getDisplayMode() == GPApplication.ApplicationDisplayMode.LARGE);
        notePadCreationActivity.setArguments(bundle);

        showDialogFragment(notePadCreationActivity, NotePadPropertiesActivity.class.getName());
    }

    public void startMSBConnectionFragment()
    {
        MSBConnectionFragment signInFragment = new MSBConnectionFragment();
        Bundle bundle = new Bundle();
        // Unlike the other dialogs, tablet mode here comes from the physical screen size through
        // isALargeScreen, not from the chosen display mode.
        bundle.putBoolean("tabletMode", isALargeScreen());
        signInFragment.setArguments(bundle);
        showDialogFragment(signInFragment, MSBConnectionFragment.class.getName());
    }

	private void refreshCurrentTabContent()
    {
        // Only a list shown by a plain ListPresenterFragment is refreshed; any other selected list
        // is left as it is.
        ListPresenterFragment listPresenterFragment = getCurrentListPresenter();
        if (listPresenterFragment != null)
            listPresenterFragment.refresh(null);
	}

    @Nullable
    public ListPresenterFragment getCurrentListPresenter()
    {
        if (scoreListsManager != null)
        {
            ScoreListInfo info = scoreListsManager.lastScoreListInfo();
            if (info != null)
            {
                Fragment fragment = info.getFragment();
                // The exact class test rejects FilesPresenterFragment and any subclass, so for the
                // "files" list this returns null.
                if (fragment != null && fragment.getClass() == ListPresenterFragment.class)
                    return (ListPresenterFragment) fragment;
            }
        }
        return null;
    }

	/**
	 * Set in onCreate and onResume and cleared in onDestroy, it gives static helpers such as
	 * isALargeScreen and showGlobalSettingDialog access to the live activity.
	 */
	private static GuitarProActivity instance = null;

	public static GuitarProActivity getInstance() {
		return instance;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// Used by cleanGPFilesInExternalCacheDirectory. With the leading ".*", find accepts any
		// name containing .gp3, .gp4, .gp5 or .gpx, case-sensitively and even with text after it,
		// so "song.gp5.bak" passes but "song.GP5" does not.
		Pattern p = Pattern.compile(".*\\.gp(?:3|4|5|x)");
		Matcher m = p.matcher(filename);
		return m.find();
	}

	private void startPlayerFromURI() {
		Intent intent = getIntent();
		String path = intent.getStringExtra("fileOpenedFromURI");
		// The extra and URI are cleared before opening, so a later refresh does not reopen the
		// same file.
		if (path != null) {
			intent.removeExtra("fileOpenedFromURI");
            intent.setData(null);
			GPApplication.sharedInstance().openDocument(path, this, false);
		}
     }

	private void cleanInternalCacheDirectory() {
		File dir = getCacheDir();
		for (File file : dir.listFiles()) {
			file.delete();
			Log.d("DEBUG", "file deleted with path " + file.getPath());
		}
		Log.d("DEBUG", "file count in cache " + dir.listFiles().length);
	}

	private void cleanGPFilesInExternalCacheDirectory() {

		// Deletes from the external cache only the files accept matches. Returns early when there
		// is no external cache directory or nothing matches.
		File dir = getExternalCacheDir();
        if (dir == null)
            return;
        File[] files = dir.listFiles(this);
        if (files == null || files.length == 0)
            return;
		for (File file : dir.listFiles(this)) {
			file.delete();
			Log.d("DEBUG", "file deleted with path " + file.getPath());
		}
	}

	// Helper

	public static boolean isALargeScreen() {
        // Returns false when there is no live activity. Otherwise every size other than normal and
        // small counts as large, including large, xlarge and undefined.
        GuitarProActivity activity = getInstance();
        if (activity == null)
            return false;
		int screenLayout = getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return !(screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

	// Settings

    public void showGlobalSettingDialog()
    {
        // Built from the static instance rather than this, so it uses the live activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(GuitarProActivity.getInstance());
        LayoutInflater inflater = GuitarProActivity.getInstance().getLayoutInflater();
        TableLayout layout = (TableLayout) inflater.inflate(R.layout.global_settings_layout, null);
        builder.setView(layout);


        SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);

        // Tablet mode defaults to the application's own choice when never saved, and the sample
        // rate setting defaults to true.
        boolean isTabletMode = settings.getBoolean("tabletMode", GPApplication.sharedInstance().defineTabletAsDefaultDisplayMode());
        // Each setting row is a RelativeLayout whose first child is the label and second child the
        // checkbox, so these child indexes must match the layout.
        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.global_setting_tablet_mode);
        TextView textView = (TextView) relativeLayout.getChildAt(0);
        textView.setText(R.string.TabletMode);
        CheckBox checkBox = (CheckBox) relativeLayout.getChildAt(1);
        checkBox.setChecked(isTabletMode);
        checkBox.setOnClickListener(new OnCheckBoxClickListener("tabletMode"));

        boolean sampleRate = settings.getBoolean("sampleRate", true);
        relativeLayout = (RelativeLayout) layout.findViewById(R.id.global_setting_sound_quality);
        textView = (TextView) relativeLayout.getChildAt(0);
        textView.setText(R.string.SampleRate);
        checkBox = (CheckBox) relativeLayout.getChildAt(1);
        checkBox.setChecked(sampleRate);
        checkBox.setOnClickListener(new OnCheckBoxClickListener("sampleRate"));

        // Each checkbox saves and applies its own key when clicked, so the OK button only has to
        // close the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void saveBoolSettings(String settingTag, boolean value)
    {
        // Writes into the same "Settings" file that onCreate's list selection and the settings
        // dialog read. apply writes to disk asynchronously.
        SharedPreferences settings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(settingTag, value);
        editor.apply();
    }

    // Implements the preview event for ScorePreviewFragment

    @Override
    public void onScorePreviewClick(String path)
    {
        // A notepad preview opens the notepad editor with the path in the "File" extra; any other
        // preview opens the score through GPApplication.
        if (ScorePreviewFragment.isNotePadPreview)
        {
            Intent newActivity = new Intent(this, NotePadActivity.class);
            newActivity.putExtra("File", path);
            startActivity(newActivity);
        }
        else
        {
	        GPApplication.sharedInstance().openDocument(path, this, false);
        }
    }

    @Override
    public void onScoreItemSelectedForPreview(String path)
    {
        // Same call as opening a score, but with the last flag true, the only call in this class
        // that passes true.
        GPApplication.sharedInstance().openDocument(path, this, true);
    }

    @Override
    public void onScoreItemSelectedForOpening(String path)
    {
        GPApplication.sharedInstance().openDocument(path, this, false);

    }

    @Override
    public void onNotePadItemSelectedForOpening(String path)
    {
        // Start a notepad activity
        Intent newActivity = new Intent(this, NotePadActivity.class);
        // The path travels in the "File" extra, the same key used by onScorePreviewClick.
        newActivity.putExtra("File", path);
        startActivity(newActivity);
    }

    /**
     * Back works from the innermost layer outward: an open drawer, then the top back stack entry
     * such as a dialog fragment, then the current list's own content. The activity finishes only
     * when the list has nothing left to close.
     */
    @Override
    public void onBackPressed()
    {
        // Just close the drawer
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // if fragment are in the stack remove one
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
            return;
        }

        // let the current list dismiss its content, otherwise finish
        if (scoreListsManager != null && !scoreListsManager.dismissTabContent())
        {
            finish();
        }
    }

    /** Tag fragment with given tag added to the stack */
    public void showDialogFragment(DialogFragment newFragment, String tag)
    {
        // The tag doubles as the duplicate check, so nothing is shown while a fragment is
        // registered under it. Otherwise DialogFragment.show adds the fragment under the tag and
        // commits the transaction, and its back stack entry lets Back close the dialog.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // if fragment with the same tag present, return
        if (getSupportFragmentManager().findFragmentByTag(tag) != null)
            return;

        // Add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);

        newFragment.show(transaction, tag);
    }

    public boolean isDialogFragmentPresent(String tag)
    {
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Saves a checkbox's state under its key and applies it at once: "sampleRate" updates
     * GPApplication's sample rate, and "tabletMode" switches the display mode between LARGE and
     * SMALL.
     */
    public class OnCheckBoxClickListener implements View.OnClickListener
    {
        private String settingKey = null;

        OnCheckBoxClickListener(String settingKey)
        {
            this.settingKey = settingKey;
        }

        @Override
        public void onClick(View view)
        {
            CheckBox checkBox = (CheckBox) view;
            saveBoolSettings(settingKey, checkBox.isChecked());

            if (settingKey.equals("sampleRate"))
                GPApplication.setSampleRate(checkBox.isChecked());
            if (settingKey.equals("tabletMode"))
                GPApplication.sharedInstance().setDisplayMode(checkBox.isChecked() ? GPApplication.ApplicationDisplayMode.LARGE
                        : GPApplication.ApplicationDisplayMode.SMALL);
        }
    }

    @Override
    public void onPropertiesItemSelected(int rowIndex, Track currentTrack)
    {
        // Opens the notepad editing fragment for the chosen row. Rows other than instrument,
        // string and tuning do nothing.
        boolean largeScreen = GPApplication.sharedInstance().getDisplayMode() == GPApplication.ApplicationDisplayMode.LARGE;

        if (rowIndex == NotePadPropertiesActivity.INSTRUMENT_ROW_INDEX)
        {
            NotePadActivity.prepareInstrumentFragment(this, currentTrack, true, largeScreen);
        }
        else if (rowIndex == NotePadPropertiesActivity.STRING_ROW_INDEX)
        {
            NotePadActivity.prepareStringsFragment(this, currentTrack, true);
        } else if (rowIndex == NotePadPropertiesActivity.TUNING_ROW_INDEX)
        {
            NotePadActivity.prepareTuningFragment(this, currentTrack, largeScreen);
        }
    }

    @Override
    public void onPropertiesFragmentIsDismissed()
    {

    }

    @Override
    public void onCreatedNotePadListener(String path)
    {
        // Pops the creation dialog off the back stack, if one is there, before NotePadActivity
        // opens the new file. The empty transaction is committed with back stack use disabled.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Keep the transaction off the back stack
        transaction.disallowAddToBackStack();

        onNotePadItemSelectedForOpening(path);

        transaction.commit();
    }

    @Override
    public void onMSBSignInFinished()
    {
        // Closes the top back stack entry, which is the sign-in dialog when it was opened through
        // showDialogFragment, then starts an MSB sync.
        getSupportFragmentManager().popBackStack();
        startSyncWithMSB();
    }

    @Override
    public void onMSBMoreInformationClick()
    {
        MSBInfoFragment infoFragment = new MSBInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("tabletMode", isALargeScreen());
        infoFragment.setArguments(bundle);
        showDialogFragment(infoFragment, MSBInfoFragment.class.getName());
    }

    /** MSB Button has been clicked, now initiating sign in, out... */
    @Override
    public void onMSBClick()
    {
        // When signed in, the sign-out runs in the background and the local MSB files are cleaned
        // right away, without waiting for that thread. When signed out, the connection dialog is
        // shown.
        if (GPApplication.sharedInstance().getMsbLoader().isSignedIn())
        {
            signOutBackground();
	        FileListDataSource.cleanMSBFiles();
        }
        else
        {
            startMSBConnectionFragment();
        }
    }

    private void signInBackground()
    {
        // Runs on its own thread, separate from refreshThread, so stopRefreshingThread does not
        // stop it and it has no set order relative to the refresh started alongside it in
        // onResume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
                msbLoader.signIn();
            }
        }).start();
    }

    private void signOutBackground()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signs out and then forgets the stored password, in that order, on a separate
                // thread.
                MSBLoader msbLoader = GPApplication.sharedInstance().getMsbLoader();
                msbLoader.signOut();
                msbLoader.forgetPassword();
            }
        }).start();
    }

    // Implementation of TuningSettingListFragment

    @Override
    public void onTuningItemSelected(Track track)
    {
        // Shows the tuning preset list only once. Its arguments carry the track and tablet mode,
        // and its parent is the tuning setting fragment found by its class-name tag, which may be
        // null.
        FragmentManager fragmentManager = getSupportFragmentManager();

        boolean largeMode = (GPApplication.sharedInstance().getDisplayMode() == GPApplication.ApplicationDisplayMode.LARGE);

        // if tuning preset is showing do nothing
        if (isDialogFragmentPresent(TuningPresetListFragment.class.getName()))
            return;

        // Add tuning presets
        TuningPresetListFragment tuningPresetListFragment = new TuningPresetListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("track", track);
        bundle.putBoolean("tabletMode", largeMode);
        tuningPresetListFragment.setArguments(bundle);

        Fragment parentFragment = fragmentManager.findFragmentByTag(TuningSettingListFragment.class.getName());
        tuningPresetListFragment.setParent(parentFragment);

        // Add the transaction to the back stack so the user can navigate back
        showDialogFragment(tuningPresetListFragment, TuningPresetListFragment.class.getName());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // List items switch the selected list and become the checked drawer item with a matching
        // title and button. Settings, news and about open a dialog and leave the current selection
        // as it was. The drawer closes in every case, and the event is always reported as handled.
        int itemId = item.getItemId();
        // Handle navigation view item clicks here.
        boolean isSelectable = true;
        switch (itemId)
        {
            case R.id.navigation_scores:
            {
                scoreListsManager.selectScoreList("title");
                break;
            }
            case R.id.navigation_recently_add:
            {
                scoreListsManager.selectScoreList("recentlyAdd");
                break;
            }
            case R.id.navigation_albums:
            {
                scoreListsManager.selectScoreList("album");
                break;
            }
            case R.id.navigation_artists:
            {
                scoreListsManager.selectScoreList("artist");
                break;
            }
            case R.id.navigation_favorites:
            {
                scoreListsManager.selectScoreList("favorite");
                break;
            }
            case R.id.navigation_history:
            {
                scoreListsManager.selectScoreList("history");
                break;
            }
            case R.id.navigation_notepad:
            {
                scoreListsManager.selectScoreList("notepad");
                break;
            }
            case R.id.navigation_files:
            {
                scoreListsManager.selectScoreList("files");
                break;
            }
            case R.id.navigation_mysongbook:
            {
                scoreListsManager.selectScoreList("msb");
                break;
            }
            case R.id.navigation_settings:
            {
                showGlobalSettingDialog();
                isSelectable = false;
                break;
            }
            case R.id.navigation_news:
            {
                startNewsActivity();
                isSelectable = false;
                break;
            }
            case R.id.navigation_about:
                startAboutActivity();
                isSelectable = false;
                break;
            default:
                break;
        }

        if (drawerLayout != null)
            drawerLayout.closeDrawer(GravityCompat.START);

        if (isSelectable)
        {
            item.setCheckable(true);
            item.setChecked(true);
            setupActionBarTitle(item);
            setupFloatingActionBar(itemId);
        }

        return true;
    }
}
