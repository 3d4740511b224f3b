/*
 * Wraps SharedPreferences with typed getters and setters over named files, using the app's default
 * preferences file when no name is given. Each file is opened once and kept in a synchronized
 * cache. Writes use apply, so they land in memory at once and reach disk asynchronously. The int
 * and long readers also accept values stored as strings.
 */
package com.cytazo.apps.clone.maker.dayar.util2

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.cytazo.apps.clone.maker.dayar.App

object PrefsHelper {

    /**
     * Keyed by resolved file name and guarded by its own monitor in getPrefs.
     */
    private val prefsCache = HashMap<String, SharedPreferences>()

    // An empty name selects the app's default preferences file.
    private fun getPrefs(name: String?): SharedPreferences {
        val prefsName = if (TextUtils.isEmpty(name)) {
            // This is the file name PreferenceManager's default preferences use.
            App.instance.packageName + "_preferences"
        } else {
            name!!
        }

        var prefs: SharedPreferences?

        synchronized(prefsCache) {
            prefs = prefsCache[prefsName]
            if (prefs == null) {
                prefs = App.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                prefsCache[prefsName] = prefs!!
            }
        }

        return prefs!!
    }

    fun putLong(key: String, value: Long, pref: String? = null) {
        val editor = getPrefs(pref).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String, def: Long, pref: String? = null): Long {
        var ret = def
        val prefs = getPrefs(pref)
        try {
            ret = prefs.getLong(key, def)
        } catch (t: Exception) {
            try {
                ret = prefs.getString(key, null)!!.toLong()
            } catch (ignore: Exception) {

            }

        }

        return ret
    }

    fun putInt(key: String, value: Int, pref: String? = null) {
        val editor = getPrefs(pref).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String, def: Int, pref: String? = null): Int {
        var ret = def
        val prefs = getPrefs(pref)
        try {
            ret = prefs.getInt(key, def)
        } catch (t: Exception) {
            try {
                ret = prefs.getString(key, null)!!.toInt()
            } catch (ignore: Exception) {

            }

        }

        return ret
    }

    fun getBoolean(key: String, def: Boolean, pref: String? = null): Boolean {
        // There is no string fallback here, so a non-boolean value under key throws
        // ClassCastException.
        return getPrefs(pref).getBoolean(key, def)
    }

    fun putBoolean(key: String, value: Boolean, pref: String? = null) {
        val editor = getPrefs(pref).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun saveBooleans(fileName: String, maps: HashMap<String, Boolean>) {
        val sp = getPrefs(fileName)
        val editor = sp.edit()

        // Clearing first means keys absent from maps do not survive the save.
        editor.clear().apply()

        for ((key, value) in maps) {
            editor.putBoolean(key, value).apply()
        }
    }

    fun getAll(fileName: String): HashMap<String, *> {
        val sp = getPrefs(fileName)
        return sp.all as HashMap<String, *>
    }
}
