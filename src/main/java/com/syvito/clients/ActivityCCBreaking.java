/*
 * Renders a breaking-news item into the WebView through the data/content.html.djolt template. It
 * first renders the static item. Once the FeedTask started in onCreate delivers the content feed,
 * it re-renders from the first entry. The static item is shared by every instance, while
 * contentFeedItem belongs to one activity and, once set, is preferred for both rendering and
 * sharing. onResume re-renders, so the login button and the teaser follow the current login state.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.Translations;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one breaking-news item, set with setItem before the start, the way the article screen
 * shows an article: the full text comes from the item's content feed, with a teaser for
 * login-only items while logged out.
 */
public class ActivityCCBreaking
        extends AbstractProviderActivity
        implements FeedItem.FeedTaskInterface
{
    /**
     * Static and never cleared here, so it outlives the activity; a later start without setItem
     * shows the previous item again.
     */
    private static CCFeedItem item = null;
    /**
     * Null until feedTaskFeedUpdated receives a non-empty feed.
     */
    private CCFeedItem contentFeedItem;

    public View uiView;
    public TextView uiNavTitle;
    public Button uiActionLoginButton;
    public Button uiActionShareButton;
    public WebView uiWebView;

    public static void setItem (CCFeedItem _item)
    {
        item = _item;
    }

    @Override
    public void onCreate (Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        // Returning before setContentView leaves every view field null; _updateUI checks item
        // first, so the later onResume call does nothing.
        if (item == null) {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","item=",item);
            return;
        }

        this.setContentView(R.layout.cc_activity_article);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        App.instanceApp.setupBackgroundView(this.uiView);
        this.uiWebView.setBackgroundColor(Color.WHITE);

        // With no content URL nothing is fetched, and only the item itself is ever rendered.
        String contentURL = item.getContentURL();
        if (StringHelper.isNotEmpty(contentURL))
            new FeedItem.FeedTask(this).execute(contentURL);
    }

    @Override
    protected void onResume ()
    {
        // Rendering on every resume picks up a login made meanwhile.
        this._updateUI();

        super.onResume();
    }

    private void _updateUI ()
    {
        if (item == null || this.uiWebView == null)
            return;
        CCFeedItem shown = ((this.contentFeedItem != null) ? this.contentFeedItem : item);
        boolean loggedIn = CCLoginProvider.instance().isLoggedIn();

        if (this.uiNavTitle != null)
            this.uiNavTitle.setText(shown.getTitle());
        this.uiActionLoginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        // Made non-null so the trimming and concatenation below work when the item has no content.
        String content = StringHelper.unnulled(shown.getContent());
        // The lazy pattern keeps the text up to and including the fourth </p>. With three or fewer
        // closing tags the pattern does not match, so the whole content is kept before the notice
        // is appended.
        if (!loggedIn && shown.isLoginRequired()) {
            // at most 4 paragraphs, as on the article screen
            content = content.replaceAll("(?s)^(.*?</p>.*?</p>.*?</p>.*?</p>).*$","$1");
            content += "<p><b style='color: red'>"+
                Translations.translate("Subscribers may log in to read the complete article at no charge.","lCCLoginToRead")+
                "</b></p>";
        }

        // If the template is missing, the error is logged and the WebView keeps whatever it showed
        // before.
        String template_path = AbstractDAB.instance.getPath("data","content.html.djolt");
        if (template_path == null) {
            LogHelper.error(true,this,"_updateUI","no data/content.html.djolt");
            return;
        }
        // The template sees item.content, item.title and item.authors, plus preferences fixing
        // black text at a font scale of 100.
        Map<String,Object> td = new HashMap<String,Object>();
        Map<String,Object> id = new HashMap<String,Object>();
        id.put("content",content);
        id.put("title",shown.getTitle());
        id.put("authors",shown.getAuthors());
        td.put("item",id);
        Map<String,Object> preferences = new HashMap<String,Object>();
        preferences.put("fontColor","black");
        preferences.put("fontScale","100");
        td.put("preferences",preferences);

        final String html = new FakeDjolt().renderFile(template_path,td);
        if (html != null) {
            // Loading is posted to the UI thread, so the WebView is touched there whichever thread
            // called _updateUI.
            this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Relative image and style links in the template resolve against the media
                    // folder under the original data path.
                    String path = "file://"+AbstractDAB.ORIGINAL_PATH+"/l/media/";
                    uiWebView.loadDataWithBaseURL(path,html,"text/html","utf-8",null);
                }
            });
        }
    }

    @Override
    public FeedItem feedTaskNewFeedItem (Item _item)
    {
        // Wraps each parsed entry, so the list handed to feedTaskFeedUpdated holds CCFeedItems and
        // the cast there holds.
        return new CCFeedItem(_item);
    }

    @Override
    public void feedTaskFeedUpdated (ArrayList<FeedItem> _items)
    {
        // the first entry of the content feed is the full article
        if (!_items.isEmpty()) {
            this.contentFeedItem = ((CCFeedItem) _items.get(0));
            this._updateUI();
        }
    }

    public void uiActionLoginButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiActionLoginButton_onClick");

        Intent intent = new Intent();

        intent.setClass(this,ActivityCCLogin.class);
        startActivity(intent);
    }

    public void uiActionShareButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiActionShareButton_onClick");

        CCFeedItem shown = ((this.contentFeedItem != null) ? this.contentFeedItem : item);
        String title = StringHelper.unnulled(shown.getTitle());
        String url = shown.getURL();
        String text = (StringHelper.isNotEmpty(url) ? "I read '"+title+"': "+url : "I read '"+title+"'");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,title);
        sendIntent.putExtra(Intent.EXTRA_TEXT,text);
        startActivity(Intent.createChooser(sendIntent,"Share this story"));
    }
}
