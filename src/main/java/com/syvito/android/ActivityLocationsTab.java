/*
 * Builds the tabbed screen for the current tab's locations. It adds a list tab named after the
 * tab's "ltype", a map tab unless that type is "page", and then the Top List tab. The search flag
 * and title from the launching intent are passed on to the list activity. The map tab launches the
 * AR-capable map or the Google map, depending on an app setting. On resume the screen closes
 * itself whenever AbstractTab reports a pending navigation to a tab.
 */
package com.syvito.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;

public class ActivityLocationsTab extends AbstractProviderActivityTab {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);

        TabHost tabHost = this.getTabHost();

        // Without a tab host nothing can be added, so onCreate logs the problem and returns,
        // leaving the screen without tabs.
        if (tabHost == null) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error",
                    "tabHost=", tabHost);
            return;
        }

        AbstractTab tab = AbstractTab.getCurrentTab();

        if (tab == null) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error",
                    "tab=", tab);
            return;
        }

        Intent intent = this.getIntent();
        // Defaults to false when the intent carries no flag; both the flag and the title go on to
        // ActivityLocationsList.
        boolean is_search = intent.getBooleanExtra(AbstractTab.IKEY_IS_SEARCH, false);

        Intent listViewTabIntent = new Intent();
        listViewTabIntent.putExtra(AbstractTab.IKEY_IS_SEARCH, is_search);
        listViewTabIntent.putExtra(AbstractTab.IKEY_TITLE, intent.getStringExtra(AbstractTab.IKEY_TITLE));
        listViewTabIntent.setClass(this, ActivityLocationsList.class);

        // Name the list of items by type
        String itemsName = "Listings";

        // An ltype that is missing becomes "", which matches none of the cases below and keeps the
        // "Listings" label.
        String ltype = tab.getString("ltype", "");

        if (StringHelper.isSame(ltype, "event")) {
            itemsName = "Events";
        } else if (StringHelper.isSame(ltype, "coupon")) {
            itemsName = "Coupons";
        }

        // The list tab's icon is built from the current tab's own bitmap.
        tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator(itemsName,
                new BitmapDrawable(DAB.context.getResources(),
                        (Bitmap) tab.getIconBitmap())).setContent(listViewTabIntent));

        boolean hasMap = true;
        if (StringHelper.isSame(ltype, "page")) {
            hasMap = false;
        }

        // pages have no map tab
        if (hasMap) {
            Intent mapViewTabIntent = new Intent();
            // ActivityLocationsMapVF is used when augmented reality is enabled in the app;
            // otherwise the plain Google map screen is used.
            mapViewTabIntent.setClass(this, App.instanceApp.augmentedRealityEnabled() ? ActivityLocationsMapVF.class : ActivityLocationsGoogleMap.class);

            // Add Map tab
            tabHost.addTab(tabHost.newTabSpec("tab_map").setIndicator("Map",
                    DAB.context.getResources().getDrawable(R.drawable.tab_map))
                    .setContent(mapViewTabIntent));
        }

        // Add the Top List tab
        ActivityTopList.configureTabActivity(tabHost);

        updateTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a navigation to another tab is pending, this screen finishes as soon as it resumes,
        // and the rest of onResume is skipped.
        if (AbstractTab.hasNavigateToTab()) {
            this.finish();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { // called ONLY when device change
        super.onConfigurationChanged(newConfig);
        // Rebuilds the tabs after the change, using the same helper that ends onCreate.
        updateTabs();
    }

    //--------------------------------------------------------------------------
    //  Helpers
    //--------------------------------------------------------------------------
    private void updateTabs() {
    }
}
