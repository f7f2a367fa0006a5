// Stand-in for the feed parser library's Element: one XML element of a feed with its attributes, its own
// text (getContent) and its child elements, found by local name.
package com.ernieyu.feedparser;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

public class Element {

    final String name;
    final Attributes attributes;
    final StringBuilder text;
    final List<Element> children;

    Element(String _name, Attributes _attributes) {
        name = _name;
        attributes = _attributes;
        text = new StringBuilder();
        children = new ArrayList<Element>();
    }

    /**
     * Wraps the same element data (used by Item).
     */
    Element(Element _element) {
        name = _element.name;
        attributes = _element.attributes;
        text = _element.text;
        children = _element.children;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * The element's own text, trimmed; text inside child elements is not included.
     */
    public String getContent() {
        return text.toString().trim();
    }

    /**
     * The first child element with the given name, or null.
     */
    public Element getElement(String _name) {
        for (Element child : children) {
            if (child.name.equals(_name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * All child elements with the given name, in document order.
     */
    public List<Element> getElementList(String _name) {
        List<Element> result = new ArrayList<Element>();
        for (Element child : children) {
            if (child.name.equals(_name)) {
                result.add(child);
            }
        }
        return result;
    }
}
