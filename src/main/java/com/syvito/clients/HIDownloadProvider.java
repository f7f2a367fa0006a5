package com.syvito.clients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvito.android.DAB;
import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the audio-tour media (the mp3/m4a links in the content of the "Audio Tours" locations)
 * into a cache folder, over WiFi only, so HIMediaPlayerTask can play them without a network.
 */
public class HIDownloadProvider
{
	private static HIDownloadProvider instance;

	public static synchronized HIDownloadProvider instance( )
	{
		if( instance==null )
			instance = new HIDownloadProvider( );
		return instance;
	}

	// an absolute link ending in .mp3 or .m4a, as HIWebViewClient hands them to the player
	private static final Pattern AUDIO_URL = Pattern.compile( "https?://[^\"'\\s<>]+[.](mp3|m4a)(?=[\"'\\s<>]|$)" );

	private List<String> urls;
	private boolean running;

	/**
	 * Collects the links again (the database may have been reloaded) and fetches the files not yet
	 * cached on a background thread. Nothing is fetched without WiFi or while a run is going on.
	 */
	public synchronized void start( )
	{
		// The list is refreshed even when no run starts, so available and downloaded count the
		// current links.
		urls = audioURLs( );
		if( running )
			LogHelper.debug( true,this,"start","already running" );
		else if( !isWiFiConnected() )
			LogHelper.debug( true,this,"start","no WiFi - not downloading" );
		else
		{
			running = true;
			// The thread walks its own copy, since a later start replaces urls while a run may be
			// going on.
			final List<String> todo = new ArrayList<String>( urls );
			new Thread( new Runnable( )
			{
				public void run( )
				{
					try
					{
						for( String url : todo )
						{
							File file = fileForAudioURL( url );
							// Files already present are skipped, so each run fetches only what
							// earlier runs did not finish.
							if( !file.exists() )
							{
								DABIO.DownloadResult result = DABIO.loadFromURLIntoFile( url, file.getPath(), DABIO.FLAG_ATOMIC|DABIO.FLAG_MAKEDIRS );
								LogHelper.debug( true,HIDownloadProvider.this,"start","url=",url,"result=",result );
							}
						}
					}
					finally
					{
						// running is cleared in finally and under the lock, so an exception in a
						// download still lets a later start begin a new run.
						synchronized( HIDownloadProvider.this )
						{
							running = false;
						}
					}
				}
			} ).start( );
		}
	}

	public synchronized int available( )
	{
		if( urls==null )
			urls = audioURLs( );
		return urls.size( );
	}

	/**
	 * Counts the links whose file is on disk now. The result can grow while a download run is
	 * going on.
	 */
	public synchronized int downloaded( )
	{
		int n = 0;
		for( int i=0 ; i<available() ; i++ )
			if( fileForAudioURL(urls.get(i)).exists() )
				n++;
		return n;
	}

	/**
	 * The file:// URL of the cached copy, or null when it is not (yet) downloaded.
	 */
	public String fileURLForAudioURL( String _url )
	{
		File file = fileForAudioURL( _url );
		return file.exists() ? "file://" + file.getPath() : null;
	}

	// one file per link, named after the link; downloads are written beside it and renamed when
	// complete, so a partial file never counts
	private static File fileForAudioURL( String _url )
	{
		return new File( new File(DAB.context.getCacheDir(),"audio"), _url.replaceAll("[^A-Za-z0-9._-]","_") );
	}

	private static List<String> audioURLs( )
	{
		// A link found in several locations is kept once, in the order it was first found.
		Set<String> found = new LinkedHashSet<String>( );
		Theme theme = HIHelper.getThemeByTitle( "Audio Tours" );
		if( theme==null )
			LogHelper.error( true,null,"HIDownloadProvider.audioURLs","UNEXPECTED MISSING THEME=","Audio Tours" );
		else
		{
			List<Theme> themes = new ArrayList<Theme>( );
			themes.add( theme );
			themes.addAll( HIHelper.getSubthemesOfTheme(theme) );
			for( Theme t : themes )
				for( Location l : HIHelper.getLocationsForTheme(t) )
				{
					Matcher m = AUDIO_URL.matcher( StringHelper.unnulled(l.getContent()) );
					while( m.find() )
						found.add( m.group() );
				}
		}
		return new ArrayList<String>( found );
	}

	private static boolean isWiFiConnected( )
	{
		ConnectivityManager cm = (ConnectivityManager) DAB.context.getSystemService( Context.CONNECTIVITY_SERVICE );
		// Only the WiFi network is checked. A mobile data connection counts as no connection.
		NetworkInfo ni = (cm==null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		return ni!=null && ni.isConnected( );
	}
}
