package com.prilevio.guitarpro.util;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.viewmodel.AnnotationDisplay;

/**
 * Picks the texts and icons of the library lists.
 */
public class ResourcesHelper {

    @StringRes
    public static int emptyListTextStringID(int display) {
        switch (display) {
            case AnnotationDisplay.RECENT:
                return R.string.empty_list_recent;
            case AnnotationDisplay.RECENTLY_ADDED:
                return R.string.empty_list_recently_added;
            case AnnotationDisplay.FAVORITE:
                return R.string.empty_list_favorite;
            case AnnotationDisplay.ARTIST:
                return R.string.empty_list_artist;
            case AnnotationDisplay.ALBUM:
                return R.string.empty_list_album;
            default:
                return R.string.empty_list_song;
        }
    }

    /**
     * The text of a MySongBook section key, or -1 for an unknown key.
     */
    @StringRes
    public static int msbSectionStringID(String sectionKey) {
        switch (sectionKey) {
            case MsbStorageService.FREETAB_SECTION_KEY:
                return R.string.msb_section_free_tab;
            case MsbStorageService.LAST_ADDED_SECTION_KEY:
                return R.string.msb_section_last_added;
            case MsbStorageService.FAVORITES_SECTION_KEY:
                return R.string.msb_section_favorites;
            case MsbStorageService.PURCHASES_SECTION_KEY:
                return R.string.msb_section_purchases;
            case MsbStorageService.TABS_SECTION_KEY:
                return R.string.msb_section_all_tabs;
            default:
                return -1;
        }
    }

    /**
     * MySongBook scores (also those kept in the recents) get their own icon; local ones one by
     * format, ".gp" when the stored name has no extension.
     */
    @DrawableRes
    public static int fileIconID(ScoreDataModel model) {
        if (model instanceof MsbScoreDataModel || ConvertHelper.isMsbFile(model.getFilename())) {
            return R.drawable.ic_file_msb;
        }
        String extension = fileExtension(model.getFilename());
        if ("gpx".equals(extension)) {
            return R.drawable.ic_file_gpx;
        } else if ("gp3".equals(extension) || "gp4".equals(extension) || "gp5".equals(extension)) {
            return R.drawable.ic_file_gp5;
        }
        return R.drawable.ic_file_gp;
    }

    @DrawableRes
    public static int favoriteIconID(boolean favorite) {
        return favorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
    }

    @DrawableRes
    public static int purchaseIconID(boolean purchased) {
        return purchased ? R.drawable.ic_purchased : R.drawable.ic_not_purchased;
    }

    /**
     * The lower-case extension of the last name of the path, e.g. "gp5" for "@external/a/Song.GP5",
     * or null when it has none.
     */
    public static String fileExtension(String filename) {
        if (filename == null) {
            return null;
        }
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot == -1 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
