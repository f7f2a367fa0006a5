/*
 * Keeps an in-memory list of locations read from a per-locale SQLite table and answers most
 * lookups from it, while the JSON detail of each location is fetched by guid on demand through a
 * bounded cache. loadLocations fills the list and a theme-guid index while holding the DB
 * singleton's lock, which detail lookups, searches, indexing and writes also take. Detail lookups,
 * text search and title lookup check the loaded flag and answer null or an empty list while it is
 * false; the guid and theme lookups check only whether the list or index exists. Full-text
 * indexing marks rows pending, passes each pending row's JSON detail to the DB, then marks them
 * done, reporting progress through PostHelper broadcasts.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LRUCache;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationManagerDB extends LocationManager
{
    private static LocationManagerDB singleton;
    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * private constructor leaves this as the only way to obtain one.
     */
    static public LocationManagerDB instance()
    {
        if (LocationManagerDB.singleton == null)
            LocationManagerDB.singleton = new LocationManagerDB();
        return LocationManagerDB.singleton;
    }

    // don't allow object creation
    private LocationManagerDB()
    {
    }

    //--------------------------------------------------------------------------
    private List<Location> locations;
    /**
     * Filled only by loadLocations: a location whose themes column lists n guids is added to n of
     * these lists.
     */
    private Hashtable<String,List<Location>> tguid2locations; // key:theme guid, value:list of locations
    private static final int MAX_CACHE = 50;
    /**
     * Created on the first getD call and dropped by scrubMemory, holding at most MAX_CACHE
     * entries.
     */
    private LRUCache<String,JSONObject> lguid2location;
    
    /**
     * Drops every in-memory structure. Afterwards nlocations() reports 0, iterateLocations()
     * yields nothing and lookups answer as before loading. getD() builds a new cache on its next call.
     */
    public void scrubMemory()
    {
        // Each location releases its own memory before the list is cleared.
        if (this.locations != null)
        {
            for (Location location : this.locations)
                location.scrubMemory();
            this.locations.clear();
            this.locations = null;
            System.gc();
        }
        this.tguid2locations = null;
        this.lguid2location = null;
        // With loaded false, getD, findLocationsMatching and findLocationWithTitle answer null or
        // empty until loadLocations runs again.
        this.loaded = false;
    }

    //--------------------------------------------------------------------------
    private int loading = 0;
    /**
     * Set false when a load starts and true in its finally block, so it also becomes true after a
     * load that threw part-way.
     */
    private boolean loaded = false;
    public void loadLocations()
    {
        final DB ddb = DB.instance();
        // Holding the DB singleton's monitor keeps this load from interleaving with the other
        // methods here that lock the same object.
        synchronized (ddb)
        {
            try
            {
                this.loaded = false;
                loading ++;
                LogHelper.debug(true, this, "loadLocations", "started", this.loading);
                final SQLiteDatabase db = ddb.getReadableDatabase();
                this.locations = new ArrayList<Location>();
                final String locale = ddb.getCurrentLocale();
                String q;
                String qs[];
                Cursor c;
                // Columns are read below by an index ix that rises once per read, so the reads
                // must follow this SELECT order; moving a column here means moving its read too.
                q = "SELECT guid, ltype, title, lat, lon, event_start, event_end, themes, flags FROM lcore_" + locale + " WHERE itype = " + 0;
                qs = new String[] { };
                c = db.rawQuery(q, qs);
                this.tguid2locations = new Hashtable<String,List<Location>>();
                final long t_start = System.currentTimeMillis();
                // The loop runs only when moveToFirst finds a row; with no rows the list and theme
                // index stay empty.
                if (c.moveToFirst()) do
                {
                    LocationDB location;
                    int ix = 0;
                    location = new LocationDB(c.getString(ix ++), this);
                    // A null ltype becomes "listing" and a null title becomes an empty string.
                    location.ltype = StringHelper.unnulled(c.getString(ix ++),"listing");
                    location.title = StringHelper.unnulled(c.getString(ix ++),"");
                    // Coordinates are narrowed from double to float, which keeps about seven
                    // significant digits.
                    location.lat = (float)c.getDouble(ix ++);
                    location.lon = (float)c.getDouble(ix ++);
					location.event_start = StringHelper.unnulled(c.getString(ix ++),null);
					location.event_end = StringHelper.unnulled(c.getString(ix ++),null);
                    // "a,b" gives two theme guids; a null or empty column becomes "" and split
                    // gives one empty string, so that location is indexed under the "" key.
                    final String theme_guids[] = StringHelper.unnulled(c.getString(ix ++),"").split(",");
                    for (int ti = 0; ti < theme_guids.length; ti ++)
                    {
                        location.theme_guids.add(theme_guids[ti]);
                        // Gets the theme's list, creating and storing an empty one on first sight
                        // of that guid.
                        List<Location> tls = this.tguid2locations.get(theme_guids[ti]);
                        if (tls == null)
                        {
                            tls = new ArrayList<Location>();
                            this.tguid2locations.put(theme_guids[ti], tls);
                        }
                        tls.add(location);
                    }
                    // flags is the ninth and last column, so it is read last.
                    location.flags = c.getInt(ix ++);
                    this.locations.add(location);
                } while (c.moveToNext());
                c.close();
                final long t_finished = System.currentTimeMillis();
                // With zero rows, per divides by 0.0 and logs NaN or Infinity instead of throwing.
                LogHelper.debug(true, this,
                        "Location Loading Stats",
                        "delta=", t_finished - t_start,
                        "n=", this.locations.size(),
                        "per=", (t_finished - t_start)/(double)this.locations.size());
                LogHelper.debug(true, this, "loadLocations", "finished");
            }
            finally
            {
                this.loading --;
                this.loaded = true;
            }
        }
    }

    //--------------------------------------------------------------------------
    private boolean isFullTextUpdating = false;
    /**
     * Runs the index update on a new thread. The flag is cleared when that thread's indexing
     * ends, so no second update starts while one runs.
     */
    public void requestFullTextUpdate()
    {
        // quickly let others know where we're at
        synchronized (this)
        {
            // Check and set happen under one lock, so only one update from this method or
            // fullTextUpdate runs at a time; a call made during an update returns at once and is
            // not queued.
            if (this.isFullTextUpdating)
                return;
            this.isFullTextUpdating = true;
        }
        final DB ddb = DB.instance();
        // The DB lock is held only while the thread starts; the worker runs _fullTextUpdate
        // without taking that lock itself.
        synchronized (ddb)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        LocationManagerDB.this._fullTextUpdate(ddb);
                    }
                    finally
                    {
                        // Cleared in finally, so an exception during indexing does not block every
                        // later request.
                        synchronized (LocationManagerDB.this)
                        {
                            LocationManagerDB.this.isFullTextUpdating = false;
                        }
                    }
                }
            }).start();
        }
    }

    //--------------------------------------------------------------------------
    public void fullTextUpdate()
    {
        // quickly let others know where we're at
        synchronized (this)
        {
            if (this.isFullTextUpdating)
                return;
            this.isFullTextUpdating = true;
        }
        try
        {
            // This variant indexes on the caller's thread and holds the DB lock for the whole
            // update.
            final DB ddb = DB.instance();
            synchronized (ddb)
            {
                _fullTextUpdate(ddb);
            }
        }
        finally
        {
            synchronized (this)
            {
                this.isFullTextUpdating = false;
            }
        }
    }

    //--------------------------------------------------------------------------
    public void fullTextStatus()
    {
        final DB ddb = DB.instance();
        synchronized (ddb)
        {
            final SQLiteDatabase db = ddb.getReadableDatabase();
			LocationManagerDB.this._fullTextStatus(db);
        }
    }

	/**
	 * Logs how many rows are in each fulltext state; it always reads the lcore_en table.
	 */
	public void _fullTextStatus(SQLiteDatabase db)
	{
		LogHelper.debug(true, this, "fullTextStaus");
		String q;
		String qs[];
		q = "SELECT fulltext, COUNT(*) FROM lcore_en WHERE itype = 0 GROUP BY fulltext";
		qs = new String[] { };
		Cursor c = db.rawQuery(q, qs);
		if (c.moveToFirst()) do
		{
			int f = c.getInt(0);
			int n = c.getInt(1);
			LogHelper.debug(true,this,"fulltext=",f,"count=",n);
		} while (c.moveToNext());
		c.close();
	}

    private void _fullTextUpdate(final DB ddb)
    {
		LogHelper.marker(true);
		LogHelper.debug(true,this,"_fullTextUpdate");
        final SQLiteDatabase db = ddb.getWritableDatabase();
        final String locale = DB.instance().getCurrentLocale();
		_fullTextStatus(db);
		String q;
		String qs[];
		Cursor c;
		// mark every row not yet indexed as pending
		q = "UPDATE lcore_" + locale + " SET fulltext = 2 WHERE fulltext != 1 AND itype = 0";
		qs = new String[] { };
		c = db.rawQuery(q, qs);
		// rawQuery only runs the statement when the cursor is stepped, so moveToFirst is what
		// applies this UPDATE.
		c.moveToFirst();
		c.close();
        // index the pending rows
        final String tLCORE = "lcore_" + locale;
        final String tLD = "ld_" + locale;
		// Joins pending rows with their detail rows by guid; a pending row with no detail row is
		// not indexed here.
		q = "SELECT "+tLD+".d FROM "+tLCORE+", "+tLD+" WHERE "+tLCORE+".fulltext = 2 AND "+tLCORE+".guid = "+tLD+".guid";
        qs = new String[] { };
        c = db.rawQuery(q, qs);
        int count = 0;
        if (c.moveToFirst())
		{
            // Total for the progress text, e.g. "3/10" after the third of ten rows.
            final int nrows = c.getCount();
            do
            {
                ++ count;
                try
                {
                    // A null detail column is parsed as an empty object "{}".
                    final JSONObject d = new JSONObject(StringHelper.unnulled(c.getString(0),"{}"));
                    ddb.fullTextUpdateLocation(db, d, DB.instance().getCurrentLocale());
                    PostHelper.postSearchIndexUpdating(null, count+"/"+nrows);
                }
                catch (final JSONException x)
                {
                    // A row whose JSON fails to parse is logged and skipped; it is still marked 1
                    // by the next UPDATE.
                    LogHelper.error(true, this, "ignoring unexpected exception", x);
                }
            } while (c.moveToNext());
		}
        c.close();
		LogHelper.debug(true,this,"_fullTextUpdate","updated #rows=",count);
        // Marks every pending row as indexed, including any that were skipped or had no detail
        // row.
        q = "UPDATE lcore_" + locale + " SET fulltext = 1 WHERE fulltext = 2";
		qs = new String[] { };
		c = db.rawQuery(q, qs);
		c.moveToFirst();
		c.close();
        // Posts with a null context, so PostHelper falls back to the application's context.
        PostHelper.postSearchIndexUpdated(null);
    }

    //--------------------------------------------------------------------------
    public boolean isFullTextUpdating()
    {
        return this.isFullTextUpdating;
    }
    
    /**
     * Reads the cache first; on a miss before loading it returns null without querying, otherwise
     * it reads ld_<locale> for the guid.
     */
    public JSONObject getD(final String _guid)
    {
        final DB ddb = DB.instance();
        if (this.lguid2location == null)
            this.lguid2location = new LRUCache<String,JSONObject>(MAX_CACHE);
        JSONObject d = this.lguid2location.get(_guid);
        if (d == null)
        {
            if (! loaded)
            {
                LogHelper.error(true, this, "getD", "DB is loading, just return null");
            }
            else
            {
                synchronized (ddb)
                {
                    final SQLiteDatabase db = ddb.getReadableDatabase();
                    final String locale = DB.instance().getCurrentLocale();
                    String q;
                    String qs[];
                    Cursor c;
                    q = "SELECT d FROM ld_" + locale + " WHERE guid = ?";
                    qs = new String[] { _guid };
                    c = db.rawQuery(q, qs);
                    // The do/while(false) body runs once; break leaves after a successful parse.
                    if (c.moveToFirst()) do
                    {
                        try
                        {
                            d = new JSONObject(StringHelper.unnulled(c.getString(0),"{}"));
                            this.lguid2location.put(_guid, d); // update cache too
                            break;
                        }
                        catch (final JSONException x)
                        {
                            LogHelper.error(true, this, "getD", "guid=", _guid, "Really Didn't Expect This");
                        }
                    } while (false);
                    c.close();
                }
                // A guid with no row, or with unparsable JSON, is stored in the cache with a null
                // value.
                if (d == null)
                    this.lguid2location.put(_guid, null); // update cache too
            }
        }
        return d;
    }

	/**
	 * Full-text prefix search: each word is sent as a quoted term, the last as a prefix, and
	 * quotes in the text are dropped; "blue cafe" is sent as "\"blue\" \"cafe*\"". Matching guids
	 * are mapped back to the in-memory list, so matches that were not loaded are dropped. Results
	 * are sorted by title. Before loading finishes, the result is an immutable empty list.
	 */
	public List<Location> findLocationsMatching(String _text)
    {
        final DB ddb = DB.instance();
        final HashSet<String> guids = new HashSet<String>();
		List<Location> list;
        if (! loaded)
        {
            LogHelper.error(true, this, "DB is loading, just return empty list");
            list = Collections.emptyList();
        }
        else
        {
            synchronized (ddb)
            {
                final SQLiteDatabase db = ddb.getReadableDatabase();
                final String locale = DB.instance().getCurrentLocale();
                String q;
                String qs[];
                Cursor c;
                // listings
                q = "SELECT guid FROM ltext_" + locale + " WHERE ltext_" + locale + " MATCH ?";
                // Quotes become spaces, so say "hi" there is sent as "say" "hi" "there*"; empty
                // text is sent as "*".
                qs = new String[] { "\"" + _text.replace('"', ' ').trim().replaceAll("\\s+", "\" \"") + "*\"" };
                c = db.rawQuery(q, qs);
                if (c.moveToFirst()) do
                    guids.add(StringHelper.unnulled(c.getString(0)));
                while (c.moveToNext());
                c.close();
            }
            final ArrayList<Location> list1 = new ArrayList<Location>();
			list = list1;
            // Keeps locations whose guid matched, in list order, before sorting.
            for (Location l: this.locations)
                if (guids.contains(l.getGUID()))
                    list1.add(l);
            Collections.sort(list, new LocationHelper.TitleComparator());
        }
		return list;
    }
    
    @Override
    public List<Location> findLocationsWithTheme(Theme _theme)
    {
        // Needs no loaded check, as the index is null before loading and after scrubMemory; the
        // index's own list is returned, so a caller changing it changes the index.
        List<Location> ls = (this.tguid2locations == null) ? null : this.tguid2locations.get(_theme.getGUID());
        if (ls == null) // MAKE SURE IT'S NOT NULL
            ls = Collections.emptyList();
        return ls;
    }
    
    @Override
    public Location findLocationWithTitle(String _title)
    {
        final DB ddb = DB.instance();
        // Before loading finishes this returns null rather than a list.
        if (! loaded)
        {
            LogHelper.error(true, this, "DB is loading, just return empty list");
            return null;
        }
        else
        {
            // Linear scan; with duplicate titles the first location in list order wins.
            for (Location location : this.locations)
                if (StringHelper.isSame(location.getTitle(), _title))
                    return location;
            return null;
        }
    }
    
    /**
     * An empty _themes list matches every loaded location, because the inner loop never clears
     * all.
     */
    @Override
    public List<Location> findLocationsWithThemes(List<Theme> _themes)
    {
        // locations must have all of these themes
        final List<Location> results = new ArrayList<Location>();
        if (this.locations == null) // not loaded yet, or scrubbed
            return results;
        for (Location l : this.locations)
        {
            boolean all = true;
            for (Theme t : _themes)
            {
                if (! l.hasTheme(t))
                {
                    all = false;
                    break;
                }
            }
            if (all)
                results.add(l);
        }
        return results;
    }
    
    public Location findLocationWithGUID(String _guid)
    {
        if (this.locations == null) // not loaded yet, or scrubbed
            return null;
        // Linear scan; with duplicate guids the first in list order is returned.
        for (Location location : this.locations)
            if (StringHelper.isSame(location.getGUID(), _guid))
                return location;
        return null;
    }
    
    /**
     * Returns the live list, which is null before loading and after scrubMemory.
     */
    public List<Location> getLocations()
    {
        return this.locations;
    }
    
    @Override
    public Iterable<Location> iterateLocations()
    {
        return new Iterable<Location>()
        {
            @Override
            public Iterator<Location> iterator()
            {
                return new Iterator<Location>()
                {
                    int position = 0;
                    @Override
                    public boolean hasNext()
                    {
                        // Reads the field on each call, so an open iterator stops after
                        // scrubMemory and continues in the new list, at the same position, after a
                        // reload.
                        return LocationManagerDB.this.locations != null && this.position < LocationManagerDB.this.locations.size();
                    }
                    @Override
                    public Location next()
                    {
                        // next does not check hasNext; past the end the list's get throws.
                        return LocationManagerDB.this.locations.get(this.position ++);
                    }
                    @Override
                    public void remove() {}
                };
            }
        };
    }
    
    public int nlocations()
    {
        return this.locations == null ? 0 : this.locations.size();
    }

    //-------------------------------------------------------------------------
    // NOTE: semantics of this are if it exists it will be updated
    //
    public void addOrUpdateLocation(JSONObject _ld)
    {
        final DB ddb = DB.instance();
        synchronized (ddb)
        {
            try
            {
                final SQLiteDatabase db = ddb.getWritableDatabase();
                final String locale = ddb.getCurrentLocale();
                // The object is localized for the current locale before it is written.
                ItemJSON.localizeJSONObject(_ld, locale);
                ddb.addOrUpdateLocation(db, _ld, locale);
            }
            catch (Exception x)
            {
                // Any exception is logged and swallowed, so the caller gets no failure signal.
                LogHelper.error(true,this,"removeLocationByGUID","ignoring unexpected exception=",x);
            }
        }
    }
    
    //-------------------------------------------------------------------------
    public void removeLocationByGUID(String _guid)
    {
        final DB ddb = DB.instance();
        LogHelper.debug(true,this,"removeLocationByGUID","guid=",_guid);
        synchronized (ddb)
        {
            try
            {
                final SQLiteDatabase db = ddb.getWritableDatabase();
                // Deletes by guid from the current locale's tables; exceptions are logged and
                // swallowed.
                ddb.removeLocationByGUID(db, _guid, DB.instance().getCurrentLocale());
            }
            catch (Exception x)
            {
                LogHelper.error(true,this,"removeLocationByGUID","ignoring unexpected exception=",x);
            }
        }
    }
}
