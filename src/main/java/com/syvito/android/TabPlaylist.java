/*
 * Provides a tab that plays an audio stream from the url in its description, where each start
 * toggles playback. Every start runs a new PlayerTask, which reads the MediaPlayer and PlayerState
 * shared by all instances. From NotRunning the task resolves .pls or .m3u playlists to a stream
 * address and prepares a player, from Starting it only asks the user to wait, and from Running it
 * stops playback. The player's listener callbacks move the state on and report progress as toasts.
 */
package com.syvito.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsonx.JSONObject;

public class TabPlaylist
        extends AbstractTab {

    public static final String TAB_ID = "PlaylistTab";

    /**
     * Static, so a task started by a later tap can find and stop the player that an earlier task
     * created.
     */
    private static MediaPlayer mediaPlayer = null;

    /**
     * NotRunning becomes Starting in doInBackground, Running in onPrepared, and NotRunning again
     * in onCompletion, in onError or after a failed start.
     */
    private static PlayerState playerState = PlayerState.NotRunning;

    private String url;

    private static class PlayerTask
            extends AsyncTask<String, String, Void>
            implements MediaPlayer.OnPreparedListener,
                       MediaPlayer.OnCompletionListener,
                       MediaPlayer.OnErrorListener {

        /**
         * One toast per task is reused, so each new message replaces the text of the previous one
         * instead of queueing another toast.
         */
        private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT); // just need this to alert user

        @Override
        protected synchronized Void doInBackground(String... args) {
            // With no url argument nothing happens and the state is left unchanged.
            if (0 != args.length) {
                String url = args[0];

                switch (playerState) {
                    case NotRunning:
                        publishProgress("Starting audio");
                        playerState = PlayerState.Starting;

                        // playlist files wrap the real stream url
                        if (null != url) {
                            // The extension is searched for anywhere in the url, not only at its
                            // end.
                            if (url.indexOf(".pls") > -1 ||
                                    url.indexOf(".m3u") > -1) {
                                publishProgress("Finding stream");
                                url = parseWrapper(url);
                            }
                        }
                        // Covers both a missing url and a playlist with no stream line; resetting
                        // the state lets the next tap try again.
                        if (null == url) {
                            publishProgress("Sorry, cannot find audio");
                            playerState = PlayerState.NotRunning;
                            break;
                        }

                        try {
                            // The media player
                            mediaPlayer = new MediaPlayer();

                            // Listen for prepared, completion and error events
                            mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
                            mediaPlayer.setOnPreparedListener(this);
                            mediaPlayer.setOnCompletionListener(this);
                            mediaPlayer.setOnErrorListener(this);

                            // prepared event will start the playback
                            mediaPlayer.prepare();
                        }
                        catch (IOException e) {
                            publishProgress("An unexpected error happened");
                            // Reuses the stop path to release the partly set-up player and return
                            // the state to NotRunning.
                            onCompletion(mediaPlayer);
                        }
                        break;
                    case Starting:
                        publishProgress("Please wait a second");
                        break;
                    // Running is only set after a player has started, so this branch stops the
                    // shared player, whichever task created it.
                    case Running:
                        // stop player
                        onCompletion(mediaPlayer);
                        break;
                }
            }
            return null;
        }

        // shows the message as a toast
        @Override
        protected void onProgressUpdate(String... _messages) {
            // Only the first value is shown; any further values are ignored.
            if (0 < _messages.length) {
                String message = _messages[0];
                toast.setText(message);
                toast.show();
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            // do nothing
        }

        public void onPrepared(MediaPlayer _player) {
            // A null player means onCompletion or onError has already cleared it, so playback is
            // not started and only the state is reset.
            if (null == mediaPlayer) {
                //already stopped while preparing
                playerState = PlayerState.NotRunning;
            }
            else {
                // Start playing
                publishProgress("Starting stream");
                mediaPlayer.start();
                playerState = PlayerState.Running;
            }
        }

        /**
         * Runs when the player finishes and is also called directly for a user stop or a failed
         * start. Errors from stop and release are swallowed because the player is discarded either
         * way. The shared fields are cleared even when no player existed.
         */
        public void onCompletion(MediaPlayer _player) {
            if (null != mediaPlayer) {
                // Stop playing
                publishProgress("Stopping stream");
                try {
                    mediaPlayer.stop();
                }
                catch (Exception _e) {
                    // do nothing
                }

                try {
                    mediaPlayer.release();
                }
                catch (Exception _e) {
                    // do nothing
                }
            }

            publishProgress("Stopped audio");
            mediaPlayer = null;
            playerState = PlayerState.NotRunning;
        }

        /**
         * Reports the error, then releases the player in the same way as onCompletion.
         */
        public boolean onError(MediaPlayer _player, int what, int extra) {
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                publishProgress("The media player died - try again");
            }
            else {
                publishProgress("The media player died with an unknown error");
            }

            if (null != mediaPlayer) {
                try {
                    mediaPlayer.stop();
                }
                catch (Exception _e) {
                    // do nothing
                }

                try {
                    mediaPlayer.release();
                }
                catch (Exception _e) {
                    // do nothing
                }
            }

            mediaPlayer = null;
            playerState = PlayerState.NotRunning;
            // Returning false makes MediaPlayer go on to call onCompletion, which finds the player
            // already null and so only reports the stop and resets the state again.
            return false;
        }

        /**
         * Downloads the playlist and returns the first line that contains http, cut from that
         * point with trailing whitespace removed; for a .pls line of the form File1= followed by
         * the address, only the address is kept. Returns null when no line matches or the download
         * fails.
         */
        private String parseWrapper(String _urlM3U) {
            URL urlPage = null;
            HttpURLConnection connection = null;
            InputStream in = null;
            BufferedReader reader = null;
            String line;
            try {
                urlPage = new URL(_urlM3U);
                connection = (HttpURLConnection) urlPage.openConnection();
                in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                while ((line = reader.readLine()) != null) {
                    int pos = line.indexOf("http");
                    if (pos != -1) {
                        line = line.substring(pos);
                        // The finally block below still disconnects and closes the reader and
                        // stream after this return.
                        return line.replaceAll("\\s*$", "");
                    }
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // cleanup
                if (connection != null) {
                    try {
                        connection.disconnect();
                    }
                    catch (Exception e) {
                        // do nothing
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (Exception e) {
                        // do nothing
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                        // do nothing
                    }
                }
            }
            return null;
        }

    }

    public TabPlaylist(JSONObject _tabd) {
        super(_tabd, R.drawable.top_youtube);
        url = getString("url", null);
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    @Override
    public boolean isOK() {
        return false == StringHelper.isEmpty(url);
    }

    @Override
    public void startActivity(final Activity _currentActivity) {
        // A fresh task is needed each time, since an AsyncTask can be executed only once; the
        // shared static state decides whether this run starts or stops playback.
        PlayerTask task = new PlayerTask();
        task.execute(url);
    }

    enum PlayerState {
        NotRunning, Starting, Running
    }
}
