/*
 * Serves bitmaps by URL, first from a precache bundle, then from an in-memory map, and fetches the
 * ones it lacks on a background task. getImageBitmapForURL hashes the URL with MD5 and looks it up
 * in the index that setPrecacheDirectory loads; a hit is decoded from one shared byte array. On a
 * miss it records an empty entry, queues the URL and starts a Downloader if none is running, then
 * returns null. The Downloader drains the queue, stores each decoded bitmap in its entry and posts
 * an update for every dequeued URL, then one with a null URL; afterwards it clears itself and
 * restarts if the queue is not empty. All shared static state is touched only inside synchronized
 * static methods, so the class lock guards it.
 */
package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ImageManager {

  /**
   * One entry per requested URL; bitmap stays null while the download is pending and also after a
   * failed download or decode, and since the entry exists, later calls return that null without
   * queuing the URL again.
   */
  static class ImageInfo {
    Bitmap bitmap;
    String url;
  }

  /**
   * offset and length locate one image's bytes inside precache_data; etag and last_modified are
   * stored but not read in this class.
   */
  static class PrecacheImage {
    String etag;
    String last_modified;
    int offset;
    int length;
  }

  private static HashMap<String,ImageInfo> imaged;
  /**
   * A set, so a URL requested twice before it is dequeued is fetched once.
   */
  private static HashSet<String> urls;

  /**
   * Non-null while a task is running, which stops getImageBitmapForURL from starting a second one.
   */
  private static Downloader downloader;
  /**
   * Keyed by the MD5 hash of the URL as read from precache.json; null when no usable precache is
   * loaded.
   */
  private static HashMap<String,PrecacheImage> precached;
  private static byte[] precache_data;

  public static synchronized Bitmap getImageBitmapForURL(String url) {
      if (imaged == null) imaged = new HashMap<String,ImageInfo>();
      if (urls == null) urls = new HashSet<String>();
      // The precache is checked before the memory map; if decoding returns null, the call falls
      // through to the memory and download path.
      if (precached != null) {
          String key = StringHelper.MD5(url);
          PrecacheImage pimage = precached.get(key);
          if (pimage != null) {
              // With offset 1000 and length 500, bytes 1000 to 1499 of the shared array are
              // decoded.
              Bitmap bitmap = BitmapFactory.decodeByteArray(precache_data,
                                                            pimage.offset,
                                                            pimage.length);
              if (bitmap != null) return (bitmap);
          }
      }
      ImageInfo ii = imaged.get(url);
      if (ii != null) {
          return ii.bitmap;
      }
      LogHelper.debug(true,ImageManager.class,"ImageManager.getImage","must download url=",url);
      ii = new ImageInfo();
      ii.url = url;
      // The entry is stored before any download, so repeat calls return null here instead of
      // queuing the URL again.
      imaged.put(url,ii);
      urls.add(url);
      if (downloader == null) {
        downloader = new Downloader();
        downloader.execute();
      }
      return (null);
    }

  private static synchronized void clearDownloader() {
    downloader = null;
    // a URL queued after the task's last dequeue gets a new task
    if (urls != null && !urls.isEmpty()) {
      downloader = new Downloader();
      downloader.execute();
    }
  }

  /**
   * HashSet order is unspecified, so any pending URL may come first; it is removed so it is
   * fetched once, and null means the queue is empty and ends the download loop.
   */
  private static synchronized String getNextImageToDownload() {
    String url = null;
    if (urls != null) {
      Iterator<String> iterator = urls.iterator();
      if (iterator.hasNext()) {
        url = iterator.next();
        urls.remove(url);
      }
    }
    return (url);
  }

  /**
   * Called from the background thread; bitmap is null when decodeStream could not decode the
   * response.
   */
  private static synchronized void putBitmapForURL(String url,Bitmap bitmap) {
    LogHelper.debug(true,ImageManager.class,"ImageManager.putBitmapForURL","url=",url,"bitmap=",bitmap);
    ImageInfo ii = imaged.get(url);
    if (ii != null) {
      ii.bitmap = bitmap;
    } else {
      LogHelper.error(true,ImageManager.class,"ImageManager.putBitmapForURL","url=",url,"II does not exist???");
    }
  }

  private static class Downloader extends AsyncTask<Void, String, Void> {
    public Downloader() {
    }
    @Override
    protected Void doInBackground(Void... urls) {
      String url;
      LogHelper.debug(true,ImageManager.class,"ImageManager.Downloader.run","start");
      // Runs until getNextImageToDownload returns null, so one task serves every URL queued while
      // it runs.
      while (true) {
        url = getNextImageToDownload();
        LogHelper.debug(true,ImageManager.class,"ImageManager.Downloader.run","dequeued=",url);
        if (url == null) break;
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection)new URL(url).openConnection();
          connection.connect();
          Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
          putBitmapForURL(url,bitmap);
        } catch (IOException x) {
          LogHelper.debug(true,ImageManager.class,"ImageManager.Downloader.run","caught exception=",x);
        } finally {
          // also closes the input stream
          if (connection != null) connection.disconnect();
        }
        publishProgress(url);
      }
      LogHelper.debug(true,ImageManager.class,"ImageManager.Downloader.run","finished");
      return null;
    }
    @Override
    protected void onProgressUpdate(String... _urls) {
      for (String url : _urls) {
        PostHelper.postImageUpdated(null, url);
      }
    }
    @Override
    protected void onPostExecute(Void result) {
      PostHelper.postImageUpdated(null,null);
      // The field is cleared only after the loop ends; a request made after the last dequeue
      // is still queued then, and clearDownloader starts a new task for it.
      clearDownloader();
    }
  }

  /**
   * Needs both precache.json and precache.data in the directory; on every failure path after the
   * index is created, both fields end up null, so lookups skip the precache.
   */
  static public synchronized void setPrecacheDirectory(final String _directory) {
    LogHelper.debug(true,ImageManager.class,"ImageManager.setPrecacheDirectory","set up","_directory=",_directory);
    if (StringHelper.isEmpty(_directory)) {
      LogHelper.error(true,ImageManager.class,"ImageManager.setPrecacheDirectory", "directory does not exist=", _directory);
    } else {
      String path_json = _directory+"/precache.json";
      if (!DABIO.isFile(path_json)) {
        LogHelper.error(true,ImageManager.class,"ImageManager.setPrecacheDirectory","does not exist=",path_json);
      } else {
        String path_data = _directory+"/precache.data";
        if (!DABIO.isFile(path_data)) {
          LogHelper.error(true,ImageManager.class,"ImageManager.setPrecacheDirectory","does not exist=",path_data);
        } else {
          JSONObject jd = DABIO.loadJSONObjectFromFile(path_json);
          if (jd == null) {
            LogHelper.error(true,ImageManager.class,"ImageManager.setPrecacheDirectory", "is empty or is not readabke=", path_json);
          } else {
            // Replaces any earlier index; being synchronized, lookups never see it before the byte
            // data is set.
            precached = new HashMap<String, PrecacheImage>();
            try {
              Iterator<?> keyi = jd.keys();
              while (keyi.hasNext()) {
                String hash = (String) keyi.next();
                JSONObject vd = jd.getJSONObject(hash);
                PrecacheImage pimage = new PrecacheImage();
                pimage.etag = ItemJSON.getString(vd, "etag", null);
                pimage.last_modified = ItemJSON.getString(vd, "last_modified", null);
                pimage.offset = ItemJSON.getInt(vd, "offset", 0);
                pimage.length = ItemJSON.getInt(vd, "length", 0);
                // A missing length defaults to 0, so such entries are left out rather than
                // decoding an empty range.
                if (pimage.length > 0) {
                  precached.put(hash, pimage);
                }
              }
            } catch (JSONException x) {
              LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory", "issue reading", path_json, x);
              // A JSON error discards the partly filled index as well as any earlier data.
              precached = null;
              precache_data = null;
              return;
            }
            precache_data = DABIO.loadBytesFromFile(path_data);
            if (precache_data == null) {
              LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory", "is empty or is not readable=", path_data);
              precached = null;
              precache_data = null;
            } else {
              LogHelper.debug(true, ImageManager.class, "ImageManager.setPrecacheDirectory", "set up", "count=", precached.size());
            }
          }
        }
      }
    }
  }
}
