/*
 * Adds a raw resource to the library: it registers the GP5, GPX and GP7 loaders on the shared
 * Core, then passes the resource's bytes and the given name to
 * FileListDataSource.addDataWithContext and returns that call's result.
 */
package com.prilevio.guitarpro.testutil;

import android.app.Application;

import com.prilevio.guitarpro.core.Core;
import com.prilevio.guitarpro.importers.gp5.GP5Loader;
import com.prilevio.guitarpro.importers.gp7.GP7Loader;
import com.prilevio.guitarpro.importers.gpx.GPXLoader;
import com.prilevio.guitarpro.storage.FileListDataSource;

import java.io.IOException;
import java.io.InputStream;

/** Adds a sample score of res/raw to the library the way the "add file" screen does. */
public final class LibraryFiles {
    private LibraryFiles() {
    }

    public static String add(Application application, int rawId, String name) {
        // the loaders ApplicationModel.init registers
        Core core = Core.sharedInstance();
        // Clearing first leaves exactly these three loaders, however often add runs.
        core.clearLoaders();
        core.addLoader(new GP5Loader());
        core.addLoader(new GPXLoader());
        core.addLoader(new GP7Loader());
        try (InputStream in = application.getResources().openRawResource(rawId)) {
            return FileListDataSource.addDataWithContext(in.readAllBytes(), name, application);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
