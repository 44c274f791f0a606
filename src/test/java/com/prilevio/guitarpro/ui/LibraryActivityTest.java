package com.prilevio.guitarpro.ui;

import static org.junit.Assert.assertNotNull;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.prilevio.guitarpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher screen starts, runs the start-up work and shows its first destination. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Test
    public void libraryStarts() {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertNotNull(navController.getCurrentDestination());
    }
}
