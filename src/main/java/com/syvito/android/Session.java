package com.syvito.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named values kept across launches in the app's SharedPreferences of the same name.
 */
public class Session {

    /**
     * The app-wide session; DABLL.createIfNeeded creates it.
     */
    public static Session session = null;

    private SharedPreferences preferences;

    /**
     * Every Session opened with the same name reads and writes the same preferences; MODE_PRIVATE
     * keeps them to this app.
     */
    public Session(Context _context, String _name) {
        preferences = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
    }

    /**
     * _default is returned while the key has never been set.
     */
    public String getString(String _key, String _default) {
        return preferences.getString(_key, _default);
    }

    public boolean getBoolean(String _key, boolean _default) {
        return preferences.getBoolean(_key, _default);
    }

    /**
     * commit writes before returning, so a value set here is stored even if the app stops right
     * after.
     */
    public void set(String _key, String _value) {
        preferences.edit().putString(_key, _value).commit();
    }

    public void set(String _key, boolean _value) {
        preferences.edit().putBoolean(_key, _value).commit();
    }
}
