/*
 * Drives LibraryActivity under Robolectric as a user would. The tests cover the first-run list,
 * the artist and album tabs, favorites, history, search, swipe to delete, imports from the device,
 * a computer, another app or a link, the file browser, settings, help pages, the review prompt and
 * the remembered destination. Each test starts from AppState.freshInstall and ends with
 * restartProcess; tests that check what survives a restart call restartProcess and launch again
 * partway through. Waits go through AppState.until and modelsUntil, which idle the main looper
 * while loading continues, and rows are identified by their primary text.
 */
package com.prilevio.guitarpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.testsupport.AppState;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.testsupport.Scores;
import com.prilevio.guitarpro.testsupport.TestScores;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library screens, from the launcher, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    /**
     * Its files and preferences outlast restartProcess calls within a test.
     */
    private Application application;
    /**
     * The activity launched last; list, row and the other helpers look in this one.
     */
    private LibraryActivity activity;

    @Before
    public void install() {
        application = AppState.freshInstall();
    }

    /** Later tests start from no app state, as a new process would. */
    @After
    public void endProcess() {
        AppState.restartProcess();
    }

    private LibraryActivity launch(Intent intent) {
        // setup runs the activity through create, start, resume and visible, but the rows may
        // still be loading when it returns, hence the waits that follow.
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        return activity;
    }

    private LibraryActivity launch() {
        // ACTION_MAIN with no data is what the launcher sends.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.song_recycler_view);
    }

    private View row(String title) {
        return AppState.row(activity, title);
    }

    private List<String> rowsOnceLoaded() {
        // Waits for a non-empty adapter, so a screen that stays empty times out here.
        AppState.until(() -> list() != null && list().getAdapter().getItemCount() > 0);
        return AppState.rows(list());
    }

    /** Waits until the library's view model holds models that the test accepts. */
    private void modelsUntil(java.util.function.Predicate<List<DataModel>> accept) {
        // ViewModelProvider returns the activity's existing LibraryViewModel if one was made, so
        // the test watches the models that screen uses.
        LiveData<Result<List<DataModel>>> models = new ViewModelProvider(activity).get(LibraryViewModel.class).getModels();
        // Any result other than Success counts as not ready yet.
        AppState.until(() -> models.getValue() instanceof Result.Success
                && accept.test(((Result.Success<List<DataModel>>) models.getValue()).getData()));
    }

    private void drawer(int destination) {
        AppState.drawer(activity, destination);
    }

    private int currentDestination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private void tab(int index) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Index 1 lists artists and index 2 albums; idling lets the new tab's list appear before
        // rows are read.
        tabs.getTabAt(index).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchListsTheSampleScoresByTitleAndCopiesThemOnce() {
        launch();
        // 26 is the number of sample scores the first run lists.
        AppState.until(() -> list().getAdapter().getItemCount() == 26);
        List<String> rows = AppState.rows(list());
        // Rows are sorted by title, so Acoustic Blues comes first.
        assertEquals("Acoustic Blues", rows.get(0));
        assertTrue(rows.toString(), rows.contains("Moonlight Sonata"));
        ViewGroup header = activity.findViewById(R.id.header_include);
        // Every visible header button needs a click listener; hidden ones are exempt.
        for (int i = 0; i < header.getChildCount(); i++) {
            View button = header.getChildAt(i);
            assertTrue("header button that does nothing", button.getVisibility() != View.VISIBLE || button.hasOnClickListeners());
        }
        // The file count after the first run, including the sample copies whose names start with
        // score-.
        int files = application.fileList().length;

        // One copy is deleted; if the next launch copied the samples again, the list would be back
        // at 26 and the file count would not have dropped.
        for (String file : application.fileList()) {
            if (file.startsWith("score-")) {
                application.deleteFile(file);
                break;
            }
        }
        // Files stay while singletons are dropped, as after the process ends.
        AppState.restartProcess();
        launch();
        // 25 rows and one file fewer show the deleted sample was not restored.
        AppState.until(() -> list().getAdapter().getItemCount() == 25);
        assertEquals(files - 1, application.fileList().length);
    }

    @Test
    public void artistAndAlbumTabsDrillDownToTheirScores() {
        launch();
        // Waits for the list to load before switching tabs.
        row("Blues");
        tab(1);
        // Tapping an artist opens artist_dest, titled with the artist's name and listing that
        // artist's scores.
        row("Delta Sample").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.artist_dest, currentDestination());
        assertEquals("Delta Sample", activity.getSupportActionBar().getTitle().toString());
        assertTrue(rowsOnceLoaded().contains("Blues"));

        // Up returns to the tabs before the albums tab is tried.
        activity.onSupportNavigateUp();
        tab(2);
        row("Blues Sessions").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.album_dest, currentDestination());
        assertTrue(rowsOnceLoaded().contains("Blues"));
    }

    @Test
    public void favoriteToggledOnARowIsListedInFavorites() {
        launch();
        // Tapping the heart on the Funky row marks it as a favorite.
        row("Funky").findViewById(R.id.favoriteImageView).performClick();
        drawer(R.id.navigation_favorites_dest);
        assertEquals(List.of("Funky"), rowsOnceLoaded());

        // Unmarking it from the favorites list empties that list, and the empty text then shows.
        row("Funky").findViewById(R.id.favoriteImageView).performClick();
        AppState.until(() -> list().getAdapter().getItemCount() == 0);
        TextView empty = activity.findViewById(R.id.emptyTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void openedScoreStartsThePlayerAndIsListedInHistory() {
        launch();
        // The tap starts PlayerActivity with the stored file's name as an extra, which starts with
        // score- like the sample copies.
        row("Sonata").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        String filename = started.getStringExtra("RESOURCE_ID_INTENT_KEY");
        assertTrue(filename, filename.startsWith("score-"));

        // The started player is taken through setup before history is checked, and history must
        // then hold Sonata alone.
        Robolectric.buildActivity(PlayerActivity.class, started).setup();
        drawer(R.id.navigation_history_dest);
        AppState.until(() -> AppState.rows(list()).equals(List.of("Sonata")));
    }

    /** Adds a .gp with an audio track, lets the library's sync find the track, and taps the score. */
    private void tapAScoreWithAnAudioTrack() throws IOException {
        // A .gp zip whose meta.json flags an audio track and whose Content/score.gpif holds the
        // two-bar test score titled Two Notes.
        byte[] gp = TestScores.zip("meta.json", "{\"hasAudio\":true}", "Content/score.gpif", TestScores.GPIF);
        // Waits for the samples before adding the new file.
        row("Blues");
        FileListDataSource.addData(gp, "Band.gp", application);
        // the library's sync reads which files have an audio track
        activity.findViewById(R.id.synchronise_imagebutton).performClick();
        // The tap waits until a model in the view model reports hasAudio, which the sync sets.
        modelsUntil(models -> models.stream().anyMatch(model ->
                model instanceof ScoreDataModel && ((ScoreDataModel) model).hasAudio()));
        row("Two Notes").performClick();
        // Idling lets the tap's dialog show.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aScoreWithAnAudioTrackSaysItIsNotPlayedThenOpens() throws IOException {
        launch();
        tapAScoreWithAnAudioTrack();
        // The notice shows first, and the player starts only after its positive button is tapped.
        assertEquals(activity.getString(R.string.AudioTrackNotSupported),
                ((TextView) AppState.dialogView(activity, R.id.textView)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppState.dialogView(activity, R.id.positiveButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theAudioTrackNoticeOutlivesAScreenTurn() throws IOException {
        // The controller is kept so the same activity can be recreated, as on a screen turn.
        org.robolectric.android.controller.ActivityController<LibraryActivity> controller =
                Robolectric.buildActivity(LibraryActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        tapAScoreWithAnAudioTrack();
        // After recreation with the notice up, the new activity's list must load again.
        activity = controller.recreate().get();
        assertTrue(rowsOnceLoaded().contains("Blues"));
    }

    @Test
    public void searchListsMatchesAndAnAlbumRowOpensItsSearchResult() {
        launch();
        row("Blues");
        // The search item is in the options menu, and expanding it gives its SearchView.
        android.view.MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.search_menuitem);
        search.expandActionView();
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) search.getActionView();
        // A query with no match gives an empty list and the no_results text.
        searchView.setQuery("no such score", false);
        AppState.until(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(activity.getString(R.string.no_results),
                ((TextView) activity.findViewById(R.id.emptyTextView)).getText().toString());

        searchView.setQuery("blues", false);
        // Rows are read repeatedly until the results hold both a title match and an album match,
        // since results arrive after the query is set.
        List<String> rows = AppState.rowsUntil(list(), r -> r.contains("Acoustic Blues") && r.contains("Blues Sessions"));
        assertTrue(rows.toString(), rows.contains("Blues"));
        assertFalse(rows.toString(), rows.contains("Funky"));
        // Tapping the album row opens search_result_dest, listing that album's scores.
        row("Blues Sessions").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.search_result_dest, currentDestination());
        assertTrue(rowsOnceLoaded().contains("Blues"));
    }

    @Test
    public void swipedRowIsDeletedOnlyOnConfirmation() {
        launch();
        RecyclerView list = list();
        // onSwiped is called directly, as the helper would after a swipe; 4 is
        // ItemTouchHelper.LEFT.
        SwipeToDeleteCallback swipe = swipeCallback(list);
        swipe.onSwiped(list.getChildViewHolder(row("Pop Rock")), 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling leaves all 26 rows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(26, list.getAdapter().getItemCount());

        swipe.onSwiped(list.getChildViewHolder(row("Pop Rock")), 4);
        // Confirming deletes the row, leaving 25.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.until(() -> list.getAdapter().getItemCount() == 25);
        assertFalse(AppState.rows(list).contains("Pop Rock"));
    }

    /** The swipe callback that the fragment attached to its list. */
    private static SwipeToDeleteCallback swipeCallback(RecyclerView list) {
        // ItemTouchHelper attaches itself as an item decoration, so the decorations are searched
        // for it and its callback is read from mCallback by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                try {
                    java.lang.reflect.Field field = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                    field.setAccessible(true);
                    return (SwipeToDeleteCallback) field.get(list.getItemDecorationAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no swipe to delete");
    }

    @Test
    public void fileFromTheDevicePickedInTheAddDialogIsImportedAndOpened() throws IOException {
        // The file is written to the cache folder and offered through the app's FileProvider as a
        // content URI, the kind a document picker returns.
        File picked = new File(application.getCacheDir(), "Picked.gpx");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(Scores.gpx(application, "Picked Tune", "Tester", "Test Album"));
        }
        Uri uri = FileProvider.getUriForFile(application, "com.prilevio.guitarpro.fileprovider", picked);
        launch();
        row("Blues");
        // The add button opens a dialog whose "from files" row starts the document picker.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppState.dialogView(activity, R.id.fromFilesTableRow).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Feeding the URI back as the picker's result imports the file and starts the player.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(uri));

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Back leads to the library screen, which must now list the imported title.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_library_dest, currentDestination());
        row("Picked Tune");
    }

    /** With Wi-Fi on, opens "From computer" from the add button: the upload server's dialog. */
    private androidx.appcompat.app.AlertDialog openFromComputerDialog() {
        ((android.net.wifi.WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        launch();
        row("Blues");
        activity.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppState.dialogView(activity, R.id.fromComputerTableRow).performClick();
        // The latest dialog is the one this row opened.
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void scoreUploadedFromAComputerIsListedOnceTheServerIsStopped() throws IOException {
        androidx.appcompat.app.AlertDialog dialog = openFromComputerDialog();
        String address = ((TextView) dialog.findViewById(R.id.IPAddressTextView)).getText().toString();
        // The dialog must show a non-loopback address on port 8080, one that other machines can
        // reach.
        assertTrue(address, address.matches("http://[0-9.]+:8080") && !address.contains("127.0.0.1"));

        // The server listens on every interface of this machine; the test reaches it on loopback.
        assertEquals(200, upload("Uploaded.gpx", Scores.gpx(application, "Uploaded Tune", "Tester", "Test Album")));
        // Both scores are accepted with status 200.
        assertEquals(200, upload("Second.gpx", Scores.gpx(application, "Second Tune", "Tester", "Test Album")));
        // A .txt file is refused with 415, unsupported media type.
        assertEquals(415, upload("notes.txt", "some notes".getBytes()));
        // The positive button stops the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back comes once the refresh after Stop is over, so the list must draw what it missed.
        modelsUntil(models -> models.size() == 28);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppState.rowsUntil(list(), rows -> rows.containsAll(List.of("Uploaded Tune", "Second Tune")));
        // 26 samples plus the two uploads make 28.
        assertEquals(28, list().getAdapter().getItemCount());
    }

    @Test
    public void backOnTheFromComputerDialogStopsTheServer() {
        // Back on the dialog must clear the keep-screen-on flag and close port 8080, so an upload
        // gets ConnectException, and leave the 26 samples unchanged.
        openFromComputerDialog().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A zero result means the keep-screen-on bit is clear.
        assertEquals(0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        org.junit.Assert.assertThrows(java.net.ConnectException.class, () -> upload("Uploaded.gpx", new byte[1]));
        modelsUntil(models -> models.size() == 26);
    }

    /** Posts the file as the upload page's form does. */
    private static int upload(String filename, byte[] data) throws IOException {
        // Port 8080 on loopback is the port the dialog shows.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8080/").openConnection();
        connection.setDoOutput(true);
        // The body is one part named file, delimited by --part and closed by --part--, carrying
        // the file name and the raw bytes.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
            out.write(data);
            out.write("\r\n--part--\r\n".getBytes());
        }
        // A refused connection throws from getOutputStream; otherwise reading the status completes
        // the request.
        return connection.getResponseCode();
    }

    @Test
    public void scoreSentByAnotherAppOpensAndAFileThatIsNoScoreShowsTheError() throws IOException {
        File sent = new File(application.getCacheDir(), "Sent.gpx");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            out.write(Scores.gpx(application, "Sent Tune", "Tester", "Test Album"));
        }
        // A content URI from the app's provider is what another app would send with ACTION_VIEW.
        Uri content = FileProvider.getUriForFile(application, "com.prilevio.guitarpro.fileprovider", sent);
        // With this intent the score is imported and the player started, with no wait needed.
        launch(new Intent(Intent.ACTION_VIEW, content));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        row("Sent Tune");

        byte[] served = Scores.gpx(application, "Served Tune", "Tester", "Test Album");
        // A local server on a free port returns the score bytes for any path.
        fi.iki.elonen.NanoHTTPD web = new fi.iki.elonen.NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new java.io.ByteArrayInputStream(served), served.length);
            }
        };
        web.start();
        try {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + web.getListeningPort() + "/scores/Served.gpx")));
            // The download takes time, so the test waits until an activity has been started.
            AppState.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            row("Served Tune");
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            web.stop();
        }

        File text = new File(application.getCacheDir(), "notes.gpx");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("some notes".getBytes());
        }
        // A file URI to text named .gpx starts no player; an alert shows the UnableToDownloadFile
        // message instead.
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(text)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.UnableToDownloadFile), shadowOf(error).getMessage().toString());
    }

    @Test
    public void fileBrowserListsAFolderAndOpensTheScoreTapped() throws IOException {
        launch();
        // The Files item is hidden in the drawer, so the test navigates to it directly.
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_files).isVisible());
        // The browser starts at the root of the volume that holds the app's external files.
        File root = application.getExternalFilesDirs(null)[0];
        // Walks up from the app's external files folder to the Android folder and takes its
        // parent; with no such folder it falls back to external storage.
        while (root != null && !root.getName().contains("Android")) {
            root = root.getParentFile();
        }
        root = root != null ? root.getParentFile() : android.os.Environment.getExternalStorageDirectory();
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "Browsed.gpx"))) {
            out.write(Scores.gpx(application, "Browsed Tune", "Tester", "Test Album"));
        }
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navigation_files);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView files = activity.findViewById(android.R.id.list);
        int position = -1;
        // The entry is found by its name ending, and the last match wins.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (String.valueOf(files.getAdapter().getItem(i)).endsWith("Browsed.gpx")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        shadowOf(files).performItemClick(position);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void settingsHideAndShowTheStoreAndSetTabletMode() {
        launch();
        drawer(R.id.navigation_settings);
        // Flipping the store toggle hides the store's drawer item at once.
        View showStore = activity.findViewById(R.id.global_setting_show_mysongbook).findViewById(R.id.toggle_settings);
        showStore.performClick();
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_msb_library).isVisible());
        View tablet = activity.findViewById(R.id.global_setting_tablet_mode).findViewById(R.id.toggle_settings);
        // The state is read first so the test holds for either default.
        boolean before = ((android.widget.CheckBox) tablet).isChecked();
        tablet.performClick();
        // The flipped value must be stored; before is only the default if the key is missing.
        assertEquals(!before, com.prilevio.guitarpro.application.ApplicationModel.getInstance(application).readBool(com.prilevio.guitarpro.application.GlobalSettings.APP_TABLET_MODE, before));

        // After a restart the store must still be hidden, and turning it back on makes its drawer
        // item reachable.
        AppState.restartProcess();
        launch();
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_msb_library).isVisible());
        drawer(R.id.navigation_settings);
        activity.findViewById(R.id.global_setting_show_mysongbook).findViewById(R.id.toggle_settings).performClick();
        drawer(R.id.navigation_msb_library);
        assertEquals(R.id.navigation_msb_library, currentDestination());
    }

    @Test
    public void aboutHelpAndNewsShowTheirPages() {
        launch();
        drawer(R.id.navigation_about);
        android.widget.ListView about = activity.findViewById(android.R.id.list);
        // The about list must have more than three entries.
        assertTrue(about.getAdapter().getCount() > 3);

        drawer(R.id.navigation_help_center);
        android.webkit.WebView help = activity.findViewById(R.id.webview);
        assertEquals("https://redirect.vendor.example/mobile/support", shadowOf(help).getLastLoadedUrl());
        drawer(R.id.navigation_news);
        android.webkit.WebView news = activity.findViewById(R.id.webview);
        // News loads a page whose address ends in /blog.
        assertTrue(shadowOf(news).getLastLoadedUrl(), shadowOf(news).getLastLoadedUrl().endsWith("/blog"));
    }

    @Test
    public void reviewPromptComesOnlyAfterItsDelay() {
        launch();
        // A first launch shows no review prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        android.content.SharedPreferences settings = application.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // 6 × 24 × 3600 × 1000 is 518,400,000 ms, so the last review choice is dated six days
        // back, which must bring the prompt up on the next launch.
        settings.edit().putLong("timeSinceReviewChoice", System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
        AppState.restartProcess();
        launch();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ReviewTitle), shadowOf(review).getTitle().toString());
        // The neutral button must store 3 as reviewChoice.
        review.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, settings.getInt("reviewChoice", 0));
    }

    @Test
    public void lastTopLevelDestinationReopensAtNextLaunch() {
        launch();
        // The favorites destination, picked from the drawer, must be the one reopened after a
        // restart.
        drawer(R.id.navigation_favorites_dest);
        AppState.restartProcess();
        launch();
        assertEquals(R.id.navigation_favorites_dest, currentDestination());
    }
}
