/*
 * Menu screen driven by a TabHIMain. onCreate takes the current tab and returns early, before any
 * layout is set, if it is missing or of another type; otherwise it binds views, loads the tab's
 * items once and fills a list with them. Tapping a row turns its ItemJSON data into a new tab
 * through AbstractTab.createTab and starts that tab's activity, so a menu entry can open any kind
 * of screen. isOK reports a missing tab.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

/**
 * Menu screen for a TabHIMain: lists the tab's items, each the JSON of another tab, which is
 * created with AbstractTab.createTab and started when its row is tapped.
 */
public class ActivityHIMain
    extends AbstractActivityHIDrawerBasic
{
    //MODEL AND DATA (NOT DETAIL)
    private TabHIMain          tab;
    /**
     * Set once by _configureData and kept across later calls; the adapter shows this same list.
     */
    protected List<AbstractItem> items;
    
    //INTERNAL UI
    private ITTAdapter         listViewAdapter;
    
    //UI
    public ListView            uiListView;
    public ImageView           uiNavIcon;
    public TextView            uiNavTitle;
    public View                uiNavView;
    public View                uiView;
    
    //ACTIVITY
    @Override
    public void onCreate(Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try
        {
            // A tab of the wrong type throws ClassCastException rather than yielding null, hence
            // both the null check and the catch.
            tab = (TabHIMain)AbstractTab.getCurrentTab();
            if (tab == null)
            {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
            return;
        }
        
        // Reached only with a valid tab, which _configureData needs for getItems.
        setContentView(R.layout.hi_wrapper_list);
        
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        
        // Data before UI: _configureUI gives up when items is null.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
    }
    
    @Override
    protected void onPause()
    {
        LogHelper.debug(true, this, "onPause", "called");
        
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    /**
     * Without a TabHIMain there is nothing to list, so the screen finishes on resume.
     */
    @Override
    protected boolean isOK()
    {
        if (tab == null)
        {
            LogHelper.error(true, this, "isOK", "tab == null");
            return false;
        }
        return true;
    }
    
    //LISTENERS
    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        // Rows are built from ItemJSON; anything else is logged and ignored.
        if (!(_item instanceof ItemJSON))
        {
            LogHelper.error(true, this, "unexpected item type", "_item=", _item);
            return;
        }
        ItemJSON item = (ItemJSON) _item;
        // A null result gets a short toast instead of a crash.
        AbstractTab tab = AbstractTab.createTab(item.getD());
        if (tab == null)
        {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this");
            return;
        }
        // Each tab's startActivity launches its own screen; TabCBARegions, for example, also makes
        // itself the current tab.
        tab.startActivity(this);
    }
    
    //CONFIGURATION
    protected void _configureData()
    {
        // Built once per instance from the tab; the rows are new on every getItems call.
        if (items != null)
            return;
        
        items = tab.getItems();
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this, uiView);
        
        // If either check fails, the method returns early, leaving the list empty and the nav
        // title below unset.
        if (uiListView == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        
        if (items == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected items=null");
            return;
        }
        
        // The graphics and holder below are set on the adapter before it is attached to the list,
        // so the first rows already use them.
        listViewAdapter = new ITTAdapter(R.layout.hi_item, this, items, null);
        
        //STANDARD DRAWING CONFIG
        StandardGraphics standardGraphics = new StandardGraphics();
        standardGraphics.setIconHidden(false);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        listViewAdapter.setStandardGraphics(standardGraphics);
        
        HIHolder standardHolder = new HIHolder();
        listViewAdapter.setStandardHolder(standardHolder);
        
        uiListView.setAdapter(listViewAdapter);
        
        // Title and icon come from the IKEY_TITLE and IKEY_IMAGE_PATH extras the tab sets.
        HIHelper.setNavTitle(this, uiNavTitle, getIntent().getStringExtra(HIHelper.IKEY_TITLE));
        HIHelper.setNavIcon(this, uiNavIcon, "");
    }
}
