/*
 * Shows the detail screen for the location held by the current tab. It shows or hides each action
 * button depending on the contact data the location has, loads a static map strip, and renders the
 * location's HTML into a WebView from a template. When there is no template path or the render
 * returns null, it builds the HTML by hand instead. onCreate sets up DAB, DABLL and the provider
 * helper before super.onCreate, then configure() wires everything once a tab and a location exist.
 * Links tapped in the page go through the inner WebViewClient, which handles internal navigation
 * links, plays mp3/m4a links in one MediaPlayer kept in static fields, and passes other links to
 * tel, mailto, file or external web handling; clearMediaPlayer tears that player down on stop and
 * destroy.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class ActivityBFDetail extends AbstractProviderActivity {

	/**
	 * Becomes true only in onPrepared, once playback has really started, and goes back to false in
	 * clearMediaPlayer; a tap on the current track toggles pause/play only while this is true.
	 */
	private static boolean isAudioPlaying = false;
	private static MediaPlayer mediaPlayer = null;
	/**
	 * URL of the track loaded into mediaPlayer, or "" when none; a tapped audio URL is compared
	 * with it to choose between toggling and starting a new player.
	 */
	private static String mediaPlaying = "";
    /**
     * Static, set in configure() from the user's distance to the location and injected into the
     * page by onPageFinished; null means nothing is injected.
     */
    private static String distance = null;

	/**
	 * Taken from the current tab in onCreate; every configure_ method and click handler reads it,
	 * so none of them may run while it is null.
	 */
	private Location location;
	private AbstractTab tab;
	public TextView uiTitleView;
	public ImageButton uiTripImageButton;
	public ImageButton uiPhotoImageButton;
	public ImageButton uiPhoneImageButton;
	public ImageButton uiMapImageButton;
	public ImageButton uiMailImageButton;
	public ImageButton uiWebImageButton;
	public WebView uiWebView;
	/**
	 * Holds the digits-only number produced by configure_icon_phone, which the dial button then
	 * uses.
	 */
	private String phone;

    /**
     * Built once, on the first successful call to onPostImageUpdated, and reused by later calls so
     * the same image URL is looked up each time.
     */
    private String mapImageURL;

    boolean IS_DEBUG = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Shared DAB and DABLL objects are created if needed before the provider helper and
		// super.onCreate run; later code such as load_image relies on DAB.instance.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// The helper is created once, asking for both orientation and LL support through the OR'ed
		// flags.
		if (providerHelper == null) {
			providerHelper = new ProviderHelper(ProviderHelper.ORIENTATION | ProviderHelper.LL);
			providerHelper.onCreate();
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bf_activity_detail);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		PostHelper.onCreate(this);

		// If there is no tab or the tab has no location, only the layout is shown: the error is
		// logged and no view is configured.
		tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
		} else {

			location = tab.getLocation();
			if (location == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
			} else {
				configure();
                DAB.analyticsTrackLocation(location);

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    protected void onStop() {
        // Stops and releases any audio so playback does not carry on after the screen is hidden.
        clearMediaPlayer();
        System.gc();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug( true, this, "onDestroy","called" );
        // Drops the view references and the static player state so nothing from this screen is
        // kept after it is destroyed.
        uiWebView = null;
        uiTitleView = null;
        clearMediaPlayer();
        mediaPlayer = null;
        mediaPlaying = null;
        System.gc();
        PostHelper.onDestroy( this );
        super.onDestroy();
    }

    /**
     * Stop and release each sit in their own try, so a failing stop (for example on a player not
     * yet prepared) still lets release run; then all three static fields are reset, so the next
     * audio tap starts a fresh player.
     */
    public static void clearMediaPlayer(){
        if( mediaPlayer != null ) {
            try { mediaPlayer.stop(); } catch ( Exception e ) { }
            try { mediaPlayer.release(); } catch ( Exception e ) { }
        }
        isAudioPlaying = false;
        mediaPlayer = null;
        mediaPlaying = "";
    }

	/**
	 * bindViews must run first because every later step reads the ui* fields; distance is computed
	 * before the content is loaded so it is ready when onPageFinished fires.
	 */
	private void configure() {
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);
        distance = location.getDistanceToUserAsString();
		configure_icons();
		configure_map();
		configure_content();
        configure_title();
	}

	/**
	 * Without valid coordinates the map button is hidden; otherwise it makes a first attempt to
	 * load the map image.
	 */
	private void configure_map() {
        LL ll = location.getLL();
        if( ll == null || ! ll.isValid() ) {
            UIHelper.makeVisible( uiMapImageButton, false );
        } else {
            onPostImageUpdated( null );
        }
    }

    /**
     * Opens the location map screen; no extras are passed.
     */
    public void uiMapImageButton_onClick( ImageButton _button ) {
        Intent next = new Intent();
        next.setClass(this, com.syvito.android.ActivityLocationMap.class);
        startActivity(next);
    }

    /**
     * The Intent argument is not read. When ImageManager has no bitmap for the URL yet, the button
     * keeps its current image, and a later call with the same cached URL can set it.
     */
    public void onPostImageUpdated( Intent _intent) {
        LogHelper.debug( true, this, "OCT30:onPostImageUpdated" );
        if( uiMapImageButton == null || location == null ) return;
        LL ll = location.getLL();
        if(  ll == null || ! ll.isValid() ) return;
        if( mapImageURL == null ) {
            // The image is as wide as the display in pixels and 100 pixels high, e.g. a 1080x100
            // strip at zoom 12, centred on the location with a green marker at the same point.
            Display display = getWindowManager().getDefaultDisplay();
            int w = display.getWidth();
            int h = 100;
            mapImageURL =
                "https://maps.googleapis.com/maps/api/staticmap" +
                "?center=" + ll.latitude + "," + ll.longitude +
                    "&zoom=12" +
                "&size=" + w + "x" + h +
                "&maptype=roadmap" +
                "&markers=color:green|size:mid|" + ll.latitude + "," + ll.longitude +
                "&key=" +
                "YOUR_GOOGLE_MAPS_API_KEY" +
                "";

        }
        Bitmap bitmap = ImageManager.getImageBitmapForURL( mapImageURL );
        if( bitmap != null ) {
            uiMapImageButton.setImageBitmap( bitmap );
        }
    }

	private void configure_content() {
		if (uiWebView != null) {
			uiWebView.setWebViewClient(new DetailWebViewClient());
			uiWebView.getSettings().setJavaScriptEnabled(true);
            renderLocationContent( location );
		}
	}

	private void configure_title() {
		if (uiTitleView != null) {
            uiTitleView.setText( location.getTitle() );
		}
	}

	private void configure_icons() {
		configure_icon_phone();
		configure_icon_mail();
		configure_icon_web();
		configure_icon_trip();
		configure_icon_photo();
	}

	/**
	 * Without a phone button nothing is done; with an empty phone value the button is hidden.
	 */
	private void configure_icon_phone() {
		ImageButton button = this.uiPhoneImageButton;
		if (button != null) {
			phone = location.getPhone();
			if (StringHelper.isEmpty(phone)) {
				UIHelper.makeVisible( uiPhoneImageButton, false );
			} else {
				// setup a regex
				Pattern nn_rex = Pattern.compile("[^0-9]");
				// Every non-digit is removed, e.g. "(306) 555-0100" becomes "3065550100"; a value
				// with no digits at all, such as "n/a", ends up empty and the button is hidden.
				Matcher nn_match = nn_rex.matcher(phone);
				phone = nn_match.replaceAll(""); // everything but numbers
				if( StringHelper.isEmpty(phone) ) {
					UIHelper.makeVisible( uiPhoneImageButton, false );
				} else {
					load_image(button, "action_phone.png");
				}
			}
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call; if starting
	 * it throws, for example when no dialer is present, the number is shown in a dialog instead.
	 */
	public void uiPhoneImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", phone);
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch ( Exception ex ) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("Phone");
			dialog.setMessage( phone );
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// do nothing - the OS takes care of hiding the dialog

				}
			});
			dialog.show();
		}
	}

	/**
	 * The mail button is hidden when the location has no e-mail address.
	 */
	private void configure_icon_mail() {
		ImageButton button = this.uiMailImageButton;
		if (button != null) {
			String eMail = location.getEMail();
			if (StringHelper.isEmpty(eMail)) {
				UIHelper.makeVisible( uiMailImageButton, false );
			} else {
				load_image(button, "action_email.png");
			}
		}
	}

	/**
	 * The address is read again at click time; the mail app opens with the location title as the
	 * subject.
	 */
	public void uiMailImageButton_onClick(ImageButton _button) {
		String eMail = location.getEMail();
		if (!StringHelper.isEmpty(eMail)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + eMail));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_SUBJECT, location.getTitle());
			startActivity(intent);
		}
	}

	/**
	 * The web button is hidden when the location has no URL.
	 */
	private void configure_icon_web() {
		ImageButton button = this.uiWebImageButton;
		if (button != null) {
			String url = location.getURL();
			if (StringHelper.isEmpty(url)) {
				UIHelper.makeVisible( uiWebImageButton, false );
			} else {
				load_image(button, "action_web.png");
			}
		}
	}

	/**
	 * The "droid.openLinksInBrowser" setting, false by default, chooses between the system browser
	 * and the in-app ActivityExternalWeb.
	 */
	public void uiWebImageButton_onClick(ImageButton _button) {
		String url = location.getURL();
		if (!StringHelper.isEmpty(url)) {
            if( App.instanceApp.getBoolean( "droid.openLinksInBrowser", false ) ) {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
            } else {
                ActivityExternalWeb.startActivityExternalWeb( this, url );
            }
		}
	}

	/**
	 * The trip button is never hidden; it acts as the favourite toggle.
	 */
	private void configure_icon_trip() {
		ImageButton button = this.uiTripImageButton;
		if (button != null) {
			load_image(button, "action_trip.png");
		}
	}

	/**
	 * Flips the location's favourite flag and toasts the new state; the button image stays the
	 * same either way.
	 */
	public void uiTripImageButton_onClick(ImageButton _button) {
		if( location.isFavorite() ) {
			UIHelper.showMessageToast( this, "Removed from favourites" );
			location.setFavorite( false );
		} else {
			UIHelper.showMessageToast( this, "Added to favourites" );
			location.setFavorite( true );
		}
	}

	/**
	 * The photo button is hidden when the location has no photos.
	 */
	private void configure_icon_photo() {
		ImageButton button = this.uiPhotoImageButton;
		if (button != null) {
			if (!location.hasPhotos()) {
				UIHelper.makeVisible( uiPhotoImageButton, false );
			} else {
				load_image(button, "action_photos.png");
			}
		}
	}

	public void uiPhotoImageButton_onClick(ImageButton _button) {
		Intent next = new Intent();
		next.setClass(this, com.syvito.android.ActivityLocationPhotos.class);
		startActivity(next);
	}

    /**
     * Renders the data/content.html.djolt template with the location's raw data under "item", its
     * long address, formatted event range, days and times, and a "preferences" map for colour and
     * scale.
     */
    private void renderLocationContent(Location location) {

        if( location == null ) {
            LogHelper.error( true, this, "renderLocationContent", "no Location???" );
            return;
        }

        String tmplPath =
            AbstractDAB.instance.getPath(
                "data",
                "content.html.djolt"
            );

        if( tmplPath == null ) {
            LogHelper.error( true, this, "renderLocationContent", "no data/content.html.djolt" );
            LogHelper.error( true, this, "renderLocationContent", "calling fallback because we didnd't find a template" );
            renderLocationContentFallback( location );
            return;
        }

        Map <String,Object> tmplData = new HashMap<String, Object>();

        tmplData.put( "item", ItemJSON.getMap( location.getD() ) );

        tmplData.put( "addressLong", location.getAddressLong() );
        tmplData.put( "eventRangeFormatted", location.getEventInfo() );
        tmplData.put( "eventDaysFormatted", DateHelper.formatIsodays( location.getEventDays() ) );
        tmplData.put( "eventTimeFormatted", location.getEventTimes() );

        Map <String,Object> prefs = new HashMap<String, Object>();

        // The app text colour becomes a CSS value with alpha dropped, e.g. 0xFFFF8000 gives
        // "rgb(255,128,0)".
        int c = App.instanceApp.getTextColor();
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        String color = "rgb(" + r + "," + g + "," + b + ")";
        prefs.put( "fontColor", color );
        prefs.put( "fontScale", "100" );
        tmplData.put("preferences", prefs);

        // A null result falls back to the hand-built page, as a missing template path does.
        String html = new FakeDjolt().renderFile(tmplPath, tmplData);
        if( html == null ) {
            LogHelper.error( true, this, "renderLocationContent", "calling fallback because we didnd't find a template" );
            renderLocationContentFallback( location );
            return;
        }

        // The header view is hidden once generated HTML is ready; the fallback does the same.
        View hdr = findViewById( R.id.header );
        if (hdr != null) {
            hdr.setVisibility( View.GONE );
        }

        System.err.println("--- BODY ---");
        System.err.println( html );
        System.err.println("--- END ---");

        // escape characters that break rendering in loadData()
        html = html
            .replace("%", "%25")
            .replace("#", "%23")
            .replace("\\", "%5c")
            .replace("?", "%3f")
            ;

        // load generated HTML into webview:
        uiWebView.loadData( html, "text/html; charset=utf-8", null );
    }

    /**
     * Builds the page by hand from the location's content. Only the title is HTML-encoded; the
     * address and the content are inserted as raw HTML. Empty content is logged and the WebView is
     * left blank.
     */
    private void renderLocationContentFallback(Location location) {
        if( location == null ) {
            LogHelper.error( true, this, "renderLocationContent", "no Location???" );
            return;
        }

        String c = location.getContent();
        if( StringHelper.isEmpty( c ) ) {
            LogHelper.error( true, this, "renderLocationContentFallback", "no content - programming / state management error" );
            return;
        }

        View hdr = findViewById( R.id.header );
        if (hdr != null) hdr.setVisibility( View.GONE );

        // The CSS fixes all text to white, so the WebView background is set to the app's
        // background colour.
        uiWebView.setBackgroundColor( App.instanceApp.getBackgroundColor() );

        String content =
            "<html><head>" +
            "<style type='text/css'>" +
            "* { font-family: sans-serif; font-size: 12pt; color: white; }" +
            "h1 { font-size: 16pt; }" +
            "</style></head><body id='id_body'>" +
            "<h1>" + TextUtils.htmlEncode( StringHelper.unnulled( location.getTitle() ) ) + "</h1>" +
            "<div class='address'>" + location.getAddressLong() + "</div>" +
            c +
            "<div style='clear: both'></div>" +
            "</body></html>"
        ;

        // percent and hash signs in the content break loadData(), so they are URL-escaped
        content = content.replace("%", "%25").replace("#", "%23");

        // Unlike the template path, only % and # are escaped here.
        uiWebView.loadData( content, "text/html; charset=utf-8", null);
    }

	/**
	 * Loads the named image from DAB's "media" folder; with a null view, a null name or no bitmap,
	 * the button keeps whatever image the layout gave it.
	 */
	protected void load_image(ImageView imageView, String filename) {
		if ((imageView != null) && (filename != null)) {
			Bitmap bitmap = null;
			// this might be 'heavy code'
			bitmap = (Bitmap) DAB.instance.loadImage("media", filename);
			if (bitmap != null) {
				imageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}

    /**
     * Also serves as the listener for each MediaPlayer it creates. One toast is made up front and
     * reused, so each new message replaces the text rather than queuing another toast.
     */
    private class DetailWebViewClient extends WebViewClient implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private Toast toast;
        /**
         * Per client instance, so the distance is injected only after the first page that finishes
         * loading.
         */
        boolean isDistanceInjected = false;

        public DetailWebViewClient() {
            toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.debug( IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url );
            if( App.instanceApp.getDestinationID().equals( "saskatchewan" ) ) {
            }
            // internal navigation => damgo protocol:
            Pattern damgo_rex = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)");
            Matcher damgo_match = damgo_rex.matcher(url);
            if( damgo_match.find() ) {
                try {
                    String damgo_mode = damgo_match.group(1);
                    String damgo_where = damgo_match.group(2);
                    LogHelper.debug( IS_DEBUG, this, "shouldOverrideUrlLoading",
                        "damgo_mode=", damgo_mode,
                        "damgo_where=", damgo_where
                    );
                    if( StringHelper.isSame( damgo_mode, "location" ) ) {
                        AbstractTab.setNavigateToLocation( damgo_where );
                    } else if ( StringHelper.isSame( damgo_mode, "title" ) ) {
                        String damgo_title =
                            URLDecoder.decode( damgo_where, "UTF-8" ).toLowerCase();
                        Location l = null;
                        for( Location ll : LocationManagerDB.instance().getLocations() ) {
                            if (StringHelper.isSame(damgo_title, ll.getTitle().toLowerCase())) {
                                l = ll;
                                break;
                            }
                        }
                        // No title matched: returning false lets the WebView load the URL itself.
                        if (l == null) return false;
                        AbstractTab.setNavigateToLocation(l);
                    } else {
                        // unknown protocol - nothing to do here
                        return( false );
                    }
                } catch( Exception ex ) {
                    // Any failure while resolving, such as a decoding error or a location with a
                    // null title, makes the WebView load the URL directly.
                    view.loadUrl( url );
                    return( true );
                }
                ActivityBFDetail.this.finish();
                return( true );
            }
            else {
                // Audio is recognised only by an mp3 or m4a ending. The same URL toggles
                // pause/play; a different one tears down the old player before a new one is built.
                if (url.endsWith("mp3") || url.endsWith("m4a")) {
                    try {
                        if (url.equals(mediaPlaying)) {
                            // toggle pause / play of the current track
                            if (isAudioPlaying) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else {
                                    mediaPlayer.start();
                                }
                            }
                            // while it still prepares, it starts once ready
                            return true;
                        } else if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            clearMediaPlayer();
                        }
                        toast.setText("Your audio will begin shortly...");
                        toast.show();
                        // The new player is prepared asynchronously and started in onPrepared.
                        // mediaPlaying is set only once the setup calls succeed, so a URL that
                        // failed is not treated as the current track on the next tap.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.prepareAsync();
                        mediaPlaying = url;
                    } catch (IOException e) {
                        LogHelper.error(this, " Error processing MP3", e);
                        toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
                        toast.show();
                    } catch (IllegalStateException e) {
                        LogHelper.error(this, " Media    Player    Issue    ", e);
                        toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
                        toast.show();
                    } catch (NullPointerException e) {
                        LogHelper.error(this, " Media    Player  NullPointerException   ", e);
                    }
                    // Audio links always return true, so the WebView never navigates to the audio
                    // file.
                    return true;
                } if( DABWebViewHelper.handleTel( ActivityBFDetail.this, view, url ) ) {
                    return true;
                } else if( DABWebViewHelper.handleMailto( ActivityBFDetail.this, view, url ) ){
                    return true;
                } else if( DABWebViewHelper.isFile( ActivityBFDetail.this, view, url ) ){
                    // taken care of, just return false
                    return false;
                } else {
                    ActivityExternalWeb.startActivityExternalWeb( ActivityBFDetail.this, url );
                    return( true );
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Writes the distance string into the element with id 'id_distance' through
            // JavaScript, hiding the 'id_address' element before and showing it again after.
            if (!isDistanceInjected) {
                if (distance != null) {
                    view.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
                    view.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '" + distance + "'");
                    view.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
                    isDistanceInjected = true;
                } else {
                  LogHelper.debug(true, this, "No DISTANCE to inject");
                }
            }
        }

        /**
         * Starts a player only once; setting isAudioPlaying here is what lets later taps on the
         * same URL pause or resume.
         */
        public void onPrepared(MediaPlayer mp) {
            if (!isAudioPlaying) {
                isAudioPlaying = true;
                mp.start();
            }
        }

        /**
         * Releasing and clearing the shared state means a later tap on the same URL starts a new
         * player instead of toggling a finished one.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            clearMediaPlayer();
        }

        /**
         * After reset the user is told what failed. Returning false makes MediaPlayer call
         * onCompletion next, which releases the player and clears the shared state.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.reset();
            CharSequence text = "There was an unknown error with the media player";
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                text = "There media player dired please try again";
            }
            LogHelper.error(this, "There was an error with the Media Player what = (int)" + what + " extra = (int) " + extra);
            toast.setText(text);
            toast.show();
            return false;
        }
    }
}
