/*
 * Static routines shared by the HI screens. Each go* method checks its arguments and logs and
 * returns on null; otherwise it fills an Intent and starts a screen, a chooser or an external
 * viewer. Lookup helpers wrap the theme and location managers. Icons are found through an
 * icons.json map that loads on first use and is keyed by GUID, otitle or title. Other helpers
 * filter events.json by date, fill header title and icon views, and build the text of a feedback
 * email. The IKEY_ constants name the Intent extras these screens pass to one another.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIAppRateProvider;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class HIHelper
{
	public static final String IKEY_EVENT_TIME	= "IKEY_EVENT_TIME";
	public static final String IKEY_IMAGE_PATH	= "IKEY_IMAGE_PATH";
	public static final String IKEY_LINE		= "IKEY_LINE";
	public static final String IKEY_LOCATION_GUID= "IKEY_LOCATION_GUID";
	public static final String IKEY_SORT		= "IKEY_SORT";
	public static final String IKEY_TITLE		= "IKEY_TITLE";
	public static final String IKEY_THEME_GUID	= "IKEY_THEME_GUID";
	public static final String IKEY_URL			= "IKEY_URL";
	
	/**
	 * True only when the default display is wider than it is tall and at least 640 pixels wide.
	 * For example, 800x480 passes, while 600x400 and 480x800 fail.
	 */
	static boolean isWideLandscape( Activity _activity )
	{
		Display display = _activity.getWindowManager().getDefaultDisplay();
		int vwidth  = display.getWidth();
		int vheight = display.getHeight();
		return vwidth>vheight && vwidth>=640;
	}
	
	/**
	 * Adds two fixed coordinate pairs to the box. A null box is ignored.
	 */
	public static void addDefaultToMapBox( LLBox _box )
	{
		if( _box!=null )
		{
			_box.addLL( new LL(-20.31662,148.89153) );
			_box.addLL( new LL(-20.38776,149.0292) );
		}
	}
	
	/**
	 * Always true; the activity is never inspected.
	 */
	static boolean canShare( Activity _activity )
	{
		return true;
	}
	/**
	 * Builds a plain-text message from the listing's title, its optional url value and fixed
	 * download lines, then offers it through the system share chooser.
	 */
	static void goShare( Activity _activity, AbstractItem _listing )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goShare","unexpected _currentActivity=null");
		else if( _listing==null )
			LogHelper.error(true,null,"HIHelper.goShare","unexpected _listing=null");
		else
		{
			StringBuffer message = new StringBuffer( );
			message.append( "I'm at '" );
			message.append( StringHelper.unnulled(_listing.getTitle()) );
			message.append( "', Example Isle" );
			message.append( "\n" );
			String url = _listing.getString("url",null );
			// The url line is added only when it is non-empty. Without it, the title line is
			// followed directly by the blank line that comes before the download text.
			if( StringHelper.isNotEmpty(url) )
			{
				message.append( url );
				message.append( "\n" );
			}
			message.append( "\n" );
			message.append( "Download Example Isle App" );
			message.append( "\n" );
			message.append( "http://www.resort.example/app" );
			// A failure to start the chooser becomes a toast instead of reaching the caller.
			try
			{
				Intent intent = new Intent( );
				intent.setAction( android.content.Intent.ACTION_SEND );
				intent.setType( "text/plain" );
				intent.putExtra( android.content.Intent.EXTRA_TEXT, message.toString() );
				_activity.startActivity( Intent.createChooser(intent,"Share") );
			}
			catch( Exception x )
			{
				UIHelper.showMinorIssueToast( _activity, "sorry - could not find social media applications" );
			}
		}
	}
	
	/**
	 * A non-empty content_url takes priority and goes to goExternalWeb. Otherwise the detail
	 * screen opens with a GUID in IKEY_LOCATION_GUID.
	 */
	static void goListing( Activity _activity, AbstractItem _listing, boolean _useClient1 )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goListing","unexpected _currentActivity=null");
		else if( _listing==null )
			LogHelper.error(true,null,"HIHelper.goListing","unexpected _listing=null");
		else
		{
			String content_url = StringHelper.nulled( _listing.getString("content_url",null) );
			if( StringHelper.isNotEmpty(content_url) )
				goExternalWeb( _activity, content_url );
			else
			{
				String guid = _listing.getGUID();
				// With _useClient1 set, the listing's client_1 value replaces its own GUID and
				// falls back to the GUID when it is empty. For example, client_1 "abc" opens
				// location "abc", while an empty client_1 opens the listing itself.
				if( _useClient1 )
				{
					guid = _listing.getString( "client_1", null );
					if( StringHelper.isEmpty(guid) )
						guid = _listing.getGUID();
				}
				LogHelper.debug( true,null,"HIHelper.goListing","guid=",guid);
	
				Intent intent = new Intent( );
				intent.putExtra( IKEY_LOCATION_GUID, guid );
				intent.setClass( _activity, ActivityHIDetail.class );
				_activity.startActivity( intent );
			}
		}
	}
	
	static void goShuttleBus( Activity _activity )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goShuttleBus","unexpected _currentActivity=null");
		else
		{
			// Describes the bus tab as a throwaway item so that AbstractTab.createTab can build
			// it. A null result shows a toast and starts nothing.
			ItemJSON item = new ItemJSON( );
			item.setString( "id",    TabHIBus.TAB_ID );
			item.setString( "title", Translations.translate("Bus Schedule","lHIBusSchedule") );
			item.setString( "theme", "Bus Schedule" );
			AbstractTab tab = AbstractTab.createTab( item.getD() );
			if( tab==null )
				UIHelper.showMinorIssueToast( _activity, "sorry - could not show this (no tab)" );
			else
				tab.startActivity( _activity );
		}
	}

	static void goMap( Activity _activity, AbstractItem _listing, boolean _useClient1 )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goListing","unexpected _currentActivity=null");
		else if( _listing==null )
			LogHelper.error(true,null,"HIHelper.goListing","unexpected _listing=null");
		else
		{
			// The GUID is chosen as in goListing, including the client_1 fallback, but content_url
			// is ignored and the map screen always opens.
			String guid = _listing.getGUID();
			if( _useClient1 )
			{
				guid = _listing.getString( "client_1", null );
				if( StringHelper.isEmpty(guid) )
					guid = _listing.getGUID();
			}
			LogHelper.debug( true,null,"HIHelper.goListing","guid=",guid);

			Intent intent = new Intent( );
			intent.putExtra( IKEY_LOCATION_GUID, guid );
			intent.setClass( _activity, ActivityHIDetailMap.class );
			_activity.startActivity( intent );
		}
	}

	
	static void goTheme( Activity _activity, Theme _theme )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goTheme","unexpected _currentActivity=null");
		else if( _theme==null )
			LogHelper.error(true,null,"HIHelper.goTheme","unexpected _theme=null");
		else
		{
			LogHelper.debug( true,null,"HIHelper.goTheme","guid=",_theme.getGUID());
			LogHelper.debug( true,null,"HIHelper.goTheme","otitle=",_theme.getString("otitle",null));
			boolean isAudioTour = false;
			// Only the direct supertheme is checked. A theme nested two levels below the tours
			// theme is therefore not treated as a tour.
			Theme supertheme = _theme.getSupertheme();
			LogHelper.debug( true,null,"HIHelper.goTheme","supertheme=",supertheme);
			if( supertheme!=null )
			{
				String otitle = supertheme.getString("otitle",null);
				LogHelper.debug( true,null,"HIHelper.goTheme","supertheme.otitle=",otitle);
				if( StringHelper.isSame(otitle,"Audio Tours") )
					isAudioTour = true;
			}
			LogHelper.debug( true,null,"HIHelper.goTheme","isAudioTour=",isAudioTour);
			Intent intent = new Intent( );
			intent.putExtra( IKEY_THEME_GUID, _theme.getGUID() );
			// Order of routing: a theme with subthemes opens the themes screen even when it is an
			// audio tour, a leaf under "Audio Tours" opens the tours screen, and any other leaf
			// opens the listings screen. All three receive the theme GUID in IKEY_THEME_GUID.
			if( _theme.hasSubthemes() )
			{
				intent.setClass( _activity, ActivityHIThemes.class );
				_activity.startActivity( intent );
			}
			else if( isAudioTour )
			{
				intent.setClass( _activity, ActivityHITours.class );
				_activity.startActivity( intent );
			}
			else
			{
				intent.setClass( _activity, ActivityHIListings.class );
				_activity.startActivity( intent );
			}
		}
	}
	
	static void goExternalWeb( Activity _activity, String _url )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goExternalWeb","unexpected _currentActivity=null");
		else if( _url==null )
			LogHelper.error(true,null,"HIHelper.goExternalWeb","unexpected _listing=null");
		else
		{
			// The URL goes to whichever app handles ACTION_VIEW. When no app can open it,
			// startActivity throws ActivityNotFoundException, which is shown as a toast carrying
			// the exception text.
			try
			{
				Intent i = new Intent( Intent.ACTION_VIEW );
				i.setData( Uri.parse(_url) );
				_activity.startActivity( i );
		    }
		    catch( Exception x )
		    {
				UIHelper.showInternalIssueToast( _activity, x.toString() );
		    }
		}
	}
	
	static void goInternalWeb( Activity _activity, String _url, String _title )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.goInternalWeb","unexpected _currentActivity=null");
		else if( _url==null )
			LogHelper.error(true,null,"HIHelper.goInternalWeb","unexpected _listing=null");
		else
		{
			try
			{
				// Opens the in-app web screen. A null _title is passed on as a null extra.
				Intent intent = new Intent( );
				intent.putExtra( IKEY_URL,   _url   );
				intent.putExtra( IKEY_TITLE, _title );
				intent.setClass( _activity, ActivityHIWeb.class );
				_activity.startActivity( intent );
		    }
		    catch( Exception x )
		    {
				UIHelper.showInternalIssueToast( _activity, x.toString() );
		    }
		}
	}
	
	// different ways to get themes and locations

	static Theme getThemeByTitle( String _title )
	{
		// A null title is logged and returns null without querying ThemeManagerDB.
		Theme theme = null;
		if( _title==null )
			LogHelper.error(true,null,"HIHelper.getThemeByTitle","unexpected _title=null");
		else
			theme = ThemeManagerDB.instance().getThemeByTitle( _title );
		return theme;
	}
	static Theme getThemeByGUID( String _guid )
	{
		Theme theme = null;
		if( _guid==null )
			LogHelper.error(true,null,"HIHelper.getThemeByGUID","unexpected _guid=null");
		else
			theme = ThemeManagerDB.instance().getThemeByGUID( _guid );
		return theme;
	}
	
	static List<Location> getLocationsForTheme( Theme _theme )
	{
		// Never returns null: a null theme and a null location list both produce an empty
		// immutable list.
		List<Location> ls;
		if( _theme==null )
		{
			LogHelper.error(true,null,"HIHelper.getLocationsForTheme","unexpected _theme=null");
			ls = Collections.emptyList( );
		}
		else
		{
			ls = _theme.getLocations( );
			if( ls==null )
				ls = Collections.emptyList( );
		}
		return ls;
	}
	static List<Theme> getSubthemesOfTheme( Theme _theme )
	{
		// A null theme gives an empty list. Otherwise the theme's own list is returned as it
		// stands.
		List<Theme> list;
		if( _theme==null )
		{
			LogHelper.error(true,null,"HIHelper.getSubthemesOfTheme","unexpected _theme=null");
			list = Collections.emptyList( );
		}
		else
			list = _theme.getSubthemes( );
		return list;
	}
	
	static Location getLocationByGUID( String _guid )
	{
		// _guid is passed to LocationManager unchecked.
		return LocationManager.instance().findLocationWithGUID( _guid );
	}
	/**
	 * A linear scan that returns the first location whose title or client_2 value matches _title
	 * under StringHelper.isSame. Returns null when none matches.
	 */
	static Location getLocationByTitle( String _title )
	{
		LocationManager lmi = LocationManager.instance();
		for( Location location : lmi.iterateLocations() )
			if( StringHelper.isSame(location.getTitle(),_title) || StringHelper.isSame(location.getString("client_2",null),_title) )
				return location;
		return null;
	}
	
	// icons
	
	static Bitmap iconForItem( AbstractItem _item )
	{
		// Returns null when no name is mapped or the image fails to load, so callers supply their
		// own fallback.
		String path = iconNameForItem( _item );
		if( path!=null )
		{
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage( path );
			if( bitmap!=null )
				return bitmap;
		}
		return null;
	}
	static Bitmap defaultIcon( )
	{
		return (Bitmap) DAB.instance.loadImage( "l/media/black_category_compass.png" );
	}

	/**
	 * Icon names keyed by GUID or title, loaded once and shared by all callers. Only
	 * iconNameForKey touches it, under the class lock.
	 */
	static JSONObject icond;
	
	/**
	 * Keys are tried in order: GUID, then otitle, then title, and the first one mapped in
	 * icons.json wins. For example, an item whose GUID is unmapped but whose otitle is mapped gets
	 * the otitle's icon.
	 */
	static String iconNameForItem( AbstractItem _item )
	{
		String result;
		if( _item==null )
			result = null;
		else
		{
			result = iconNameForKey( _item.getGUID() );
			if( result==null )
			{
				result = iconNameForKey( _item.getString("otitle",null) );
				if( result==null )
				{
					result = iconNameForKey( _item.getTitle() );
					if( result==null )
						result = null;
				}
			}
		}
		return result;
	}
	/**
	 * synchronized so that concurrent first calls load icons.json only once.
	 */
	static synchronized String iconNameForKey( String _nameOrGuid )
	{
		String s = null;
		if( _nameOrGuid!=null )
		{
			if( icond==null )
			{
				icond = DABIO.loadJSONObjectFromFile( DAB.instance.getPath("data","icons.json") );
				// A missing file is logged once and replaced by an empty object. Later calls skip
				// the load, and every lookup returns null.
				if( icond==null )
				{
					LogHelper.error(true,null,"HIHelper.iconNameForKey","icons.json is missing");
					icond = new JSONObject( );
				}
			}
			s = ItemJSON.getString( icond, _nameOrGuid, null );
		}
		return s;
	}

	// special events
	
	static List<ItemJSON> specialEventsForDate( Date _date )
	{
		// Reads events.json on every call. Always returns a list, which is empty when the date is
		// null or the file is unreadable.
		List<ItemJSON> items = new ArrayList<>( );
		if( _date==null )
			LogHelper.debug(true,null,"HIHelper.specialEventsForDate","_date is null");
		else
		{
			String path = DAB.instance.getPath( "data", "events.json" );
			JSONArray es = DABIO.loadJSONArrayFromFile( path );
			if( es==null )
				LogHelper.debug(true,null,"HIHelper.specialEventsForDate","nothing in events.json");
			else
			{
				for( int ei=0 ; ei<es.length() ; ei++ )
				{
					// Entries that are malformed or lack a parseable start or end are skipped one
					// at a time, so the rest of the file is still read.
					try
					{
						ItemJSON item = new ItemJSON( es.getJSONObject(ei) );
						Date event_start = DateHelper.parseIsoDate( item.getString("event_start",null) );
						if( event_start==null )
							LogHelper.debug(true,null,"HIHelper.specialEventsForDate","event_start is null");
						else
						{
							Date event_end = DateHelper.parseIsoDate( item.getString("event_end",null) );
							// An event is dropped only when its end is before _date or _date is
							// before its start. For example, with a start on the 3rd and an end on
							// the 5th, the 4th is kept and the 6th is not.
							if( event_end==null )
								LogHelper.debug(true,null,"HIHelper.specialEventsForDate","event_end is null");
							else if( DateHelper.isDateBeforeDate(event_end,_date) || DateHelper.isDateBeforeDate(_date,event_start) )
								;
							else
								items.add( item );
						}
					}
					catch( JSONException x )
					{
						LogHelper.error(true,null,"HIHelper.specialEventsForDate","ei=",ei,x);
					}
				}
			}
		}
		return items;
	}

	// structured data
	
	static JSONObject getStructured( Location l )
	{
		// Never null: a missing location or a missing "structured" key gives a fresh empty object,
		// so callers can read from the result without checks.
		JSONObject object;
		if( l==null )
			object = new JSONObject( );
		else
		{
			object = ItemJSON.getJSONObject( l.getD(), "structured" );
			if( object==null )
				object = new JSONObject( );
		}
		return object;
	}
	
	// header setup
	
	static void setupBackgroundView( Activity _activity, View _view )
	{
		if( _activity==null )
			LogHelper.error(true,null,"HIHelper.setupBackgroundView","_activity=",_activity);
		else if( _view==null )
			LogHelper.error(true,null,"HIHelper.setupBackgroundView","_view=",_view);
		else
		{
			App.instanceApp.setupBackgroundView( _view );
			// Runs after the app-wide setup, so this fixed color replaces the background that
			// setup may have set.
			_view.setBackgroundColor( Color.parseColor("#4070a0") );
		}
	}

	static void setNavTitle( Activity _activity, TextView _textView, Theme _theme )
	{
		if( _textView!=null && _theme!=null )
			_textView.setText( _theme.getTitle() );
	}
	
	static void setNavTitle( Activity _activity, TextView _textView, Location _location )
	{
		if( _textView!=null && _location!=null )
			_textView.setText( _location.getTitle() );
	}
	
	static void setNavTitle( Activity _activity, TextView _textView, String _text )
	{
		if( _textView!=null )
			_textView.setText( StringHelper.unnulled(_text) );
	}
	
	/**
	 * Icons fall back in order: the given bitmap, then the image named by the activity's
	 * IKEY_IMAGE_PATH extra, then defaultIcon. The LightingColorFilter multiplies each channel by
	 * 255 and adds 255, so the icon is drawn solid white while keeping its alpha. _imageView is
	 * not checked for null here.
	 */
	static void setNavIcon( Activity _activity, ImageView _imageView, Bitmap icon )
	{
		if( icon==null )
		{
			String imagePath = _activity.getIntent( ).getStringExtra( IKEY_IMAGE_PATH );
			icon = (Bitmap) DAB.instance.loadImage(imagePath);
		}
		if( icon==null )
			icon = defaultIcon( );
		if( icon!=null )
		{
			_imageView.setImageBitmap( icon );
			LightingColorFilter lcf = new LightingColorFilter( Color.rgb(255,255,255), Color.rgb(255,255,255) );
			_imageView.setColorFilter( lcf );
		}
	}
	
	static void setNavIcon( Activity _activity, ImageView _imageView, Theme _theme )
	{
		// A null theme still reaches the fallback chain, because iconForItem(null) returns null.
		if( _imageView!=null )
			setNavIcon( _activity, _imageView, iconForItem(_theme) );
	}
	
	static void setNavIcon( Activity _activity, ImageView _imageView, Location _location )
	{
		// Unlike the Theme overload, a null location leaves the view untouched.
		if( _imageView!=null && _location!=null )
			setNavIcon( _activity, _imageView, iconForItem(_location) );
	}
	
	static void setNavIcon( Activity _activity, ImageView _imageView, String _name )
	{
		if( _imageView!=null && _name!=null )
			setNavIcon( _activity, _imageView, iconForItem(null) );
	}
	
	// feedback
	
	static void sendFeedback( Activity _activity )
	{
		// The body opens with two blank lines, followed by the app version code and device Build
		// fields. The message/rfc822 type limits the chooser to apps that handle email.
		String title   = "Android App Feedback";
		String address = "feedback@resort.example";
		StringBuffer text = new StringBuffer( );
		text.append( "\n" );
		text.append( "\n" );
		text.append( "The following information will assist us:\n" );
		// The version line is left out when DAB.instance is null.
		if( DAB.instance!=null )
		{
			text.append( "App Version: " );
			text.append( DAB.instance.getPackageVersionCode() );
			text.append( "\n" );
		}

		text.append( "BRAND: " );
		text.append( Build.BRAND );
		text.append( "\n" );

		text.append( "DEVICE: " );
		text.append( Build.DEVICE );
		text.append( "\n" );

		text.append( "DISPLAY: " );
		text.append( Build.DISPLAY );
		text.append( "\n" );

		text.append( "HARDWARE: " );
		text.append( Build.HARDWARE );
		text.append( "\n" );

		text.append( "MODEL: " );
		text.append( Build.MODEL );
		text.append( "\n" );

		text.append( "PRODUCT: " );
		text.append( Build.PRODUCT );
		text.append( "\n" );

		text.append( "VERSION.CODENAME: " );
		text.append( Build.VERSION.CODENAME );
		text.append( "\n" );

		text.append( "VERSION.RELEASE: " );
		text.append( Build.VERSION.RELEASE );
		text.append( "\n" );

		text.append( "VERSION.SDK: " );
		text.append( Build.VERSION.SDK );
		text.append( "\n" );	
		
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "message/rfc822" );
		intent.putExtra( Intent.EXTRA_EMAIL, new String[]{address} );
		intent.putExtra( Intent.EXTRA_SUBJECT, title );
		intent.putExtra( Intent.EXTRA_TEXT, text.toString() );
		try
		{
			// Only ActivityNotFoundException is caught, and it becomes a toast.
			_activity.startActivity( Intent.createChooser(intent, "Send mail...") );
		}
		catch( ActivityNotFoundException ex )
		{
			UIHelper.showInternalIssueToast( _activity, "Could not send email, sorry" );
		}
	}

	static void rateOnAppStore( Activity _activity )
	{
		// Shows a toast and then hands the activity to the UIAppRateProvider prompt.
		UIHelper.showInternalIssueToast( _activity, "Not implemented" );
		UIAppRateProvider.instance( "Example Isle", "com.example.app" ).show( _activity );
	}
}
