/*
 * Shows the detail screen for the location held by the current tab. onCreate reads that location,
 * then configure binds the views and fills in the region colour, map thumbnail, HTML body, title
 * and address, in that order, because the title and address reuse the colour chosen first. The
 * body comes from a template rendered into the WebView, or is built by hand when the template
 * yields nothing. DetailWebViewClient routes taps inside that page: in-app location links name a
 * target and close this screen, audio links drive one shared MediaPlayer, phone and mail links go
 * to helpers, and other links open in an external web screen. The player, its URL and the distance
 * text are static, so they outlive any one instance until clearMediaPlayer or onDestroy resets
 * them.
 */
package com.syvito.clients;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.DABWebViewHelper;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;
import com.syvito.ui.UIHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Needs AbstractTab to have a current tab with a location when created; otherwise onCreate logs
 * and returns before configure, and the inflated layout stays unfilled.
 */
public class ActivityRTDetail
    extends AbstractProviderActivity
{
    // ############################################################
    // STATIC
    // ############################################################
    
    private static boolean isAudioPlaying = false;

    /**
     * Shared across instances together with isAudioPlaying above. isAudioPlaying turns true only
     * in onPrepared, once playback has really started, and clearMediaPlayer resets both.
     */
    private static MediaPlayer mediaPlayer = null;
    
    /**
     * URL of the track last handed to the player. Each tapped audio link is compared against it to
     * tell a pause/resume toggle from a new track; it is empty when nothing is loaded.
     */
    private static String mediaPlaying = "";
    
    /**
     * Set in configure from the user's distance to this location and written into the page by
     * onPageFinished. Being static, it holds the value for the most recently configured screen.
     */
    private static String distance = null;
    
    // ############################################################
    // MEM VARS
    // ############################################################
    
    private AbstractTab tab;
    private Location location;
    /**
     * Chosen once by configure_color and used as the background of both the title and the address
     * bar.
     */
    private int regionColor;
    public ImageButton uiPhoneImageButton;
    public ImageButton uiMailImageButton;
    public ImageButton uiTripImageButton;
    public ImageButton uiWebImageButton;
    public ImageButton uiPhotoImageButton;
    public ImageButton uiMapImageButton;
    /**
     * Built on the first onPostImageUpdated with valid coordinates and reused afterwards, so the
     * display width is read only once.
     */
    private String mapImageURL;
    private String phone;
    public TextView uiTitleView;

    public TextView uiAddressView;

    public WebView uiWebView;
    
    /**
     * Gates the debug logging inside DetailWebViewClient.
     */
    boolean IS_DEBUG = true;

    // ############################################################
    // SYSTEM EVENTS
    // ############################################################

    @Override
    public void onCreate(Bundle _state)
    {
        // Both are ensured before anything below uses DAB.context, for example in toasts, font
        // loading and analytics.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        // The provider helper is made only once per instance, for orientation and LL, and must
        // exist before super.onCreate runs.
        if ( providerHelper == null )
        {
            providerHelper = new ProviderHelper( ProviderHelper.ORIENTATION | ProviderHelper.LL );
            providerHelper.onCreate();
        }
        
        super.onCreate(_state);
        
        setContentView(R.layout.rt_activity_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Paired with PostHelper.onDestroy in onDestroy.
        PostHelper.onCreate(this);
        
        // repopulate location from current tab
        tab = AbstractTab.getCurrentTab();
        // Without a tab or location there is nothing to show; returning here skips configure and
        // analytics.
        if ( tab == null )
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
            return;
        }
        location = tab.getLocation();
        if ( location == null )
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
            return;
        }
        
        // configure everything
        configure();
        
        // Analytics is only reached once a location has been found.
        DAB.analyticsTrackLocation(location);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onStop()
    {
        // Stopping the shared player here means leaving the screen also ends its audio, even
        // though the player is static.
        clearMediaPlayer();
        System.gc();    
        
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        
        // Drops view references and the player state so that the static fields do not keep audio
        // alive after this activity is gone.
        uiWebView = null;
        uiTitleView = null;
        uiAddressView = null;
        clearMediaPlayer();
        mediaPlayer = null;
        mediaPlaying = null;
        
        System.gc();    
        
        PostHelper.onDestroy(this);
        
        super.onDestroy();
    }
    
    /**
     * stop and release are tried separately, so a player that is already stopped, released or
     * never prepared still has release attempted and the fields reset. With no player, only the
     * fields are reset.
     */
    public static void clearMediaPlayer()
    {
        if ( mediaPlayer != null )
        {
            try
            {
                mediaPlayer.stop();
            }
            catch (Exception _e)
            {
                // fail quietly
            }
            
            try
            {
                mediaPlayer.release();
            }
            catch (Exception _e)
            {
                // fail quietly
            }
        }
        isAudioPlaying = false;
        mediaPlayer = null;
        mediaPlaying = "";
    }

    // ############################################################
    // UI - CONFIGURE
    // ############################################################
    
    private void configure()
    {
        // Binding must come first, because each configure step checks its view field for null and
        // skips itself when binding did not set it.
        UIHelper.bindViews(this);
        UIHelper.hookupImageButtons(this);
        
        distance = location.getDistanceToUserAsString();
        
        // The colour must be set before configure_title and configure_address, which read
        // regionColor.
        configure_color();
        configure_map();
        configure_content();
        configure_title();
        configure_address();
    }
    
    private void configure_color()
    {
        // Default grey unless the "client_2" field names one of the three regions in
        // ActivityRTWinterHome.
        String ret = "#676767";
        if ( location != null )
        {
            // Example: a client_2 equal to REGION_HOH gives #8cc63e. A null or unmatched value
            // keeps the grey.
            String region = location.getString("client_2", null);
            if ( StringHelper.isSame(region, ActivityRTWinterHome.REGION_DUR) )
            {
                ret = "#f58120";
            }
            else if ( StringHelper.isSame(region, ActivityRTWinterHome.REGION_HOH) )
            {
                ret = "#8cc63e";
            }
            else if ( StringHelper.isSame(region, ActivityRTWinterHome.REGION_YRK) )
            {
                ret = "#01a3dc";
            }
        }
        regionColor = Color.parseColor(ret);
    }
    
    private void configure_map()
    {
        LL ll = location.getLL();
        // With no valid coordinate the map thumbnail is hidden and no image URL is built.
        if ( ll == null || ! ll.isValid() )
        {
            UIHelper.makeVisible(uiMapImageButton, false);
            return;
        }
        
        // Makes the first attempt to fetch and show the static map image.
        onPostImageUpdated(null);
    }
    
    /**
     * Opens a street-view URI limited to the maps app package, or explains by toast why it cannot.
     */
    public void uiMapImageButton_onClick(ImageButton _button)
    {
        LL ll = location.getLL();
        if (ll == null || !ll.isValid())
        {
             Toast toast = Toast.makeText(DAB.context,
                  "Maps not available, not location", Toast.LENGTH_SHORT);
             toast.show();

        }
        else
        {
            Uri mapUri = Uri.parse("google.streetview:cbll="
                    + ll.latitude + "," + ll.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // A null resolve means no installed activity handles the intent, so startActivity is
            // skipped.
            if (mapIntent.resolveActivity(getPackageManager()) == null)
            {
                Toast toast = Toast.makeText(DAB.context,
                        "Google Maps is not available on this phone",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                startActivity(mapIntent);
            }
        }
    }

    /**
     * Builds the static-map URL once, then shows whatever bitmap ImageManager returns for it. When
     * that is null, the button keeps its current image and a later call can try again.
     */
    public void onPostImageUpdated(Intent _intent)
    {
        LogHelper.debug(true, this, "OCT30:onPostImageUpdated");
        
        if ( uiMapImageButton == null || location == null )
        {
            return;
        }
        
        LL ll = location.getLL();
        if ( ll == null || ! ll.isValid() )
        {
            return;
        }
        
        if ( mapImageURL==null )
        {
            Display display = getWindowManager().getDefaultDisplay();
            // The map spans the display width at a fixed height of 100. Example: a 720-pixel-wide
            // display requests size=720x100.
            int width = display.getWidth();
            int height = 100;
            this.mapImageURL = "https://maps.googleapis.com/maps/api/staticmap?center="
                 + ll.latitude
                 + ","
                 + ll.longitude
                 + "&zoom=12"
                 + "&size="+width+"x"+height
                 + "&maptype=roadmap"
                 + "&markers=color:green|size:mid|"
                 + ll.latitude
                 + ","
                 + ll.longitude
              + "&key=YOUR_STATIC_MAPS_API_KEY"
              ;
        }
        Bitmap bitmap = ImageManager.getImageBitmapForURL(mapImageURL);
        if ( bitmap != null )
        {
            uiMapImageButton.setImageBitmap(bitmap);
        }
    }
    
    private void configure_content()
    {
        if ( uiWebView == null )
        {
            return;
        }

        // The client must be installed before loading, so that link taps reach
        // shouldOverrideUrlLoading. JavaScript is enabled so the javascript: URLs in
        // onPageFinished can run.
        uiWebView.setWebViewClient(new DetailWebViewClient());
        uiWebView.getSettings().setJavaScriptEnabled(true);
     
        renderLocationContent(location);

    }
    
    private void configure_title()
    {
        if ( uiTitleView == null )
        {
            return;
        }
        uiTitleView.setText(location.getTitle());
        uiTitleView.setBackgroundColor(regionColor);
        Typeface  font = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSans-900.otf");
        uiTitleView.setTypeface(font);

    }

    private void configure_address()
    {
        if ( uiAddressView == null )
        {
            return;
        }
        uiAddressView.setText(location.getAddressLong());

        uiAddressView.setBackgroundColor(regionColor);

        Typeface  font2 = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-300.otf");
        uiAddressView.setTypeface(font2);

    }
    
    // ############################################################
    // PRIVATE
    // ############################################################
    
    private void renderLocationContent(Location location)
    {
        if ( location == null )
        {
            LogHelper.error(true, this, "renderLocationContent", "no Location???");
            return;
        }
        // Looks up the template under data. A null path falls through to the fallback renderer
        // below.
        String template_path = AbstractDAB.instance.getPath("data", "content.html.djolt");
        
        if ( template_path == null )
        {
            LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
        }
        else
        {
            // These keys are the names the template reads: the raw item map, the formatted
            // address, event range, days and times, plus display preferences.
            Map<String, Object> td = new HashMap<String, Object>();
    
            td.put("item", ItemJSON.getMap(location.getD()));
    
            td.put("addressLong", location.getAddressLong());
            td.put("eventRangeFormatted", location.getEventInfo());
            td.put("eventDaysFormatted", DateHelper.formatIsodays(location.getEventDays() ));
            td.put("eventTimeFormatted", location.getEventTimes());

            Map<String, Object> preferences = new HashMap<String, Object>();
            // The app text colour becomes a CSS rgb string. Example: opaque white 0xFFFFFFFF gives
            // rgb(255,255,255).
            int c = App.instanceApp.getTextColor();
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            preferences.put("fontColor", "rgb("+r+","+g+","+b+")");
            preferences.put("fontScale", "100");
    
            td.put("preferences", preferences);
    
            // A null render result also falls through to the fallback.
            String body = new FakeDjolt().renderFile(template_path, td);
            if ( body != null )
            {
                // The header view is hidden because the rendered page takes its place.
                View headerView = this.findViewById(R.id.header);
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                System.err.println("--- BODY ---");
                System.err.println(body);
                System.err.println("--- END ---");
                // escape characters that loadData would otherwise read as URL syntax
                body = body.replace("%", "%25");
                // The percent sign is escaped first, above, so the %23, %5c and %3f added here are
                // not escaped again. Example: "50% #1" becomes "50%25 %231".
                body = body.replace("#", "%23");
                body = body.replace("\\", "%5c");
                body = body.replace("?", "%3f");
     
                // A null encoding leaves the charset to the MIME type given here.
                uiWebView.loadData(body, "text/html; charset=utf-8", null);
                return;
            }
        }

        // Reached when either the template path was missing or rendering returned null.
        LogHelper.error(true, this, "renderLocationContent", "calling fallback because we didnd't find a template");

        this.renderLocationContentFallback(location);
    }
    
    private void renderLocationContentFallback(Location location)
    {
        if ( location == null )
        {
            LogHelper.error(true, this, "renderLocationContent", "no Location???");
            return;
        }
        
        // The fallback needs the location's own HTML content. Without it nothing is loaded and the
        // WebView stays as it was.
        String content = location.getContent();
        if ( StringHelper.isEmpty(content) )
        {
            LogHelper.error(true, this, "renderLocationContentFallback", "no content - programming / state management error");
            return;
        }
    
        View headerView = this.findViewById(R.id.header);
        if ( headerView != null ) { headerView.setVisibility(View.GONE); }
        
        // The inline style forces white text, so the app background colour is applied to keep the
        // text readable.
        uiWebView.setBackgroundColor(App.instanceApp.getBackgroundColor());
     
        // The title and address are HTML-encoded, with a null title becoming empty, while content
        // is inserted as HTML unchanged.
        String body =
            "<html>"
              + "<head>"
              + "<style type='text/css'>"
                  + "* { font-family: sans-serif; font-size: 12pt; color: white; }"
                  + "h1 { font-size: 16pt; }"
              + "</style>"
              + "</head>"
              + "<body id='id_body'>"
              + "<h1>"
              + TextUtils.htmlEncode(StringHelper.unnulled(location.getTitle()))
              + "</h1>"
              + "<div class='address'>"
              + TextUtils.htmlEncode(String.valueOf(location.getAddressLong()))
              + "</div>"
              + content
              + "<div style='clear: both'></div>"
              + "</body>"
              + "</html>"
              ;
     
        // Percent and hash signs in the fallback body are URL-escaped so loadData reads neither
        // as URL syntax; "?" is left unescaped here, unlike the templated path.
        body = body.replace("%", "%25").replace("#", "%23");
      
        uiWebView.loadData(body, "text/html; charset=utf-8", null);
    }
    
    // #####################################################################
    // DetailWebViewClient
    // #####################################################################

    private class DetailWebViewClient
        extends WebViewClient
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
    {
    	/**
    	 * One toast is reused, so a new message replaces the text of the previous one instead of
    	 * queueing another.
    	 */
    	private android.widget.Toast toast = android.widget.Toast.makeText(DAB.context, "", android.widget.Toast.LENGTH_SHORT);
       
    	/**
    	 * Held per client instance, so the distance is injected only into the first page that
    	 * finishes loading with a distance available.
    	 */
    	boolean isDistanceInjected = false;
        /**
         * Checks run in a fixed order: dam links, audio, tel, mailto, file, and then external web.
         * Returning true means this code handled the URL and the WebView does not load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView _view, String _url)
        {
            LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", _url);
            
            if ( App.instanceApp.getDestinationID().equals("saskatchewan") )
            {
            }
            
            // <scheme>://<host>/<type>/<title>, i.e.:
            // damgo://go/location/Dundurn_Atom
            // damgo://go/title/Dundurn%20Atom
            Pattern damgo_rex = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)");
            Matcher damgo_match = damgo_rex.matcher(_url);
            if (damgo_match.find())
            {
                try
                {
                    String damgo_mode = damgo_match.group(1);
                    String damgo_where = damgo_match.group(2);
                    LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
                    if (StringHelper.isSame(damgo_mode, "location"))
                    {
                        // Location mode passes the raw path text as the navigation target and
                        // closes this screen, so the tab can navigate.
                        AbstractTab.setNavigateToLocation(damgo_where);
                        finish();
                        return true;
                    }
                    else if (StringHelper.isSame(damgo_mode, "title"))
                    {
                        // The title is URL-decoded and lowercased, then compared with each title
                        // lowercased; the first match wins. With no match, false lets the WebView
                        // load the URL itself.
                        String title = URLDecoder.decode(damgo_where, "UTF-8").toLowerCase();
                        Location location = null;
                        for (Location l : LocationManagerDB.instance().getLocations())
                        {
                            if (StringHelper.isSame(title, l.getTitle().toLowerCase()))
                            {
                                location = l;
                                break;
                            }
                        }
                        if (location == null)
                        {
                            return false;
                        }
                        AbstractTab.setNavigateToLocation(location);
                        finish();
                        return true;
                    }
                    return false;
                }
                catch (Exception e)
                {
                    // Any failure while resolving a dam link loads the URL in the view instead of
                    // dropping the tap.
                    _view.loadUrl(_url);
                    return true;
                }
            }
            
            // Audio is detected by suffix only, so a URL with a query string after ".mp3" goes on
            // to the later checks.
            if ( _url.endsWith("mp3") || _url.endsWith("m4a") )
            {
                try
                {
                    // tapping the current track toggles pause / resume
                    if ( _url.equals(mediaPlaying) )
                    {
                        // While the track is still preparing, isAudioPlaying is false and the tap
                        // is ignored.
                        if ( isAudioPlaying )
                        {
                	        if (mediaPlayer.isPlaying()){
                	        	mediaPlayer.pause();
                	        }
                	        else{
                	        	mediaPlayer.start();
                	        }
                        }
                        // while it still prepares, it starts once ready
                        return true;
                    }
                    else
                    {
                        // A different track replaces the old player completely before a new one is
                        // created.
                        if (mediaPlayer != null)
                        {
                            mediaPlayer.stop();
                        	 mediaPlayer.release();
                      	   clearMediaPlayer();

                        }
                    }
                    
                    // Preparing can take a while for remote audio, so the user is told right away.
                    toast.setText("Your audio will begin shortly...");
                    toast.show();
                    
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(DAB.context, Uri.parse(_url));
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    // Prepared off the UI thread; onPrepared starts playback once the source is
                    // ready, because isAudioPlaying is false after clearMediaPlayer.
                    mediaPlayer.prepareAsync();
                    // Recorded once preparing has begun; a load that fails later goes through
                    // onError and onCompletion, which clear it, so the next tap on the same URL
                    // is treated as a new track.
                    mediaPlaying = _url;
                }
                catch (IOException ex)
                {
                    LogHelper.error(this, " Error processing MP3", ex);
                    toast.setText("There was an internal error with the media player, you may need to turn your device on and off: "+ex.getLocalizedMessage());
                    toast.show();
                }
                catch (IllegalStateException ex)
                {
                    LogHelper.error(this, " Media    Player    Issue    ", ex);
                    toast.setText("There was an internal error with the media player, you may need to turn your device on and off: "+ex.getLocalizedMessage());
                    toast.show();
                }
                catch (NullPointerException ex)
                {
                    LogHelper.error(this, " Media    Player  NullPointerException   ", ex);
                }
                
                // Audio links are always consumed, including when setup failed, so the WebView
                // never navigates to the audio file.
                return true;        
            }
            
            // Each helper returns true when it recognised and handled the URL.
            if ( DABWebViewHelper.handleTel(ActivityRTDetail.this, _view, _url) )
            {
                return true;
            }
            
            if ( DABWebViewHelper.handleMailto(ActivityRTDetail.this, _view, _url) )
            {
                return true;
            }
        
            // File URLs are left to the WebView to load in place.
            if ( DABWebViewHelper.isFile(ActivityRTDetail.this, _view, _url) )
            {
                return false;
            }
            
            // Every remaining URL opens in the external web activity rather than inside this page.
            ActivityExternalWeb.startActivityExternalWeb(ActivityRTDetail.this, _url);
            
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        	// The address element is hidden, the distance text written into id_distance, and the
        	// address shown again. This needs both element ids in the loaded page.
        	if (!isDistanceInjected)
	           {
	            if (distance != null)
	            {
             view.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
             view.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '"
                     + distance + "'");
             view.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
             
             isDistanceInjected = true;
	            }
	            else
	            {
	                LogHelper.debug(true, this, "No DISTANCE to inject");
	            }
	           }
        }

        // #############################################
        // MEDIA PLAYER =================================================
        // #############################################
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts playback only once per prepare, and marks it so that later taps on the same
            // URL toggle pause.
            if ( ! isAudioPlaying )
            {
                isAudioPlaying = true;
                mediaPlayer.start();
            }

		}
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// The finished player is released and the shared fields reset, so tapping the same
			// link again starts it fresh.
			mediaPlayer.release();
     	   clearMediaPlayer();
		}
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // MEDIA_ERROR_SERVER_DIED gets its own message and every other code the generic one.
            // reset returns the player to its idle state before the user is told.
            mediaPlayer.reset();
            String errorMessage = "There was an unknown error with the media player";
			switch (what) 
		      {
		      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		    	  errorMessage = "There media player dired please try again";
    	  
 		break;
		      }
			LogHelper.error(this, "There was an error with the Media Player what = (int)"+what+" extra = (int) "+extra);

		    toast.setText(errorMessage);
		    toast.show();
		   return false;
		}
    }
}
