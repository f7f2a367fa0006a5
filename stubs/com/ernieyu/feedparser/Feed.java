// Stand-in for the feed parser library's Feed: the entries (Atom) or items (RSS) of a parsed feed.
package com.ernieyu.feedparser;

import java.util.List;

public class Feed {

    private final List<Item> itemList;

    Feed(List<Item> _itemList) {
        itemList = _itemList;
    }

    public List<Item> getItemList() {
        return itemList;
    }
}
