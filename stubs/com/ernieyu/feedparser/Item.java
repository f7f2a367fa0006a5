// Stand-in for the feed parser library's Item: an Atom entry or RSS item, with the common fields read from
// its child elements (Atom: id, title, first link href, content or summary, published or updated; RSS: guid,
// title, link, description, pubDate).
package com.ernieyu.feedparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Item extends Element {

    private static final Pattern RFC3339 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[Tt ](\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?([Zz]|[+-]\\d{2}:?\\d{2})?");

    private static final String[] RFC822 = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z"};

    private final boolean atom;

    Item(Element _element, boolean _atom) {
        super(_element);
        atom = _atom;
    }

    public String getGuid() {
        return contentOf(atom ? "id" : "guid");
    }

    public String getTitle() {
        return contentOf("title");
    }

    public String getLink() {
        if (!atom) {
            return contentOf("link");
        }
        Element link = getElement("link");
        return (link == null) ? null : link.getAttributes().getValue("href");
    }

    public String getDescription() {
        if (!atom) {
            return contentOf("description");
        }
        String content = contentOf("content");
        return (content != null) ? content : contentOf("summary");
    }

    public Date getPubDate() {
        if (!atom) {
            return parseRfc822(contentOf("pubDate"));
        }
        String date = contentOf("published");
        return parseRfc3339((date != null) ? date : contentOf("updated"));
    }

    private String contentOf(String _name) {
        Element element = getElement(_name);
        return (element == null) ? null : element.getContent();
    }

    static Date parseRfc3339(String _date) {
        if (_date == null) {
            return null;
        }
        Matcher m = RFC3339.matcher(_date.trim());
        if (!m.matches()) {
            return null;
        }
        String zone = m.group(4);
        zone = (zone == null || zone.equalsIgnoreCase("Z")) ? "+0000" : zone.replace(":", "");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            return format.parse(m.group(1) + "T" + m.group(2) + zone);
        } catch (ParseException x) {
            return null;
        }
    }

    static Date parseRfc822(String _date) {
        if (_date == null) {
            return null;
        }
        for (String pattern : RFC822) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(_date.trim());
            } catch (ParseException x) {
                // try the next form
            }
        }
        return null;
    }
}
