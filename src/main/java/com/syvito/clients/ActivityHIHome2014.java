/*
 * Builds the home screen, a grid of image buttons that each open one section of the guide.
 * onCreate picks a phone or tablet layout from the screen's physical diagonal. It then binds
 * views, hooks up handlers, labels the buttons with translated text, sets up the drawer and
 * restores saved state. Most buttons go through goListings, which packs an id, title and theme
 * into an ItemJSON and starts the tab that AbstractTab.createTab builds from it. The social media
 * and weather buttons start a web tab with a url instead, and the virtual reality button hands a
 * video link to another app.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.GCMIntentService;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIHome2014 extends AbstractActivityHIDrawerBasic
  {
  public static String TAB_ID = "HIMainTab";

  @Override
  public void onCreate(Bundle _bundle)
    {
    // Both DAB and DABLL are created before any layout or view work, because the rest of onCreate
    // and the handlers call into DAB, ending with analyticsTrackGeneral.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);

    boolean istablet = isTablet();

    // The layout is set before super.onCreate and before the views are bound, so every later step
    // works on the 600 or 320 variant chosen here.
    if(istablet)
      {
      setContentView(R.layout.hi_wrapper_home2014_600);
      }
    else
      {
      setContentView(R.layout.hi_wrapper_home2014_320);
      }

    super.onCreate(_bundle);

    Intent intent = this.getIntent();

    AbstractTab.commonActivityIntentSetup(this, intent);

    // Binding has to come before the _configure calls, which read the ui* fields; run earlier,
    // _configureUI would find every label null and set none of them.
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    _configureData();
    _configureUI();
    _configureDrawerData();
    _configureDrawerUI();

    // State is restored only after data, UI and drawer are configured, so restored values land on
    // top of the defaults instead of being overwritten by them.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
    PostHelper.onCreate(this);

    // uiHomeView is one of the bound fields, so this step also relies on bindViews having run.
    HIHelper.setupBackgroundView(this, uiHomeView);

    DAB.analyticsTrackGeneral("Home");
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

    // This runs on every resume, not only on creation, so returning to the home screen rechecks
    // for updates and shows any push message that arrived in the meantime.
    DAB.instance.recheckForUpdates();

    GCMIntentService.displayPushMessage(this);
    }

  @Override
  protected void onDestroy()
    {
    LogHelper.debug(true, this, "onDestroy", "called");
    // Garbage collection is requested before the superclass teardown, and PostHelper.onDestroy
    // runs after it, pairing with PostHelper.onCreate at the end of onCreate.
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
    }

  /**
   * The framework's state is saved first, then what UIBundleHelper writes.
   */
  @Override
  protected void onSaveInstanceState(Bundle _bundle)
    {
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

  /**
   * Empty override, so a request to recreate this activity leaves it as it is.
   */
  @Override
  public void recreateThisActivity()
    {
    }

  /**
   * No public view field is assigned in this class; the _configure methods and handlers read them
   * after UIHelper.bindViews(this) has run, and _configureUI treats each label as possibly null.
   */
  public View uiHomeView;

  public ImageView uiNavIcon;
  public TextView uiNavTitle;
  public View uiNavView;

  public View uiTouchView;

  public ImageButton uiAudioToursImageButton;
  public ImageButton uiBusImageButton;
  public ImageButton uiFoodAndWineImageButton;
  public ImageButton uiGettingAroundImageButton;
  public ImageButton uiPlayImageButton;
  public ImageButton uiPointsOfInterestImageButton;
  public ImageButton uiSocialMediaImageButton;
  public ImageButton uiStayImageButton;
  public ImageButton uiWeatherImageButton;
  public ImageButton uiWhatsOnImageButton;
  public ImageButton uiVirtualRealityImageButton;

  public TextView uiAudioToursTextView;
  public TextView uiBusTextView;
  public TextView uiFoodAndWineTextView;
  public TextView uiGettingAroundTextView;
  public TextView uiPlayTextView;
  public TextView uiPointsOfInterestTextView;
  public TextView uiSocialMediaTextView;
  public TextView uiStayTextView;
  public TextView uiWeatherTextView;
  public TextView uiWhatsOnTextView;
  public TextView uiVirtualRealityTextView;

  public ImageButton uiOpenCloseButton;
  /**
   * Empty, because the home screen has nothing to load, yet onCreate still calls it in the same
   * configure sequence that ActivityHIListings uses.
   */
  protected void _configureData()
    {
    }

  /**
   * Logs the view tree below _v depth first, one line per child tagged depth:index, with the
   * child's id in hex. _v itself is not logged, and a non-ViewGroup argument logs nothing. For a
   * root with two children, the first of which has one child, the tags are 0:0, 1:0, 0:1.
   */
  protected void _dump(View _v, int _depth)
    {
    if(_v instanceof ViewGroup)
      {
      ViewGroup vg = (ViewGroup)_v;
      for(int i = 0; i < vg.getChildCount(); i++)
        {
        View child = vg.getChildAt(i);
        LogHelper.debug(true, this, _depth+":"+i, "child=", child, "ID=", String.format("%x",child.getId()));
        _dump(child, _depth+1);
        }
      }
    }
  
  /**
   * Each label gets Translations.translate with a default English text and a key, and the \n in a
   * default splits that label over two or three lines. Every TextView is checked for null first,
   * so a label missing from the chosen layout is skipped instead of throwing.
   */
  protected void _configureUI()
    {
    String text;
    
    if(uiAudioToursTextView != null)
      {
      text = Translations.translate("AUDIO\nTOURS", "lHIHomeAudioTours");
      uiAudioToursTextView.setText(text);
      }

    if(uiBusTextView != null)
      {
      text = Translations.translate("BUS\nTIMETABLES", "lHIHomeBusTimetables");
      uiBusTextView.setText(text);
      }
    if(uiFoodAndWineTextView != null)
      {
      text = Translations.translate("FOOD AND\nWINE", "lHIHomeFoodAndWine");
      uiFoodAndWineTextView.setText(text);
      }
    if(uiGettingAroundTextView != null)
      {
      text = Translations.translate("GETTING\nAROUND", "lHIHomeGettingAround");
      uiGettingAroundTextView.setText(text);
      }
    if(uiPlayTextView != null)
      {
      text = Translations.translate("PLAY", "lHIHomePlay");
      uiPlayTextView.setText(text);
      }
    if(uiPointsOfInterestTextView != null)
      {
      text = Translations.translate("POINTS OF\nINTEREST", "lHIHomePointsOfInterest");
      uiPointsOfInterestTextView.setText(text);
      }
    if(uiSocialMediaTextView != null)
      {
      text = Translations.translate("JOIN THE CONVERSATION\n#HAMILTONISLAND", "lHIHomeSocialMedia");
      uiSocialMediaTextView.setText(text);
      }
    if(uiStayTextView != null)
      {
      text = Translations.translate("STAY", "lHIHomeStay");
      uiStayTextView.setText(text);
      }
    if(uiWeatherTextView != null)
      {
      text = Translations.translate("WEATHER", "lHIHomeWeather");
      uiWeatherTextView.setText(text);
      }
    if(uiWhatsOnTextView != null)
      {
      text = Translations.translate("WHAT'S ON GUIDE", "lHIHomeWhatsOn");
      uiWhatsOnTextView.setText(text);
      }
    if(uiVirtualRealityTextView != null)
      {
      text = Translations.translate("360- EXPERIENCE\nHAMILTON ISLAND\nVIRTUAL REALITY TOUR", "lHIHomeVirtualReality");
      uiVirtualRealityTextView.setText(text);
      }
    }

  /**
   * Opens the options tab through the same ItemJSON-to-AbstractTab path as goListings, using the
   * TabHIMainOptions id and a translated title.
   */
  public void uiOpenCloseButton_onClickOLD(ImageButton _button)
    {
    ItemJSON item = new ItemJSON();
    item.setString("id", TabHIMainOptions.TAB_ID);
    item.setString("title", Translations.translate("Options", "lHIOpenClose"));

    if(item == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no item)");
      return;
      }

    // createTab is given item.getD() and may return null; in that case a minor-issue toast is
    // shown and nothing starts.
    AbstractTab tab = AbstractTab.createTab(item.getD());
    if(tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }

    tab.startActivity(this);
    }
  
  @Override
  public void onPostDatabaseReady(Intent _intent)
    {
    super.onPostDatabaseReady(_intent);

    // The drawer list redraws only if its adapter exists, so it picks up whatever the now-ready
    // database provides.
    if(drawerListViewAdapter != null)
      drawerListViewAdapter.notifyDataSetChanged();

    // start downloads

    HIDownloadProvider.instance().start();
    
    // Downloads start here, once the database is ready, and not in onCreate; the push message is
    // shown here as well as in onResume.
    LogHelper.debug(true, this, "AUG8.A.1");
    GCMIntentService.displayPushMessage(this);
    }

  /**
   * Packs the target tab id, the translated title and the untranslated theme name into an ItemJSON
   * and starts the tab built from it. The theme is compared with the fixed English name, so the
   * flag does not depend on the display language. For the audio tours button the title may be
   * translated, but the theme is always Audio Tours and the item gets audio_tours = 1.
   */
  private void goListings(String _title, String _theme, String _tab)
    {
    ItemJSON item = new ItemJSON();
    item.setString("id", _tab);
    item.setString("title", _title);
    item.setString("theme", _theme);
    
    if(StringHelper.isSame(_theme, "Audio Tours"))
      {
      item.setInt("audio_tours", 1);
      }
    
    AbstractTab tab = AbstractTab.createTab(item.getD());
    if(tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }

    tab.startActivity(this);
    }

  /**
   * As in every listing handler, the title is translated for display while the theme string stays
   * fixed, and the tab id picks the screen. The general listings tab serves this button and food
   * and wine, play, points of interest and stay; bus, getting around and what's on have their own
   * tabs.
   */
  public void uiAudioToursImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Audio Tours", "lHIAudioTour");
    String theme = "Audio Tours";
    goListings(title, theme, TabHIListings.TAB_ID);
    }

  public void uiBusImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Bus Schedule", "lHIBusSchedule");
    String theme = "Bus Schedule";
    goListings(title, theme, TabHIBus.TAB_ID);
    }

  public void uiFoodAndWineImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Food and Wine", "lHIFoodAndWine");
    String theme = "Food and Wine";
    goListings(title, theme, TabHIListings.TAB_ID);
    }

  public void uiGettingAroundImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Getting Around", "lHIGettingAround");
    String theme = "Getting Around";
    goListings(title, theme, TabHIMainTransportation.TAB_ID);
    }

  public void uiPlayImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Play", "lHIPlay");
    String theme = "Play";
    goListings(title, theme, TabHIListings.TAB_ID);
    }

  public void uiPointsOfInterestImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Points of Interest", "lHIPointsOfInterest");
    String theme = "Points of Interest";
    goListings(title, theme, TabHIListings.TAB_ID);
    }

  /**
   * This handler skips goListings because a web tab is driven by a url entry rather than a theme.
   */
  public void uiSocialMediaImageButton_onClick(ImageButton _button)
    {    
    ItemJSON item = new ItemJSON();

    item.setString("id", TabHIWeb.TAB_ID);
    item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
    item.setString("url", "http://resort2015.mobileguide.example/social_media");

    AbstractTab tab = AbstractTab.createTab(item.getD());
    if(tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }

    tab.startActivity(this);
    }
  
  public void uiStayImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("Sleep", "lHISleep");
    String theme = "Sleep";
    goListings(title, theme, TabHIListings.TAB_ID);
    }

  public void uiWeatherImageButton_onClick(ImageButton _button)
    {
    ItemJSON item = new ItemJSON();

    item.setString("id", TabHIWeb.TAB_ID);
    item.setString("title", Translations.translate("Weather", "lHIWeather"));
    // The url carries DAB.localeLanguage() as a path segment, so the weather page follows the
    // current locale language.
    item.setString("url", "http://resort2014.mobileguide.example/" + DAB.localeLanguage() + "/weather/");

    AbstractTab tab = AbstractTab.createTab(item.getD());
    if(tab == null)
      {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
      }

    tab.startActivity(this);
    }
  
  public void uiWhatsOnImageButton_onClick(ImageButton _button)
    {
    String title = Translations.translate("What's On", "lHIWhatsOn");
    String theme = "What's On";
    goListings(title, theme, TabHIWhatsOn.TAB_ID);
    }
  
  /**
   * Asks whichever installed app handles the vnd.youtube scheme to play the video. If none does,
   * startActivity throws ActivityNotFoundException, and a translated dialog says the YouTube app
   * is required.
   */
  public void uiVirtualRealityImageButton_onClick(ImageButton _button)
    {
    String video_id = "lTA9cLJ0J9U";
    Intent next_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video_id));    
    try
      {
      startActivity(next_intent);
      }
    catch (ActivityNotFoundException ex)
      {
      String title   = Translations.translate("YouTube Required", "lHIYouTubeRequired");
      String message = Translations.translate("The YouTube App must be installed to use this feature. Please install from your App Store.", "lHIYouTubeRequiredPleaseInstall");

      final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setTitle(title);
      alertDialog.setMessage(message);

      // The OK listener does nothing itself; pressing an AlertDialog button already dismisses the
      // dialog.
      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
              {
              public void onClick(DialogInterface dialog, int which) {}
              } );

      alertDialog.show();      
      }
    }
  
  /**
   * Works out the physical screen diagonal in inches from the pixel counts and the per-axis dpi,
   * and treats 6.5 inches or more as a tablet. For example, 1280x800 pixels at 213 dpi is about
   * 6.01 by 3.76 inches, a 7.1 inch diagonal, so the 600 layout is used. 1920x1080 at 440 dpi
   * gives about 5.0 inches and the 320 layout.
   */
  private boolean isTablet()
    {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm); 
    // heightPixels is an int but ydpi is a float, so this division is done in floating point and
    // not truncated.
    float yInch = dm.heightPixels/dm.ydpi;
    float xInch = dm.widthPixels/dm.xdpi;
    double diagonalInches = Math.sqrt(xInch*xInch + yInch*yInch);

    if (diagonalInches>=6.5)
      {

      return true;
      }
    else
      {
      return false;
      }
    }
  }
