/*
 * Collects an email address for a contest entry and posts it to a server. The submit button or the
 * Enter key checks the address and opens a confirm dialog. Confirming starts an AsyncTask that
 * posts the form and parses a JSON array reply. The result comes back through the static current
 * field and ends in a success or error dialog. The static field lets the background task, which
 * holds no activity reference, reach whichever instance is live; onDestroy clears it only while it
 * still points at this instance.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;
import org.jsonx.JSONTokener;

public class ActivityPSContest extends Activity implements View.OnClickListener, View.OnKeyListener {
    private EditText email;
    private ProgressDialog progressDialog = null;
    private Button submit;
    private WebView webview;

    boolean IS_DEBUG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else so a running upload can deliver its result to this instance.
        current = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_ps_contest);

        getIntent();

        email = (EditText) findViewById(R.id.email);
        email.setOnKeyListener(this);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new PSContestWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
        webview.loadUrl("https://m.tourism-app.example/data/contest.html");

        View view = findViewById(R.id.title);
        if (view != null) view.setBackgroundColor(App.instanceApp.getBackgroundColor());
        view = findViewById(R.id.custom_ps_contest);
        if (view != null) view.setBackgroundColor(App.instanceApp.getBackgroundColor());
    }

    @Override
    protected void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }

    /**
     * Also reached from onKey. A valid address hides the soft keyboard before the confirm dialog
     * appears; an invalid one only shows the error dialog.
     */
    public void onClick(View _v) {
        if (StringHelper.isValidEmail(email.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
            displayConfirmDialog();
        } else {
            displayInvalidEmailDialog();
        }
    }

    public boolean onKey(View _v, int _keyCode, KeyEvent _event) {
        boolean rc = false;

        // Enter reaches this method on both key down and key up; acting only on ACTION_DOWN makes
        // one press submit once. Returning true consumes the key, and other keys return false.
        if (_event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (_keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                rc = true;
                onClick(_v);
                break;
            }
        }

        return rc;
    }

    private void displayFailDialog(String _msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void displayFinishedOKDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("Thank you for entering the contest");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears the pending navigation target before the activity closes.
                AbstractTab.setNavigateToTab(null);
                ActivityPSContest.this.finish();
            }
        });
        alertDialog.show();
    }

    private void displayInvalidEmailDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage("Invalid email address");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void displayConfirmDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle("Confirm Entry");
        alertDialog.setMessage("Please confirm your email address is correct and you agree to the rules");
        // Only the positive button submits; Cancel closes the dialog and leaves the email field as
        // it is for editing.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitContestEntry();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void submitContestEntry() {
        // The progress dialog is indeterminate and not cancelable (true, false), so it stays up
        // until finishContest dismisses it.
        progressDialog = ProgressDialog.show(this, "Working...", "Submitting Contest Entry", true, false);
        // Points current at this instance again so the result comes back here.
        current = this;
        new Uploader().execute(email.getText().toString());
    }

    /**
     * A null or empty message means success; any other text is shown as the error.
     */
    private void finishContest(String _msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (StringHelper.isEmpty(_msg)) {
            displayFinishedOKDialog();
        } else {
            displayFailDialog(_msg);
        }
    }

    static private ActivityPSContest current;

    /**
     * A static nested class holds no implicit reference to the activity; doInBackground returns
     * null on success and an error message otherwise.
     */
    private static class Uploader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... emails) {
            LogHelper.debug(true, ActivityPSContest.class, "ActivityPSContest.Uploader.run", "start");
            String msg;
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://tourism-app.example/m/sweeps");
                // Form-encoded body with both values URL-encoded as UTF-8; the result is ASCII, so
                // the byte count used for Content-Length equals the character count.
                String urlParameters = "email=" + URLEncoder.encode(emails[0], "UTF-8") + "&magic=" + URLEncoder.encode("MAGIC_PLACEHOLDER", "UTF-8");

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                DataOutputStream dout = new DataOutputStream(connection.getOutputStream());
                dout.writeBytes(urlParameters);
                dout.flush();
                dout.close();

                InputStream inputStream = connection.getInputStream();
                // The reply must be a JSON array, and only its first object is read. An empty
                // array gives a retry message. A "Successful" value of exactly "False" gives the
                // server's Message or a default text. Any other value, or a missing key, counts as
                // success.
                JSONArray result = new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(inputStream))));
                LogHelper.debug(true, this, "result=", result);
                if (result.length() == 0) {
                    msg = "No result - please try again later";
                } else {
                    JSONObject rd = result.getJSONObject(0);
                    if (StringHelper.isSame(ItemJSON.getString(rd, "Successful", null), "False")) {
                        msg = ItemJSON.getString(rd, "Message", "Unknown error - please try again later");
                    } else {
                        msg = null;
                    }
                }
            } catch (Exception x) {
                // Any failure, whether it comes from the connection, the HTTP response or JSON
                // parsing, is shown to the user as the exception's toString.
                LogHelper.debug(true, this, "IActivityPSContest.Uploader.run", "caught exception=", x);

                msg = x.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return msg;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String _msg) {
            // Runs on the UI thread; when no instance is current, the result is dropped.
            if (current != null) current.finishContest(_msg);
        }
    }

    /**
     * Loads every clicked link in this same WebView and returns true, so navigation stays inside
     * the page view.
     */
    private class PSContestWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
