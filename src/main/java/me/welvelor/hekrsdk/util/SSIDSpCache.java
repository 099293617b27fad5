/*
 * Keeps typed settings in one Android SharedPreferences file, with an in-memory map of soft
 * references in front of it so repeated reads can skip the file. init must run first: it builds
 * the single shared instance and fixes its file name and application context, and the static put
 * and get calls throw NullPointerException before then. Writes update the memory map and the file
 * together. Reads try the map, fall back to the file, and cache only keys the file actually holds.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.litesuits.android.log.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SSIDSpCache {
    private static final String TAG = "SSIDSpCache";

    /**
     * Maps a key to a soft reference of its last written or read value; the collector may clear
     * these under memory pressure, after which get reads the file again.
     */
    private ConcurrentMap<String, SoftReference<Object>> mCache;

    /**
     * Default file name, kept when init is given a null or blank name.
     */
    private String mPrefFileName = "HEKRSSID";
    private Context mContext;


    private SSIDSpCache(Context context, String prefFileName) {
        // Holding the application context rather than the caller's context keeps this long-lived
        // singleton from pinning an activity.
        mContext = context.getApplicationContext();
        mCache = new ConcurrentHashMap<>();
        initDatas(prefFileName);
    }

    private void initDatas(String prefFileName) {
        if (prefFileName != null && prefFileName.trim().length() > 0) {
            this.mPrefFileName = prefFileName;
        } else {
            Log.d(TAG, "PrefFileName is invalid , we will use default value ");
        }
    }

    /**
     * Double-checked creation means only the first call builds the instance, so a later call with
     * a different file name still returns the first instance and its file.
     */
    public static SSIDSpCache init(Context context, String prefFileName) {
        if (INSTANCE == null) {
            synchronized (SSIDSpCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SSIDSpCache(context, prefFileName);
                }
            }
        }
        return INSTANCE;
    }

    public static SSIDSpCache init(Context context) {
        return init(context, null);
    }

    private static SSIDSpCache INSTANCE;

    private static SSIDSpCache getInstance() {
        if (INSTANCE == null) throw new NullPointerException();
        return INSTANCE;
    }


    public static SSIDSpCache putInt(String key, int value) {
        return getInstance().put(key, value);
    }

    public static SSIDSpCache putLong(String key, long value) {
        return getInstance().put(key, value);
    }

    public static SSIDSpCache putString(String key, String value) {
        return getInstance().put(key, value);
    }

    public static SSIDSpCache putBoolean(String key, boolean value) {
        return getInstance().put(key, value);
    }

    public static SSIDSpCache putFloat(String key, float value) {
        return getInstance().put(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        // The cast unboxes the Object from get, and the default's type picks the SharedPreferences
        // reader, so getInt("k", 0) reads with getInt; a key stored with another type makes the
        // read or the cast throw ClassCastException.
        return (int) getInstance().get(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return (long) getInstance().get(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return (String) getInstance().get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return (boolean) getInstance().get(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return (float) getInstance().get(key, defaultValue);
    }

    public static SSIDSpCache remove(String key) {
        return INSTANCE._remove(key);
    }

    private SSIDSpCache _remove(String key) {
        // Dropping the memory entry as well as the file entry keeps a later get from returning the
        // removed value.
        mCache.remove(key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so this call does not wait for disk.
        editor.apply();
        return INSTANCE;
    }

    public static SSIDSpCache clear() {
        return INSTANCE._clear();
    }

    private SSIDSpCache _clear() {
        mCache.clear();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.apply();
        return INSTANCE;
    }

    /**
     * The value's runtime type chooses the editor method; any other type is stored as its toString
     * text while the map keeps the original object, so until that soft reference is cleared get
     * returns the object, not the text. A null value is placed in the map first, then throws at
     * toString.
     */
    private <T> SSIDSpCache put(String key, T value) {
        mCache.put(key, new SoftReference<Object>(value));
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            Log.d(TAG, "Maybe you put a invalid object: " + value);
            editor.putString(key, value.toString());
        }
        editor.apply();
        return INSTANCE;
    }

    /**
     * Picks the getter from the default's type and returns the default when the key is absent; a
     * default of any other type is logged and yields null, and a null default throws at getClass.
     */
    private Object readDisk(String key, Object defaultValue) {
        Log.e("TAG", "readDisk");

        SharedPreferences preferences = getSharedPreferences();
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        Log.e(TAG, "you can not read object , which class is " + defaultValue.getClass().getSimpleName());
        return null;
    }

    private Object get(String key, Object defaultValue) {
        SoftReference<Object> reference = mCache.get(key);
        // A miss covers both a key never cached and a soft reference the collector has already
        // cleared.
        if (reference == null || reference.get() == null) {
            Object diskValue = readDisk(key, defaultValue);
            // Only a stored value is cached; a default answers this call alone.
            if (!getSharedPreferences().contains(key)) {
                return diskValue;
            }
            mCache.put(key, new SoftReference<>(diskValue));
        }
        // On a hit this returns the value last put or read without touching the file.
        return mCache.get(key).get();
    }

    private SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE limits the file to this app; the file is looked up by name on every call.
        return mContext.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns every key and value from the file, not the memory map; if reading fails, including
     * before init, the stack trace is printed and an empty map is returned.
     */
    public static Map<String, ?> getAll() {
        Map<String, String> map = new HashMap<>();
        try {
            return INSTANCE.getSharedPreferences().getAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
