package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

/**
 * List rows for the nshawaii destination: a location shows its event info (for events) and its
 * summary cut at a word, without the address lines of the generic rows.
 */
public class NSItemAdapterForTab implements AbstractItemAdapter {

    @Override
    public AbstractItem adaptItem(AbstractItem _item) {
        if (_item instanceof Location) {
            Location l = (Location)_item;
            ItemGeneric ig = new ItemGeneric(_item);
            // The summary is cut at a word near 120 characters. Newlines become spaces so the text
            // stays one paragraph. Events get their event info on a line above it.
            String summary = StringHelper.truncateAtWord(l.getSummary(), 120).replace('\n', ' ');
            ig.summary = l.isEvent() ? l.getEventInfo() + "\n" + summary : summary;
            return ig;
        }
        // Items that are not locations are passed on unchanged.
        return _item;
    }
}
