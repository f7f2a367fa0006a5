/*
 * A feed entry with extra fields read from the parsed item's elements. Each field is computed on
 * first use and then cached. getString sends four names to those getters and every other name to
 * FeedItem.
 */
package com.syvito.clients;

import com.syvito.android.FeedItem;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.Item;

import org.xml.sax.Attributes;

public class CCFeedItem extends FeedItem {

	/**
	 * null and -1 mark values not yet computed; cindex is valid only after getCategory has run.
	 */
	String contentURL = null;
	int loginRequired = -1;
	String authors = null;
	String category = null;
	int cindex = 0;
	boolean new_date;

	public CCFeedItem(Item _item) {
		super(_item);
	}

	@Override
	public String getString(String _name, String _otherwise) {
		return
			StringHelper.isSame(_name,"contentURL") ? this.getContentURL() :
			StringHelper.isSame(_name,"authors") ? this.getAuthors() :
			StringHelper.isSame(_name,"category") ? this.getCategory() :
			StringHelper.isSame(_name,"guid") ? this.getGUID() :
			super.getString(_name,_otherwise);
	}

	@Override
	public String getGUID() {
		return this.item.getGuid();
	}

	public String getContentURL() {
		if (this.contentURL == null) {
			// Set to "" before scanning, so an item without a rel="content" link returns "" and is
			// not scanned again.
			this.contentURL = "";
			for (Element elink : this.item.getElementList("link")) {
				Attributes elink_as = elink.getAttributes();
				if (StringHelper.isSame(elink_as.getValue("rel"),"content")) {
					this.contentURL = StringHelper.unnulled(elink_as.getValue("href"));
					break;
				}
			}
		}
		return this.contentURL;
	}

	public boolean isLoginRequired() {
		if (this.loginRequired == -1) {
			// Only content exactly "1" in the rights element means login is required.
			this.loginRequired = 0;
			Element erights = this.item.getElement("rights");
			if (erights != null)
				if (StringHelper.isSame(erights.getContent(),"1"))
					this.loginRequired = 1;
		}
		return this.loginRequired == 0 ? false : true;
	}

	public String getAuthors() {
		if (this.authors == null) {
			this.authors = "";
			// Empty author elements are skipped; for example, "A", "" and "B" give "A, B".
			for (Element eauthor : this.item.getElementList("author")) {
				String author = eauthor.getContent();
				if (StringHelper.isNotEmpty(author)) {
					if (StringHelper.isNotEmpty(this.authors))
						this.authors += ", ";
					this.authors += author;
				}
			}
		}
		return this.authors;
	}

	public String getCategory() {
		if (this.category == null) {
			this.category = "";
			// An item with no category or no term keeps index 99. A term such as "cat-3" keeps
			// only its digits, "3", and gives index 3.
			this.cindex = 99;
			Element ecategory = this.item.getElement("category");
			if (ecategory != null) {
				Attributes ecategory_as = ecategory.getAttributes();
				// the sort index is taken from the digits in the category term
				String term = ecategory_as.getValue("term");
				if (!StringHelper.isEmpty(term))
					this.cindex = NumberHelper.parseInt(term.replaceAll("[^0-9]",""));
				String label = ecategory_as.getValue("label");
				if (!StringHelper.isEmpty(label))
					this.category = label;
			}
		}
		return this.category;
	}

	public int getCategoryIndex() {
		// getCategory sets cindex as a side effect.
		if (this.category == null)
			this.getCategory();
		return this.cindex;
	}

}
