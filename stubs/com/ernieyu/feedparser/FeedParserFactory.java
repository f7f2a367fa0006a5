// Stand-in for the feed parser library's FeedParserFactory: makes FeedParsers.
package com.ernieyu.feedparser;

public class FeedParserFactory {

    private FeedParserFactory() {
    }

    public static FeedParser newParser() {
        return new FeedParser();
    }
}
