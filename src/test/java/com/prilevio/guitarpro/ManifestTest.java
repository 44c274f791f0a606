/*
 * Checks under Robolectric that the merged manifest resolves three intents to LibraryActivity: the
 * launcher intent, a VIEW of a .gp5 link, and a VIEW of a content URI typed as generic binary.
 * Also checks that the FileProvider authority covers files in the external cache folder.
 */
package com.prilevio.guitarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest routes launches and score files to LibraryActivity and shares exported files. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String activityFor(Intent intent) {
        // Limiting the intent to the app's package means only its own activities are considered.
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // The intent's text is the failure message, so it names the intent that found no activity.
        assertNotNull(intent.toString(), info);
        return info.activityInfo.name;
    }

    @Test
    public void launcherAndScoreFilesOpenTheLibrary() {
        String library = "com.prilevio.guitarpro.ui.LibraryActivity";
        assertEquals(library, activityFor(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)));
        assertEquals(library, activityFor(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://example.org/tabs/song.gp5"))));
        assertEquals(library, activityFor(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://downloads/1"), "application/octet-stream")));
    }

    @Test
    public void exportedFilesInTheExternalCacheAreShared() throws Exception {
        // As exporters.FileExportHelper shares a mailed score or a PDF.
        File pdf = new File(app.getExternalCacheDir(), "score.pdf");
        // getUriForFile throws IllegalArgumentException for a file under no configured path, so
        // reaching the asserts shows that the external cache folder is covered.
        Uri uri = FileProvider.getUriForFile(app, "com.prilevio.guitarpro.fileprovider", pdf);
        assertEquals("content", uri.getScheme());
        assertEquals("com.prilevio.guitarpro.fileprovider", uri.getAuthority());
    }
}
