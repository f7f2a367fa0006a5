/*
 * Lists the feed items of the current tab's category, sorted by FeedItem.ItemComparitor and marked
 * so that the first row of each day shows a date header. The items list is one shared instance:
 * the row adapter holds it, and _makeItems clears and refills it in place, so notifyDataSetChanged
 * is enough for the rows to show new content. Tapping a row stores that item on the tab and opens
 * ActivityCCArticle, which reads the item back from the tab. CCFeedItemAdapter answers the extra
 * keys the rows ask for: the date header text and a login-required flag.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ActivityCCFeed
        extends AbstractProviderActivity
        implements AdapterView.OnItemClickListener,
                   AbstractITAdapter.Delegate
{
    /**
     * Source of the category filter and the nav title, and the carrier of the item selected for
     * the article screen.
     */
    private TabCCFeed tab;

    /**
     * Same list the row adapter holds; it is refilled in place and never replaced, so the adapter
     * always sees the current items.
     */
    private ArrayList<CCFeedItem> items;
    private ListView itemList;
    private ITTAdapter itemListAdapter;
    private AbstractItemAdapter itemAdapter;
    public View uiNavView;
    public TextView uiNavTitle;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.cc_activity_list);
        PostHelper.onCreate(this);
        UIHelper.bindViews(this);

        Intent intent;

        intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this,intent);
        try {
            // The current tab must be a TabCCFeed; on failure onCreate returns before the list or
            // adapters exist.
            this.tab = (TabCCFeed) AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
                return;
            }

        } catch (ClassCastException x) {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
            return;
        }

        // Make items:

        this.items = new ArrayList<CCFeedItem>();
        // Items are filled before the adapter is built, so the first layout already shows them.
        this._makeItems();

        // Returned through getItemAdapter, which the row adapter consults to wrap each item.
        this.itemAdapter = new CCFeedItemAdapter();

        // List control:

        this.itemListAdapter = new ITTAdapter(
            R.layout.cc_item,
            this,
            this.items,
            this);
        // Rows show the icon and arrow but hide the summary and distance.
        StandardGraphics graphics = new StandardGraphics();
            graphics.setIconHidden(false);
            graphics.setSummaryHidden(true);
            graphics.setDistanceHidden(true);
            graphics.setStyled(true);
            graphics.setArrowHidden(false);
        this.itemListAdapter.setStandardGraphics(graphics);
        CCHolder holder = new CCHolder();
            // The holder's arrow bitmap is the lock image loaded from the data store.
            holder.arrowBitmap = (Bitmap) DAB.instance.loadImage("l/media/locked.png");
        this.itemListAdapter.setStandardHolder(holder);

        this.itemList = (ListView) this.findViewById(R.id.list);
        this.itemList.setAdapter(this.itemListAdapter);
        this.itemList.setOnItemClickListener(this);

        App.instanceApp.setupBackgroundView(this.findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(this.itemList);

        if (this.uiNavTitle != null)
            this.uiNavTitle.setText(this.tab.getTitle());
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        PostHelper.onDestroy(this);

        this.itemList = null;
        this.itemListAdapter = null;
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onItemClick (AdapterView<?> _parent, View _view, int _position, long _id)
    {
        // A position outside the items list is logged and the click is ignored.
        if (_position >= this.items.size()) {
            LogHelper.error(true,this,"ActivityCCFeed.Adapter.onItemClick","position=",_position,"items.size=",this.items.size());
        } else {
            CCFeedItem item = this.items.get(_position);
            // The article screen reads its item from the tab rather than the intent, so this must
            // be set before it starts.
            this.tab.setFeedItem(item);

            Intent intent = new Intent();

            intent.putExtra(AbstractTab.IKEY_TITLE,this.getTitle());
            intent.setClass(this,ActivityCCArticle.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // If navigation to another tab is pending, this screen closes itself as soon as it comes
        // back to the front.
        if (AbstractTab.hasNavigateToTab())
            this.finish();
    }

    @Override
    public AbstractItemAdapter getItemAdapter ()
    {
        return this.itemAdapter;
    }

    @Override
    public void customizeHolder (StandardHolder _holder)
    {
    }

    // Refills the adapter's list from the provider; runs again on each CCFeedUpdated.
    private void _makeItems ()
    {
        // Clearing first makes each refill a full rebuild, so items that left the provider
        // disappear.
        this.items.clear();
        // Keeps only items whose category equals the tab's category.
        for (CCFeedItem item : CCFeedProvider.instance().getItems()) {
            if (StringHelper.isSame(item.getCategory(),this.tab.getCategory()))
                this.items.add(item);
        }
        Collections.sort(this.items,new FeedItem.ItemComparitor());

        {       
            // Each item is compared with the one before: three items on one day followed by one on
            // the next are marked true, false, false, true; since cdate starts null, the first
            // item is normally marked.
            String cdate = null;
            String idate;
            for (CCFeedItem item : this.items) {
                idate = DateHelper.isoFormatDate(item.getPublished());
                item.new_date = !StringHelper.isSame(idate,cdate);
                cdate = idate;
            }           
        }
    }

    public void onPostItemsUpdated (Intent _intent)
    {
        // The adapter is null when onCreate stopped early or after onDestroy, so late updates then
        // do nothing.
        if (this.itemListAdapter != null)
            this.itemListAdapter.notifyDataSetChanged();
    }

    public void onPostCCFeedUpdated (Intent _intent)
    {
        // A non-null adapter also means the items list exists, so the refill only runs once
        // onCreate has finished.
        if (this.itemListAdapter != null)
            this._makeItems();
        this.onPostItemsUpdated(_intent);
    }

    public void onPostCCBreakingUpdated (Intent _intent)
    {
        CCBreakingProvider.instance().showBreakingNews(this);
    }

    /**
     * Wraps each item so two extra keys are answered from feed data; all other keys and non-feed
     * items fall through to ItemGeneric.
     */
    protected static class CCFeedItemAdapter
            implements AbstractItemAdapter
    { 
        public AbstractItem adaptItem (AbstractItem _item)
        {
            return new ItemGeneric(_item) {
                public String getString (String _key, String _default)
                {
                    String out;
                    if (!(_item instanceof CCFeedItem))
                        out = super.getString(_key,_default);
                    else {
                        CCFeedItem item = ((CCFeedItem) _item);
                        // The header text is the formatted publish date on the first row of a day,
                        // and null on the other rows or when the date is missing.
                        if (StringHelper.isSame(_key,"_sectionHeader")) {
                            if (item.new_date) {
                                Date date = item.getPublished();
                                out = ((date == null) ? null : DateHelper.formatDateAustralia(date));
                            } else {
                                out = null;
                            }
                        } else if (StringHelper.isSame(_key,"isLoginRequired")) {
                            // The flag is "1" for articles that need login and an empty string
                            // otherwise.
                            out = (item.isLoginRequired()  ? "1" : "");
                        } else {
                            out = super.getString(_key,_default);
                        }
                    }
                    return out;
                }
            };
        }
    }
}
