// Stand-in for the feed parser library's FeedParser: a small working Atom and RSS 2.0 parser built on the
// platform SAX parser. Builds the element tree, then takes the Atom entries or the RSS channel items.
package com.ernieyu.feedparser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class FeedParser {

    FeedParser() {
    }

    public Feed parse(InputStream _in) throws FeedException {
        final LinkedList<Element> open = new LinkedList<Element>();
        final Element document = new Element("", new AttributesImpl());
        open.add(document);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(_in, new DefaultHandler() {
                @Override
                public void startElement(String _uri, String _localName, String _qName, Attributes _attributes) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < _attributes.getLength(); i++) {
                        String qName = _attributes.getQName(i);
                        String localName = _attributes.getLocalName(i);
                        attributes.addAttribute(_attributes.getURI(i), localName,
                                (qName == null || qName.length() == 0) ? localName : qName,
                                _attributes.getType(i), _attributes.getValue(i));
                    }
                    Element element = new Element((_localName == null || _localName.length() == 0) ? _qName : _localName, attributes);
                    open.getLast().children.add(element);
                    open.add(element);
                }

                @Override
                public void endElement(String _uri, String _localName, String _qName) {
                    open.removeLast();
                }

                @Override
                public void characters(char[] _ch, int _start, int _length) {
                    open.getLast().text.append(_ch, _start, _length);
                }
            });
        } catch (SAXException x) {
            throw new FeedException("bad feed XML: " + x.getMessage(), x);
        } catch (Exception x) {
            throw new FeedException("cannot read feed: " + x, x);
        }

        List<Item> items = new ArrayList<Item>();
        Element root = document.children.isEmpty() ? null : document.children.get(0);
        if (root != null && root.name.equals("feed")) {
            for (Element entry : root.getElementList("entry")) {
                items.add(new Item(entry, true));
            }
        } else if (root != null && root.name.equals("rss") && root.getElement("channel") != null) {
            for (Element item : root.getElement("channel").getElementList("item")) {
                items.add(new Item(item, false));
            }
        } else {
            throw new FeedException("not an Atom or RSS feed");
        }
        return new Feed(items);
    }
}
