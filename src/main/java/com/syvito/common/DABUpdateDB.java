/*
 * Runs one update cycle for the app's local database: it downloads a checksum manifest, compares
 * it with the stored one, then, for each section (listings, themes, files), fetches entries whose
 * checksum changed and removes entries the manifest no longer lists. _run chains checkChecksums,
 * doSectionDeltas, cleanup and databaseHasBeenUpdated, and stops at the first step that does not
 * return GO. checkChecksums must run first because it fills new_checksumd, which doSectionDeltas,
 * updateSectionFiled and the version extraction at the end of _run all read. Between steps,
 * _sleepIfBusy pauses while activities are being created.
 */
package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Checks for updates to the application database and applies them.
 */

public class DABUpdateDB extends AbstractDABUpdate {
	
	/**
	 * Keys looked up in the manifest; doSectionDeltas maps these three to itype 0, 1 and 2 for the
	 * local checksum query, and the sections array fixes the order they are processed in.
	 */
	public static final String SECTION_LOCATIOND 	= "locationd";
	public static final String SECTION_THEMED 		= "themed";
	public static final String SECTION_FILED 		= "filed";
	//					
	public static final String sections[] = new String[] {SECTION_LOCATIOND, SECTION_THEMED, SECTION_FILED};
	//	
    String TEST_1 = "http://updates-b.cityguide.example/testupdates/test.1/";
    String TEST_2 = "http://updates-b.cityguide.example/testupdates/test.2/";
    String TEST_3 = "http://updates-b.cityguide.example/testupdates/test.3/";
    String TEST_4 = "http://updates-b.cityguide.example/testupdates/test.4/";
    String TEST_5 = "http://updates-b.cityguide.example/testupdates/test.5/";
    String TEST_6 = "http://updates-b.cityguide.example/testupdates/test.6/";
	/**
	 * When non-empty, makeURL uses this string as the whole base URL instead of the
	 * destination-derived update host.
	 */
	String TEST = null;
	//
	boolean VERBOSE							= true;
	//
	boolean FORCE_STOP						= false; // don't allow any updates
	/**
	 * With this set, a manifest whose created value is older than the stored one is no longer
	 * rejected with STOP.
	 */
	boolean FORCE_IGNORE_CREATED			= false; // ignore the checksum created value
	/**
	 * With this set, a manifest whose master checksum equals the stored one still goes on to the
	 * per-section comparison.
	 */
	boolean FORCE_IGNORE_MASTER_CHECKSUM	= false; // ignore the master_checksum value
	//
	private AndroidMarketVersion androidMarketVersion;
    //
    public static final String DIR_L = "l";
    /**
     * The accepted manifest stays in FILE_CHECKSUMS while each cycle downloads into
     * FILE_NEW_CHECKSUMS; cleanup copies it over only after every section succeeded, so a failed
     * cycle compares against the old manifest again next time.
     */
    public static final String FILE_CHECKSUMS 			= "checksums.json";
    public static final String FILE_NEW_CHECKSUMS 		= "checksums-new.json";
    public static final String FILE_THEMES 			= "themes.json";
    //
    JSONObject new_checksumd = null;
    /**
     * Used only for the manifest download; _run ORs in FLAG_VERBOSE, and the flag then stays set
     * in this field for later runs of the same object.
     */
    int download_flags = DABIO.FLAG_STANDARD | DABIO.FLAG_MAKEDIRS;
    	
    // -------------------------------------------------------------------------------
    // API
    // -------------------------------------------------------------------------------
	
	// Helpers
	
    public String makeURL(String ...path) {
    	// Path elements are appended with a leading '/' and no escaping, so a name that contains
    	// slashes adds further path levels to the URL.
    	StringBuffer sb = new StringBuffer();
    	// build up the base URL: ~ "http://<destination>.updates.cityguide.example/<destination>/D/2"
    	if (StringHelper.isNotEmpty(TEST)) {
        	sb.append(TEST);
    	} else {
        	sb.append("http://");
            sb.append(AbstractApp.instance.getDestinationID());
            sb.append(".updates.cityguide.example/");
            sb.append(AbstractApp.instance.getDestinationID());
    		sb.append("/D/" + AbstractApp.instance.db_variant());
    	}
    	// append the caller's args: ~ [0] "l/4ae67480d0fe99c4cc3814d5ba43c2aa.zip" -> ".../D/2/l/4ae67480d0fe99c4cc3814d5ba43c2aa.zip"
    	for (String s : path) {
    		sb.append("/");
            sb.append(s);
    	}
    	return sb.toString();
    }
    
    public String makePath(String ...path) {
    	// Mirrors makeURL for local storage rooted at ORIGINAL_PATH, so one relative name maps to
    	// both its remote URL and its local file, which updateSectionFiled relies on.
    	StringBuffer sb = new StringBuffer(AbstractDAB.instance.ORIGINAL_PATH);
    	for (String s : path) {
    		sb.append("/");
            sb.append(s);
    	}
    	return sb.toString();
    }
    
    /**
     * Null until _run has finished, and also whenever the manifest lacked a code, a version or a
     * URL.
     */
    public AndroidMarketVersion getAndroidMarketVersion() {
    	return androidMarketVersion;
    }
    
    // Implementation
    
	@Override
	public void _run() {
		LogHelper.marker(true);
		LogHelper.debug(true, this, "DABUpdateDB._run: started");
		//
		if (VERBOSE) {
			// The flag is ORed into the field itself, so it persists across repeated runs.
			download_flags |= DABIO.FLAG_VERBOSE;
		}
		//
		if (FORCE_STOP) {
			LogHelper.error(true, this, "FORCE_STOP is set - stopping");
			return;
		}
		//
		Result ok;
		AbstractDAB.instance.setUpdateStatus("Starting update cycle"); 
		// The do { } while (false) block lets each failed step leave with break, so
		// clearUpdateStatus and the version extraction below still run whichever step ended the
		// cycle.
		do {
			if (AbstractDAB.instance.isTerminating()) break;
			
			_sleepIfBusy();
			// STOP here means the manifest is older or its master checksum is unchanged; either
			// way no section is touched.
			ok = checkChecksums();
			if (ok != Result.GO) {
				LogHelper.debug(true, this, "QUIT - because checkChecksums=" + ok);
				break;
			}

			_sleepIfBusy();
			if (AbstractDAB.instance.isTerminating()) break;
			// doSectionDeltas returns STOP when no section had any change, and in that case
			// cleanup does not promote the new manifest.
			ok = doSectionDeltas();
			if (ok != Result.GO) {
				LogHelper.debug(true, this, "QUIT - because this.updateSections=" + ok);
				break;
			}
			
			_sleepIfBusy();
			// Reached only after all sections succeeded; promoting the manifest here makes the
			// next cycle compare against it.
			ok = cleanup();
			if (ok != Result.GO) {
				LogHelper.debug(true, this, "QUIT - because this.cleanup=" + ok);
				break;
			}
			
			_sleepIfBusy();
			LogHelper.debug(true, this, "calling databaseHasBeenUpdated");
			// Called only when every earlier step returned GO.
			databaseHasBeenUpdated();
			
		} while (false);
		AbstractDAB.instance.clearUpdateStatus();
		
		// market version info from the new checksums, if complete
		androidMarketVersion = new AndroidMarketVersion();
		// new_checksumd holds the last manifest that checkChecksums parsed, even if a later step
		// stopped the cycle, so version info is read whenever a manifest was loaded.
		if (new_checksumd != null) {
			androidMarketVersion.code 		= ItemJSON.getInt(		new_checksumd, "android_code", 0);
			androidMarketVersion.version 	= ItemJSON.getString(	new_checksumd, "android_version", null);
			androidMarketVersion.url		= ItemJSON.getString(	new_checksumd, "android_url", null);
		}
		// All three values are required: a zero code, an empty version or an empty URL gives null
		// rather than a partial object, e.g. code 12 with no url yields null.
		if ((androidMarketVersion.code == 0) || (StringHelper.isEmpty(androidMarketVersion.version)) || (StringHelper.isEmpty(androidMarketVersion.url))) {
			androidMarketVersion = null;
		}
		
		LogHelper.debug(true, this, "finished");
	}

	/**
	 * Holds the store version advertised by the manifest keys android_code, android_version and
	 * android_url; only _run fills it in.
	 */
	public static class AndroidMarketVersion {
		public int code;
		public String version;
		public String url;

		@Override
		public String toString() {
			return "AndroidMarketVersion[version=" + version + ";code=" + code + ";url=" + url + "]";
		}
	}
	
    // ============================================================================================
	// checkChecksums
	// ============================================================================================

	JSONObject old_checksumd = null;

	public Result checkChecksums() {
		// Returns GO only when the stored manifest exists, the new one downloads and parses, it is
		// not older, and its master checksum differs; otherwise it returns STOP or ERROR.
		AbstractDAB.instance.setUpdateStatus("updating: download checksums"); 
	    {
		    DABIO.DownloadResult r = DABIO.loadFromURLIntoFile(makeURL(FILE_CHECKSUMS), makePath(FILE_NEW_CHECKSUMS), download_flags);
			// Any result other than UPDATED or UNCHANGED counts as an error; UNCHANGED also
			// proceeds, and the file already on disk is then parsed.
			switch (r) {
			default: {
	    		LogHelper.error(true, this, "checkChecksums", "new_checksums download failed", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				return Result.ERROR;
			}
			case UPDATED: {
	    		LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums updated", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				break;
			}
			case UNCHANGED: {
	    		LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums unchanged", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				break;
			}
			}
	    }
	    // 
	    AbstractDAB.instance.setUpdateStatus("updating: processing checksums"); 
		// 
	    {
			// Without the stored manifest there is no baseline to compare against, so the cycle
			// ends with ERROR.
			old_checksumd = DABIO.loadJSONObjectFromFile(makePath(FILE_CHECKSUMS));
			if (old_checksumd == null) {
				LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.old_checksumd is empty", "file=", makePath(FILE_CHECKSUMS));
				return Result.ERROR;
			}
		}
	    {
			new_checksumd = DABIO.loadJSONObjectFromFile(makePath(FILE_NEW_CHECKSUMS));
			if (new_checksumd == null) {
				LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.new_checksumd is empty", "file=", makePath(FILE_NEW_CHECKSUMS));
				return Result.ERROR;
			}
		}
		//
		if (FORCE_IGNORE_CREATED) {
    		LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_CREATED is set - not for production!");
		} else {
	        String old_created = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "created", null));
	        String new_created = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "created", null));
	        // The created values are compared as strings, so both must use a format that sorts in
	        // time order; an equal value passes, and only a new value that compares lower stops
	        // the cycle, so an older manifest is never applied.
	        int cc = StringHelper.compareTo(new_created, old_created);
	        if (cc < 0) {
	    		LogHelper.debug(true, this, "checkChecksums", "new checksums.created is OUT-OF-DATE", "old_created=", old_created, "new_created=", new_created);
	    		return Result.STOP; // we need to wait for the checksums to update
	        }
	        LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.created is GOOD", "old_created=", old_created, "new_created=", new_created);
		}
		//
		if (FORCE_IGNORE_MASTER_CHECKSUM) {
    		LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_MASTER_CHECKSUM is set - not for production!");
		} else {
	        String old_master_checksum = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "master_checksum", null));
	        String new_master_checksum = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "master_checksum", null));
	        // Identical master checksums are treated as nothing to do, and the cycle stops before
	        // any section is queried.
	        if (StringHelper.isSame(new_master_checksum, old_master_checksum)) {
	    		LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.master_checksum is UNCHANGED - we're finished", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
	    		return Result.STOP; // nothing to do
	        }
    		LogHelper.debug(true, this, "checkChecksums", "new checksums.master_checksum is CHANGED - we've work to do", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
		}
		//
		return Result.GO;
	}

	// ============================================================================================
	// doSectionDeltas
	// ============================================================================================

	public Result doSectionDeltas() {
		// Per section, it compares the manifest's guid-to-checksum map with the checksums stored
		// in the database, fetches new or changed guids, then deletes stored guids that are
		// missing from the manifest. It returns GO if any section had work and every handler
		// returned GO, STOP if nothing changed or the app is terminating, and otherwise the first
		// non-GO handler result.
		LogHelper.debug(VERBOSE, this, "doSectionDeltas", "started");
		try {
			boolean is_changed = false;
			//
			for (String section: sections) {
				AbstractDAB.instance.setUpdateStatus("updating: section: " + section); 
				LogHelper.debug(VERBOSE, this, "doSectionDeltas", "section=", section);
				if (AbstractDAB.instance.isTerminating()) return Result.STOP;
				//
				JSONObject new_sectiond = ItemJSON.getJSONObject(new_checksumd, section);
				if (new_sectiond == null) {
					LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", section);
					// A section absent from the manifest is skipped, so its local data is left as
					// it is rather than deleted.
					continue;
				}
				//
				int itype;
				if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
					// itype is the kind code passed to queryChecksums to pick this section's
					// stored checksums.
					itype = 0; 
				} else if (StringHelper.isSame(section, SECTION_THEMED)) {
					itype = 1;
				} else if (StringHelper.isSame(section, SECTION_FILED)) {
					itype = 2;
				} else {
					LogHelper.error(true, this, "doSectionDeltas", "UNEXPECTED unknown section - ignoring", "section=", section);
					continue;
				}
				LogHelper.debug(true, this, "doSectionDeltas", "section=", section, "itype=", Integer.valueOf(itype));
				//
				HashMap<String,String> old_sectiond;
				{
					DB ddb = DB.instance();
					String locale = ddb.getCurrentLocale();
					SQLiteDatabase db = ddb.getReadableDatabase();
					_sleepIfBusy();
					// The query runs while holding the DB object's monitor, the same monitor that
					// updateSectionFiled holds while it downloads and records files.
					synchronized (ddb) {
						// Stored checksums are read for the current locale only.
						old_sectiond = DB.instance().queryChecksums(db, locale, itype);
					}
					if (old_sectiond == null) {
						LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.old_checksumd.sectiond is empty???", "section=", section);
						continue;
					}
				}
				//
				{
					// once limits the dump of both maps to the first null checksum found in this
					// section.
					boolean once = false;
					List<String> guids = new ArrayList<String>();
					//
					for (String new_guid: new_sectiond) {
						if (AbstractDAB.instance.isTerminating()) return Result.STOP; // note: when this happens, the update thread stops running and exits
						//
						String new_checksum = ItemJSON.getStringForKey(new_sectiond, new_guid, null);
						if (new_checksum == null) {
							LogHelper.debug(true, this, "doSectionDeltas(update)", 
									"MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", 
										"section=", section,
										"guid=", new_guid,
										"has_key=", new_sectiond.has(new_guid),
										"inner=", new_sectiond.map.get(new_guid)
					    				);
							if (!once) {
								once = true;
								LogHelper.debug(true, this, "old_sectiond=", old_sectiond, "new_sectiond=", new_sectiond);
							}
							continue;
						}
						//
						String old_checksum;
						// Only files need a key conversion here; listing and theme guids are used
						// directly as the stored keys.
						if (itype == 2) {
							// files are stored under the guid form of the name's MD5
							old_checksum = old_sectiond.get(StringHelper.guid2guid(StringHelper.MD5(new_guid)));
						} else {
							old_checksum = old_sectiond.get(new_guid);
						}
						if (!StringHelper.isSame(new_checksum, old_checksum)) {
				    		LogHelper.debug(true, this, "section=", section, 
				    				"guid=", new_guid, 
				    				"old_checksum=", old_checksum, 
				    				"new_checksum=", new_checksum
				    				);
							guids.add(new_guid);
						}
					}
					//
					if (!guids.isEmpty()) {
						is_changed = true;
						// A non-GO handler result ends all remaining sections and is passed
						// straight back to _run; work already done in earlier sections stays
						// applied.
						Result result = Result.GO;
						//
						if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
							result = updateSectionLocationd(guids);
						} else if (StringHelper.isSame(section, SECTION_FILED)) {
							result = updateSectionFiled(guids);
						} else if (StringHelper.isSame(section, SECTION_THEMED)) {
							result = updateSectionThemed(guids);
						} else {
				    		LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????");
						}
						//
						if (result != Result.GO) return result;
					}
				}
				//
				_sleepIfBusy();
				//
				{
					// Second pass: finds stored entries that no longer appear in the manifest and
					// hands them to the section's delete handler.
					List<String> guids = new ArrayList<String>();
					//
					for(Map.Entry<String,String> me : old_sectiond.entrySet()) {
						if (AbstractDAB.instance.isTerminating()) return Result.STOP; // note: when this happens, the update thread stops running and exits
						String old_guid = me.getKey();
						String old_checksum = me.getValue();
						//
						if (old_checksum == null) {
							LogHelper.debug(true, this, "doSectionDeltas(remove)", 
									"MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", 
										"section=", section,
										"guid=", old_guid
					    				);
							continue;
						}
						// .. is the old_guid still in new_sectiond? (files are stored under the guid form of the name's MD5)
						String new_checksum = ItemJSON.getStringForKey(new_sectiond, old_guid, null);
						if (itype == 2) for (String new_name: new_sectiond) {
							if (StringHelper.isSame(StringHelper.guid2guid(StringHelper.MD5(new_name)), old_guid)) new_checksum = ItemJSON.getStringForKey(new_sectiond, new_name, null);
						}
						// A stored entry is marked for removal when its manifest checksum is
						// missing or empty.
						if (StringHelper.isEmpty(new_checksum)) {
							guids.add(old_guid);
						}
					}
					//
					if (!guids.isEmpty()) {
						is_changed = true;
						Result result = Result.GO;
						//
						if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
							result = deleteSectionLocationd(guids);
						} else if (StringHelper.isSame(section, SECTION_FILED)) {
							result = deleteSectionFiled(guids);
						} else if (StringHelper.isSame(section, SECTION_THEMED)) {
							result = deleteSectionThemed(guids);
						} else {
				    		LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????");
						}
						//
						if (result != Result.GO) return result;
					}
				}
			}
			//
			return is_changed ? Result.GO : Result.STOP;
			//
		} finally {
			LogHelper.debug(VERBOSE, this, "doSectionDeltas", "finished");
		}
	}
	
	// section=locationd

	public Result updateSectionLocationd(List<String> guids) {
		// Fetches changed listings from the locations API in batches of gbunch guids, sent as a
		// comma-joined guids parameter, and stores each one through LocationManager; e.g. 250
		// guids give requests for 0-100, 100-200 and 200-250.
		LogHelper.debug(false, this, "updateSectionLocationd", "guids=", guids);
		int gbunch = 100;
		//
		for (int gstart = 0; gstart < guids.size(); gstart += gbunch) {
			// gend is capped at the list size, so the last batch may be shorter; subList is a view
			// of guids, not a copy.
			int gend = Math.min(gstart + gbunch, guids.size());
			List<String> sguids = guids.subList(gstart, gend);
			//
			_sleepIfBusy();
			//
			String url = dbUpdateLocationsURL() + "?guids=" + StringHelper.join(sguids, ",");
			AbstractDAB.instance.setUpdateStatus("updating listings: " + gstart + "-" + (gend) + " of " + guids.size()); 
			//
			JSONArray lds = DABIO.loadJSONArrayFromURL(url);
			_sleepIfBusy();
			//
			LogHelper.debug(false, this, "updateSectionLocationd", "url=", url, "lds=", lds);
			// A failed batch ends the section with ERROR, but batches already stored stay applied.
			if (lds == null) return Result.ERROR;
			//
			for (int ldi = 0; ldi < lds.length(); ldi++) {
				// A JSONException, such as a missing guid or title, skips only that entry; the
				// rest of the batch is still stored.
				try {
					JSONObject ld = lds.getJSONObject(ldi);
					// required fields; throws if missing
					ld.getString("guid");
					ld.getString("title");
					//
					_sleepIfBusy();
					LocationManager.instance().addOrUpdateLocation(ld);
		    		LogHelper.debug(true, this, "updateSectionLocationd", "updated",
		    				"guid=", ld.getString("guid"),
		    				"creating=", AbstractDAB.activityCreatingCount()
		    				);
					AbstractDAB.instance.setUpdateStatus("updating listing: " + gstart + "-" + (gend) + "/" + (gstart + ldi) + " of " + guids.size()); 
				} catch (JSONException x) {
					LogHelper.error(true, this, "updateSectionLocationd", "unexpected exception", x);
				}
			}
			//
		}
		return Result.GO;
	}
	
	// section=themed

	public Result updateSectionThemed(List<String> guids) {
		// Uses the same batching as updateSectionLocationd, against the themes API and storing
		// through ThemeManager; guid and title are read only for the log after the theme is
		// stored, so a missing one skips just the log line and the status update.
		LogHelper.debug(false, this, "updateSectionThemed", "guids=", guids);
		int gbunch = 100;
		//
		for (int gstart = 0; gstart < guids.size(); gstart += gbunch) {
			int gend = Math.min(gstart + gbunch, guids.size());
			List<String> sguids = guids.subList(gstart, gend);
			//
			_sleepIfBusy();
			//
			String url = dbUpdateThemesURL() + "?guids=" + StringHelper.join(sguids, ",");
			AbstractDAB.instance.setUpdateStatus("updating themes: " + gstart + "-" + (gend) + " of " + guids.size()); 
			//
			JSONArray tds = DABIO.loadJSONArrayFromURL(url);
			_sleepIfBusy();
			//
			LogHelper.debug(true, this, "updateSectionThemed", "url=", url, "tds=", tds);
			if (tds == null) return Result.ERROR;
			//
			for (int tdi = 0; tdi < tds.length(); tdi++) {
				try {
					JSONObject td = tds.getJSONObject(tdi);
					//
					_sleepIfBusy();
					ThemeManager.instance().addOrUpdateTheme(td);
					LogHelper.debug(true, this, "updateSectionThemed", "updated",
							"guid=", td.getString("guid"),
		    				"title=", td.getString("title")
		    				);
					AbstractDAB.instance.setUpdateStatus("updating theme: " + gstart + "-" + (gend) + "/" + (gstart + tdi) + " of " + guids.size()); 
				} catch (JSONException x) {
					LogHelper.error(true, this, "updateSectionThemed", "unexpected exception", x);
				}
			}
			//
		}
		return Result.GO;
	}

	/**
	 * Removes each listing by guid, pausing before each removal while activities are being
	 * created.
	 */
	public Result deleteSectionLocationd(List<String> guids) {
		LogHelper.debug(true, this, "deleteSectionLocationd", "guids=", guids);
		for (String guid: guids) {
			_sleepIfBusy();
			LocationManager.instance().removeLocationByGUID(guid);
		}
		return Result.GO;
	}

	/**
	 * Same as deleteSectionLocationd, but for themes through ThemeManager.
	 */
	public Result deleteSectionThemed(List<String> guids) {
		LogHelper.debug(true, this, "deleteSectionThemed", "guids=", guids);
		for (String guid: guids) {
			_sleepIfBusy();
			ThemeManager.instance().removeThemeByGUID(guid);
		}
		return Result.GO;
	}

	// section=filed

	public Result updateSectionFiled(List<String> names) {
		// Downloads each changed file by its manifest name into the same relative path under local
		// storage, then records its checksum in the database; checksums are read again from
		// new_checksumd, so checkChecksums must have loaded it.
		LogHelper.debug(false, this, "updateSectionFiled", "names=", names);
		//
		JSONObject new_sectiond = ItemJSON.getJSONObject(new_checksumd, SECTION_FILED);
		if (new_sectiond == null) {
			LogHelper.error(true, this, "updateSectionFiled", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", SECTION_FILED);
			return Result.ERROR;
		}
		//
		DB ddb = DB.instance();
		for (String name: names) {
			String checksum = null;
			try {
				checksum = new_sectiond.getString(name);
			} catch (Exception x) {
				LogHelper.error(true, this, "updateSectionFiled", "ignoring unexpected exception=", x);
			}
			// A name whose checksum can't be read as a string is skipped and does not stop the
			// loop.
			if (checksum == null) {
				LogHelper.error(true, this, "updateSectionFiled", "UNEXPECTED!", "name=", name, "checksum=", checksum);
				continue;
			}
			// Names with a '..' segment are skipped, so a manifest entry cannot place a file above
			// ORIGINAL_PATH.
			if (!_isNameWithinBase(name)) {
				LogHelper.error(true, this, "updateSectionFiled", "ignoring file name outside data directory", "name=", name);
				continue;
			}
			_sleepIfBusy();
			// The checksum is recorded only after the download returns UPDATED or UNCHANGED; on
			// ERROR the method returns before recording, so the old checksum stays and the next
			// cycle tries that file again.
			synchronized (ddb) {
				try {
					SQLiteDatabase db = ddb.getWritableDatabase();
					//
					String src_url = makeURL(name);
					String dst_file = makePath(name);
		    		LogHelper.debug(true, this, "DOWNLOAD", "src_url=", src_url, "dst_file=", dst_file);
					AbstractDAB.instance.setUpdateStatus("updating file: " + name); 
					//
					DABIO.DownloadResult r = DABIO.loadFromURLIntoFile(src_url, dst_file, DABIO.FLAG_GZIP | DABIO.FLAG_ATOMIC | DABIO.FLAG_MAKEDIRS);
					switch (r) {
					case ERROR: {
						LogHelper.error(true, this, "updateSectionFiled", "error downloading file -- stopping",
								"name=", name, "checksum=", checksum, "src_url=", src_url, "dst_file=", dst_file
				    			);
						return Result.ERROR;
					}
					case UPDATED: 
					case UNCHANGED: 
						break;
					}
					//
					ddb.addOrUpdateFile(db, name, checksum);
				} catch (Exception x) {
					// Any other exception skips just this name, and its checksum is not recorded
					// if the failure came before addOrUpdateFile.
					LogHelper.error(true, this, "updateSectionFiled", "ignoring unexpected exception=", x);
				}
			}
			try {
				// A short pause after every file, whether or not activities are being created.
				Thread.sleep(75, 0);
			} catch (InterruptedException x) {
				// don't care
			}
		}
		return Result.GO;
	}

	public Result deleteSectionFiled(List<String> names) {
		return Result.GO;
	}
	
	// ============================================================================================
	// cleanup
	// ============================================================================================
	
	public String dbUpdateLocationsURL() {
		// Listing and theme data come from a per-destination API host that differs from makeURL's
		// update host, and the TEST override does not apply to it.
		return "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/api/locations/";
	}
	public String dbUpdateThemesURL() {
		return "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/api/themes/";
	}
	
	public Result cleanup() {
		// Promotes the downloaded manifest by copying it over the stored one, then deletes the
		// .zip entries listed in the l directory; a failed copy returns ERROR, so
		// databaseHasBeenUpdated is not called.
		String from_file = makePath(FILE_NEW_CHECKSUMS);
		String to_file = makePath(FILE_CHECKSUMS);
		AbstractDAB.instance.setUpdateStatus("Copy new checksums"); 
        if (!DABIO.copyFile(from_file, to_file)) {
    		LogHelper.error(true, this, "cleanup", "could not rename files", "from_file=", from_file, "to_file=", to_file);
    		return Result.ERROR;
        }
		AbstractDAB.instance.setUpdateStatus("Cleanup ZIP"); 
		// clean up any ZIPs
		{
			String[] listd = DABIO.listDirectory(makePath(DIR_L));
			for (int li = 0; li < listd.length; li++) {
				// Only entries ending in .zip are removed; other files in the directory stay.
				if (listd[li].endsWith(".zip")) {
		    		LogHelper.debug(VERBOSE, this, "cleanup", "delete zipfile=", listd[li]);
					DABIO.removeFile(listd[li]);
				}
			}
		}

		LogHelper.debug(true, this, "cleanup", "new checksums is in place - ready to relaunch DB", "from_file=", from_file, "to_file=", to_file);
		AbstractDAB.instance.setUpdateStatus("Post cleanup"); 
		return Result.GO;
	}

	
	// ============================================================================================
	// 
	// ============================================================================================
	
	private static boolean _isNameWithinBase(String name) {
		// Splits on both '/' and '\' and rejects any segment that is exactly '..'; e.g. a/../b
		// fails, while a/..b passes because its segment is '..b'.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	private void _sleepIfBusy() {
		// while we're busy downloading, make sure to release some CPU back to the UI
		try {
			// Each call pauses 250 ms only while activityCreatingCount is above zero; an interrupt
			// just ends the pause early.
			if (AbstractDAB.activityCreatingCount() > 0) {
				Thread.sleep(250);
			}
		} catch (InterruptedException x) {
			// don't care
		}
	}
	
	// ============================================================================================
	// 
	// ============================================================================================

    enum Result {
    	/**
    	 * GO continues to the next step, STOP ends the cycle without an error, and ERROR ends it
    	 * after a failure; _run treats STOP and ERROR the same way.
    	 */
    	GO,
    	STOP,
    	ERROR
    };
    
}
