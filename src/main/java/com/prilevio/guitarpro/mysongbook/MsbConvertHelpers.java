/*
 * Static converters from mySongBook API JSON objects into models: tab listings, remote tab key
 * records, users, and a flattened error string. Every field read goes through JSONObjectHelpers.
 * Key strings are decoded by MsbLoader.ASCIIKeyToKey, with a fresh 16-byte array as the fallback
 * when decoding is skipped or fails.
 */
package com.prilevio.guitarpro.mysongbook;

import androidx.annotation.NonNull;

import com.prilevio.guitarpro.database.RoomDatabaseHelper;
import com.prilevio.guitarpro.mysongbook.legacy.MSBException;
import com.prilevio.guitarpro.mysongbook.legacy.MsbLoader;
import com.prilevio.guitarpro.util.JSONObjectHelpers;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsbConvertHelpers {

    @NonNull
    public static MsbTab tabFromJson(@NonNull JSONObject object) {
        MsbTab tab = new MsbTab();

        tab.setResId(JSONObjectHelpers.getInt(object, "id"));
        tab.setArrangement(JSONObjectHelpers.getString(object, "arrangement"));
        tab.setTitle(JSONObjectHelpers.getString(object, "title"));
        tab.setArtist(RoomDatabaseHelper.nonNullableArtist(JSONObjectHelpers.getString(object, "artist_name")));
        tab.setAlbum(RoomDatabaseHelper.nonNullableAlbum(JSONObjectHelpers.getString(object, "album")));
        tab.setFavorite(JSONObjectHelpers.getBoolean(object, "is_favorite"));
        tab.setPurchased(JSONObjectHelpers.getBoolean(object, "is_purchased"));
        tab.setFreeTabOfTheDay(JSONObjectHelpers.getBoolean(object, "is_tod"));
        tab.setCreatedAt(JSONObjectHelpers.getDate(object, "created_at"));

        // The price is a nested object; when it is absent, setCreditPrice is never called and the
        // tab keeps its default.
        JSONObject creditPriceObject = JSONObjectHelpers.getObject(object, "price");
        if (creditPriceObject != null)
            tab.setCreditPrice(JSONObjectHelpers.getInt(creditPriceObject, "credits"));

        tab.setTabUrl(JSONObjectHelpers.getString(object, "tab_url"));

        return tab;
    }

    @NonNull
    private static byte[] asciiKey(String s) {
        byte[] default_key = new byte[16]; //16 bytes

        try {
            // The text "null" is treated like an empty value instead of being decoded as a key.
            if (!s.isEmpty() &&
                    !s.equalsIgnoreCase("null")) //to be defensive
                return
                        MsbLoader.ASCIIKeyToKey(s.getBytes(StandardCharsets.ISO_8859_1)); //ISO 8859-1 encoding for the ascii key
        } catch (MSBException e) {
            e.printStackTrace();
        }

        return default_key; //default key with all bytes equal to 0
    }

    /**
     * Each of the three keys is decoded separately into its own array, so a bad key affects only
     * its own field.
     */
    public static MsbRemoteTab remoteTabFromJson(JSONObject object) {
        MsbRemoteTab remoteTab = new MsbRemoteTab();

        String key = JSONObjectHelpers.getString(object, MsbRemoteTab.MASTER_JSON_KEY);
        remoteTab.masterkey = asciiKey(key);

        key = JSONObjectHelpers.getString(object, MsbRemoteTab.SECONDARY_JSON_KEY);
        remoteTab.secondaryKey = asciiKey(key);
        key = JSONObjectHelpers.getString(object, MsbRemoteTab.PRINT_JSON_KEY);
        remoteTab.printKey = asciiKey(key);

        remoteTab.resId = JSONObjectHelpers.getInt(object, MsbRemoteTab.ID_JSON_KEY);
        remoteTab.copyright = JSONObjectHelpers.getString(object, MsbRemoteTab.COPYRIGHT_JSON_KEY);

        return remoteTab;
    }

    /**
     * Strings are appended with no separator; for example, errors ["a","b"] and tab ["c"] give
     * "abc". Nothing is read unless "errors" is present and non-null, so a "tab" array alone
     * yields "". Any JSONException from JSONArray.getString propagates to the caller.
     */
    public static String errorMessagesFromJson(JSONObject object) throws JSONException {
        JSONArray array;
        StringBuilder errorMessage = new StringBuilder();

        if (!object.isNull("errors")) {
            array = JSONObjectHelpers.getArray(object, "errors");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    errorMessage.append(array.getString(i));
                }
            }

            // The "tab" array is read only inside the "errors" check, so its messages are appended
            // after the general errors.
            array = JSONObjectHelpers.getArray(object, "tab");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    errorMessage.append(array.getString(i));
                }
            }
        }

        return errorMessage.toString();
    }

    /**
     * The numeric id goes to the constructor, and the email field becomes the user's name.
     */
    public static MsbUserModel userFromJson(JSONObject object) {
        MsbUserModel user = new MsbUserModel(JSONObjectHelpers.getInt(object, MsbUserModel.USERID_JSON_KEY));

        user.setName(JSONObjectHelpers.getString(object, MsbUserModel.EMAIL_JSON_KEY));
        user.setSubscriber(JSONObjectHelpers.getBoolean(object, MsbUserModel.SUBSCRIBER_JSON_KEY));
        user.setEndOfSubscription(JSONObjectHelpers.getDate(object, MsbUserModel.END_OF_SUBSCRIPTION_JSON_KEY));
        user.setCredits(JSONObjectHelpers.getInt(object, MsbUserModel.CREDITS_JSON_KEY));
        user.setSubscriptionService(JSONObjectHelpers.getString(object, MsbUserModel.SUBSCRIPTION_SERVICE_JSON_KEY));

        return user;
    }
}
