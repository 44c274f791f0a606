/*
 * Resets the app's static singletons between Robolectric tests and provides helpers that drive the
 * UI: idling the main looper until a condition holds, reading a RecyclerView's row texts, picking
 * drawer items and finding views in the last dialog. freshInstall runs restartProcess and then
 * grants the storage read permission. restartProcess nulls each singleton field by reflection
 * through clear, first closing the old database and stopping the network's request queue. until,
 * rowsUntil and row share one polling loop: idle, check, sleep 10 ms, up to 1000 rounds, then fail
 * with an AssertionError.
 */
package com.prilevio.guitarpro.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.player.PlayerRepository;
import com.prilevio.guitarpro.database.RoomDatabase;
import com.prilevio.guitarpro.network.Network;
import com.prilevio.guitarpro.network.cookie.PersistentCookieStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps its model, repository, settings and database in static singletons; each test
 * starts as a fresh install would, with the singletons built anew over its own Application.
 */
public final class AppState {
    private AppState() {
    }

    /**
     * The storage read permission is granted so code that checks it sees it as held.
     */
    public static Application freshInstall() {
        restartProcess();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return application;
    }

    /** As after the process was ended: the stored files and settings stay. */
    public static void restartProcess() {
        // The old database, if one was built, is closed once its field is dropped, so its open
        // connection is not left behind.
        RoomDatabase db = (RoomDatabase) clear(RoomDatabase.class, "sInstance");
        if (db != null) {
            db.close();
        }
        clear(LibraryRepository.class, "sInstance");
        clear(ApplicationModel.class, "instance");
        clear(GlobalSettings.class, "instance");
        clear(PlayerRepository.class, "sInstance");
        // The old network object is taken out before its request queue is stopped.
        Object network = clear(Network.class, "sInstance");
        if (network != null) {
            try {
                // The queue field is read by reflection, and stop is called only if a queue was
                // built, so its Volley dispatcher threads end with this test.
                Field queue = Network.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                if (queue.get(network) != null) {
                    ((com.android.volley.RequestQueue) queue.get(network)).stop();
                }
            } catch (ReflectiveOperationException e) {
                // A renamed or missing field fails the test instead of leaving the previous state
                // in place.
                throw new AssertionError(e);
            }
        }
        // A new, empty CookieManager drops the cookies of the previous test.
        PersistentCookieStore.cookieManager = new java.net.CookieManager();
        // FileProvider keeps the roots of the first data folder it saw.
        ((java.util.Map<?, ?>) clear(FileProvider.class, "sCache")).clear();
    }

    /**
     * Reads a static field by name and returns the value it held, so the caller can close or empty
     * it; a null result means the object was never built. The field is set to null only when it is
     * not final. A final field keeps its object, which the caller must then empty, as
     * restartProcess does with FileProvider's cache map.
     */
    private static Object clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            }
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting the background work go on, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        until(condition, () -> "condition not met");
    }

    /**
     * Each round idles the main looper so posted work and LiveData deliveries run, then tests the
     * condition, then sleeps 10 ms so background threads can progress. After 1000 failed rounds,
     * at least 10 s of sleep, it throws an AssertionError with failure's text; failure is
     * evaluated only at that point.
     */
    public static void until(BooleanSupplier condition, java.util.function.Supplier<String> failure) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(failure.get());
    }

    /** Waits until the rows the list shows pass the test, and gives them. */
    public static List<String> rowsUntil(RecyclerView list, Predicate<List<String>> accept) {
        // Each snapshot is inserted at index 0, so once until returns, index 0 holds the rows that
        // passed accept; a list is used because the lambda cannot assign a local.
        List<List<String>> found = new ArrayList<>();
        until(() -> {
            List<String> rows = rows(list);
            found.add(0, rows);
            return accept.test(rows);
        });
        return found.get(0);
    }

    /** Waits until the library list of the screen shows this row, and gives its view. */
    public static View row(Activity activity, String title) {
        // A one-element array lets the lambda hand the found view out.
        View[] found = new View[1];
        until(() -> {
            RecyclerView list = activity.findViewById(R.id.song_recycler_view);
            // A list that is not there yet counts as not found, so the loop keeps waiting instead
            // of failing.
            if (list == null) {
                return false;
            }
            // rows lays the list out and returns one text per child, in child order, so a text's
            // index is also the index of its row's child view.
            int index = rows(list).indexOf(title);
            found[0] = index < 0 ? null : list.getChildAt(index);
            return found[0] != null;
        }, () -> title + " not in " + rows(activity.findViewById(R.id.song_recycler_view)));
        return found[0];
    }

    /** Picks a destination in the drawer. */
    public static void drawer(Activity activity, int destination) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // A hidden item fails the test at once rather than being triggered, since a user could not
        // pick it.
        if (!navigationView.getMenu().findItem(destination).isVisible()) {
            throw new AssertionError("drawer item hidden");
        }
        // performIdentifierAction runs the item as a tap would; idling then lets the navigation
        // finish.
        navigationView.getMenu().performIdentifierAction(destination, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the dialog fragment shown last. */
    public static View dialogView(FragmentActivity activity, int id) {
        // A dialog may belong to an activity-level fragment or to one of its children, so both
        // levels are collected, each fragment followed by its child fragments.
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            fragments.add(fragment);
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        // Searching from the end takes the last listed dialog fragment with a view; a dialog whose
        // view lacks the id is passed over for an earlier one.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).getView() != null) {
                View view = fragments.get(i).getView().findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** The primary texts of the rows the list shows. */
    public static List<String> rows(RecyclerView list) {
        // The list is measured and laid out at 480 by 20000 pixels so that a child is bound for
        // every row fitting in that height, not only those a default size would hold; rows beyond
        // that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text is taken from primaryTextView, else from the row itself if it is a
            // TextView, else from header_textview.
            TextView text = list.getChildAt(i).findViewById(R.id.primaryTextView);
            if (text == null && list.getChildAt(i) instanceof TextView) {
                text = (TextView) list.getChildAt(i);
            }
            if (text == null) {
                text = ((ViewGroup) list.getChildAt(i)).findViewById(R.id.header_textview);
            }
            // A row with none of these texts gives "", so indexes still match child positions.
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }
}
