/*
 * Wraps one SharedPreferences file in typed put and get calls. Every put opens an editor and ends
 * it with apply, and every get reads the values held in memory. The object keeps no state of its
 * own: the preferences are fetched from the Application at each use.
 */
package com.rentevio.android.utils

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * The app's key-value settings (what DbHelper keeps), in one private SharedPreferences file.
 * Writes are applied at once in memory and saved to disk in the background, so a value put here
 * is read back right away, also by another screen of the same process.
 */
object PreferenceUtils {

    private const val FILE_NAME = "island_preferences"

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so
     * fetching it each time costs little.
     */
    private val preferences: SharedPreferences
        get() = Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = preferences.contains(key)

    fun putString(key: String, value: String?) {
        // In SharedPreferences a null value removes the key, so a later getString returns
        // defValue.
        preferences.edit().putString(key, value).apply()
    }

    /** A missing key, or one stored as null, reads as defValue. */
    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException.
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)
}
