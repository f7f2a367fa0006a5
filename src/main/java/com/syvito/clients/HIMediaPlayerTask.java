/*
 * Toggles audio playback for a URL: one run starts the audio, and a later run while it is playing
 * stops it. The MediaPlayer and PlayerState are static, so every task instance shares one player
 * and one state. doInBackground resolves .pls and .m3u playlists with parseWrapper, prefers a
 * cached local file from HIDownloadProvider, and prepares the player. The prepared, completion and
 * error listeners then start the player or release it and reset the state. Status text travels
 * through publishProgress to this task's Toast on the UI thread.
 */
package com.syvito.clients;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HIMediaPlayerTask extends AsyncTask<String, String, Void>
				implements
					MediaPlayer.OnPreparedListener,
					MediaPlayer.OnCompletionListener,
					MediaPlayer.OnErrorListener {
	/**
	 * Shared by all tasks, so a new task can stop audio that an earlier task started.
	 */
	private static MediaPlayer mediaPlayer = null;
	enum PlayerState { NotRunning, Starting, Running }
	/**
	 * Moves NotRunning to Starting in doInBackground, then to Running in onPrepared, and back to
	 * NotRunning in onCompletion or onError, or when no stream URL can be found.
	 */
	private static PlayerState playerState = PlayerState.NotRunning;
	/**
	 * Made once per task with empty text; onProgressUpdate swaps in each message and shows it
	 * again.
	 */
	private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
	
	/**
	 * synchronized locks only this task instance, so separate tasks are coordinated only through
	 * the static state.
	 */
	protected synchronized Void doInBackground(String... _urls) {
		// Algorithm:
		// * if (there is no audio present)
		// *   - start receiving data, will send its result when fully buffered to start playing
		// * else if (there is audio playing)
		// *   - stop the audio
		if (_urls.length != 0) {
			String url = _urls[0];
			// Example: a tap while NotRunning starts audio, a second tap while Starting only shows
			// a wait message, and a tap while Running stops it.
			switch (playerState) {
				case NotRunning:
					publishProgress("Starting audio");
					playerState = PlayerState.Starting;
					// if there is no chance that its .pls or .m3u, do not bother to parse at all
					if (url != null && (url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1)) {
						publishProgress("Finding stream");
						url = parseWrapper(url);
					}				
					// parseWrapper gives null when the playlist cannot be read or has no line with
					// "http".
					if (url == null) {
						publishProgress("Sorry, cannot find audio");
						playerState = PlayerState.NotRunning;
					} else {
						try {
							mediaPlayer = new MediaPlayer();
							// When the provider returns a local file URL, it is played instead of
							// the remote stream.
							String file_url = HIDownloadProvider.instance().fileURLForAudioURL(url);
							if (file_url != null) {
								LogHelper.debug(true,this,"doInBackground","using local","url=",url,"file=",file_url);
								mediaPlayer.setDataSource(DAB.context, Uri.parse(file_url));
								publishProgress("Using cached media");
							} else {
								LogHelper.debug(true,this,"doInBackground","using remote","url=",url,"file=",file_url);
								mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
							}
							mediaPlayer.setOnPreparedListener(this);
							mediaPlayer.setOnCompletionListener(this);
							mediaPlayer.setOnErrorListener(this);
							// prepare() runs synchronously on the background thread, so a slow
							// stream blocks here and not the UI.
							mediaPlayer.prepare();
						} catch (IOException _e) {
							publishProgress("An unexpected error happened");
							// onCompletion is reused to release the half-built player and reset
							// the state to NotRunning.
							onCompletion(mediaPlayer);
						}
					}
					break;
				case Starting:
					publishProgress("Please wait a second");
					break;
				case Running:
					onCompletion(mediaPlayer);
					break;
			}
		}
		return null;
	}

   protected void onProgressUpdate(String... _messages) {
      if (0 < _messages.length) {
         // Runs on the UI thread; only the first message of each batch is shown.
         toast.setText(_messages[0]);
         toast.show();
      }
   }

   protected void onPostExecute(Void _ignored) {
   }

	// OnPrepared
	public void onPrepared(MediaPlayer _mediaPlayer) {
		// Tests the static field, not the argument; null means the player was already torn down.
		if (mediaPlayer == null) {
			playerState = PlayerState.NotRunning;
		} else {
			publishProgress("Starting stream");
			mediaPlayer.start();
			playerState = PlayerState.Running;
		}
	}

	// OnCompletionListener
	public void onCompletion(MediaPlayer _mediaPlayer) {
		if (mediaPlayer != null) {
			publishProgress("Stopping stream");
			// stop and release each have their own try, so a failing stop still lets release run.
			try {
				mediaPlayer.stop();
			} catch (Exception _ignored) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception _ignored) {
			}
		}
		publishProgress("Stopped audio");
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
	}

	// OnErrorListener
	public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra) {
		if (_what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			publishProgress("The media player died - try again");
		} else {
			publishProgress("The media player died with an unknown error");
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception _ignored) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception _ignored) {
			}
		}
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
		return false;
	}

	private String parseWrapper(String _urlM3U) {
		URL urlPage;
		HttpURLConnection connPage = null;
		InputStream streamPage = null;
		BufferedReader readerPage = null;
		try {
			urlPage = new URL(_urlM3U);
			connPage = (HttpURLConnection)urlPage.openConnection();
			streamPage = connPage.getInputStream();
			readerPage = new BufferedReader(new InputStreamReader(streamPage));	
			String line;
			while ((line = readerPage.readLine()) != null) {
				int offset = line.indexOf("http");
				if (offset != -1) {
					return line.substring(offset).replaceAll("\\s*$", "");
				}
			}
		} catch (MalformedURLException _e) {
			_e.printStackTrace();
		} catch (IOException _e) {
			_e.printStackTrace();
		} finally {
			// The finally block runs on the early return too, so the connection, reader and stream
			// are closed on every path.
			if (connPage != null) {
				try {
					connPage.disconnect();
				} catch (Exception _x) {
					// ignored
				}
			}
			if (readerPage != null) {
				try {
					readerPage.close();
				} catch (Exception _x) {
					// ignored
				}
			}
			if (streamPage != null) {
				try {
					streamPage.close();
				} catch (Exception _x) {
					// ignored
				}
			}
		}
		return null;
	}
}
