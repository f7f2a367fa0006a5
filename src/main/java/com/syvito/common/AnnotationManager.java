/*
 * Keeps a favourite flag per location GUID in one JSONObject that is loaded lazily and shared by
 * the synchronized isFavorite and setFavorite. Both reach it only through _annotationd(), so the
 * file is read at most once per process.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * The user's favourites, kept in AbstractDAB.ANNOTAIONS_PATH as {"<guid>": {"favorite": true}, ...}.
 * Every change is written at once and posted as FavoritesUpdated.
 */
public class AnnotationManager {

    private static AnnotationManager singleton;

    public static synchronized AnnotationManager instance() {
        if (singleton == null) {
            singleton = new AnnotationManager();
        }
        return singleton;
    }

    private JSONObject annotationd;

    private AnnotationManager() {
    }

    private JSONObject _annotationd() {
        if (annotationd == null) {
            if (DABIO.isFile(AbstractDAB.ANNOTAIONS_PATH)) {
                annotationd = DABIO.loadJSONObjectFromFile(AbstractDAB.ANNOTAIONS_PATH);
            }
            // Covers both an absent file and a load that yields null, so callers always get an
            // object.
            if (annotationd == null) {
                annotationd = new JSONObject();
            }
        }
        return annotationd;
    }

    public synchronized boolean isFavorite(Location _location) {
        JSONObject ad = ItemJSON.getJSONObject(_annotationd(), _location.getGUID());
        // With no entry for the GUID, ad is null and the getter returns the default false.
        return ItemJSON.getBoolean(ad, "favorite", false);
    }

    public synchronized void setFavorite(Location _location, boolean _is_favorite) {
        String guid = _location.getGUID();
        try {
            if (_is_favorite) {
                JSONObject ad = new JSONObject();
                ad.put("favorite", Boolean.TRUE);
                _annotationd().put(guid, ad);
            } else {
                // Putting null drops the GUID's entry instead of storing false, so the file lists
                // only favourites.
                _annotationd().put(guid, (Object) null);
            }
        } catch (JSONException x) {
            LogHelper.error(true, this, "setFavorite", "guid=", guid, x);
            // Returning here skips the write and the post, so listeners hear of no change.
            return;
        }
        // The whole object is rewritten each time. A failed write is only logged: the in-memory
        // change stays and the update is still posted.
        if (!DABIO.writeToFile(AbstractDAB.ANNOTAIONS_PATH, _annotationd())) {
            LogHelper.error(true, this, "setFavorite", "could not write", "path=", AbstractDAB.ANNOTAIONS_PATH);
        }
        PostHelper.postFavoritesUpdated(null, guid);
    }
}
