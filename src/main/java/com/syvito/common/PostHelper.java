/*
 * Sends in-app broadcasts that carry a notification name and dispatches each one it receives, by
 * reflection, to a public method named onPost plus that name on the receiving context. A context
 * registers the shared receiver with onCreate and removes it with onDestroy. Every post helper
 * goes through _post, which adds a random token made once per process and limits delivery to this
 * package. The receiver drops intents without the matching token, so only posts from this process
 * reach the callbacks.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class PostHelper
{
    /**
     * Each name is appended to "onPost" to find the callback, so "ItemsUpdated" calls
     * onPostItemsUpdated(Intent).
     */
    public static final String NOTIFICATION_ITEMS_UPDATED = "ItemsUpdated";
    public static final String NOTIFICATION_IMAGE_UPDATED = "ImageUpdated";
    public static final String NOTIFICATION_STATUS_UPDATED = "StatusUpdated";
    public static final String NOTIFICATION_PUSH_MESSAGE = "PushMessage";
    public static final String NOTIFICATION_PUSH_REGISTRATION_ID = "PushRegistrationId";
    public static final String NOTIFICATION_FAVORITES_UPDATED = "FavoritesUpdated";
    public static final String NOTIFICATION_DATABASE_LOADING = "DatabaseLoading";
    public static final String NOTIFICATION_DATABASE_READY = "DatabaseReady";
    public static final String NOTIFICATION_DATABASE_UPDATED = "DatabaseUpdated";
    public static final String NOTIFICATION_SEARCH_INDEX_UPDATING = "SearchIndexUpdating";
    public static final String NOTIFICATION_SEARCH_INDEX_UPDATED = "SearchIndexUpdated";
    public static final String NOTIFICATION_LOCATION_UPDATED = "LocationUpdated";
    
    // CONVENIENCE DEFINITIONS
    public static final String IKEY_VALUE_STRING = "IKEY_VALUE_STRING";
    public static final String IKEY_NOTIFICATION = "IKEY_NOTIFICATION";

    private static final String IKEY_POST_TOKEN = "IKEY_POST_TOKEN";
    /**
     * Generated once when the class loads; a broadcast from another process carries a different
     * token and is ignored.
     */
    private static final String POST_TOKEN = UUID.randomUUID().toString();

    //-------------------------------------------------------------------------
    public static void onCreate(Context _activity)
    {
        // Registers the one static receiver with the given context, filtered on the INTENT_POST
        // action.
        _activity.registerReceiver(PostHelper.receiver, new IntentFilter(PostHelper.INTENT_POST));
    }

    //-------------------------------------------------------------------------
    public static void onDestroy(Activity _activity)
    {
        try
        {
            // unregisterReceiver throws if the receiver was not registered with this context; that
            // is caught and logged.
            _activity.unregisterReceiver(PostHelper.receiver);
        }
        catch (Exception x)
        {
            // IGNORE ERROR IF OBJECT ISN'T SET UP RIGHT
            LogHelper.error(true, _activity, "IGNORING this error -- likely a View not set up correctly", x);
        }
    }

    //-------------------------------------------------------------------------
    public static void post(Context _context, String _notification)
    {
        PostHelper._post(_context, _notification, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void post(Context _context, String _notification, String _argument)
    {
        PostHelper._post(_context, _notification, PostHelper.IKEY_VALUE_STRING, _argument);
    }
    
    //-------------------------------------------------------------------------
    public static void post(Context _context, String _notification, Bundle _argument)
    {
        PostHelper._post(_context, _notification, null, _argument);
    }
    
    //-------------------------------------------------------------------------
    public static void postItemsUpdated(Context _context)
    {
        PostHelper._post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void postItemsUpdated(Context _context, Object _items)
    {
        PostHelper._post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void postImageUpdated(Context _context, String _url)
    {
        // Sends two broadcasts: the image URL first, then a plain items update.
        PostHelper._post(_context, NOTIFICATION_IMAGE_UPDATED, PostHelper.IKEY_VALUE_STRING, _url);
        // CODE FOR ITEMS THAT DO UPDATE FROM THEIR IMAGES
        PostHelper._post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void postFavoritesUpdated(Context _context, String _guid)
    {
        PostHelper._post(_context, NOTIFICATION_FAVORITES_UPDATED, PostHelper.IKEY_VALUE_STRING, _guid);
    }
    
    //-------------------------------------------------------------------------
    public static void postDatabaseUpdated(Context _context)
    {
        PostHelper._post(_context, NOTIFICATION_DATABASE_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void postSearchIndexUpdating(Context _context, String _message)
    {
        PostHelper._post(_context, NOTIFICATION_SEARCH_INDEX_UPDATING, PostHelper.IKEY_VALUE_STRING, _message);
    }
    
    //-------------------------------------------------------------------------
    public static void postSearchIndexUpdated(Context _context)
    {
        PostHelper._post(_context, NOTIFICATION_SEARCH_INDEX_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    public static void postLocationUpdated(Context _context)
    {
        PostHelper._post(_context, NOTIFICATION_LOCATION_UPDATED, null, null);
    }
    
    //-------------------------------------------------------------------------
    // Private methods
    //-------------------------------------------------------------------------
    private static void _post(Context _context, String _notification, String _key, Object _argument)
    {
        // A null context falls back to the context held by AbstractDAB; if that is also null, the
        // error is logged and nothing is sent.
        if (_context == null)
            _context = AbstractDAB.instance.getContext();
        if (_context == null)
        {
            LogHelper.error(true,null,"post","_context is NULL");
        }
        else
        {
            final Intent intent = new Intent(INTENT_POST);

            intent.putExtra(IKEY_NOTIFICATION, _notification);
            // From a Bundle, only String values are copied as extras; other types are dropped and
            // _key is ignored.
            if (_argument instanceof Bundle)
            {
                final Bundle b = (Bundle)_argument;
                for (String key : b.keySet())
                {
                    final Object o = b.get(key);
                    if (o instanceof String)
                        intent.putExtra(key, (String)o);
                }
            }
            else if (_argument != null)
            {
                // Compares by reference: the post methods pass the IKEY_VALUE_STRING constant
                // itself, so the argument is added only when that same string instance is the key.
                if (_key == IKEY_VALUE_STRING)
                    intent.putExtra(_key, (String)_argument);
            }
            intent.putExtra(IKEY_POST_TOKEN, POST_TOKEN);
            // Restricting the intent to this package keeps other apps from receiving it.
            intent.setPackage(_context.getPackageName());
            _context.sendBroadcast(intent);
        }
    }

    //-------------------------------------------------------------------------
    final static private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context _context, Intent _intent) 
        {
            // Intents without this process's token are ignored before any reflection happens.
            if (! POST_TOKEN.equals(_intent.getStringExtra(PostHelper.IKEY_POST_TOKEN)))
                return;
            final String value = _intent.getStringExtra(PostHelper.IKEY_NOTIFICATION);
            if (! StringHelper.isEmpty(value))
            {
                // For example, "DatabaseReady" leads to a call to onPostDatabaseReady.
                final String callback_name = "onPost"+value;
                try
                {
                    // getMethod finds only public methods, inherited ones included, whose single
                    // parameter is exactly Intent.
                    final Method callback = _context.getClass().getMethod(callback_name, Intent.class);
                    try
                    {
                        // An exception thrown inside the callback arrives wrapped in
                        // InvocationTargetException and is only logged.
                        callback.invoke(_context, _intent);
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true,_context,"Couldn't invoke callback","callback=",callback_name,x);
                    }
                    catch (InvocationTargetException x)
                    {
                        LogHelper.debug(true,_context,"Couldn't invoke callback","callback=",callback_name,x);
                    }
                }
                catch (NoSuchMethodException x)
                {
                }
                catch (Exception x)
                {
                    LogHelper.debug(true,_context,"Couldn't invoke callback","callback=",callback_name,x);
                }
            }
        }
    };

    /**
     * The same action string is used both to send and in the receiver's filter.
     */
    public static final String INTENT_POST = "POST_BROADCAST";
}
