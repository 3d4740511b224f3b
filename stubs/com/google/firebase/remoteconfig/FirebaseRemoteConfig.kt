// Stand-in for Firebase Remote Config: defaults come from an XML resource; there is no config server,
// so every fetch fails and the defaults stay active.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var settings: FirebaseRemoteConfigSettings? = null
    private val defaults = ConcurrentHashMap<String, String>()

    /**
     * The settings are only stored and never read here; in the real Remote Config, developer mode
     * relaxes fetch throttling.
     */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun setDefaults(xmlResId: Int) {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        val parser = app.resources.getXml(xmlResId)
        val values = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text.trim()
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { values[it] = value.orEmpty() }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        defaults.clear()
        defaults.putAll(values)
    }

    fun fetch(cacheExpiration: Long): Task<Void> =
        Tasks.forException(IOException("no remote config server is reachable"))

    /** No fetch ever succeeds, so there is nothing to activate and the defaults stay. */
    fun activateFetched(): Boolean = false

    private fun value(key: String): String? = defaults[key]

    fun getLong(key: String): Long = value(key)?.toLongOrNull() ?: 0L

    /**
     * Only "true" (in any case) and "1" count as true here, while the real getBoolean also accepts
     * values such as "yes" and "on".
     */
    fun getBoolean(key: String): Boolean = value(key).let { it.equals("true", ignoreCase = true) || it == "1" }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
