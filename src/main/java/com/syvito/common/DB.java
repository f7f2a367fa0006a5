package com.syvito.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * The items database: the file DAB copies from the asset items.db.wmv to
 * /data/data/<package>/databases/database.db (schema: src/main/sql/schema.sql). Tables are per
 * locale: lcore_<loc> (locations itype 0, themes itype 1, file checksums itype 2), ld_<loc> (full
 * location JSON) and ltext_<loc> (full-text index).
 *
 * Callers lock on the instance while they use the database.
 */
public class DB {

    private static DB singleton;

    public static synchronized DB instance() {
        if (singleton == null) {
            singleton = new DB();
        }
        return singleton;
    }

    private DB() {
    }

    /**
     * Only addOrUpdateFile reads this field; the other methods take the locale as an argument.
     */
    private String locale = "en";
    private SQLiteDatabase db;

    public String getCurrentLocale() {
        return locale;
    }

    /**
     * en, fr, zh or jp: picks the tables used from now on.
     */
    public void setLocale(String _locale) {
        // Becomes part of table names, e.g. "fr" selects lcore_fr.
        locale = _locale;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Same single connection as getWritableDatabase; there is no separate read-only handle.
        return getWritableDatabase();
    }

    /**
     * Opens the database on first use (one connection, for reading and writing).
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Reopens when the last connection was closed. openDatabase throws if the file cannot be
        // opened, so DAB must have copied it first.
        if (db == null || !db.isOpen()) {
            Context context = AbstractDAB.instance.getContext();
            String path = "/data/data/" + context.getPackageName() + "/databases/database.db";
            LogHelper.debug(true, this, "getWritableDatabase", "path=", path);
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return db;
    }

    //-------------------------------------------------------------------------
    // checksums
    //-------------------------------------------------------------------------

    /**
     * guid -> checksum of every lcore row of this itype (0 locations, 1 themes, 2 files); never
     * null.
     */
    public HashMap<String, String> queryChecksums(SQLiteDatabase _db, String _locale, int _itype) {
        HashMap<String, String> checksums = new HashMap<String, String>();
        // The locale is pasted into the table name, because SQLite cannot bind table names; the
        // itype is bound as text.
        Cursor c = _db.rawQuery("SELECT guid, checksum FROM lcore_" + _locale + " WHERE itype = ?",
                new String[] { "" + _itype });
        // An empty result leaves the map empty rather than null.
        if (c.moveToFirst()) do {
            checksums.put(c.getString(0), c.getString(1));
        } while (c.moveToNext());
        c.close();
        return checksums;
    }

    /**
     * Records a downloaded bundle file under the GUID form of its name's MD5, which is the key
     * DABUpdateDB looks it up by.
     */
    public void addOrUpdateFile(SQLiteDatabase _db, String _name, String _checksum) {
        String guid = StringHelper.guid2guid(StringHelper.MD5(_name));
        // Uses the locale field, not a parameter, so setLocale must have picked the right tables
        // first.
        _db.execSQL("INSERT OR REPLACE INTO lcore_" + locale + " (guid, title, itype, checksum) VALUES (?, ?, 2, ?)",
                new Object[] { guid, _name, _checksum });
    }

    //-------------------------------------------------------------------------
    // locations
    //-------------------------------------------------------------------------

    /**
     * Stores the core fields in lcore (marked for re-indexing) and the whole record in ld. The
     * checksum is the record's own "checksum".
     */
    public void addOrUpdateLocation(SQLiteDatabase _db, JSONObject _ld, String _locale) {
        String guid = ItemJSON.getString(_ld, "guid", null);
        List<String> themes = new ArrayList<String>();
        JSONArray themea = ItemJSON.getJSONArray(_ld, "themes");
        for (int ti = 0; themea != null && ti < themea.length(); ti++) {
            themes.add(ItemJSON.getString(themea, ti, ""));
        }
        // Bit 1 inaccurate, 2 featured, 4 ignore_in_nearby; e.g. featured plus ignore_in_nearby
        // gives 6.
        int flags = (ItemJSON.getBoolean(_ld, "inaccurate", false) ? 1 : 0)
                | (ItemJSON.getBoolean(_ld, "featured", false) ? 2 : 0)
                | (ItemJSON.getBoolean(_ld, "ignore_in_nearby", false) ? 4 : 0);
        // REPLACE deletes the old row, so columns not listed here go back to their defaults, and
        // fulltext is reset to 0 on every update.
        _db.execSQL("INSERT OR REPLACE INTO lcore_" + _locale
                + " (guid, ltype, title, lat, lon, event_start, event_end, themes, flags, itype, fulltext, checksum)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)",
                new Object[] {
                    guid,
                    ItemJSON.getString(_ld, "ltype", "listing"),
                    ItemJSON.getString(_ld, "title", ""),
                    Double.valueOf(ItemJSON.getDouble(_ld, "lat", 0.0)),
                    Double.valueOf(ItemJSON.getDouble(_ld, "lon", 0.0)),
                    StringHelper.nulled(ItemJSON.getString(_ld, "event_start", null)),
                    StringHelper.nulled(ItemJSON.getString(_ld, "event_end", null)),
                    StringHelper.join(themes, ","),
                    Integer.valueOf(flags),
                    ItemJSON.getString(_ld, "checksum", null)
                });
        // ld keeps the whole record, including fields lcore has no column for.
        _db.execSQL("INSERT OR REPLACE INTO ld_" + _locale + " (guid, d) VALUES (?, ?)",
                new Object[] { guid, _ld.toString() });
    }

    public void removeLocationByGUID(SQLiteDatabase _db, String _guid, String _locale) {
        // itype = 0 keeps a theme or file row that has the same guid.
        _db.execSQL("DELETE FROM lcore_" + _locale + " WHERE guid = ? AND itype = 0", new Object[] { _guid });
        _db.execSQL("DELETE FROM ld_" + _locale + " WHERE guid = ?", new Object[] { _guid });
        _db.execSQL("DELETE FROM ltext_" + _locale + " WHERE guid = ?", new Object[] { _guid });
    }

    /**
     * Replaces the location's full-text row: title, summary, address and content (without HTML
     * tags).
     */
    public void fullTextUpdateLocation(SQLiteDatabase _db, JSONObject _d, String _locale) throws JSONException {
        // Unlike the other writers, a record without "guid" throws here instead of storing a null
        // guid.
        String guid = _d.getString("guid");
        String[] keys = new String[] { "title", "summary", "street_address", "neighbourhood", "locality", "content" };
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(ItemJSON.getString(_d, key, "")).append('\n');
        }
        // Tags become spaces before h2u runs, so words on either side stay apart, e.g. "a<br>b"
        // gives "a b".
        String plain = StringHelper.h2u(text.toString().replaceAll("<[^>]*>", " "));
        // Deleting first keeps one row per guid whatever keys ltext has.
        _db.execSQL("DELETE FROM ltext_" + _locale + " WHERE guid = ?", new Object[] { guid });
        _db.execSQL("INSERT INTO ltext_" + _locale + " (guid, text) VALUES (?, ?)", new Object[] { guid, plain });
    }

    //-------------------------------------------------------------------------
    // themes
    //-------------------------------------------------------------------------

    /**
     * Stores the theme's JSON (which carries "otitle") in lcore.d with its checksum, from the
     * record's own "checksum".
     */
    public void addOrUpdateTheme(SQLiteDatabase _db, JSONObject _td, String _locale) {
        // Themes keep their JSON in lcore.d, not in ld.
        _db.execSQL("INSERT OR REPLACE INTO lcore_" + _locale + " (guid, ltype, title, itype, d, checksum) VALUES (?, ?, ?, 1, ?, ?)",
                new Object[] {
                    ItemJSON.getString(_td, "guid", null),
                    ItemJSON.getString(_td, "ltype", "listing"),
                    ItemJSON.getString(_td, "title", ""),
                    _td.toString(),
                    ItemJSON.getString(_td, "checksum", null)
                });
    }

    public void removeThemeByGUID(SQLiteDatabase _db, String _guid, String _locale) {
        // itype = 1 keeps a location or file row that has the same guid.
        _db.execSQL("DELETE FROM lcore_" + _locale + " WHERE guid = ? AND itype = 1", new Object[] { _guid });
    }
}
