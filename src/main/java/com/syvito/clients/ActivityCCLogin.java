/*
 * Shows the subscriber login state kept by CCLoginProvider and toggles the login and logout
 * buttons to match. Login goes through an AsyncTask, so the provider call runs off the UI thread.
 * When it finishes, the screen closes on success or shows a failure toast. Logout runs directly
 * and refreshes the status text and buttons at once.
 */
package com.syvito.clients;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * Subscriber login: user name and password go to CCLoginProvider; the screen closes once the
 * login succeeds. A logged-in subscriber can log out here.
 */
public class ActivityCCLogin
        extends AbstractProviderActivity
{
    public View uiView;
    public TextView uiStatusTextView;
    public EditText uiUserEditText;
    public EditText uiPasswordEditText;
    public Button uiLoginButton;
    public Button uiLogoutButton;

    @Override
    public void onCreate (Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,this.getIntent());

        this.setContentView(R.layout.cc_activity_login);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        App.instanceApp.setupBackgroundView(this.uiView);

        // Prefills the user name the provider holds; the password field starts empty.
        this.uiUserEditText.setText(CCLoginProvider.instance().getUser());
        this._updateUI();
    }

    private void _updateUI ()
    {
        boolean loggedIn = CCLoginProvider.instance().isLoggedIn();
        if (loggedIn)
            this.uiStatusTextView.setText(Translations.translate("Logged in as ","lCCLoggedInAs")+CCLoginProvider.instance().getUser());
        else
            this.uiStatusTextView.setText(Translations.translate("Subscribers: please log in","lCCPleaseLogIn"));
        this.uiLoginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        this.uiLogoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    public void uiLoginButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiLoginButton_onClick");

        // Disabled while the task runs, so repeated taps cannot start parallel logins;
        // onPostExecute enables it again.
        this.uiLoginButton.setEnabled(false);
        new LoginTask().execute(
            this.uiUserEditText.getText().toString(),
            this.uiPasswordEditText.getText().toString());
    }

    public void uiLogoutButton_onClick (Button _button)
    {
        LogHelper.debug(true,this,"uiLogoutButton_onClick");

        // Unlike login, this runs on the UI thread, and the screen stays open.
        CCLoginProvider.instance().logout();
        this._updateUI();
    }

    private class LoginTask
        extends AsyncTask<String,Void,Boolean>
    {
        @Override
        protected Boolean doInBackground (String... _params)
        {
            // The parameters arrive as user then password, in the order uiLoginButton_onClick
            // passes them to execute.
            return CCLoginProvider.instance().login(_params[0],_params[1]);
        }

        @Override
        protected void onPostExecute (Boolean _ok)
        {
            uiLoginButton.setEnabled(true);
            // On success the screen finishes without refreshing its own status, since it is
            // closing.
            if (_ok)
                finish();
            else
                UIHelper.showMessageToast(ActivityCCLogin.this,
                    Translations.translate("Login failed - please check your user name and password","lCCLoginFailed"));
        }
    }
}
