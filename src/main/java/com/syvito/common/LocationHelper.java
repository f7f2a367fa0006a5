/*
 * Static helpers for Location objects. They read address and neighbourhood fields, search text,
 * check event expiry and date ranges, pick a main theme, and sort location lists in place. Each
 * sort method picks one of the nested comparators, some depending on LL.hasUserLL() and on whether
 * the first list element is an event. Every comparator breaks final ties with a case-insensitive
 * title comparison. isInDateRange shares a class-wide cache holding the last date string and its
 * weekday, guarded by the class lock.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocationHelper {

    public static boolean isLType(Location l, String _ltype) {
        return StringHelper.isSame(_ltype, l.ltype());
    }

    public static String getAddressShort(Location l) {
        String[] parts = {
                l.getString("locality", null),
                l.getString("region_state", null),
        };
        // Joins locality and region_state with a comma and space; how missing parts are handled is
        // up to StringHelper.join.
        return StringHelper.join(parts, ", ");
    }

    public static String getAddressLong(Location l, String _separator) {
        String[] parts = {
                l.getString("extended_address", null),
                l.getString("street_address", null),
                l.getString("locality", null),
                l.getString("region_state", null),
                l.getString("country_name", null),
                l.getString("postal_code", null),
        };
        // Joins the parts in fixed order, from extended_address through postal_code, with the
        // caller's separator.
        return StringHelper.join(parts, _separator);
    }

    public static String getAddressLong(Location l) {
        return getAddressLong(l, ", ");
    }

    public static String getNeighbourhood(Location l){
        return l.getString("neighbourhood","");
    }

    public static String getNeighbourhoodOrLocality(Location l){
        // Falls back to locality when the neighbourhood is missing or empty, so the result is ""
        // only when both are empty.
        String r = l.getString("neighbourhood","");
        if(!StringHelper.isNotEmpty(r)){
            r = l.getString("locality","");
        }
        return r;
    }

    public static int getSort(Location l) {
        // A missing sort value reads as 0, so unsorted locations without the key stay at the
        // front.
        int sort = l.getInt("sort", 0);
        // locations without a sort go last
        if (sort < 0) {
            // Negative sorts are pushed to the end: a sort of -1 becomes 2147483647 and follows
            // any positive sort.
            sort = Integer.MAX_VALUE;
        }
        return sort;
    }

    public static boolean isMatch(Location l,String search){
       // Only the fields are lowercased, not the search string, so callers must pass lowercase
       // text for the match to ignore case; an empty search matches every location.
       return (
               StringHelper.unnulled(l.getTitle()).toLowerCase().indexOf(search) > -1
                    || StringHelper.unnulled(l.getSummary()).toLowerCase().indexOf(search) > -1
                    || StringHelper.unnulled(l.getLocality()).toLowerCase().indexOf(search) > -1
        );
    }

    public static boolean isExpired(Location l) {
        String eventEnd = l.getEventEnd();

        // Locations without an end date never expire.
        if (StringHelper.isEmpty(eventEnd)) return false;
        String today = DateHelper.isoFormatDate(new Date());
        // Compares date strings as text, which needs the end date and today's date in the same
        // zero-padded format so that string order follows date order; an event ending today is not
        // yet expired.
        return (eventEnd.compareTo(today) < 0);
    }
    public static Theme majorTheme(Location l) {
        List<Theme> themes = l.getThemes();

        // find a major theme
        for (Theme theme : themes) {
            // The first pass prefers a non-region theme that has subthemes, skipping null entries.
            if (theme != null && !theme.isRegion() && theme.hasSubthemes()) {
                return theme;
            }
        }

        // otherwise return the first non-region theme
        for (Theme theme : themes) {
            // The second pass runs only if no theme has subthemes; it takes the first non-region
            // theme, and null is returned when all themes are regions.
            if (theme != null && !theme.isRegion()) {
                return theme;
            }
        }

        return null;
    }

    // convenience to ensure all distances are up-todate
    public static void updateDistanceUser(List<Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        // Refreshes each location's cached distance, which DistanceComparator and
        // FeaturedDistanceComparator read through getDistanceToUser.
        for (Location l : _ls) {
            l.updateDistanceUser();
        }
    }

    public static void sortByStartFeaturedDistanceTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        // The first element decides for the whole list, so a mixed list of events and places is
        // sorted entirely by one rule.
        boolean isEvent = _ls.get(0).isEvent();
        if (LL.hasUserLL()) {
            if(isEvent){
                // Events sort by start time even when featured; featured-first ordering applies
                // only to non-events, or to any list when LL.hasUserLL() is false.
                Collections.sort(_ls, new StartComparator());
            }else{
                Collections.sort(_ls, new FeaturedDistanceComparator());
            }
        } else {
            Collections.sort(_ls, new FeaturedTitleComparator());
        }
    }

    public static void sortFeaturedTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        Collections.sort(_ls, new FeaturedTitleComparator());
    }

    public static void sortByStartDistanceTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        // Same choice as above without the featured step: start, distance or title.
        boolean isEvent = _ls.get(0).isEvent();
        if (LL.hasUserLL()) {
            if(isEvent){
                Collections.sort(_ls, new StartComparator());
            }else{
                Collections.sort(_ls, new DistanceComparator());
            }
        } else {
            Collections.sort(_ls, new TitleComparator());
        }
    }

    public static void sortByDistanceTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        if (LL.hasUserLL()) {
            Collections.sort(_ls, new DistanceComparator());
        } else {
            Collections.sort(_ls, new TitleComparator());
        }
    }

    public static void sortByDistanceToLocationTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        // Sorts by getDistanceToLocation, which does not depend on LL.hasUserLL().
        Collections.sort(_ls, new DistanceToLocationComparator());
    }

    public static void sortTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        Collections.sort(_ls, new TitleComparator());
    }

    public static void sortSortTitle(List<? extends Location> _ls) {
        if (_ls == null || _ls.size() == 0) return;
        Collections.sort(_ls, new SortTitleComparator());
    }


    /**
     * Weekday of cacheDate; both fields are read and written only inside the synchronized block
     * below.
     */
    private static int cacheIsoWeekday = 0;
    private static String cacheDate;

    public static boolean isInDateRange(Location _l, Date _dt) {
        return isInDateRange(_l, DateHelper.isoFormatDate(_dt));
    }

    public static boolean isInDateRange(Location _l, String _dt) {
        // Both bounds below are inclusive: a date equal to the start or the end still passes to
        // the weekday check.
        if (_l == null || _dt == null) return false;

        //  - startdate means when the Event becomes Activated
        //  - enddate means the last day the event should show on a calendar view

        // don't forget to take start and end date into consideration
        String start = _l.getEventStart();
        // Text comparison again, so start, end and _dt must share one date format.
        if (StringHelper.isNotEmpty(start) && start.compareTo(_dt) > 0) return false;

        String end = _l.getEventEnd();
        if (StringHelper.isNotEmpty(end) && end.compareTo(_dt) < 0) return false;

        // HACK-ish -  do some processing to ensure we only parse the date once
        synchronized (LocationHelper.class) {
            // Parses the date only when it differs from the previous call, so checking many
            // locations for one day parses it once; the lock keeps the date and weekday pair
            // consistent across threads.
            if (!StringHelper.isSame(_dt, cacheDate)) {
                cacheDate = _dt;
                cacheIsoWeekday = DateHelper.isoWeekDay(DateHelper.parseIsoDate(cacheDate));
            }
            // Dates inside the range still fail unless the event runs on that weekday.
            return (_l.isEventOnDay(cacheIsoWeekday));
        }
    }

    public static class TitleComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            return StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
        }

        public boolean equals(Object _a) {
            // All instances are interchangeable, so any two compare equal.
            if (!(_a instanceof TitleComparator)) return false;
            return true;
        }
    }
    public static class FeaturedTitleComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            // Example: l featured, r not gives 0 + -1 = -1, putting l first; both featured or
            // neither gives 0, falling to the title.
            int c = (r.isFeatured()?1:0) + (!l.isFeatured()?0:-1);
            if(c==0){
                c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof FeaturedTitleComparator)) return false;
            return true;
        }
    }

    public static class DistanceComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            // Equal distances fall through to the title order.
            int c = Double.compare(l.getDistanceToUser(), r.getDistanceToUser());
            if (c == 0) {
                c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof DistanceComparator)) return false;
            return true;
        }
    }
    public static class FeaturedDistanceComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;

            // Same featured-first rule as FeaturedTitleComparator, written as a difference: r
            // featured and l not gives 1, so r comes first.
            int c = (r.isFeatured()?1:0) - (l.isFeatured()?1:0);
            if(c!=0){
                // Logs a debug line on every comparison decided by the featured flag, which can
                // happen many times during one sort.
                LogHelper.debug(true,this,"JUL16: FEATURE ORDER");
            }else {

                // As in DistanceComparator: equal distances fall through to the title.
                c = Double.compare(l.getDistanceToUser(), r.getDistanceToUser());
                if (c == 0) {
                    c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
                }
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof FeaturedDistanceComparator)) return false;
            return true;
        }
    }
    public static class StartComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            // Uses getEventStartForSort rather than getEventStart, so the value it derives decides
            // the order.
            int c = StringHelper.compareTo(l.getEventStartForSort(), r.getEventStartForSort());
            if (c == 0) {
                c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof StartComparator)) return false;
            return true;
        }
    }
    public static class DistanceToLocationComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            int c = Double.compare(l.getDistanceToLocation(), r.getDistanceToLocation());
            if (c == 0) {
                // At equal distance, two events go by start time before title; an event and a
                // non-event go straight to title.
                if (l.isEvent() && r.isEvent()) {
                    c = StringHelper.compareTo(l.getEventStart(), r.getEventStart());
                    if (c != 0) return c;
                }
                c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof DistanceToLocationComparator)) return false;
            return true;
        }
    }

    public static class SortTitleComparator implements Comparator {
        public int compare(Object _l, Object _r) {
            Location l = (Location) _l;
            Location r = (Location) _r;
            // Lower Location.getSort() values come first, with title breaking ties.
            int c = l.getSort() - r.getSort();
            if (c == 0) {
                c = StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
            }
            return c;
        }

        public boolean equals(Object _a) {
            if (!(_a instanceof SortTitleComparator)) return false;
            return true;
        }
    }
}
