package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * Schedule entry whose annotation is its event times and, for bus items, whose annotation colour
 * is set by route title.
 */
public class HIScheduleItem extends ItemJSON {
   protected String sectionHeader = null;
   protected boolean isBus = false;

	public HIScheduleItem(JSONObject d) {
		super(d);
	}

	public HIScheduleItem(JSONObject d, boolean _isBus) {
		super(d);
		isBus = _isBus;
	}

	/**
	 * Get an String value using the support key
	 */
	public String getString(String key, String otherwise) {
		String s = null;

		// "_annotation" and "_annotationColor" are virtual keys; they never read the JSON
		// directly.
		if (StringHelper.isSame(key, "_annotation")) {
			s = getString("event_times", (String)null);
		} else if (StringHelper.isSame(key, "_annotationColor") && isBus) {
			String title = getTitle();
			if (StringHelper.isSame(title, "Green Shuttle Route"))
				s = "#408000";
			else if (StringHelper.isSame(title, "Orange Shuttle Route"))
				s = "#FF8C00";
			else if (StringHelper.isSame(title, "Purple Shuttle Route"))
				s = "#800080";
			else if (StringHelper.startsWith(title, "Blue Shuttle Route"))
				s = "#005EB8";
		} else {
			// Like the other virtual keys, "_sectionHeader" ignores the fallback and can return
			// null.
			s = StringHelper.isSame(key, "_sectionHeader") ? sectionHeader : ItemJSON.getString(getD(), key, otherwise);
		}

		return s;
	}

	/**
    * Set the section header for this item.
    */
   public void setSectionHeader(String _sectionHeader) {
      sectionHeader = _sectionHeader;
   }

	/**
	 * Get the event schedule for a location
	 *
	 * It collates all the event dates, times, etc. into one list where
	 * each item is its own self-contained JSONObject
	 *
	 * @param _location the Location
	 * @param _filterThePast true means only events that have not occurred yet
	 */
	public static List<JSONObject> getEventSchedule(Location _location, boolean _filterThePast) {
		List<JSONObject> schedule = new ArrayList<JSONObject>();

		// Cached per location under separate keys for the filtered and unfiltered lists, and only
		// for the minute they were made in, since the past filter and today's date move on.
		String cache_key = "event_schedule:" + (_filterThePast ? "forward" : "all");
		Long minute = DateHelper.intizeYMDHM(new Date());
		Object cache_object = minute.equals(_location.cache(cache_key + ":minute")) ? _location.cache(cache_key) : null;
		if (cache_object != null) {
			schedule = (List<JSONObject>) cache_object;
		} else {

			JSONArray eventds = ItemJSON.getJSONArray(_location.getD(), "event_schedule");
			if (eventds != null) {

				Date nowDate = new Date();
				long nowYMD = DateHelper.intizeYMD(nowDate);
				long nowHM  = DateHelper.intizeHM(nowDate);
				// Packs date and time into one number, e.g. 20240315 * 10000 + 930 = 202403150930.
				long nowYMDHM = 100L * nowYMD * 100L + nowHM;

				for (JSONObject eventd : ItemJSON.iterateJSONObject(eventds)) {
					// compute a sort value, by YYYYMMDDHHMM then just YYYYMMDD
					long    itemYMD;
					{ // parse the date of the event
						String string = getString(eventd, "event_start", (String)null);
						if (string == null) {
							// Events without a start date count as today.
							itemYMD = DateHelper.intizeYMD(nowDate);
						} else {
							itemYMD = DateHelper.intizeYMD(DateHelper.parseIsoDate(string));
						}
					}

					long    itemYMDHM;
					{ // parse the time of the event, if specified
						int itemHM = getInt(eventd, "event_time", 0);
						// Untimed events from earlier days are dropped even when the past is not
						// filtered; untimed events today are kept.
						if (itemHM == 0) {
							if (itemYMD < nowYMD) {
								continue; // skip this item, since it happened on an earlier day
							}
							itemYMDHM = 100L * itemYMD * 100L; // no time given, sort at the start of the day
						} else {
							itemYMDHM = 100L * itemYMD * 100L + itemHM;
							if (itemYMDHM < nowYMDHM && _filterThePast) {
								continue; // skip this item, since it happened earlier
							}
						}
					}

					// this event will be shown
					ItemJSON.setLong(eventd, "sort", itemYMDHM);
					schedule.add(eventd);
				}
				_location.cache(cache_key, schedule);
				_location.cache(cache_key + ":minute", minute);
			}
		}

		return schedule;
	}

	/**
	 * Drops schedule items whose title differs from the given line; an empty line keeps all.
	 * Non-schedule items are never removed.
	 */
	public static void filterAndSortScheduleItems(List<AbstractItem> _items, String _line) {
		if (_items != null) {
			List<AbstractItem> removes = new ArrayList<AbstractItem>();
			for (AbstractItem item : _items) {
				if (item instanceof HIScheduleItem) {
					if (StringHelper.isNotEmpty(_line) && !StringHelper.isSame(_line, item.getTitle())) {
						removes.add(item);
					}
				}
			}
			_items.removeAll(removes);
			Collections.sort(_items, new ScheduleItemComparator());
		}
	}

	static int comparatorTime() {
		Date d = new Date();
		return d.getHours() * 100 + d.getMinutes();
	}

	/**
	 * Plain items sort before schedule items; schedule items sort by event time, with ties and
	 * plain items ordered by title ignoring case.
	 */
	public static class ScheduleItemComparator implements Comparator {

		public int compare(Object _l, Object _r) {
			if (_l instanceof HIScheduleItem) {
				if (!(_r instanceof HIScheduleItem)) {
					return 1;
				}
				HIScheduleItem l = (HIScheduleItem)_l;
				HIScheduleItem r = (HIScheduleItem)_r;
				int i = l.getInt("event_time", 0) - r.getInt("event_time", 0);
				if (i != 0) {
					return i;
				}
			} else {
				if (_r instanceof HIScheduleItem) {
					return -1;
				}
			}

			AbstractItem l = (AbstractItem)_l;
			AbstractItem r = (AbstractItem)_r;

			return StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
		}
	
      public boolean equals(Object _a) {
         return super.equals(_a);
      }	
	}
}
