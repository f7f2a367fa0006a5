/*
 * Shows one feed article in a WebView: it takes the item the feed tab stored, then fetches the
 * full article from that item's content URL in the background. Until the fetch answers, the page
 * shows the original item with a loading placeholder. When feedTaskFeedUpdated delivers the first
 * fetched item, that item becomes contentFeedItem and the page is drawn again, with the full body
 * or, for a reader who is not logged in and an article that needs login, a shortened body plus a
 * subscription notice. Each render fills a template from the data store with item and preference
 * maps and loads the HTML on the UI thread.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityCCArticle
        extends AbstractProviderActivity
        implements FeedItem.FeedTaskInterface
{
    /**
     * Tab that opened this screen; it supplies the selected item and must be a TabCCFeed, or
     * onCreate stops early.
     */
    TabCCFeed tab;
    /**
     * Item chosen on the list screen; it is shown with a placeholder body until the full article
     * arrives.
     */
    private CCFeedItem originalFeedItem;
    /**
     * First item parsed from the content URL; null until the background fetch finishes, and
     * preferred over originalFeedItem whenever it is set.
     */
    private CCFeedItem contentFeedItem;

    /**
     * None of these view fields is assigned in this class itself; uiWebView and uiNavTitle are
     * null-checked before use, but uiActionLoginButton is not.
     */
    public View uiActionBarView;
    public View uiNavView;
    public TextView uiNavTitle;
    public Button uiActionLoginButton;
    public Button uiActionShareButton;
    public View uiView;
    public WebView uiWebView;

    @Override
    public void onCreate (Bundle _bundle)
    {
        // Each store is created only if it does not exist yet, so running onCreate again does not
        // rebuild it.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent;

        intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this,intent);
        try {
            this.tab = (TabCCFeed) AbstractTab.getCurrentTab();
            if (this.tab == null) {
                // After any of these early returns no layout is set; onResume still calls
                // _updateUI, which then only logs that neither item exists.
                LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
            return;
        }

        this.originalFeedItem = this.tab.getFeedItem();    
        if (this.originalFeedItem == null) {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",
                "this.originalFeedItem=",this.originalFeedItem);
            return;
        }

        // Views must be bound before _configureUI and the fetch, and state is restored only once
        // the views exist and are configured.
        this.setContentView(R.layout.cc_activity_article);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        this._configureUI();
        // Starts the background fetch; its result comes back later through feedTaskNewFeedItem and
        // feedTaskFeedUpdated.
        this._loadFullArticleFromContentURL();
        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause ()
    {
        LogHelper.debug(true,this,"onPause","called");

        super.onPause();
    }

    @Override
    protected void onResume ()
    {
        LogHelper.debug(true,this,"onResume","called");

        // Draws the page again on every return to this screen, so the login button and the
        // truncated body reflect a login done in ActivityCCLogin.
        this._updateUI();

        super.onResume();
    }

    @Override
    protected void onDestroy ()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        System.gc();

        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState (Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this,_bundle);
    }

    protected void _generalShare ()
    {       
        // Prefers the fetched item, so the shared title and URL come from the full article once it
        // has loaded.
        CCFeedItem item = ((this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem);    
        if (item == null) {
            UIHelper.showMinorIssueToast(this,
                "neither this.contentFeedItem nor this.originalFeedItem");
        } else {
            String title = StringHelper.unnulled(item.getTitle());
            String url = item.getURL();    
            String text;
            if (StringHelper.isNotEmpty(url))
                text = "I read '"+title+"': "+url;
            else
                text = "I read '"+title+"'";

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser asks the user to pick the target app each time, rather than reusing a
            // default.
            startActivity(Intent.createChooser(sendIntent, "Share this story"));
        }
    }

    protected void _configureUI ()
    {
        if (this.uiWebView == null)
            LogHelper.error(true,this,"_configureUI","unexpected uiWebView=null");
        else {
            App.instanceApp.setupBackgroundView(this.uiView);
            this.uiWebView.setWebViewClient(
                new DetailWebViewClient());
            this.uiWebView.setBackgroundColor(Color.WHITE);
        }
    }

    private void _loadFullArticleFromContentURL ()
    {
        // Fetches at most once: a non-null contentFeedItem means the full article is already here.
        if (this.contentFeedItem == null) {
            String contentURL = this.originalFeedItem.getContentURL();
            if (StringHelper.isEmpty(contentURL)) {
                LogHelper.error(true,this,"ActivityCCArticle.startFeed","contentURL is NULL - finished");
            } else {
                // The task calls back on this activity, which both builds the items and receives
                // the finished list.
                new FeedItem.FeedTask(this).execute(contentURL);
            }
        }
    }

    private void _updateUI ()
    {
        // Same fallback as sharing: the fetched item if present, else the original.
        CCFeedItem item = ((this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem);    
        if (item == null)
            LogHelper.error(true,this,"updateHTML","neither this.contentFeedItem nor this.originalFeedItem");
        else if (this.uiWebView == null)
            LogHelper.error(true,this,"updateHTML","this.uiWebView == null");
        else {
            if (this.uiNavTitle != null)
                this.uiNavTitle.setText(item.getTitle());
            // Login state is read again on each render, so the button hides as soon as the
            // provider reports a login.
            if (CCLoginProvider.instance().isLoggedIn())
                this.uiActionLoginButton.setVisibility(View.GONE);
            else
                this.uiActionLoginButton.setVisibility(View.VISIBLE);

            // A null path means the template is missing; the method then falls through to the
            // final error log.
            String template_path = AbstractDAB.instance.getPath("data","content.html.djolt");
            if (template_path == null)
                LogHelper.error(true,this,"renderLocationContent","no data/content.html.djolt");
            else {
                Map<String,Object> td = new HashMap<String,Object>();

                Map<String,Object> id = new HashMap<String,Object>();
                // Identity check: the original item is still shown only while the fetch has not
                // returned, so its body is never rendered.
                if (item == this.originalFeedItem)
                    id.put("content","<p>Loading....</p>");
                else if (CCLoginProvider.instance().isLoggedIn())
                    id.put("content",item.getContent());
                else if (!this.contentFeedItem.isLoginRequired())
                    id.put("content",item.getContent());
                else {
                    // The notice depends on the app's destination; an unknown destination is
                    // logged and leaves the notice empty.
                    String text = "";
                    switch (App.instanceApp.ccDestination()) {
                        case CCReflector:
                            text = "For the complete article, please pick up a copy of The Northfield Gazette. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                            break;
                        case CCTelegram:
                            text = "For the complete article, please pick up a copy of The Lakeside Courier. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                            break;
                        case CCAdvance:
                            text = "For the complete article, please pick up a copy of The Riverton Herald. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                            break;
                        case CCKeyNews:
                            text = "For the complete article, please pick up a copy of Harbor Point Times. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                            break;
                        default:
                            LogHelper.error(true,this,"unknown CCDestination?");
                            break;
                    }
                    // Make sure text is at most 4 paragraphs long:
                    String content = StringHelper.unnulled(item.getContent());
                    // (?s) lets the dots span line breaks, and the lazy groups stop at the fourth
                    // closing tag, so five paragraphs p1 to p5 become p1 to p4; with fewer than
                    // four closing tags the pattern does not match and the body is left as it is.
                    content = content.replaceAll("(?s)^(.*?</p>.*?</p>.*?</p>.*?</p>).*$","$1"); // ideally 4 now
                    // The notice is added as a final paragraph in bold red after the shortened
                    // body.
                    id.put("content",content+"<p><b style='color: red'>"+text+"</b></p>");
                }
                id.put("title",item.getTitle());
                id.put("authors",item.getAuthors());
                // The template reads item.content, item.title and item.authors, plus the two
                // preference values below.
                td.put("item",id);

                Map<String,Object> preferences = new HashMap<String,Object>();
                preferences.put("fontColor","black");
                preferences.put("fontScale","100");
                td.put("preferences",preferences);

                // A null result means rendering failed and falls through to the final error log.
                final String html = new FakeDjolt().renderFile(template_path,td);
                if (html != null) {
                    System.err.println("--- BODY ---");
                    System.err.println(html);
                    System.err.println("--- END ---");

                    // runOnUiThread runs at once when already on the UI thread and otherwise
                    // posts, so this works whichever thread called _updateUI.
                    this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Base URL is the local media folder, so relative image and style
                            // references in the template resolve to files there.
                            String path = "file://"+AbstractDAB.ORIGINAL_PATH+"/l/media/";
                            uiWebView.loadDataWithBaseURL(path,html,"text/html","utf-8",null);
                        }
                    });

                    // Returning here skips the error below, which is reached only when the
                    // template is missing or rendering failed.
                    return;
                }
            }

            LogHelper.error(true,this,"updateHTML","not expecting to get here!");
        }
    }

    @Override
    public FeedItem feedTaskNewFeedItem (Item _item)
    {
        // The feed task builds its items through this factory, which is why feedTaskFeedUpdated
        // may cast each one to CCFeedItem.
        return new CCFeedItem(_item);
    }

    @Override
    public void feedTaskFeedUpdated (ArrayList<FeedItem> _items)
    {
        // Only the first parsed item is used; an empty list leaves the loading placeholder on
        // screen.
        Iterator<FeedItem> iterator = _items.iterator();
        if (iterator.hasNext()) {
            this.contentFeedItem = ((CCFeedItem) iterator.next());
            this._updateUI();
        }
    }

    public void uiActionLoginButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiActionLoginButton_onClick");

        Intent intent = new Intent();

        intent.setClass(this,ActivityCCLogin.class);
        // After login this screen resumes and onResume renders the page again with the new login
        // state.
        startActivity(intent);
    }

    public void uiActionShareButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiActionShareButton_onClick");

        this._generalShare();
    }

    public void onPostCCBreakingUpdated (Intent _intent)
    {
        CCBreakingProvider.instance().showBreakingNews(this);
    }

    /**
     * A WebViewClient with no overrides keeps clicked links loading inside this WebView instead of
     * handing them to another app.
     */
    private class DetailWebViewClient
        extends WebViewClient
    {
    }
}
