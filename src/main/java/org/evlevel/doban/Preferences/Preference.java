/*
 * Wraps one named SharedPreferences file opened in private mode, with typed getters and setters
 * that subclasses use under their own file names. setInit opens the file and creates a single
 * editor that every setter reuses; each set applies at once, so the value is visible to getters
 * immediately and reaches disk in the background. debug dumps the file's contents to the log.
 */
package org.evlevel.doban.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.evlevel.tools.log.LogUtils;

/**
 * 기본 설정 값들 ( default.xml )
 */
public class Preference
{
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private final String TAG = "Preference";
    /**
     * File name used by the one-argument constructor, and the suffix of the debug log tag.
     */
    private String mName = "default";

    public Preference(Context context)
    {
        setInit(context, mName);
    }

    public Preference(Context context, String name)
    {
        setInit(context, name);
    }

    /**
     * Must run before any get or set, since both go through mPrefs and mEditor; both constructors
     * call it.
     */
    public void setInit(Context context, String name)
    {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * Removes every key in this file; commit writes synchronously before returning.
     */
    public void clear()
    {
        mEditor.clear();
        mEditor.commit();
        mEditor.apply();
    }

    /**
     * The one-argument string getters default to "" rather than null, unlike getString(key, null)
     * used by subclasses.
     */
    public String get(String key) { return getString(key, ""); }
    public String get(String key, String defaultValue) { return mPrefs.getString(key, defaultValue); }
    public int get(String key, int defaultValue) { return mPrefs.getInt(key, defaultValue); }
    public float get(String key, float defaultValue) { return mPrefs.getFloat(key, defaultValue); }
    public long get(String key, long defaultValue) { return mPrefs.getLong(key, defaultValue); }
    public boolean get(String key, boolean defaultValue) { return mPrefs.getBoolean(key, defaultValue); }

    /**
     * Defaults here are "", 0 and false; SharedPreferences throws ClassCastException when a key
     * was stored with another type.
     */
    public String getString(String key) { return mPrefs.getString(key, ""); }
    public int getInt(String key) { return mPrefs.getInt(key, 0); }
    public float getFloat(String key) { return mPrefs.getFloat(key, 0); }
    public long getLong(String key) { return mPrefs.getLong(key, 0); }
    public boolean getBoolean(String key) { return mPrefs.getBoolean(key, false); }

    public String getString(String key, String defaultValue) { return mPrefs.getString(key, defaultValue); }
    public int getInt(String key, int defaultValue) { return mPrefs.getInt(key, defaultValue); }
    public float getFloat(String key, float defaultValue) { return mPrefs.getFloat(key, defaultValue); }
    public long getLong(String key, long defaultValue) { return mPrefs.getLong(key, defaultValue); }
    public boolean getBoolean(String key, boolean defaultValue) { return mPrefs.getBoolean(key, defaultValue); }


    public void set (String key, String value)
    {
        // Storing null removes the key, so the null-default getters return null again.
        mEditor.putString(key, value);
        mEditor.apply();
    }
    public void set (String key, int value)
    {
        mEditor.putInt(key, value);
        mEditor.apply();
    }
    public void set (String key, float value)
    {
        mEditor.putFloat(key, value);
        mEditor.apply();
    }
    public void set (String key, long value)
    {
        mEditor.putLong(key, value);
        mEditor.apply();
    }
    public void set (String key, boolean value)
    {
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    public void debug()
    {
        // Builds one "\nkey:value" line per entry, so user_id "abc" becomes "\nuser_id:abc", and
        // logs the whole string under one tag.
        Map<String, ?> allEntries = mPrefs.getAll();
        String result = "";
        for (String key : allEntries.keySet())
        {
            result += "\n" + key + ":" + allEntries.get(key);
        }

        LogUtils.LOGD(TAG, "============== debug preference ============: ");
        LogUtils.LOGD(TAG + "-" + mName, result);
    }
}
