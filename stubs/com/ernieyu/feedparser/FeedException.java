// Stand-in for the feed parser library's FeedException: the stream could not be read or is not an Atom or RSS feed.
package com.ernieyu.feedparser;

public class FeedException extends Exception {

    public FeedException(String _message) {
        super(_message);
    }

    public FeedException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
