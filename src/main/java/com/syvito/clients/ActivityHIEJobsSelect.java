/*
 * Lets the user pick which subtheme of the job theme the listing screen shows. onCreate builds the
 * choices once: the subthemes that at least one location of the top theme is tagged with, sorted
 * by theme order. Tapping a choice stores it as the shared tab's current theme and finishes, so
 * the listing screen rebuilds its rows for it when it resumes. If the tab is missing or of the
 * wrong type, onCreate stops before inflating any layout.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityHIEJobsSelect extends AbstractActivityHIDrawerBasic {


  /**
   * Marks the listing screen's selector row, whose click handler compares ids against this to open
   * this activity.
   */
  public static final String TAB_ID = "HIEJobsSelect";


  // the tab we're feeding off

  private TabHIEJobs tab;

  // ui

  public View uiView;
  public View uiNavView;
  public TextView uiNavTitle;
  public ImageView uiNavIcon;
  public ImageButton uiOpenCloseButton;
  public ListView uiListView;

  // data

  protected List<AbstractItem> items;
  private com.syvito.android.ITTAdapter listViewAdapter;

  ///////////////////////////////////////////////////////////////////////////////
  //
  // android callbacks - oncreate time
  //
  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public void onCreate(Bundle _bundle) {

    DAB.createIfNeeded  (this);
    DABLL.createIfNeeded(this);

    super.onCreate(_bundle);


    // get intent and put it in default android bundle

    Intent intent = getIntent();
    AbstractTab.commonActivityIntentSetup(this, intent);


    // pick up the tab - if anything fails, be sure this fails the onCreate

    try {

      tab = (TabHIEJobs)AbstractTab.getCurrentTab();

      if ( tab == null ) {

        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
                        "tab=", tab);

        return;

      }

    }
    catch ( ClassCastException x ) {

      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
                      x);

      // Unlike the listing screen, a wrong tab type also ends onCreate, so no layout, list or
      // drawer is set up.
      return;

    }


    // allocations, inflate UI, etc

    setContentView(R.layout.hi_wrapper_list);

    UIHelper.bindViews (this);
    UIHelper.hookupButtons     (this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews   (this);


    // Data comes before UI because _configureUI binds the adapter to items and stops if it is
    // null.
    _configureData();


    _configureUI();


    // configure drawer

    _configureDrawerData();

    _configureDrawerUI();


    // uistate

    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);


    // post create

    PostHelper.onCreate(this);

  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // android callbacks - runtime
  //
  ///////////////////////////////////////////////////////////////////////////////

  // pause/resume/destroy

  @Override
  protected void onPause() {

    LogHelper.debug(true, this, "onPause", "called");

    super.onPause();

  }

  @Override
  protected void onResume() {

    // Choices are not rebuilt here; they stay as built in onCreate.
    LogHelper.debug(true, this, "onResume", "called");


    super.onResume();

  }


  @Override
  protected void onDestroy() {

    LogHelper.debug(true, this, "onDestroy", "called");

    System.gc();


    super.onDestroy();

    PostHelper.onDestroy(this);

  }

  // state help

  @Override
  protected void onSaveInstanceState(Bundle _bundle) {

    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);

  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // listeners
  //
  ///////////////////////////////////////////////////////////////////////////////

  // listview.....

  public void uiListView_onItemClick(ListView _listView, Object _item) {

    // Only Theme rows are offered, so any other item is logged and ignored.
    if ( !(_item instanceof Theme) ) {

      LogHelper.error(true, this, "unexpected item type", "_item=", _item);

      return;

    }


    if ( tab == null )

      return;


    // The listing screen reads this in _updateSubthemes; because it is one of the subthemes, it is
    // kept there rather than reset.
    tab.setCurrentTheme((Theme)_item);


    finish();

  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // data
  //
  ///////////////////////////////////////////////////////////////////////////////

  /** the supertheme whose subthemes are offered */
  protected String themeName() {
    // Read by _configureData; returns the listing screen's title, so both activities resolve the
    // same top theme.
    return ActivityHIEJobs.THEME_NAME;
  }

  protected void _configureData() {

    items = new ArrayList<AbstractItem>();

    Theme supertheme = HIHelper.getThemeByTitle(themeName());
    // With no top theme, items stays empty and no choices are listed.
    if (supertheme == null) {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", themeName());
    } else {
      // offer only the subthemes that actually have locations
      List<Theme> theme_subthemes = HIHelper.getSubthemesOfTheme(supertheme);
      // A set, so a subtheme shared by several locations is added once. For example, locations
      // tagged {IT, Admin} and {IT}, with subthemes [IT, Admin, Sales], give IT and Admin. Sales
      // has no location, and tags that are not subthemes are dropped.
      Set<Theme> actual_subthemes = new HashSet<>();
      List<Location> locations = HIHelper.getLocationsForTheme(supertheme);
      for (Location l : locations) {
        actual_subthemes.addAll(l.getThemes());
      }
      for (Theme subtheme : actual_subthemes) {
        if (theme_subthemes.contains(subtheme)) {
          items.add(subtheme);
        }
      }
      // Set iteration order is undefined, so the comparator gives the list a fixed display order.
      Collections.sort(items, new Theme.ThemeOrderComparator());
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // UI
  //
  ///////////////////////////////////////////////////////////////////////////////

  protected void _configureUI() {

    HIHelper.setupBackgroundView(this, uiView);

    // make sure data looks semi-okay

    if ( uiListView == null ) {

      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");

      return;

    }

    if ( items == null ) {

      LogHelper.error(true, this, "_configureUI", "unexpected items=null");

      return;

    }


    listViewAdapter = new com.syvito.android.ITTAdapter(R.layout.hi_item, this, items, null);

    StandardGraphics graphics = new StandardGraphics();
    // Unlike the listing rows, these show an icon and hide distance.
    graphics.setIconHidden(false);
    graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(true);
    graphics.setStyled(false);

    listViewAdapter.setStandardGraphics(graphics);

    HIHolder holder = new HIHolder();

    listViewAdapter.setStandardHolder(holder);

    uiListView.setAdapter(listViewAdapter);


    // prime navbar title from the intent

    HIHelper.setNavTitle(this, uiNavTitle, getIntent().getStringExtra(HIHelper.IKEY_TITLE));
    // The title above comes from the IKEY_TITLE extra that the listing screen puts on its intent.
    HIHelper.setNavIcon (this, uiNavIcon, "");

  }

}
