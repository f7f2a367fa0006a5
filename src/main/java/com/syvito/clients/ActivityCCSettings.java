/*
 * Settings screen with two toggles that mirror the notification and alert flags of the
 * CCBreakingProvider singleton. onCreate ensures DAB and DABLL, runs the shared intent setup,
 * inflates the layout and binds the views, then seeds each toggle from the provider before it
 * wires the listeners. Each change handler writes the toggle's new state back to the provider and
 * keeps no copy, so the provider stays the only store of both flags.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * Breaking-news settings: the alert dialog ("notifications") and the alert message ("alerts") of
 * CCBreakingProvider.
 */
public class ActivityCCSettings
        extends AbstractProviderActivity
{
    /**
     * Bound by UIHelper.bindViews from the layout and used only as the background view.
     */
    public View uiView;
    public ToggleButton uiNotificationsToggleButton;
    public ToggleButton uiAlertsToggleButton;

    @Override
    public void onCreate (Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,this.getIntent());

        this.setContentView(R.layout.cc_activity_settings);
        UIHelper.bindViews(this);
        App.instanceApp.setupBackgroundView(this.uiView);

        // The states are set before hookup, since the listener also fires on changes made in code.
        this.uiNotificationsToggleButton.setChecked(CCBreakingProvider.instance().getNotifications());
        this.uiAlertsToggleButton.setChecked(CCBreakingProvider.instance().getAlerts());
        UIHelper.hookupToggleButtons(this);
    }

    /**
     * Passes the new state through unchanged, so checking the button turns the provider's
     * notifications on and unchecking turns them off.
     */
    public void uiNotificationsToggleButton_onCheckedChanged (ToggleButton _button)
    {
        LogHelper.debug(true,this,"uiNotificationsToggleButton_onCheckedChanged",_button.isChecked());

        CCBreakingProvider.instance().setNotifications(_button.isChecked());
    }

    public void uiAlertsToggleButton_onCheckedChanged (ToggleButton _button)
    {
        LogHelper.debug(true,this,"uiAlertsToggleButton_onCheckedChanged",_button.isChecked());

        CCBreakingProvider.instance().setAlerts(_button.isChecked());
    }
}
