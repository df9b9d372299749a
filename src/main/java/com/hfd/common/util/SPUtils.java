/*
 * Reads and writes one private SharedPreferences file, "share_data", through the application
 * context, choosing the typed put or get by instanceof on the value or the default. Both methods
 * need BaseApplication.onCreate to have run first, since getContext() returns null until then and
 * the lookup would throw.
 */
package com.hfd.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hfd.common.base.BaseApplication;

/**
 * Key-value settings of the application. The type stored or read (String, Integer, Boolean,
 * Float or Long) is the type of the value or of the default.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = preferences().edit();
        // A value of any other type, null included, matches no branch and is not stored; apply()
        // then commits an empty edit.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // apply() updates memory at once and writes the file in the background, so a following
        // getParam already sees the value.
        editor.apply();
    }

    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = preferences();
        if (defaultObject instanceof String) {
            // The default's type must match what was stored: after setParam("k", 5), both
            // getParam("k", "") and getParam("k", 0L) throw ClassCastException, since an Integer
            // is neither a String nor a Long.
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of another type, returns null without reading.
        return null;
    }
}
