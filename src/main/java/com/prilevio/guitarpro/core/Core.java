/*
 * Holds one shared registry of GPLoader objects and picks a loader for a file, either by extension
 * or by asking each loader about a stream, in registration order. It also keeps an in-memory map
 * from file URL to password for locked files, so a password entered once can be found again while
 * the process lives. Loaders must be registered with addLoader before any lookup; with none
 * registered, every lookup returns null or UNKNOWN.
 */
package com.prilevio.guitarpro.core;

import com.prilevio.guitarpro.importers.GPLoader;
import com.prilevio.guitarpro.importers.ScoreImporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Core {

    /// The instance
    private static volatile Core instance;

    public static final int MAX_STRING_NOTE_COUNT = 12;

    /**
     * Order matters: lookups return the first matching loader, so the earliest registered wins
     * when two claim the same file.
     */
    private final List<GPLoader> loaders = new ArrayList<>();

    public static Core sharedInstance() {
        if (instance == null) {
            synchronized (Core.class) {
                if (instance == null) {
                    instance = new Core();
                }
            }
        }
        return instance;
    }

    public void addLoader(GPLoader aGPLoader) {
        // contains compares with equals, so adding an equal loader twice keeps a single entry.
        if (!loaders.contains(aGPLoader)) {
            loaders.add(aGPLoader);
        }
    }

    public void clearLoaders() {
        loaders.clear();
    }

    public GPLoader loaderByExtension(String anExtension) {
        // The input is lowercased before matching, so "GP5" and "gp5" find the same loader as long
        // as the loader lists its extensions in lower case; a null extension throws
        // NullPointerException here.
        String lowerExtension = anExtension.toLowerCase();
        for (GPLoader loader : loaders) {
            if (loader.defaultLoaderExtensions().contains(lowerExtension)) {
                return loader;
            }
        }
        return null;
    }

    public GPLoader loaderByHandle(InputStream aStream) {
        if (aStream != null) {
            for (GPLoader loader : loaders) {
                if (loader.canImportData(aStream)) {
                    return loader;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first type other than UNKNOWN reported by a loader; a null stream, an empty
     * registry, or UNKNOWN from every loader gives UNKNOWN.
     */
    public ScoreImporter.ScoreType scoreType(InputStream aStream) {
        if (aStream != null) {
            ScoreImporter.ScoreType scoreType;

            for (GPLoader loader : loaders) {
                scoreType = loader.getScoreType(aStream);

                if (scoreType != ScoreImporter.ScoreType.UNKNOWN) {
                    return scoreType;
                }
            }
        }
        return ScoreImporter.ScoreType.UNKNOWN;
    }

    private final HashMap<String, String> lockedFilesPasswordCache = new HashMap<>();

    public void cacheLockedFilePassword(String aFileUrl, String aPasswordString) {
        // put replaces any earlier password for the same URL; lockedFilePassword returns null for
        // a URL that was never cached.
        lockedFilesPasswordCache.put(aFileUrl, aPasswordString);
    }

    public String lockedFilePassword(String aFileUrl) {
        return lockedFilesPasswordCache.get(aFileUrl);
    }
}
