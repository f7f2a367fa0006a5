/*
 * Lists the subthemes of one theme, found through the theme GUID passed in the launching intent.
 * Tapping a subtheme navigates into it. On each resume, if the current tab reports audio tours, it
 * checks the download provider's counts. It then shows at most one informational dialog about
 * whether the tours are fully downloaded. Session flags record which dialog has appeared, so each
 * message is shown only once.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.syvito.android.Session;
import com.syvito.android.StandardGraphics;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Requires the current tab to be a TabHIListings; any other tab ends onCreate before a layout is
 * set.
 */
public class ActivityHIThemes extends AbstractActivityHIDrawerBasic {

    public View uiView;
    public ListView uiListView;

    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

    public ImageButton uiOpenCloseButton;

    public String guid;
    /**
     * The theme whose subthemes are listed. themes stays null when that theme cannot be found.
     */
    Theme  theme;
    List<Theme> themes;

    private TabHIListings tab;
    private Session session;
    private ITTAdapter listViewAdapter;

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        // The session is keyed by this activity's name. It stores the flags that keep the audio
        // dialogs from showing more than once.
        session = (session != null) ? session : new Session(DAB.context, "ActivityHIThemes");

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        // Both a null tab and a failed cast return before setContentView, which leaves tab null;
        // onResume allows for that.
        try {
            tab = (TabHIListings) AbstractTab.getCurrentTab(); 
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=",tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
            return;
        }

        setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureData();
        _configureUI();

        _configureDrawerData();
        _configureDrawerUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();

        // If onCreate returned early, tab is null here and there are no audio tours.
        int num_audio_tours = (tab == null) ? 0 : tab.getInt("audio_tours", 0);
        if (num_audio_tours != 0)
            _do_audio_dialogs();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Checks guid, then theme, then the subtheme list, and logs only the first one that is
     * missing. It returns true only when all three are set.
     */
    @Override
    protected boolean isOK() {
        boolean result = false;
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
        } else if (theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
        } else if (themes == null) {
            LogHelper.error(true, this, "isOK", "locations == null");
        } else {
            result = true;
        }
        return result;
    }

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

        // The list holds only Theme items, so any other object is logged with its class and the
        // tap is ignored.
        if (_item instanceof Theme) {
            Theme theme = (Theme) _item;
            HIHelper.goTheme(this, theme);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }

    /**
     * Does nothing when no tours are available. Otherwise the counts choose the dialog: with 5
     * available and 5 downloaded the "downloaded" dialog appears, and with 5 available and 3
     * downloaded the "downloading" dialog appears.
     */
    private void _do_audio_dialogs() {
        HIDownloadProvider hidp = HIDownloadProvider.instance();
        int available = hidp.available();
        int downloaded = hidp.downloaded();
        if (available != 0) {
            if (available == downloaded)
                _do_dialog_downloaded();
            else
                _do_dialog_downloading();
        }
    }
    
    /**
     * The flag is set before the dialog is shown, so later resumes skip it. The downloading flag
     * is separate, so a user can see the downloading message first and the downloaded one later.
     */
    void _do_dialog_downloaded() {
        boolean already_shown = session.getBoolean("audio_downloaded_message", false);
        if (! already_shown) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Audio Tours Downloaded");
            alertDialog.setMessage("All the Audio Tour have been downloaded and are available even when you do not have a network connection.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            session.set("audio_downloaded_message", true);
            alertDialog.show();
        }
    }

    void _do_dialog_downloading() {
        boolean already_shown = session.getBoolean("audio_downloading_message", false);
        if (! already_shown) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Downloading Audio Tours");
            alertDialog.setMessage("We are downloading Audio Tours so they can be played without a network connection. We only download while connected via WiFi.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            session.set("audio_downloading_message", true);
            alertDialog.show();
        }
    }

    protected void _configureData() {
        final Intent intent = getIntent();
        // A missing GUID is logged, but the lookup below still runs with whatever value was read.
        guid = intent.getStringExtra(HIHelper.IKEY_THEME_GUID);
        if (guid == null)
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
        
        theme = HIHelper.getThemeByGUID(guid);
        // When the theme is missing, themes stays null, and both _configureUI and isOK check for
        // that.
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
        } else {
            DAB.analyticsTrackTheme(theme);
            // The subthemes are copied into a fresh list that this activity owns, and that list is
            // given to the adapter.
            themes = new ArrayList<>();
            themes.addAll(HIHelper.getSubthemesOfTheme(theme));
        }
    }

    /**
     * Builds the adapter only when the list view, the subtheme list and the theme are all present.
     * Otherwise it logs the first one missing and leaves the list empty.
     */
    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        } else if (themes == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected themes=null");
        } else if (theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
        } else {
            listViewAdapter = new ITTAdapter(R.layout.hi_item, this, themes, null);
            // Rows show an icon and a title, with the summary and distance hidden and no styling.
            StandardGraphics standardGraphics = new StandardGraphics();
              standardGraphics.setIconHidden(false);
             standardGraphics.setSummaryHidden(true);
            standardGraphics.setDistanceHidden(true);
                 standardGraphics.setStyled(false);
            listViewAdapter.setStandardGraphics(standardGraphics);
            listViewAdapter.setStandardHolder(new HIHolder());
            listViewAdapter.setNoResultsMessage("No themes");
            uiListView.setAdapter(listViewAdapter);

            if (uiNavTitle != null) {
                uiNavTitle.setText(theme.getTitle());
            }
            HIHelper.setNavTitle(this, uiNavTitle, theme);
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
    }
}
