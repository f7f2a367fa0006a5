/*
 * Shows the job-listing screen: the locations of one subtheme of the "Positions Vacant" theme,
 * under a row that opens the category picker. onCreate only binds views and restores state. Every
 * onResume rebuilds the data and then the adapter, in this order: theme lookup, subtheme choice,
 * item list, list view, drawer. The chosen subtheme is kept on the shared TabHIEJobs as its
 * current theme. The picker activity changes it and finishes, so the next onResume here lists the
 * new category.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEJobs extends AbstractActivityHIDrawerBasic {


  /**
   * Title used to look up the top theme; package-visible so the picker activity resolves the same
   * theme through its themeName hook.
   */
  static String THEME_NAME = "Positions Vacant";

  TabHIEJobs tab;
  private HICellDateAdapter cellDateAdapter;


  // ui

  public View uiView;
  public View uiNavView;
  public TextView uiNavTitle;
  public ImageView uiNavIcon;
  public ImageButton uiOpenCloseButton;
  public ListView uiListView;
  public TextView uiUpdateStatus;

  // data

  List<AbstractItem> items;
  private com.syvito.android.ITTAdapter listViewAdapter;

  // themes

  Theme theme;
  /**
   * Refilled by _updateSubthemes on each resume; keeps its previous value when tab or theme is
   * null.
   */
  List<Theme> subthemes;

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


    // pick up the tab - a missing tab fails the onCreate, a wrong tab type is only logged

    try {

      // A tab of another type throws here, and that case is only logged: onCreate carries on with
      // tab null, and the data steps later skip their work.
      tab = (TabHIEJobs)AbstractTab.getCurrentTab();

      if ( tab == null ) {

        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
                        "tab=", tab);

        // Returning here skips setContentView and bindViews, so uiListView stays null and
        // _configureUI stops at its check.
        return;

      }

    }
    catch ( ClassCastException x ) {

      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
                      x);

    }


    // allocations, inflate UI, etc

    setContentView(R.layout.hi_wrapper_list);

    UIHelper.bindViews (this);
    UIHelper.hookupButtons     (this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews   (this);

    UIHelper.makeVisible(uiUpdateStatus, false);


    // UiState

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

    LogHelper.debug(true, this, "onResume", "called");


    // configure data

    _configureData();

    // Must follow _configureData, which sets theme, makes sure the tab holds a valid subtheme and
    // replaces items with an empty list for _updateItems to fill.
    _updateData();


    // configure UI

    _configureUI();


    // configure drawer

    _configureDrawerData();

    _configureDrawerUI();


    // notify adapters of dataset change, will redraw ListView set to use them

    if ( cellDateAdapter != null )

      cellDateAdapter.notifyDataSetChanged();


    if ( listViewAdapter != null )

      listViewAdapter.notifyDataSetChanged();


    super.onResume();

  }


  @Override
  protected void onDestroy() {

    LogHelper.debug(true, this, "onDestroy", "called");

    // Clears the section headers that _updateItems sets on location objects, here for the
    // locations of the top theme.
    LocationDB.clearSectionHeaders( HIHelper.getLocationsForTheme(theme) );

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
  // interface
  //
  ///////////////////////////////////////////////////////////////////////////////

  // use this to make sure subclasses are in a good state

  @Override
  protected boolean isOK() {

    // True only when both tab and theme are set; tab is checked first, so each call logs at most
    // one error.
    boolean retval;


    retval = false;

    if ( tab == null ) {

      LogHelper.error(true, this, "isOK", "tab == null");

    }
    else if ( theme == null ) {

      LogHelper.error(true, this, "isOK", "theme == null");

    }
    else {

      retval = true;

    }


    return(retval);

  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // listeners
  //
  ///////////////////////////////////////////////////////////////////////////////

  // listview.....

  public void uiListView_onItemClick(ListView _listView, Object _item) {

    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED",
                    "_listView=", _listView,
                    "_item=", _item);

    // Location rows open that listing; the only other clickable row is the ItemJSON that
    // _updateItems inserts with id TAB_ID, which opens the picker.
    if ( _item instanceof Location ) {

      // HIEJobs

      HIHelper.goListing(this, (Location)_item, false);

    }
    else if ( _item instanceof ItemJSON && StringHelper.isSame( ((ItemJSON)_item).getString("id", null), ActivityHIEJobsSelect.TAB_ID ) ) {

      Intent next = new Intent();
      next.setClass(this, ActivityHIEJobsSelect.class);
      // The picker shows this extra as its nav bar title.
      next.putExtra(HIHelper.IKEY_TITLE, "Select category");
      startActivity(next);

    }

  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // data
  //
  ///////////////////////////////////////////////////////////////////////////////

  protected void _configureData() {

    DAB.analyticsTrackGeneral("HIEJobs");


    // Must come first: _updateSubthemes returns early when theme is null.
    _updateTheme();
    DAB.analyticsTrackTheme(theme);
    _updateSubthemes();


    // A fresh list on each resume; if _updateItems returns early it stays empty and the list is
    // bound with no rows.
    items = new ArrayList<AbstractItem>();

  }

  protected void _updateData() {


    _updateLocation();

    _updateItems();

  }

  protected void _updateLocation() {

    if ( tab == null )

      return;


    if ( theme != null )

      return;

  }

  protected void _updateTheme() {

    theme = HIHelper.getThemeByTitle(THEME_NAME);

    if ( theme == null ) {

      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME);

      Toast.makeText(DAB.context, "No positions are currently advertised", Toast.LENGTH_LONG).show();

    }

  }

  protected void _updateSubthemes() {

    if ( tab == null || theme == null )

      return;

    subthemes = HIHelper.getSubthemesOfTheme(theme);

    if ( subthemes == null || subthemes.isEmpty() ) {

      LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", theme);

      return;

    }


    // The tab's subtheme is kept while it is still one of this theme's subthemes. Otherwise the
    // one titled "All Positions" is chosen, or the first in list order if no subtheme has that
    // title. For example, with a stale choice, [Admin, All Positions, IT] gives All Positions and
    // [Admin, IT] gives Admin.
    Theme currentTheme = tab.getCurrentTheme();

    if ( currentTheme == null || !subthemes.contains(currentTheme) ) {

      currentTheme = null;
      for (Theme t : subthemes) {
        if (StringHelper.isSame(t.getTitle(), "All Positions")) {
          currentTheme = t;
          break;
        }
      }
      if (currentTheme == null) {
        currentTheme = subthemes.get(0);
      }
      // Stored on the shared tab so _updateItems and later resumes read the same choice.
      tab.setCurrentTheme(currentTheme);
    }

  }

  protected void _updateItems() {


    // check synchronization between data and tab

    if ( tab == null || theme == null )

      return;


    Theme subtheme = tab.getCurrentTheme();

    if ( subtheme == null )

      return;


    // load items of theme

    items.clear();

    List<Location> locations = HIHelper.getLocationsForTheme(subtheme);

    // Only the first location gets the "Positions vacant" header, and every other has its header
    // cleared, which removes any header left from an earlier build. Each location must be a
    // LocationDB or the cast throws ClassCastException.
    boolean first = true;

    for ( Location l : locations ) {

      if ( first ) {
        first = false;
        ((LocationDB) l).setSectionHeader("Positions vacant");
      }
      else {
        ((LocationDB) l).setSectionHeader(null);
      }
      items.add((LocationDB) l);

    }
    // The selector row goes in at index 0 and shows the current subtheme's title under its own
    // header. With three locations, items becomes [selector, L1 "Positions vacant", L2, L3]; with
    // none, only the selector row is left.
    ItemJSON item = new ItemJSON();
    items.add(0, item);
    item.setString("id", ActivityHIEJobsSelect.TAB_ID );
    item.setString("title", subtheme.getTitle());
    item.setString("_sectionHeader", "Select Category");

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

    if ( theme == null ) {

      LogHelper.error(true, this, "_configureUI", "unexpected theme=null");

      return;

    }

    if ( items == null ) {

      LogHelper.error(true, this, "_configureUI", "unexpected locations=null");

      return;

    }


    // listview

    listViewAdapter = new com.syvito.android.ITTAdapter(R.layout.hi_item_transit, this, items, null);

    // Location rows show title and distance; icon and summary are hidden.
    StandardGraphics graphics = new StandardGraphics();
    graphics.setIconHidden(true);
    graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(false);
    graphics.setStyled(false);

    listViewAdapter.setStandardGraphics(graphics);


    HIHolder holder = new HIHolder();
    // The default icon follows the top theme, not the selected subtheme.
    holder.setDefaultIcon( HIHelper.iconForItem(theme) );

    listViewAdapter.setStandardHolder(holder);

    listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

    uiListView.setAdapter(listViewAdapter);


    // prime navbar title with correct theme

    HIHelper.setNavTitle(this, uiNavTitle, theme);
    // Title and icon both follow the top theme, so they stay the same whichever subtheme is
    // chosen.
    HIHelper.setNavIcon(this, uiNavIcon, theme);

  }

}
