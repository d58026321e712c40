package com.talvorix.videochat.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvorix.videochat.activity.MainApplication;

import java.io.InvalidClassException;

/**
 * The app's default SharedPreferences, written by ECPreferenceSettings keys.
 */
public class ECPreferences {

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under the setting's key.
     * applyNow commits at once; otherwise the write is applied in the background.
     * @throws InvalidClassException for any other type of value
     */
    public static void savePreference(ECPreferenceSettings pref, Object value, boolean applyNow)
            throws InvalidClassException {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        String key = pref.getId();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new InvalidClassException("Unsupported preference value: " + value);
        }
        if (applyNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
