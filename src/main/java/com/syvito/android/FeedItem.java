package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One entry of an RSS or Atom feed, shown in lists as an AbstractItem. FeedTask fetches and parses
 * a feed in the background.
 */
public class FeedItem implements AbstractItem {

    /**
     * Every getter reads through to the parsed entry; nothing is copied.
     */
    protected Item item;

    public FeedItem(Item _item) {
        item = _item;
    }

    @Override
    public String getGUID() {
        return item.getGuid();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    /**
     * @return the entry's link
     */
    public String getURL() {
        return item.getLink();
    }

    /**
     * @return the entry's HTML: the Atom content (else summary) or the RSS description
     */
    @Override
    public String getContent() {
        return item.getDescription();
    }

    public Date getPublished() {
        return item.getPubDate();
    }

    /**
     * Feed entries carry no summary, position, images or distance, so lists get null for all of
     * these.
     */
    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getString(String _key, String _default) {
        // Only these four keys map to a value. A known key whose value is null gives null, not
        // _default.
        return
            StringHelper.isSame(_key, "guid") ? getGUID() :
            StringHelper.isSame(_key, "title") ? getTitle() :
            StringHelper.isSame(_key, "url") ? getURL() :
            StringHelper.isSame(_key, "content") ? getContent() :
            _default;
    }

    @Override
    public LL getLL() {
        return null;
    }

    @Override
    public Object getIconBitmap() {
        return null;
    }

    @Override
    public Object getImageBitmap() {
        return null;
    }

    @Override
    public String getDistanceToUserAsString() {
        return null;
    }

    /**
     * Newest first; entries without a date go last.
     */
    public static class ItemComparitor implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem _a, FeedItem _b) {
            Date a = _a.getPublished();
            Date b = _b.getPublished();
            if (a == null) {
                // Undated entries sort after dated ones and tie with each other, which keeps the
                // order consistent.
                return (b == null) ? 0 : 1;
            }
            if (b == null) {
                return -1;
            }
            // Reversed compare: if b is later than a, the result is positive and _a goes after _b.
            return b.compareTo(a);
        }
    }

    /**
     * @return true if both lists hold the same GUIDs in the same order
     */
    public static boolean isSame(List<? extends FeedItem> _a, List<? extends FeedItem> _b) {
        // Lists of different length differ at once; two empty lists count as the same.
        if (_a.size() != _b.size()) {
            return false;
        }
        for (int i = 0; i < _a.size(); i++) {
            if (!StringHelper.isSame(_a.get(i).getGUID(), _b.get(i).getGUID())) {
                return false;
            }
        }
        return true;
    }

    public interface FeedTaskInterface {
        /**
         * Makes the FeedItem (or subclass) for one parsed entry.
         */
        public FeedItem feedTaskNewFeedItem(Item _item);

        /**
         * Gets the entries, in feed order, on the UI thread.
         */
        public void feedTaskFeedUpdated(ArrayList<FeedItem> _items);
    }

    /**
     * execute(url) fetches and parses the feed in the background, then hands the entries to the
     * delegate on the UI thread. A feed that cannot be fetched or parsed is logged and the
     * delegate is not called.
     */
    public static class FeedTask extends AsyncTask<String, Void, ArrayList<FeedItem>> {

        private FeedTaskInterface delegate;

        public FeedTask(FeedTaskInterface _delegate) {
            delegate = _delegate;
        }

        @Override
        protected ArrayList<FeedItem> doInBackground(String... _urls) {
            // Only the first url is fetched.
            String url = _urls[0];
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 30 s each for connecting and reading, so a stalled server ends as a logged
                // error, not a task that never finishes.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                in = new BufferedInputStream(connection.getInputStream(), 8192);
                ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                for (Item i : FeedParserFactory.newParser().parse(in).getItemList()) {
                    // Runs on the background thread, so the delegate's factory must not touch
                    // views.
                    items.add(delegate.feedTaskNewFeedItem(i));
                }
                return items;
            } catch (Exception x) {
                LogHelper.error(true, this, "FeedTask", "could not load the feed", "url=", url, "x=", x);
                // null tells onPostExecute that the load failed. An empty feed still gives an
                // empty list, which reaches the delegate.
                return null;
            } finally {
                // Errors on close are ignored; the result is already decided.
                if (in != null) try { in.close(); } catch (Exception x) {}
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FeedItem> _items) {
            if (_items != null) {
                delegate.feedTaskFeedUpdated(_items);
            }
        }
    }
}
