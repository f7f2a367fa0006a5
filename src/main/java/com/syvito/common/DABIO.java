/*
 * Static helpers that move data between URLs, streams and local files: a conditional HTTP download
 * into a file, reading text, bytes and JSON from files, streams or URLs, writing strings, streams
 * and JSON to files, zip extraction, copying, deleting and listing, and a JSON POST.
 * loadFromURLIntoFile is the most involved. It keeps hidden sidecar files next to the target
 * holding the last ETag and Last-Modified values and sends them back as conditional headers. It
 * can also download into a hidden temporary file and compare that byte by byte with the existing
 * copy before renaming it into place. Text writes and most file reads route through
 * writeToFile(String, InputStream) and loadStringFromFile(String, String), so string files and
 * sidecars share UTF-8. Failures are generally logged and returned as null, false or
 * DownloadResult.ERROR rather than thrown.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;
import org.jsonx.JSONTokener;

public class DABIO
{
    //
    //  CONSTANTS
    //

    public final static int FLAG_VERBOSE = 0x1000;
    /**
     * Reads the .etag sidecar and sends it as If-None-Match; loadFromURLIntoFile clears this bit
     * when the target file does not exist yet.
     */
    public final static int FLAG_ETAGS = 1;
    /**
     * Only asks the server for gzip; the body is decompressed only when the response's
     * Content-Encoding reports gzip.
     */
    public final static int FLAG_GZIP = 2;
    /**
     * Used together with FLAG_ATOMIC: the downloaded temp file is compared with the existing
     * target, and identical content yields UNCHANGED and deletes the temp file.
     */
    public final static int FLAG_SIDE_BY_SIDE = 8;
    /**
     * Sends the .last_modified sidecar as If-Modified-Since; it is not part of FLAG_STANDARD, so
     * callers must add it explicitly.
     */
    public final static int FLAG_LAST_MODIFIED = 32;
    /**
     * Creates missing parent directories of the target; a failed mkdirs makes the download return
     * ERROR before any network access.
     */
    public final static int FLAG_MAKEDIRS = 16;
    /**
     * Downloads into a hidden ".<name>.tmp" file in the target's directory and renames it over the
     * target afterwards, so readers never see a half-written target.
     */
    public final static int FLAG_ATOMIC = 4;

    /**
     * Evaluates to 1|2|4|8 = 15: ETag, gzip, atomic write and side-by-side comparison, without
     * Last-Modified, directory creation or verbose logging.
     */
    public final static int FLAG_STANDARD = FLAG_ETAGS | FLAG_GZIP | FLAG_ATOMIC | FLAG_SIDE_BY_SIDE;

    /**
     * Outcome of loadFromURLIntoFile: UNCHANGED for a 304 or a download identical to the existing
     * file, UPDATED when new content is in place, ERROR for mkdirs failure, an unexpected status,
     * a failed rename or any exception.
     */
    public enum DownloadResult
    {
        UNCHANGED,
        UPDATED,
        ERROR
    };

    //
    //  STATIC METHODS
    //

    public static DownloadResult loadFromURLIntoFile(String _url,String _filename)
    {
        // Uses FLAG_STANDARD, so the call is conditional on the stored ETag, atomic, and skips the
        // replacement when the content is identical.
        return loadFromURLIntoFile(_url,_filename,FLAG_STANDARD);
    }

    /**
     * Builds a conditional GET from the sidecar values, streams a 200 body (gunzipped if the
     * server says so) into the temp or target file, then stores the response's ETag and
     * Last-Modified and decides, via the flags, whether the new bytes replace the target.
     */
    public static DownloadResult loadFromURLIntoFile(String _url,String _filename,int _flags)
    {       
        DownloadResult result;
        InputStream uis = null;
        InputStream gis = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        File out_file = new File(_filename);
        // Stays the very same File object unless FLAG_ATOMIC is set; the identity test tmp_file ==
        // out_file further down relies on that to detect a non-atomic download.
        File tmp_file = out_file;

        BufferedInputStream c1in=null,c2in=null;

        boolean is_verbose = (_flags & FLAG_VERBOSE) != 0;

        if ((_flags & FLAG_ATOMIC) != 0)
        {
            // For "/data/feed.json" this gives "/data/.feed.json.tmp"; a bare filename has a null
            // parent, which File treats as no parent, so the temp file lands in the current
            // directory.
            tmp_file = new File(out_file.getParent(),"."+out_file.getName()+".tmp");
        }

        // With no local copy, conditional headers could make the server answer 304 and leave
        // nothing on disk, so both conditions are dropped to force a full download.
        if (!out_file.exists())
        {
            _flags &= ~FLAG_ETAGS;
            _flags &= ~FLAG_LAST_MODIFIED;
        }
        
        if ((_flags & FLAG_MAKEDIRS) != 0)
        {
            File parent = out_file.getParentFile();
            if (!parent.exists())
            {
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","making directory(ies)","parent=",parent);
                boolean mkdirs_rc = parent.mkdirs();
                if (!mkdirs_rc)
                {
                    LogHelper.debug(true,DABIO.class,"DABIO.loadFromURLIntoFile","mkdirs failed - returning ERROR","parent=",parent);
                    return DownloadResult.ERROR;
                }
            }
        }

        String etag = null;
        // Sidecar for "/data/feed.json" is "/data/.feed.json.etag"; it is read as UTF-8 through
        // loadStringFromFile, which returns null on a read failure.
        File etag_file = new File(out_file.getParent(),"."+out_file.getName()+".etag");
        if (((_flags & FLAG_ETAGS) != 0) && etag_file.exists())
        {
            etag = StringHelper.nulled(loadStringFromFile(etag_file));
        }

        String last_modified = null;
        File last_modified_file = new File(out_file.getParent(),"."+out_file.getName()+".last_modified");
        if (((_flags & FLAG_LAST_MODIFIED) != 0) && last_modified_file.exists())
        {
            last_modified = StringHelper.nulled(loadStringFromFile(last_modified_file));
        }

        URL url;
        URLConnection uconnection;
        try
        {
            url = new URL(_url);
            uconnection = url.openConnection();

            if ((_flags & FLAG_GZIP) != 0) {
                // Only a request; whether the body really is compressed is decided later from the
                // response's Content-Encoding.
                uconnection.setRequestProperty("Accept-Encoding","gzip");
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","Accept-Encoding: gzip");
            }

            if (StringHelper.isNotEmpty(etag)) 
            {
                uconnection.setRequestProperty("If-None-Match",etag);
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","If-None-Match: "+etag);
            }

            if (StringHelper.isNotEmpty(last_modified)) 
            {
                uconnection.setRequestProperty("If-Modified-Since",last_modified);
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","If-Modified-Since: "+last_modified);
            }

            // The input stream is opened before the status is read; for statuses of 400 and above
            // the standard HttpURLConnection throws here, so those reach the catch block as ERROR
            // instead of the HTTP-error branch below.
            uis = uconnection.getInputStream();
            // The cast holds for http and https URLs; any other scheme raises ClassCastException,
            // which the catch block turns into ERROR.
            HttpURLConnection hconnection = (HttpURLConnection) uconnection;
            int responseCode = hconnection.getResponseCode();
            // A 304 returns before any file is touched; the finally block still closes the opened
            // stream.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file not changed","url=",_url,"filename=",_filename,"etag=",uconnection.getHeaderField("etag"),"status=",responseCode,"message=",hconnection.getResponseMessage());
                return DownloadResult.UNCHANGED;
            }
            else if (responseCode == HttpURLConnection.HTTP_OK) 
            {
                gis = null;
                is = null;

                String ce = uconnection.getContentEncoding();
                if (StringHelper.isSame(ce,"gzip"))
                {
                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","switch to GZIP");
                    gis = new GZIPInputStream(uis);
                    is = gis;
                }
                else
                {
                    is = uis;
                }
                
                int size;
                long nbytes = 0;                

                byte[] buffer = new byte[2048];

                // Without FLAG_ATOMIC this truncates the real target immediately, so a failure
                // mid-transfer leaves it partly written.
                fos = new FileOutputStream(tmp_file);
                bos = new BufferedOutputStream(fos,buffer.length);

                // nbytes counts decompressed bytes written, which is the figure later compared
                // with the existing file's length.
                while ((size = is.read(buffer,0,buffer.length)) != -1)
                {
                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","loaded","size=",size);
                    bos.write(buffer,0,size);
                    nbytes += size;
                }
                bos.flush();
                bos.close();
                bos = null;

                // The new ETag and Last-Modified are stored whenever the response carries them,
                // whether or not the corresponding flags were set, so a later call with those
                // flags can use them.
                etag = uconnection.getHeaderField("etag");
                if (StringHelper.isNotEmpty(etag)) 
                {
                    writeToFile(etag_file,etag);
                }

                last_modified = uconnection.getHeaderField("last-modified");
                if (StringHelper.isNotEmpty(last_modified)) 
                {
                    writeToFile(last_modified_file,last_modified);
                }

                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile",
                            "downloaded file","url=",_url,"filename=",_filename,"nbytes=",nbytes,"etag=",etag,"last_modified=",last_modified);


                boolean is_changed;

                // --- check if (re)loading - short-circuit compare
                
                if (tmp_file == out_file)
                {
                    LogHelper.error(true,DABIO.class,"DABIO.loadFromURLIntoFile","finished");
                    return DownloadResult.UPDATED;
                }
                else if ((_flags & FLAG_SIDE_BY_SIDE) != 0) 
                {
                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","doing side by side comparison");
                    if (!out_file.exists()) 
                    {
                        LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","no outfile - changed");
                        is_changed = true;
                    }
                    else if (nbytes != out_file.length())
                    {
                        LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different size - changed");
                        is_changed = true;
                    }
                    else
                    {
                        try 
                        {
                            c1in = new BufferedInputStream(new FileInputStream(tmp_file),8192);
                            c2in = new BufferedInputStream(new FileInputStream(out_file),8192);
                            
                            is_changed = false;

                            byte[] buffer1 = new byte[2048];
                            byte[] buffer2 = new byte[2048];
                            
                            // Both files are read in 2048-byte blocks; unequal counts mean a
                            // change, and both returning -1 together means the whole content
                            // matched.
                            while (true)
                            {
                                int b1 = c1in.read(buffer1,0,buffer.length);
                                int b2 = c2in.read(buffer2,0,buffer.length);
                                
                                if (b1 != b2)
                                {
                                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different size (2) - changed");
                                    is_changed = true;
                                    break;
                                }
                                else if (b1 == -1)
                                {
                                    break;
                                }
                                else
                                {
                                    if (!Arrays.equals(buffer1,buffer2))
                                    {
                                        LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different data - changed");
                                        is_changed = true;
                                        break;
                                    }
                                }
                            }
                        } 
                        catch (IOException ex) 
                        {
                            // A read failure during comparison counts as a change, so the fresh
                            // download replaces the old file.
                            LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","exception comparing - changed");
                            is_changed = true;
                        }
                    }
                }
                else 
                {
                    // FLAG_ATOMIC without FLAG_SIDE_BY_SIDE always replaces the target.
                    is_changed = true;
                }

                if (!is_changed)
                {
                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file not changed - deleting download");
                    // The sidecars were already rewritten above, so the next request is
                    // conditional on this response's values even though the file stays untouched.
                    tmp_file.delete();
                    result = DownloadResult.UNCHANGED;
                }
                else
                {
                    LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file changed - using");
                    // A failed rename leaves the old file: ERROR, and the new etag and
                    // last-modified values are dropped so the next try fetches the content again.
                    if (tmp_file.renameTo(out_file))
                    {
                        result = DownloadResult.UPDATED;
                    }
                    else
                    {
                        etag_file.delete();
                        last_modified_file.delete();
                        result = DownloadResult.ERROR;
                    }
                }
            }
            else 
            {
                // Reached for statuses below 400 other than 200 and 304, for example 204.
                LogHelper.debug(is_verbose,DABIO.class,"DABIO.loadFromURLIntoFile","HTTP error detected","url=",_url,"filename=",_filename,"status=",responseCode,"message=",hconnection.getResponseMessage());          
                return DownloadResult.ERROR;
            }
        }
        catch (Exception x)
        {
            // Any exception after the directory step, including a malformed URL or a write error,
            // ends as ERROR.
            LogHelper.error(true,DABIO.class,"DABIO.loadFromURLIntoFile","url=",_url,"filename=",_filename,x);
            result = DownloadResult.ERROR;
        }
        finally
        {
            // is aliases either uis or gis, so the same stream may be closed twice; each close
            // swallows its own exception so the rest still run.
            if (uis != null) try { uis.close(); } catch (Exception x) {};
            if (gis != null) try { gis.close(); } catch (Exception x) {};
            if (is != null) try { is.close(); } catch (Exception x) {};
            if (fos != null) try { fos.close(); } catch (Exception x) {};
            if (bos != null) try { bos.close(); } catch (Exception x) {};

            if (c1in != null) try { c1in.close(); } catch (Exception x) {};
            if (c2in != null) try { c2in.close(); } catch (Exception x) {};
        }

        return result;
    }

    /**
     * Decodes the whole stream with the given charset name and returns it as one string, or null
     * on an I/O error, including an unknown charset name, which raises
     * UnsupportedEncodingException. Closing the reader also closes the caller's stream.
     */
    public static String loadStringFromInputStream(InputStream _is,String charset)
    {
        String result = null;
        BufferedReader bin = null;
        int nbytes;
        int size;
        
        try
        {
            bin = new BufferedReader(new InputStreamReader(_is,charset));

            nbytes = 0;

            char[] buffer = new char[2048];

            StringWriter sout = new StringWriter();

            while ((size = bin.read(buffer,0,buffer.length)) != -1)
            {
                sout.write(buffer,0,size);
                nbytes += size;
            }

            result = sout.toString();
        }
        catch (MalformedURLException ex)
        {
            System.err.println("DABIO.loadStringFromInputStream: "+ex);
        }
        catch (IOException ex)
        {
            System.err.println("DABIO.loadStringFromInputStream: "+ex);
        }
        finally
        {
    	   	if (bin != null) try { bin.close(); } catch (IOException x) {};
        }

        return result;
    }
    
    

    /**
     * Fetches the URL and decodes it as UTF-8 without asking for gzip or checking the status; an
     * error status makes openStream throw, and the method returns null.
     */
    public static String loadStringFromURL(String _url)
    {
        String result = null;
        BufferedReader bin = null;
        int nbytes;
        int size;

        LogHelper.debug(true,DABIO.class,"loadStringFromURL: url=",_url);

        try
        {
            URL url = new URL(_url);

            bin = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));

            nbytes = 0;

            char[] buffer = new char[2048];

            StringWriter sout = new StringWriter();

            while ((size = bin.read(buffer,0,buffer.length)) != -1)
            {
                sout.write(buffer,0,size);
                nbytes += size;
            }

            LogHelper.debug(true,DABIO.class,"loadStringFromURL: downloaded url=",_url,"#bytes=",nbytes);
            result = sout.toString();
        }
        catch (MalformedURLException ex)
        {
            System.err.println("DABIO.loadStringFromURL: "+ex);
        }
        catch (IOException ex)
        {
            System.err.println("DABIO.loadStringFromURL: "+ex);
        }
        finally
        {
    	   	if (bin != null) try { bin.close(); } catch (IOException x) {};
        }

        return result;
    }

    /**
     * Parses the response body straight into a JSONObject; a bad URL, an I/O error or invalid JSON
     * all give null.
     */
    public static JSONObject loadJSONObjectFromURL(String _url)
    {
        JSONObject result;
        InputStream nis = null;

        try
        {
            URL url = new URL(_url);
            nis = url.openStream();
            // The stream is decoded with the platform default charset.
            result = new JSONObject(new JSONTokener(new BufferedReader(new InputStreamReader(nis))));
        }
        catch (MalformedURLException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }
        catch (IOException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }
        catch (JSONException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }
        finally
        {
            if (nis != null) try { nis.close(); } catch (IOException x) {};
        }

        return result;
    }

    /**
     * Unlike loadJSONObjectFromURL, checks the status first and returns null for anything but 200,
     * and requests gzip, wrapping the stream only when the response reports gzip.
     */
    public static JSONArray loadJSONArrayFromURL(String _url)
    {
        JSONArray result;

        try
        {
            URL url = new URL(_url);
            URLConnection uconnection = url.openConnection();
            uconnection.setRequestProperty("Accept-Encoding","gzip");
            HttpURLConnection hconnection = (HttpURLConnection) uconnection;
            int responseCode = hconnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                LogHelper.debug(true,DABIO.class,"DABIO.loadJSONArrayFromURL","HTTP error detected","url=",_url,"status=",responseCode,"message=",hconnection.getResponseMessage());
                result = null;
            }
            else
            {
                InputStream uis = uconnection.getInputStream();

                String ce = uconnection.getContentEncoding();
                if (StringHelper.isSame(ce,"gzip"))
                {
                    uis = new GZIPInputStream(uis);
                }

                // The body is decoded with the platform default charset.
                result = new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(uis))));
            }
        }
        catch (MalformedURLException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }
        catch (IOException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }
        catch (JSONException x)
        {
            LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",_url);
            result = null;
        }

        return result;
    }

    /**
     * Resolves the canonical path and delegates; if that resolution fails the result is null.
     */
    public static byte[] loadBytesFromFile(File _file)
    {
        byte[] result;

        try
        {
            result = loadBytesFromFile(_file.getCanonicalPath());
        }
        catch (IOException x)
        {
            LogHelper.error(true,DABIO.class,"loadStringFromFile","file=",_file,x);
            result = null;
        }

        return result;
    }

    public static byte[] loadBytesFromFile(String _file)
    {
        byte[] result;

        try
        {
            // Reads the whole file with a single read into an array sized to the file's length.
            RandomAccessFile f = new RandomAccessFile(_file,"r");
            result = new byte[(int) f.length()];
            f.read(result);
        }
        catch (IOException x)
        {
            LogHelper.error(true,DABIO.class,"loadStringFromFile","file=",_file,x);
            result = null;
        }

        return result;
    }

    /**
     * Canonicalises the path and reads the file as UTF-8; a canonicalisation failure gives null.
     */
    public static String loadStringFromFile(File _file)
    {
        String result;

        try
        {
            result = loadStringFromFile(_file.getCanonicalPath());
        }
        catch (IOException x)
        {
            LogHelper.error(true,DABIO.class,"loadBytesFromFile","file=",_file,x);
            result = null;
        }

        return result;
    }

    public static String loadStringFromFile(String _file)
    {
        // UTF-8 pairs with writeToFile(String, String), which encodes the same way.
        return loadStringFromFile(_file,"UTF-8");
    }
    
    /**
     * Returns null when StringHelper.isEmpty rejects the path, or when the read or decode fails.
     * All bytes are collected before decoding, so a multibyte character split across two 2048-byte
     * blocks still decodes correctly.
     */
    public static String loadStringFromFile(String _file,String _encoding)
    {
        String result = null;

        if (!StringHelper.isEmpty(_file))
        {
            BufferedInputStream bin = null;
            ByteArrayOutputStream bos = null;
            int size;

            try
            {
                bin = new BufferedInputStream(new FileInputStream(new File(_file)),8192);
                bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[2048];

                while ((size = bin.read(buffer,0,buffer.length)) != -1) 
                {
                    bos.write(buffer,0,size);
                }
                bos.flush();

                // An unknown encoding name throws UnsupportedEncodingException, an IOException, so
                // it is caught below and the result stays null.
                result = bos.toString(_encoding);
            }
            catch (IOException x)
            {
                System.err.println("DABIO.loadStringFromFile("+_file+"): unexpected exception: "+x);
            }
            finally
            {
                if (bin != null) try { bin.close(); } catch (IOException ex) {}
                if (bos != null) try { bos.close(); } catch (IOException ex) {}
            }
        }

        return result;
    }

    /**
     * A null path logs a stack trace and returns null, as do a missing file and invalid JSON;
     * FileReader decodes with the platform default charset.
     */
    public static JSONObject loadJSONObjectFromFile(String _file)
    {
        JSONObject result = null;

        if (_file == null) {
            LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONObjectFromFile","cannot continue without a file","_file=",_file);
        }
        else {
            try
            {
                result = new JSONObject(new JSONTokener(new BufferedReader(new FileReader(_file))));
            }
            catch (JSONException x)
            {
                LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromFile","unexpected exception -- ignoring","x=",x,"_file=",_file);
            }
            catch (FileNotFoundException x)
            {
                LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromFile","unexpected exception -- ignoring","x=",x,"_file=",_file);
            }
        }

        return result;
    }    

    /**
     * The stream is decoded with the platform default charset; only JSON errors are caught here.
     */
    public static JSONObject loadJSONObjectFromInputStream(InputStream _is)
    {
        JSONObject result = null;

        try
        {
            result = new JSONObject(new JSONTokener(new BufferedReader(new InputStreamReader(_is))));
        }
        catch (JSONException x)
        {
            System.err.println("DABIO.loadJSONObjectFromInputStream(): unexpected exception: "+x);
        }

        return result;
    }    

    /**
     * Same contract as loadJSONObjectFromFile, except that a missing file is logged as an expected
     * case.
     */
    public static JSONArray loadJSONArrayFromFile(String _file)
    {
        JSONArray result = null;

        if (_file == null)
        {
            LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONArrayFromFile","cannot continue without a file","_file=",_file);
        }
        else
        {
            try
            {
                result = new JSONArray(new JSONTokener(new BufferedReader(new FileReader(_file))));
            }
            catch (JSONException x)
            {
                LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","unexpected exception -- ignoring","x=",x,"_file=",_file);
            }
            catch (FileNotFoundException e)
            {
                LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","file not found (usually ok)","_file=",_file);
            }
        }

        return result;
    }

    /**
     * Checks for a null stream first and returns null for it.
     */
    public static JSONArray loadJSONArrayFromInputStream(InputStream _is)
    {
        JSONArray result = null;

        if (_is == null)
        {
            LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONArrayFromFile","cannot continue without a InputStream","_is=",_is);
        }
        else
        {
            try
            {
                result = new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(_is))));
            }
            catch (JSONException x)
            {
                LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","unexpected exception -- ignoring","x=",x,"_file=",_is);
            }
        }

        return result;
    }
        
    public static boolean isFile(String _file)
    {
        return new File(_file).isFile();
    }

    public static boolean isDirectory(String _file)
    {
        return new File(_file).isDirectory();
    }

    /**
     * Joins the segments with "/" and resolves them under AbstractDAB.instance.getOriginalDir();
     * for ("data", "a.json") the result is that directory followed by data/a.json.
     */
    public static String buildRootPath(String... _av)
    {
        return new File(AbstractDAB.instance.getOriginalDir(),StringHelper.join(_av,"/")).toString();
    }    
    
    /**
     * Joins the segments with "/"; the path stays relative to the working directory unless the
     * first segment is absolute.
     */
    public static String buildPath(String... _av)
    {
        return new File(StringHelper.join(_av,"/")).toString();
    }    

    /**
     * Creates the directory and any missing ancestors; an existing directory is left as it is.
     */
    public static void makeDirectory(File _directory)
    {
        if (!_directory.isDirectory()) {
            _directory.mkdirs();
        }
    }

    public static void makeDirectory(String _directory)
    {
        makeDirectory(new File(_directory));
    }

    /**
     * A missing archive returns false; the stream opened here is closed both by the three-argument
     * unzip and again below, and each close ignores errors.
     */
    public static boolean unzip(String zipfile,String root)
    {
        boolean result;
        FileInputStream zin = null;

        try
        {
            zin = new FileInputStream(zipfile);
            result = unzip(zin,root);
        }
        catch (FileNotFoundException ex)
        {          
            LogHelper.error(true,DABIO.class,"DABIO.unzip: file not found","file=",zipfile);
            result = false;
        }
        finally
        {
            if (zin != null) try { zin.close(); } catch (Exception x) {};
        }

        return result;
    }

    public static boolean unzip(InputStream iraw,String root)
    {
        return unzip(iraw,root,null);
    }

    /**
     * Extracts only regular-file entries, since directories come from each file's parent path. A
     * non-null starts keeps only entries whose name begins with one of its prefixes. Returns true
     * once the archive has been read through, even if single files failed to write, as those are
     * only logged.
     */
    public static boolean unzip(InputStream iraw,String root,String[] starts)
    {
        boolean result;
        ZipInputStream zin = null;
        
        int nfiles = 0;
        int ndirs = 0;
        
        try
        {
            zin = new ZipInputStream(new BufferedInputStream(iraw,8192));
            ZipEntry entry;

            while ((entry = zin.getNextEntry()) != null)
            {
                if (!entry.isDirectory()) 
                {
                    if (starts != null)
                    {
                        boolean found = false;
                        String name = entry.getName();
                        for (String start:starts)
                        {
                            if (name.startsWith(start))
                            {
                                found = true;
                                break;
                            }
                        }
                        
                        if (!found)
                        {
                            continue;
                        }
                    }
                    
                    File outputPath = new File(root,entry.getName());

                    // skip entries whose path would land outside the root directory
                    if (!outputPath.getCanonicalPath().startsWith(new File(root).getCanonicalPath()+File.separator))
                    {
                        System.err.println("DABIO.unzip: skipped entry outside root: "+entry.getName());
                        continue;
                    }

                    File outputParent = outputPath.getParentFile();

                    // A plain file occupying the parent's path is deleted so mkdirs can create the
                    // directory there; only the immediate parent is checked.
                    if (outputParent.isFile())
                    {
                        System.err.println("DABIO.unzip: removed file because it should be a directory: "+outputParent);
                        outputParent.delete();
                    }

                    if (!outputParent.isDirectory())
                    {
                        outputParent.mkdirs();
                        // Counts mkdirs calls, and one call may create several nested levels.
                        ndirs++;
                    }

                    nfiles++;                    
                    // ZipInputStream reports end-of-stream at the end of the current entry, so
                    // only this entry's bytes are copied; writeToFile does not close its input,
                    // which keeps zin open for the next entry.
                    if (!writeToFile(outputPath.toString(),zin))                        
                    {
                        System.err.println("DABIO.unzip: COULD NOT WRITE:"+outputPath.toString());
                    }
                }
            }

            LogHelper.debug(true,DABIO.class,"DABIO.unzip","ndirs=",ndirs,"nfiles=",nfiles);
            result = true;
        }
        catch (IOException ex)
        {
            LogHelper.error(true,DABIO.class,"DABIO.unzip","root=",root,ex);
            result = false;
        }
        finally
        {
            if (zin != null) try { zin.close(); } catch (Exception x) {};
            // The caller's stream is closed here as well, after the zip stream.
            if (iraw != null) try { iraw.close(); } catch (Exception x) {};
        }

        return result;
    }

    /**
     * Writes the object through a FileWriter, which uses the platform default charset; null data
     * or any write error returns false.
     */
    public static boolean writeToFile(String outputPath,JSONObject data)
    {
        FileWriter fw = null;

        boolean success = false;

        if (data == null)
        {
          System.err.println("DABIO.writeToFile: JSONObject.data is null");
        }
        else
        {
            try
            {
                fw = new FileWriter(outputPath);
                data.write(fw);
                success = true;
            }
            catch (JSONException x) 
            {
                System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+x);
            }
            catch (IOException x) 
            {
                System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+x);
            }
            finally
            {
                if (fw != null) try { fw.close(); } catch (Exception ex) {};
            }
        }

        return success;
    }

    public static boolean writeToFile(String outputPath,JSONArray data)
    {
        FileWriter fw = null;

        boolean success = false;

        if (data == null)
        {
          System.err.println("DABIO.writeToFile: JSONArray.data is null");
        }
        else
        {
            try
            {
                fw = new FileWriter(outputPath);
                data.write(fw);
                success = true;
            }
            catch (JSONException x) 
            {
                System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+x);
            }
            catch (IOException x) 
            {
                System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+x);
            }
            finally
            {
                if (fw != null) try { fw.close(); } catch (Exception ex) {};
            }
        }

        return success;
    }

    /**
     * Canonicalises the path and delegates; a canonicalisation failure returns false.
     */
    public static boolean writeToFile(File outputPath,String data)
    {
        boolean result;

        try
        {
            result = writeToFile(outputPath.getCanonicalPath(),data);
        }
        catch (IOException x)
        {
            System.err.println("DABIO.writeToFile: "+x);
            result = false;
        }

        return result;
    }

    public static boolean writeToFile(String outputPath,String data)
    {
        // Written as UTF-8, as loadStringFromFile reads it.
        return writeToFile(outputPath,new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8"))));
    }
    
    /**
     * Creates or truncates outputPath and copies the stream into it until read stops returning
     * data. The input is not closed here, which copyFile and unzip rely on. Any IOException
     * returns false and can leave a partial file.
     */
    public static boolean writeToFile(String outputPath,InputStream in)
    {
        boolean success = false;

        int bytesRead;
        byte[] buffer;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try
        {
            buffer = new byte[2048];
            fos = new FileOutputStream(outputPath);
            bos = new BufferedOutputStream(fos,buffer.length);

            while ((bytesRead = in.read(buffer,0,buffer.length)) > 0)
            {
                bos.write(buffer,0,bytesRead);
            }
            bos.flush();

            success = true;
        }
        catch (IOException x)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+x);
        }
        finally
        {
            // The extra flush and close in finally also run after an error, so buffered bytes
            // reach the file before it is closed.
            if (bos != null) try { bos.flush(); bos.close(); } catch (Exception ex) {};
            if (fos != null) try { fos.close(); } catch (Exception ex) {};
        }

        return success;
    }

    /**
     * Returns false both when the file is absent and when the delete fails.
     */
    public static boolean removeFile(String _filename)
    {
        File file = new File(_filename);

        if (file.exists())
        {
            return file.delete();
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses File.renameTo, whose behaviour across file systems depends on the platform; false means
     * the rename did not happen.
     */
    public static boolean renameFile(String _from,String _to)
    {
        return new File(_from).renameTo(new File(_to));
    }

    /**
     * A missing source gives FileNotFoundException, caught here as false; write failures come back
     * as false from writeToFile.
     */
    public static boolean copyFile(String _from,String _to)
    {
        boolean result;
        FileInputStream fis = null;
        BufferedInputStream bis = null;

        try
        {
            fis = new FileInputStream(_from);
            bis = new BufferedInputStream(fis,8192);
            result = writeToFile(_to,bis);
        }
        catch (IOException x)
        {
            LogHelper.debug(true,DABIO.class,"DABIO.copyFile","exception copying file","from=",_from,"to=",_to,"x=",x);
            result = false;
        }
        finally
        {
            if (bis != null) try { bis.close(); } catch (Exception x) {};
            if (fis != null) try { fis.close(); } catch (Exception x) {};
        }

        return result;
    }

    public static boolean copyFile(InputStream _is,File _to)
    {
        return copyFile(_is,_to.getAbsolutePath());
    }

    /**
     * Buffers the caller's stream, copies it through writeToFile and then closes it, so the caller
     * must not reuse the stream afterwards.
     */
    public static boolean copyFile(InputStream _is,String _to)
    {
        BufferedInputStream bis = null;

        try
        {
            bis = new BufferedInputStream(_is,8192);
            return writeToFile(_to,bis);
        }
        finally
        {
            if (bis != null) try { bis.close(); } catch (Exception x) {};
        }
    }
    
    
    public static boolean removeDirectory(String _directory)
    {
        return removeDirectory(new File(_directory));
    }

    /**
     * Deletes depth first: every child is removed before the directory itself. The result reflects
     * only the final delete, which fails anyway if any child could not be removed, since a
     * non-empty directory cannot be deleted. A missing path or null returns false.
     */
    public static boolean removeDirectory(File directory)
    {
        boolean result = false;

        if (directory != null)
        {
            if (directory.exists())
            {
                LogHelper.debug(true,DABIO.class,"DABIO.removeDirectory","directory: "+directory);
                if (directory.isFile())
                {
                    result = directory.delete();
                }
                else if (directory.isDirectory())
                {
                    File[] files = directory.listFiles();
                    for (int fi=0; fi < files.length; fi++) 
                    {
                        removeDirectory(files[fi]);
                    }
                    result = directory.delete();
                }
            }
        }

        return result;
    }

    /**
     * Each entry is prefixed with the given path and "/", so "logs" containing a.txt yields
     * "logs/a.txt"; a path that is not a directory yields an empty array.
     */
    public static String[] listDirectory(String _directory)
    {
        String[] result;
        File directory = new File(_directory);

        if (directory.isDirectory())
        {
            String[] files = directory.list();
            for (int fi=0; fi < files.length; fi++) 
            {
                files[fi] = _directory + "/" + files[fi];
            }
            result = files;
        }
        else
        {
            result = new String[0];
        }

        return result;
    }

    /**
     * POSTs obj.toString() as application/json with 10-second connect and read timeouts and
     * returns the response body whatever the status code; a protocol or I/O failure returns null.
     */
    public static String postData(String url,JSONObject obj)
    {
        String json = null;

        HttpParams myParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(myParams, 10000);
        HttpConnectionParams.setSoTimeout(myParams, 10000);
        HttpClient httpclient = new DefaultHttpClient(myParams);

        try
        {
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-type", "application/json");

            StringEntity se = new StringEntity(obj.toString());
            se.setContentEncoding (new BasicHeader("Content-Type", "application/json"));
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();
            json = EntityUtils.toString(resEntity);
        }
        catch (ClientProtocolException e) 
        {
            LogHelper.error(true,DABIO.class,"DABIO.postData","url=",url,e);
        }
        catch (IOException e) 
        {
            LogHelper.error(true,DABIO.class,"DABIO.postData","url=",url,e);
        }

        return json;
    }

}
